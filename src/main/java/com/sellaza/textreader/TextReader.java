/*
 * Shows the reader's settings screen: a pitch seek bar and two spinners for speech speed and how
 * many times to read. Each control restores its value from SettingsManager and writes every later
 * change straight back there. On creation the activity also schedules TTTextReaderService to start
 * two seconds later, stopping any running instance first. The options menu opens an about dialog
 * whose links leave the screen and finish this activity. The example and about dialogs share the
 * m_dialog field, which their buttons dismiss.
 */
package com.sellaza.textreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech.Engine;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sellaza.textreader.helpers.MyServiceRunning;
import com.sellaza.textreader.helpers.SettingsManager;
import com.sellaza.textreader.services.TTTextReaderService;

public class TextReader extends Activity
{
	private Context context;
	private LinearLayout llWholeCallPart;
	private ToggleButton tgMultiTimes;
	private TextView textReaderActivated;
	private TextView forExample;
	private double pitch = 0.0;
	private LinearLayout m_llMain = null;
	/**
	 * Holds whichever dialog was shown last; the dialog buttons read this field when clicked, so
	 * they dismiss the most recent one.
	 */
	private Dialog m_dialog = null;
	private Spinner spSpeed = null;
	private String speed = null;
	/**
	 * These labels are stored as-is in preferences and compared in onCreate, so their text and
	 * order must match the selection indices 0 to 4 used there.
	 */
	private String speedList[] = { "very slow", "slow", "normal", "fast", "very fast" };
	private ArrayAdapter<String> speedAdapter = null;
	private Spinner spRead = null;
	private String readsTime = null;
	/**
	 * Stored verbatim as the read-multiple setting; the selections 0 and 1 in onCreate rely on
	 * this order.
	 */
	private String readList[] = { "one time", "many times" };
	private ArrayAdapter<String> readAdapter = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_text);
		context = this;

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Posted to the view's queue so the scroll to the top runs after layout rather than during
		// onCreate.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		
		sBPitchRate = (SeekBar) findViewById(R.id.sBPitchRate);
		// Only a stored pitch of 1 to 100 is restored; the default of 0 or a saved 0 shows as 50,
		// which plays at the same pitch.
		if(SettingsManager.getInstance(context).getPitchRate() <=100 && SettingsManager.getInstance(context).getPitchRate() >0 )
			sBPitchRate.setProgress(SettingsManager.getInstance(context).getPitchRate());
		else{
			sBPitchRate.setProgress(50);
			}
	
		
		
		// The listener is attached after the initial setProgress, so the restored value or the
		// fallback of 50 is not written back; only later changes are saved, each through a
		// synchronous commit.
		sBPitchRate.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {}

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {}

		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	SettingsManager.getInstance(context).setPitchRate(progress) ;
		    }
		});
		
		spSpeed = (Spinner) findViewById(R.id.spinner1);
		speedAdapter = new ArrayAdapter<String>(context, R.layout.tv, R.id.textView1, speedList);
		spSpeed.setAdapter(speedAdapter);
		// Maps the stored label to its index in speedList; any unknown value selects index 2,
		// "normal", which is also SettingsManager's default.
		if(SettingsManager.getInstance(context).getSpeechSpeed().equals("very slow") ) spSpeed.setSelection(0);
		else if(SettingsManager.getInstance(context).getSpeechSpeed().equals("slow") ) spSpeed.setSelection(1);
		else if(SettingsManager.getInstance(context).getSpeechSpeed().equals("normal") ) spSpeed.setSelection(2);
		else if(SettingsManager.getInstance(context).getSpeechSpeed().equals("fast") ) spSpeed.setSelection(3);
		else if(SettingsManager.getInstance(context).getSpeechSpeed().equals("very fast") ) spSpeed.setSelection(4);
		else spSpeed.setSelection(2);
		spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view,int position, long id) {
			// The adapter item is the label itself, so the stored value is always one of the
			// speedList strings.
			speed = (String) parent.getAdapter().getItem(position);
			SettingsManager.getInstance(context).setSpeechSpeed(speed);
		}

			public void onNothingSelected(AdapterView adapterView) {
		}
	});
		
		
		 spRead = (Spinner) findViewById(R.id.spinner2);
		readAdapter = new ArrayAdapter<String>(context, R.layout.tv, R.id.textView1, readList);
		spRead.setAdapter(readAdapter);
		
		// Unlike the speed spinner, every branch writes the value back, so a stored value that
		// matches neither label is replaced by "one time".
		if (SettingsManager.getInstance(context).getReadMultiple().equals("one time"))
		{ spRead.setSelection(0); SettingsManager.getInstance(context).setReadMultiple("one time"); }
		else if (SettingsManager.getInstance(context).getReadMultiple().equals("many times"))
		{ spRead.setSelection(1); SettingsManager.getInstance(context).setReadMultiple("many times"); }
		else
			{ spRead.setSelection(0); SettingsManager.getInstance(context).setReadMultiple("one time"); }
		
		
		spRead.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position,long id) {
			readsTime = (String) parent.getAdapter().getItem(position);
			SettingsManager.getInstance(context).setReadMultiple(readsTime);
		}

			public void onNothingSelected(AdapterView adapterView) {
		}
	});
	
		
		// In both branches the service starts REFRESH_DELAY ms later through a Handler created on
		// the main thread; a running instance is stopped first so that the later start creates a
		// fresh one.
		if (MyServiceRunning.getInstance(context).isMyServiceRunning(TTTextReaderService.class)) {
			context.stopService(new Intent(context, TTTextReaderService.class));
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				Intent serviceLauncher = new Intent(context, TTTextReaderService.class);
				context.startService(serviceLauncher);
				}
			}, REFRESH_DELAY);	

		} else {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent serviceLauncher = new Intent(context, TTTextReaderService.class);
					context.startService(serviceLauncher);
				}
			}, REFRESH_DELAY);			

		}


		initObjects();
		
	}

	
	private ScrollView scrollView;
	SeekBar sBPitchRate;
	/**
	 * Delay in milliseconds before onCreate starts the service.
	 */
	private static final int REFRESH_DELAY = 2000;
	
	/**
	 * Runs at the end of onCreate after setContentView, so findViewById resolves against the
	 * reader_text layout.
	 */
	private void initObjects() {

		context = this;
		forExample = (TextView) findViewById(R.id.for_example);
		forExample.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showExampleDialog();
			}
		});

		llWholeCallPart = (LinearLayout) findViewById(R.id.llWholeCallPart);
		textReaderActivated = (TextView) findViewById(R.id.textReaderActivated);
	}
	
	
	/**
	 * Builds a new borderless, untitled dialog from the example layout on each call; its only
	 * button closes it.
	 */
	public void showExampleDialog()
	{
			m_dialog = new Dialog(context, R.style.Dialog_No_Border);
			// requestWindowFeature must come before setContentView, otherwise Android throws.
			m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater m_inflater = LayoutInflater.from(context);
			View m_view = m_inflater.inflate(R.layout.example, null);
			m_llMain = (LinearLayout) m_view.findViewById(R.id.cadllMain);
			m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
			
			
			Button btnUpdate = (Button) m_view.findViewById(R.id.btnUpdate);
			btnUpdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_dialog.dismiss();
				}
			});
			m_dialog.setContentView(m_view);
			m_dialog.show();
		
	}

	
	
	/**
	 * The three links each open another screen, then dismiss the dialog and finish this activity;
	 * the OK button only dismisses it.
	 */
	public void showAboutDialog() {
		m_dialog = new Dialog(context, R.style.Dialog_No_Border);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater m_inflater = LayoutInflater.from(context);
		View m_view = m_inflater.inflate(R.layout.about, null);

		m_llMain = (LinearLayout) m_view.findViewById(R.id.cadllMain);
		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
		
		
		TextView moreApps = (TextView) m_view.findViewById(R.id.moreApps);
		moreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
				startActivity(myIntent);
				m_dialog.dismiss();
				finish();
			}
		});
		
		TextView walton = (TextView) m_view.findViewById(R.id.walton);
		walton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
				startActivity(myIntent);
				m_dialog.dismiss();
				finish();
			}
		});
		
		
		TextView voiceDownload = (TextView) m_view.findViewById(R.id.voiceDownload);
		voiceDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Voice data is requested only from that TTS package; otherwise a toast is shown.
				// In both cases the dialog closes and the activity finishes.
				if(isPackageInstalled(getPackageManager(), "com.google.android.tts"))
					installVoiceData();
				else 
					Toast.makeText(getApplicationContext(), "Sorry, Your device have not install Google TTS Engine", Toast.LENGTH_LONG).show();
					
				m_dialog.dismiss();
				finish();
			}
		});

		Button m_btnOk = (Button) m_view.findViewById(R.id.cadbtnOk);

		OnClickListener m_clickListener = new OnClickListener() {
			@Override
			public void onClick(View p_v) {
				// Dispatches on view id, so only the OK button's id dismisses; any other view
				// passed here does nothing.
				switch (p_v.getId()) {
				case R.id.cadbtnOk:
					m_dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		m_btnOk.setOnClickListener(m_clickListener);

		m_dialog.setContentView(m_view);
		m_dialog.show();
	}
	
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
	 * means it is installed; for example, a device without the TTS package yields false.
	 */
	public static boolean isPackageInstalled(PackageManager pm, String packageName) {
	    boolean installed = false;
	    try {
	        pm.getPackageInfo(packageName, 0);
	        installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        installed = false;
	    }
	    return installed;
	}
	
	/**
	 * Targets only that package's install-data screen and starts it in a new task; if nothing
	 * handles the intent, the request is dropped without notice.
	 */
	private void installVoiceData() {
	    Intent intent = new Intent(Engine.ACTION_INSTALL_TTS_DATA);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setPackage("com.google.android.tts");
	    try {
	        startActivity(intent);
	    } catch (ActivityNotFoundException ex) {
	        // No app installed to handle the intent
	    }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only action_settings is handled here, opening the about dialog; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.action_settings:
		
			showAboutDialog();
			return true;		
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
