/*
 * Reports whether a given service class is currently running by scanning ActivityManager's list of
 * running services, through one process-wide instance that keeps an application context.
 */
package com.sellaza.textreader.helpers;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

/**
 * Singleton holding the application context of the first Context passed; later contexts are
 * ignored.
 */
public class MyServiceRunning {
	
	private Context mContext = null;
	private static MyServiceRunning myServiceRunningSingleton = null;

	private MyServiceRunning(Context _mContext) {
		mContext = _mContext;

	}

	public static MyServiceRunning getInstance(Context _mContext) {
		if (myServiceRunningSingleton == null) {
			myServiceRunningSingleton = new MyServiceRunning(_mContext.getApplicationContext());
		}
		return myServiceRunningSingleton;
	}
	

	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no limit on the number of entries. Matching compares fully
		// qualified class names, so the first entry with the same name returns true and an empty
		// list returns false.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
