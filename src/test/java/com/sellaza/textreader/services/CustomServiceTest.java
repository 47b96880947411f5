package com.sellaza.textreader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sellaza.textreader.helpers.AppSingletons;
import com.sellaza.textreader.helpers.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

	private Application app;

	@Before
	public void setUp() {
		AppSingletons.clear();
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private CustomService start(String text) {
		Intent intent = new Intent(app, CustomService.class).putExtra("pasteData", text);
		return Robolectric.buildService(CustomService.class, intent).create().startCommand(0, 1).get();
	}

	private TextToSpeech engineAnswers(int status) {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(status);
		return tts;
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Play has id 1, cancel id 2 and pause none. */
	private View overlay(int id) {
		return overlays().stream().filter(view -> view.getId() == id).findFirst().get();
	}

	private MediaPlayer player() {
		return ReflectionHelpers.getStaticField(CustomService.class, "mMediaPlayer");
	}

	private void synthesizeAndPlay(TextToSpeech tts) {
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		overlay(1).performClick();
	}

	@Test
	public void playReadsTheCopiedTextAndOneTimeRemovesTheOverlays() {
		start("Hello world");
		assertEquals(3, overlays().size());
		TextToSpeech tts = engineAnswers(TextToSpeech.SUCCESS);

		synthesizeAndPlay(tts);
		assertEquals("Hello world", shadowOf(tts).getLastSynthesizeToFileText());
		File wav = new File(Environment.getExternalStorageDirectory(), "wpta_tts.wav");
		assertEquals(wav, shadowOf(tts).getLastSynthesizeToFile());
		assertEquals(DataSource.toDataSource(app, Uri.fromFile(wav)), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		assertEquals(View.VISIBLE, overlay(View.NO_ID).getVisibility());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void pauseAndPlayResumeAndManyTimesShowsPlayAgain() {
		SettingsManager.getInstance(app).setReadMultiple("many times");
		start("Again and again");
		TextToSpeech tts = engineAnswers(TextToSpeech.SUCCESS);
		synthesizeAndPlay(tts);

		overlay(View.NO_ID).performClick();
		assertFalse(player().isPlaying());
		assertEquals(View.VISIBLE, overlay(1).getVisibility());
		overlay(1).performClick();
		assertTrue(player().isPlaying());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3, overlays().size());
		assertEquals(View.VISIBLE, overlay(1).getVisibility());
		assertEquals(View.INVISIBLE, overlay(View.NO_ID).getVisibility());
	}

	@Test
	public void speedLabelsAndPitchBandsSetTheEngine() {
		CustomService service = start("text");
		TextToSpeech tts = engineAnswers(TextToSpeech.SUCCESS);
		Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
		SettingsManager settings = SettingsManager.getInstance(app);

		String[] labels = { "very slow", "slow", "normal", "fast", "very fast", "other" };
		int[] rates = { 10, 50, 100, 150, 200, 100 };
		for (int i = 0; i < labels.length; i++) {
			settings.setSpeechSpeed(labels[i]);
			service.speed4speech();
			assertEquals(labels[i], rates[i], engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		}

		int[] stored = { 5, 15, 25, 35, 45, 55, 65, 75, 85, 95, 40 };
		int[] pitches = { 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 80 };
		for (int i = 0; i < stored.length; i++) {
			settings.setPitchRate(stored[i]);
			service.speed4pitch();
			assertEquals("pitch " + stored[i], pitches[i], engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		}
	}

	@Test
	public void playBeforeTheEngineIsReadyShowsTheToast() {
		start("text");
		overlay(1).performClick();
		assertEquals("TextToSpeech Engine is not initialized", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());
	}

	private void touch(View button, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Robolectric places an overlay at its x and y. Cancel goes to 300,600, and play (96 px, from
	 * 2,100) is dropped at 2,560, left of it, then at 224,560, over it.
	 */
	@Test
	public void draggingShowsTheCancelTargetAndOnlyADropOnItEndsTheReading() {
		start("text");
		View close = overlay(2);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) close.getLayoutParams();
		at.x = 300;
		at.y = 600;
		app.getSystemService(WindowManager.class).updateViewLayout(close, at);
		touch(overlay(1), MotionEvent.ACTION_DOWN, 0, 0);
		touch(overlay(1), MotionEvent.ACTION_MOVE, 0, 460);
		assertEquals(View.VISIBLE, close.getVisibility());
		ShadowLooper.idleMainLooper();
		touch(overlay(1), MotionEvent.ACTION_UP, 0, 460);
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(3, overlays().size());

		touch(overlay(1), MotionEvent.ACTION_DOWN, 0, 0);
		touch(overlay(1), MotionEvent.ACTION_MOVE, 222, 0);
		ShadowLooper.idleMainLooper();
		touch(overlay(1), MotionEvent.ACTION_UP, 222, 0);
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}
}
