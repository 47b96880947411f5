package com.sellaza.textreader.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sellaza.textreader.helpers.AppSingletons;
import com.sellaza.textreader.services.CustomService;
import com.sellaza.textreader.services.TTTextReaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private Application app;

	@Before
	public void setUp() {
		AppSingletons.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bootCompletedStartsTheWatcher() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(TTTextReaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void anSmsWhileTheOverlayRunsRemovesIt() {
		Robolectric.buildService(CustomService.class, new Intent().putExtra("pasteData", "text"))
				.create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CustomService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertEquals(3, windows.getViews().size());

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		ShadowLooper.idleMainLooper();
		assertTrue(windows.getViews().isEmpty());
	}
}
