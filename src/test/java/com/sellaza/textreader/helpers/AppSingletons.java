package com.sellaza.textreader.helpers;

import com.sellaza.textreader.services.TTTextReaderService;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application but keeps static fields: the singletons would
 * still hold the previous test's context, and the watcher's counter its last value.
 */
public class AppSingletons {

	public static void clear() {
		ReflectionHelpers.setStaticField(SettingsManager.class, "appSettingSingleton", null);
		ReflectionHelpers.setStaticField(MyServiceRunning.class, "myServiceRunningSingleton", null);
		ReflectionHelpers.setStaticField(TTTextReaderService.class, "counter", 0);
	}
}
