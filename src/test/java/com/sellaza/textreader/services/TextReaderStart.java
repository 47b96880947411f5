package com.sellaza.textreader.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sellaza.textreader.R;
import com.sellaza.textreader.TextReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays Android's part. It opens TextReader as the launcher does, runs the
 * TTTextReaderService the screen asks for, and, with -Dtext, copies that text and runs the
 * CustomService the watcher asks for. Run: mvn -q test -Dtest=TextReaderStart -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class TextReaderStart {

	@Test
	public void start() {
		TextReader screen = Robolectric.buildActivity(TextReader.class).setup().get();
		SeekBar pitch = (SeekBar) screen.findViewById(R.id.sBPitchRate);
		Spinner speed = (Spinner) screen.findViewById(R.id.spinner1);
		Spinner repeat = (Spinner) screen.findViewById(R.id.spinner2);
		System.out.println("pitch: " + pitch.getProgress() + ", speed: " + speed.getSelectedItem()
				+ ", repeat: " + repeat.getSelectedItem());

		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Robolectric.buildService(TTTextReaderService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);

		String text = System.getProperty("text");
		if (text == null)
			return;
		ShadowWindowManagerImpl screenWindows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		int shown = screenWindows.getViews().size();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		CustomService overlay = Robolectric.buildService(CustomService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 2).get();
		System.out.println("overlay views: " + (screenWindows.getViews().size() - shown) + ", text: "
				+ overlay.pasteData);
	}
}
