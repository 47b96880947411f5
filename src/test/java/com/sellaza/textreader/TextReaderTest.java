package com.sellaza.textreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import com.sellaza.textreader.helpers.AppSingletons;
import com.sellaza.textreader.helpers.SettingsManager;
import com.sellaza.textreader.services.TTTextReaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextReaderTest {

	private Application app;
	private SettingsManager settings;

	@Before
	public void setUp() {
		AppSingletons.clear();
		app = RuntimeEnvironment.getApplication();
		settings = SettingsManager.getInstance(app);
	}

	private TextReader open() {
		return Robolectric.buildActivity(TextReader.class).setup().get();
	}

	private String shown(TextReader screen, int spinner) {
		return (String) ((Spinner) screen.findViewById(spinner)).getSelectedItem();
	}

	private Dialog aboutVoiceDownload(TextReader screen) {
		shadowOf(screen).clickMenuItem(R.id.action_settings);
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.voiceDownload).performClick();
		return about;
	}

	@Test
	public void changesAreStoredAndShownOnReopeningAndTheWatcherStartsAfterTwoSeconds() {
		TextReader screen = open();
		assertNull(shadowOf(app).peekNextStartedService());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(TTTextReaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		screen.sBPitchRate.setProgress(70);
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(3);
		((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(70, settings.getPitchRate());
		assertEquals("fast", settings.getSpeechSpeed());
		assertEquals("many times", settings.getReadMultiple());

		TextReader reopened = open();
		assertEquals(70, reopened.sBPitchRate.getProgress());
		assertEquals("fast", shown(reopened, R.id.spinner1));
		assertEquals("many times", shown(reopened, R.id.spinner2));
	}

	@Test
	public void storedValuesOutsideTheRangeOrLabelsShowDefaults() {
		settings.setPitchRate(0);
		settings.setReadMultiple("twice");
		TextReader screen = open();
		assertEquals(50, screen.sBPitchRate.getProgress());
		assertEquals("one time", shown(screen, R.id.spinner2));
		assertEquals("one time", settings.getReadMultiple());

		settings.setPitchRate(100);
		assertEquals(100, open().sBPitchRate.getProgress());
	}

	@Test
	public void exampleDialogOpensAndItsButtonClosesIt() {
		TextReader screen = open();
		screen.findViewById(R.id.for_example).performClick();
		Dialog example = ShadowDialog.getLatestDialog();
		assertTrue(example.isShowing());

		example.findViewById(R.id.btnUpdate).performClick();
		assertFalse(example.isShowing());
	}

	@Test
	public void aboutVoiceDownloadNeedsGoogleTextToSpeech() {
		TextReader screen = open();
		Dialog about = aboutVoiceDownload(screen);
		assertEquals("Sorry, Your device have not install Google TTS Engine", ShadowToast.getTextOfLatestToast());
		assertFalse(about.isShowing());
		assertTrue(screen.isFinishing());

		PackageInfo googleTts = new PackageInfo();
		googleTts.packageName = "com.google.android.tts";
		shadowOf(app.getPackageManager()).installPackage(googleTts);
		screen = open();
		aboutVoiceDownload(screen);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, sent.getAction());
		assertEquals("com.google.android.tts", sent.getPackage());
	}
}
