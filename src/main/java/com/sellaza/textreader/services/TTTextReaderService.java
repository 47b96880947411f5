/*
 * This service watches the clipboard and hands newly copied text to CustomService to read aloud.
 * Each start registers a single clipboard listener. Each change stores the text, and a static
 * counter lets only the first change in a burst launch the reader. For that change, a running
 * reader is shut down and stopped, and one second later a new start carries the text in the
 * "pasteData" extra. onDestroy unregisters the listener.
 */
package com.sellaza.textreader.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.sellaza.textreader.helpers.MyServiceRunning;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class TTTextReaderService extends Service {

	public ClipboardManager clipBoard;
	String pasteData = "";

	public Context context;
	private final ClipboardListener clipboardListener = new ClipboardListener();
	/**
	 * A static count of clipboard changes since the last reset. Only the change that makes it 1
	 * launches reading.
	 */
	static int counter = 0;

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			context = this.getApplicationContext();
			clipBoard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// One listener per service, however often it starts; onDestroy removes it.
			clipBoard.removePrimaryClipChangedListener(clipboardListener);
			clipBoard.addPrimaryClipChangedListener(clipboardListener);
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class ClipboardListener implements
			ClipboardManager.OnPrimaryClipChangedListener {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onPrimaryClipChanged() {

			try {
				// Each change schedules a reset to 0 two seconds later. Example: a copy at 0 s
				// launches; a copy at 1.5 s makes the count 2 and is ignored; the reset fires at 2
				// s; a copy at 2.5 s launches again.
				Handler resetHandler = new Handler();
				resetHandler.postDelayed(new Runnable() {
					public void run() {
						counter = 0;
					}
				}, 2000);

				// A missing clip throws here, and the exception ends in the toast below.
				ClipData clipData = clipBoard.getPrimaryClip();
				ClipData.Item item = clipData.getItemAt(0);
				// A clip without text, such as a URI, launches no reading.
				if (item.getText() != null) {
					pasteData = item.getText() + "";
				
					counter = counter + 1;
					
					if (counter == 1) {
						if (MyServiceRunning.getInstance(context)
								.isMyServiceRunning(CustomService.class)) {

							// The static shutdown and overlay removal happen before the stop
							// request, so TTS and the player are released first.
							CustomService.onPause();

							CustomService.close3views();
							context.stopService(new Intent(context,
									CustomService.class));
							// The new start is posted one second after the stop request. The
							// runnable reads pasteData when it fires, so a later copy in between
							// is the text that gets sent.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {

									Intent serviceLauncher = new Intent(
											context, CustomService.class);
									serviceLauncher.putExtra("pasteData",
											pasteData);
									context.startService(serviceLauncher);
								}
							}, 1000);

						} else {
							// If the reader is not running, it gets the same delayed start without
							// any stop.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {

									Intent serviceLauncher = new Intent(
											context, CustomService.class);
									serviceLauncher.putExtra("pasteData",
											pasteData);
									context.startService(serviceLauncher);
								}
							}, 1000);
						}
					}
				}

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Exception Exception ",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		// clipBoard is null if onStart never ran, or failed before the lookup.
		if (clipBoard != null) {
			clipBoard.removePrimaryClipChangedListener(clipboardListener);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
