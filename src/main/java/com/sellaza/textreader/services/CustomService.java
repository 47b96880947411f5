/*
 * This service reads one piece of text aloud, controlled through floating overlay buttons.
 * onStartCommand takes the text from the "pasteData" extra, creates a TextToSpeech engine and a
 * MediaPlayer, and adds three overlays: a play head, a pause head and a cancel target. The first
 * play tap synthesizes the text to a wav file under external storage; when the engine reports the
 * utterance done, the listener set in setTts loads that file into the player and starts it. Later
 * taps pause and resume the player. Dragging a head onto the cancel target, or the end of playback
 * in one-time mode, calls the static onPause and close3views, which act on the shared static
 * fields.
 */
package com.sellaza.textreader.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellaza.textreader.R;
import com.sellaza.textreader.helpers.SettingsManager;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class CustomService extends Service {

	/**
	 * For debug purpose
	 */
	private static String TAG = "CustomService";
	/**
	 * This is the pixel slack isViewOverlapping allows between the cancel target's left edge and
	 * the dragged head's right edge.
	 */
	public static final int OVERLAP_TOLERANCE = 100;
	/**
	 * These fields are static so that onPause and close3views, which are called without an
	 * instance, act on the objects built by the latest start.
	 */
	private static WindowManager windowManager;
	private static ImageView chatHead;
	private static ImageView chatHeadPause;
	private static ImageView close;
	private static TextToSpeech mTts;
	private static MediaPlayer mMediaPlayer;
	/**
	 * Holds the time of the last ACTION_DOWN on either head. Both touch listeners share it to tell
	 * a long press from a tap.
	 */
	private long then;
	String pasteData = "";
	public boolean status = true;
	/**
	 * Stays ERROR until the engine's init callback stores its status. Until then a play tap only
	 * shows a toast, and a pause tap does nothing.
	 */
	private int mStatus = TextToSpeech.ERROR;
	/**
	 * Becomes true once the synthesized file has finished. After that, a play tap resumes the
	 * player instead of synthesizing again.
	 */
	private boolean mProcessed = false;
	/**
	 * The name is appended to the external storage root, so every synthesis writes to the same
	 * file and every load reads from it.
	 */
	private final String FILENAME = "/wpta_tts.wav";
	public boolean finishSpeak = false;
	/**
	 * A duration in milliseconds. A press held longer than this counts as a long press, such as a
	 * drag, and the click that follows is swallowed.
	 */
	private int longClickDuration = 150;
	public boolean longPress=false;
	private static Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	/**
	 * Every start builds a new TextToSpeech, MediaPlayer and three overlays, overwriting the
	 * static fields. The service is not sticky, so the system never restarts it without its text.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		
		try {


			context = this.getApplicationContext();
			// The engine reports its status asynchronously through onInit, which also calls setTts
			// to attach the completion listener that starts playback.
			mTts = new TextToSpeech(this.getApplicationContext(),
					new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(final int status) {
							mStatus = status;
							setTts(mTts);
						}
					});
			mMediaPlayer = new MediaPlayer();

			// A null intent throws here and the exception is swallowed; the overlays below are
			// created anyway.
			pasteData = intent.getStringExtra("pasteData");
		} catch (Exception e) {
		}
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Create chat head for play
		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.on_text_reader);
		// Create chat head for pause
		chatHeadPause = new ImageView(this);
		chatHeadPause.setImageResource(R.drawable.text_reader_pause);
		chatHeadPause.setVisibility(View.INVISIBLE);

		final WindowManager.LayoutParams paramsPause = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// The pause head and the cancel target both start at bottom centre. The pause head is
		// later laid out with the play head's params instead.
		paramsPause.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chatHeadPause.setVisibility(View.INVISIBLE);
		windowManager.addView(chatHeadPause, paramsPause);

		// Cancel button
		close = new ImageView(this);
		close.setImageResource(R.drawable.cancel_text_reader);
		close.setVisibility(View.INVISIBLE);

		chatHead.setId(1);
		close.setId(2);

		final WindowManager.LayoutParams paramsClose = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		paramsClose.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		windowManager.addView(close, paramsClose);

		// These params are shared by both heads. Both touch listeners write to them, and the pause
		// head is laid out with them when it is swapped in, so the two heads take the same spot.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START;
		params.x = 2;
		params.y = 100;
		// Add the view to the window
		windowManager.addView(chatHead, params);
		chatHeadPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A long press ends with ACTION_UP, which sets longPress before this click runs.
				// In that case the click only clears the flag.
				if (longPress) {
					longPress = false;

				} else {
					if (mStatus == TextToSpeech.SUCCESS) {
						if (mMediaPlayer != null) {
							// The pause tap acts only while the player is playing: it swaps back
							// to the play head at the shared position and pauses playback.
							if (mMediaPlayer.isPlaying()) {

								chatHead.setVisibility(View.VISIBLE);
								chatHeadPause.setVisibility(View.INVISIBLE);

								windowManager.updateViewLayout(chatHead, params);

								playMediaPlayer(1);

							}
						}

					}

				}
			}
		});
		chatHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (longPress) {
					longPress = false;
				}

				else {
					if (mStatus == TextToSpeech.SUCCESS) {
						// Swaps the heads, and the pause head takes the play head's current params
						// so it appears in the same place.
						chatHead.setVisibility(View.INVISIBLE);
						chatHeadPause.setVisibility(View.VISIBLE);
						windowManager.updateViewLayout(chatHeadPause, params);

						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								playMediaPlayer(1);
							}
						}
						HashMap<String, String> myHashRender = new HashMap<String, String>();
						// The utterance id is needed for the engine to report completion through
						// the progress listener.
						String utteranceID = "wpta";
						myHashRender.put(
								TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
								utteranceID);
						String fileName = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + FILENAME;
						// On the first tap, rate and pitch are applied from settings before
						// synthesis, and setTts's listener plays the file when it is done. On
						// later taps, the already-loaded player is resumed.
						if (!mProcessed) {

							speed4speech();
							speed4pitch();

							mTts.synthesizeToFile(pasteData.toString(),
									myHashRender, fileName);

						} else {

							playMediaPlayer(0);

						}

					} else {
						// Initialization failed.
						String msg = "TextToSpeech Engine is not initialized";
						Toast.makeText(CustomService.this.getBaseContext(),
								msg, Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					then = System.currentTimeMillis();

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

					// Example: down at 1000 ms and up at 1200 ms gives 200 > 150, so this is a
					// long press and the click is swallowed. Up at 1100 ms gives 100, which is a
					// tap.
					if (System.currentTimeMillis() - then > longClickDuration) {
						longPress = true;

					} else {
						longPress = false;
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Records the window position and the touch origin; ACTION_MOVE adds the
					// finger's raw movement to these.
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();

					break;
				case MotionEvent.ACTION_UP:

					// If the head is dropped on the cancel target, all overlays are removed and
					// TTS and the player are shut down. The service itself keeps running.
					boolean overlapping = isViewOverlapping(chatHead, close);
					if (overlapping) {
						close.setVisibility(View.VISIBLE);
						close3views();
						onPause();

					} else {
						close.setVisibility(View.INVISIBLE);
					}

					break;
				case MotionEvent.ACTION_MOVE:

					// The cancel target is shown throughout a drag, as the place to drop.
					close.setVisibility(View.VISIBLE);
					// Example: down at raw (500,800) with params (2,100), then a move to
					// (560,750), gives params (62,50).
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(chatHead, params);
					break;
				}
				// Returning false lets the view's own click handling run after ACTION_UP, and that
				// handling reads longPress.
				return false;
			};
		});
		// This listener mirrors the play head's. It writes the same params object, so the play
		// head's next layout uses wherever the pause head was dragged to.
		chatHeadPause.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					then = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (System.currentTimeMillis() - then > longClickDuration) {
						longPress = true;

					} else {
						longPress = false;
					}
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();

					break;
				case MotionEvent.ACTION_UP:

					boolean overlapping = isViewOverlapping(chatHeadPause, close);

					if (overlapping) {
						close.setVisibility(View.VISIBLE);
						close3views();
						onPause();
					} else {
						close.setVisibility(View.INVISIBLE);
					}

					break;
				case MotionEvent.ACTION_MOVE:

					close.setVisibility(View.VISIBLE);
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(chatHeadPause, params);
					break;
				}
				return false;
			}
		});

		// At the end of playback, the read-multiple setting decides what happens: "one time" tears
		// everything down; "many times" shows the play head again, so a tap calls start, which
		// replays from the beginning; any other value also tears down.
		MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				if (SettingsManager.getInstance(context).getReadMultiple()
						.equals("one time")) {
					onPause();
					close3views();

				} else if (SettingsManager.getInstance(context)
						.getReadMultiple().equals("many times")) {
					chatHead.setVisibility(View.VISIBLE);
					chatHeadPause.setVisibility(View.INVISIBLE);
					windowManager.updateViewLayout(chatHead, params);

				} else {
					onPause();
					close3views();
				}
			}
		};

		mMediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
		return START_NOT_STICKY;
	}

	/**
	 * r and rr are firstView's screen y plus its measured height and x plus its measured width. l
	 * and ll are secondView's screen y and x. Any zero value returns false.
	 */
	private boolean isViewOverlapping(View firstView, View secondView) {
		int[] location = new int[2];
		int[] locationtwo = new int[2];
		// Measuring with UNSPECIFIED gives the head's natural size, which is used as its width and
		// height.
		firstView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		firstView.getLocationOnScreen(location);
		secondView.getLocationOnScreen(locationtwo);
		boolean returnValue = false;
		int r = location[1] + firstView.getMeasuredHeight();
		int rr = location[0] + firstView.getMeasuredWidth();
		int l = locationtwo[1];
		int ll = locationtwo[0];
		System.out.println(r + " : r + l : " + l);
		if (r == 0 || l == 0 || rr == 0 || ll == 0) {
			return returnValue;
		}
		// Example: first view at (300,1500) with size 120 gives rr=420 and r=1620. Cancel at
		// (400,1620) makes l == r and ll-rr = -20, and 400+100 >= 420, so the result is true.
		if (ll - rr <= OVERLAP_TOLERANCE && l == r) {
			int gap = ll - rr;
			float sign = Math.signum(gap);
			// A positive gap means the cancel target starts to the right of the head's right edge,
			// within the tolerance, and counts as overlap.
			if (sign == 1) {
				returnValue = true;
			} else if (sign == -1) {
				// A negative gap counts only while the cancel target's left edge is no more than
				// the tolerance to the left of the head's right edge.
				if (ll + OVERLAP_TOLERANCE >= rr) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			} else {
				returnValue = true;
			}
		} else if (l - r <= OVERLAP_TOLERANCE && l != r) {
			int incrementRR = rr + 50;
			int decrementRR = rr - 50;
			if (ll > incrementRR || ll < decrementRR) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		}
		return returnValue;

	}

	/**
	 * Both branches attach the same completion action: mark the text processed, load the wav into
	 * the player and start it. This callback is the only place where playback first begins.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void setTts(TextToSpeech tts) {

		mTts = tts;

		// Below API 15, the older utterance-completed listener is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onDone(String utteranceId) {
					mProcessed = true;
					initializeMediaPlayer();
					playMediaPlayer(0);

				}

				// onError leaves mProcessed false, so the next play tap synthesizes again.
				@Override
				public void onError(String utteranceId) {
				}

				@Override
				public void onStart(String utteranceId) {

				}
			});
		} else {
			mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

				@Override
				public void onUtteranceCompleted(String utteranceId) {
					mProcessed = true;
					initializeMediaPlayer();
					playMediaPlayer(0);

				}
			});
		}
	}

	private void initializeMediaPlayer() {
		String fileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + FILENAME;
		Uri uri = Uri.parse("file://" + fileName);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(getApplicationContext(), uri);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A status of 0 starts or resumes playback and 1 pauses it; any other value does nothing.
	 */
	private void playMediaPlayer(int status) {

		if (status == 0) {
			mMediaPlayer.start();
		}
		if (status == 1) {
			mMediaPlayer.pause();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shuts TTS down, so speaking again needs a new onStartCommand. The player is stopped while
	 * it is playing, and released.
	 */
	public static void onPause() {
		try {
			if (mTts != null) {
				mTts.stop();
				mTts.shutdown();
			}
			if (mMediaPlayer != null) {

				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Removes all three overlays from the window manager. It is called by drag-to-cancel, by the
	 * end of playback, by the SMS receiver and by the clipboard service.
	 */
	public static void close3views() {
		try {
			if (chatHead != null) {
				windowManager.removeView(chatHead);
			}
			if (close != null) {
				windowManager.removeView(close);
			}

			if (chatHeadPause != null) {
				windowManager.removeView(chatHeadPause);

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Maps the speed label from settings to a rate, where 1.0 is normal; unknown labels also get
	 * 1.0. It runs just before synthesis, so the rate applies to the next file.
	 */
	public void speed4speech() {
		try{
			if (SettingsManager.getInstance(context).getSpeechSpeed()
					.equals("very slow")) {
				mTts.setSpeechRate(0.1f);
			} else if (SettingsManager.getInstance(context).getSpeechSpeed()
					.equals("slow")) {
				mTts.setSpeechRate(0.5f);
			} else if (SettingsManager.getInstance(context).getSpeechSpeed()
					.equals("normal")) {
				mTts.setSpeechRate(1.0f);
			} else if (SettingsManager.getInstance(context).getSpeechSpeed()
					.equals("fast")) {
				mTts.setSpeechRate(1.5f);
			} else if (SettingsManager.getInstance(context).getSpeechSpeed()
					.equals("very fast")) {
				mTts.setSpeechRate(2.0f);
			} else {
				mTts.setSpeechRate(1.0f);
			}
		}
		catch(Exception e){
			
		}
		
	}

	/**
	 * Bands of 10 that hold their upper end. Example: 35 and 40 give 0.8, while values of 0 or
	 * less and over 100 get 1.0.
	 */
	public void speed4pitch() {
		try {
			if (SettingsManager.getInstance(context).getPitchRate() <= 10
					&& SettingsManager.getInstance(context).getPitchRate() > 0) {

				mTts.setPitch(0.2f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 20
					&& SettingsManager.getInstance(context).getPitchRate() > 10) {

				mTts.setPitch(0.4f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 30
					&& SettingsManager.getInstance(context).getPitchRate() > 20) {

				mTts.setPitch(0.6f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 40
					&& SettingsManager.getInstance(context).getPitchRate() > 30) {

				mTts.setPitch(0.8f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 50
					&& SettingsManager.getInstance(context).getPitchRate() > 40) {

				mTts.setPitch(1.0f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 60
					&& SettingsManager.getInstance(context).getPitchRate() > 50) {

				mTts.setPitch(1.2f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 70
					&& SettingsManager.getInstance(context).getPitchRate() > 60) {

				mTts.setPitch(1.4f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 80
					&& SettingsManager.getInstance(context).getPitchRate() > 70) {

				mTts.setPitch(1.6f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 90
					&& SettingsManager.getInstance(context).getPitchRate() > 80) {

				mTts.setPitch(1.8f);

			} else if (SettingsManager.getInstance(context).getPitchRate() <= 100
					&& SettingsManager.getInstance(context).getPitchRate() > 90) {

				mTts.setPitch(2.0f);

			} else {
				mTts.setPitch(1.0f);

			}
		} catch (Exception e) {

		}
	}

}
