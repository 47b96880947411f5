package com.sellaza.textreader.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton over the default shared preferences; the application context of the first Context
 * passed is kept for the process lifetime.
 */
public class SettingsManager {

	private Context mContext = null;
	private SharedPreferences prefs = null;
	private static SettingsManager appSettingSingleton = null;

	private SettingsManager(Context _mContext) {
		mContext = _mContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

	}

	public static SettingsManager getInstance(Context _mContext) {
		if (appSettingSingleton == null) {
			appSettingSingleton = new SettingsManager(_mContext.getApplicationContext());
		}
		return appSettingSingleton;
	}
	
	/**
	 * Stores any string; readers only recognise the spinner labels in TextReader.
	 */
	public void setSpeechSpeed(String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConstants.SPEECH_SPEED, val);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public String getSpeechSpeed() {
		return prefs.getString(AppConstants.SPEECH_SPEED, "normal");
		
	}	
	
	public void setReadMultiple(String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConstants.READ_MULTIPLE, val);
		editor.commit();
	}

	public String getReadMultiple() {
		return prefs.getString(AppConstants.READ_MULTIPLE, "one time");
		
	}

	public void setPitchRate(int val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(AppConstants.PITCH_RATE, val);
		editor.commit();
	}

	public int getPitchRate() {
		// Default 0 lies outside the 1 to 100 range TextReader accepts, so an unset pitch shows as
		// 50.
		return prefs.getInt(AppConstants.PITCH_RATE, 0) ;
		
	}	

}
