package com.sellaza.textreader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.sellaza.textreader.helpers.AppSingletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TTTextReaderServiceTest {

	@Test
	public void aCopyReachesTheOverlayOneSecondLaterAndNeitherACopyWithinTwoSecondsNorOneAfterStoppingDoes() {
		AppSingletons.clear();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<TTTextReaderService> watcher = Robolectric.buildService(TTTextReaderService.class)
				.create().startCommand(0, 1);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

		clipboard.setPrimaryClip(ClipData.newPlainText("copy", "first copy"));
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).peekNextStartedService());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent overlay = shadowOf(app).getNextStartedService();
		assertEquals(CustomService.class.getName(), overlay.getComponent().getClassName());
		assertEquals("first copy", overlay.getStringExtra("pasteData"));

		clipboard.setPrimaryClip(ClipData.newPlainText("copy", "second copy"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedService());

		watcher.destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		clipboard.setPrimaryClip(ClipData.newPlainText("copy", "after the watcher stopped"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
