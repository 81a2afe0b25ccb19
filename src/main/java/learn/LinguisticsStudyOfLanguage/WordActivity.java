/*
 * Shows one dictionary entry and reads it aloud with text-to-speech. onCreate loads the word and
 * definition from the cursor for the intent's data URI, builds a speech engine, wires the play and
 * stop buttons and the pitch and speed seek bars, and starts billing setup, whose inventory query
 * decides whether an interstitial ad is loaded. Pressing play disables play and both seek bars
 * until onUtteranceCompleted re-enables them. That callback is triggered by the marker silence
 * queued after the text. The engine follows the lifecycle: onPause shuts it down, onResume builds
 * a new one, and onDestroy releases the engine, the billing helper and the cursor.
 */
package learn.LinguisticsStudyOfLanguage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.BillingException;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.InventoryListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.SetupFinishedListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingResult;
import learn.LinguisticsStudyOfLanguage.utils.billing.Inventory;

public class WordActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{

	protected Cursor cursor = null;
	/**
	 * This screen's own engine. onPause shuts it down and onResume builds a new one, so it is
	 * usable only while the activity is resumed.
	 */
	private TextToSpeech tts;
	private ProgressDialog progressDialog;
	private ImageButton playButton;
	private ImageButton stopButton;
	private SeekBar pitchSeekBar;
	private SeekBar speedSeekBar;
	private String word;
	private String definition;
	/**
	 * Preferred engine package. It is used only when installed; otherwise the system default
	 * engine is used.
	 */
	private String ttsPackage = "com.google.android.tts";

	Locale locale = Locale.US;

	/**
	 * Multipliers where 1.0 is normal. The seek bars set them, and both engine construction and
	 * speakWord apply them.
	 */
	private double pitch = 1.0;
	private double speechRate = 1.0;

	/**
	 * Static, so the last inventory result carries over to the next word screen until a new query
	 * finishes.
	 */
	private static boolean showAds = true;
	private InterstitialAd interstitialAd;

	public static boolean isPackageInstalled(PackageManager pm, String packageName)
	{
		boolean installed = false;
		try
		{
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception is turned into false.
			pm.getPackageInfo(packageName, 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}

	private void speakWord()
	{

		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);

		String defin = " ";
		// For a non-topic entry, only the text before the first "(" of the definition is spoken.
		// For example, "a unit of sound (phoneme)" speaks "a unit of sound ".
		if (!word.contains("Topic"))
		{
			StringTokenizer strTok = new StringTokenizer(definition, "(");
			defin = strTok.nextToken();
		}
		HashMap<String, String> myHashAlarm = new HashMap();
		// Only the marker silence carries the utterance id, so completion is reported once the
		// queued text has been spoken. The silence is routed to the alarm stream.
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE WORK");

		if (word.contains("Topic"))
		{
			tts.speak(word, TextToSpeech.QUEUE_ADD, null);
			tts.playSilence(1, TextToSpeech.QUEUE_ADD, myHashAlarm);
		}
		else
		{
			// The run of commas makes the engine pause between the word and its definition.
			tts.speak(word + ", , , , , " + defin, TextToSpeech.QUEUE_ADD, null);
			tts.playSilence(1, TextToSpeech.QUEUE_ADD, myHashAlarm);
		}
	}

	public void showInterstitial()
	{
		// Does nothing until the ad has finished loading.
		if (interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
	}

	void loadInterstitial()
	{
		// Reached only from a successful inventory query without the ad-removal purchase.
		// Otherwise interstitialAd stays null.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		interstitialAd.loadAd(adRequest);
	}

	protected void closeCursor()
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

	void initTts()
	{
		showProgress();

		// Same engine choice as recreateTts: the preferred package if installed, otherwise the
		// default.
		if (!isPackageInstalled(getPackageManager(), ttsPackage))
			tts = new TextToSpeech(this, this);
		else
			tts = new TextToSpeech(this, this, ttsPackage);

		// These are applied at construction, before onInit reports the engine ready. speakWord
		// applies them again before each utterance.
		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);
	}

	/**
	 * Same as initTts but without the progress dialog. onResume calls it to replace the engine
	 * that initTts made or onPause shut down, and shuts that engine down first.
	 */
	void recreateTts()
	{
		// The engine being replaced is shut down first; onPause may already have shut it down.
		tts.shutdown();
		if (!isPackageInstalled(getPackageManager(), ttsPackage))
			tts = new TextToSpeech(this, this);
		else
			tts = new TextToSpeech(this, this, ttsPackage);

		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);
	}

	void showProgress()
	{
		// Progress dialog shown for one second
		progressDialog = new ProgressDialog(this, R.style.MyTheme);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		Handler handler = new Handler();
		// The handler posts to this thread's looper and dismisses the spinner after 1000 ms.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				progressDialog.dismiss();

				if (progressDialog != null)
				{
					progressDialog.dismiss();  // need to dismiss the dialog in any case
					progressDialog = null;   // clean up the ref. to null as the instance is still in heap
				}
			}
		}, 1000 * 1);
	}

	BillingHelper mHelper;

	InventoryListener billingListener = new InventoryListener()
	{
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{

			// A failed query keeps showAds true but loads no interstitial, so the home action
			// later finds interstitialAd null and shows nothing.
			if (result.isFailure())
			{
				// handle error
				showAds = true;
			}
			else
			{
				showAds = true;
				if (inventory.hasPurchase("id_for_linguistics_audio_id_disable_ads"))
					showAds = false;
				// The ad is loaded only when the ad-removal purchase is absent.
				if (showAds) loadInterstitial();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.word);

		initTts();
		//=================
		//  In-App
		//=================
		//Инициализируем помощник
		mHelper = new BillingHelper(this, "YOUR_BASE64_PUBLIC_KEY");
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new SetupFinishedListener()
		{
			public void onSetupFinished(BillingResult result)
			{
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
				}

				// Query the inventory of items we own.
				try
				{
					// The query runs even when setup failed. A BillingException is swallowed, and
					// no ad is loaded.
					mHelper.queryInventoryAsync(billingListener);
				}
				catch (BillingException e)
				{
				}
			}
		});

		locale = Locale.US;

		playButton = (ImageButton) findViewById(R.id.playEnglWord);
		stopButton = (ImageButton) findViewById(R.id.stopEnglWord);

		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				speakWord();
				playButton.setEnabled(false);
				stopButton.setEnabled(true);
				pitchSeekBar.setEnabled(false);
				speedSeekBar.setEnabled(false);
			}
		});

		stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Calls onStop to stop the current speech. The stop button itself is left enabled.
				onStop();
				playButton.setEnabled(true);
				pitchSeekBar.setEnabled(true);
				speedSeekBar.setEnabled(true);
			}
		});

		stopButton.setEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The cursor comes from the intent's data URI. A null cursor finishes the screen.
		cursor = managedQuery(getIntent().getData(), null, null, null, null);

		if (cursor == null)
		{
			finish();
		}
		else
		{
			// Only the first row is read: SUGGEST_COLUMN_TEXT_1 holds the word and
			// SUGGEST_COLUMN_TEXT_2 the definition. getColumnIndexOrThrow throws if either column
			// is absent.
			cursor.moveToFirst();

			TextView tv = (TextView) findViewById(R.id.word);
			TextView tr = (TextView) findViewById(R.id.definition);

			int word = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
			int definition = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2);

			tv.setText(cursor.getString(word));
			tr.setText(cursor.getString(definition));
			this.word = cursor.getString(word);
			this.definition = cursor.getString(definition);

		}

		//Seek bar for changing pitch
		pitchSeekBar = (SeekBar) findViewById(R.id.seekPitchWord);
		pitchSeekBar.setThumbOffset(5);

		pitchSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progressPitch,
					boolean fromUser)
			{
				int progress = progressPitch;
				if (progress == 0)
				{
					progress = 1;
				}
				// Progress is scaled so the midpoint gives 1.0. With max 100, progress 50 gives
				// 50/50 = 1.0 and 100 gives 2.0. Progress 0 is raised to 1 and gives 0.02, so the
				// pitch is never zero.
				float fPitch = ((float) progress / (seekBar.getMax() / 2));
				pitch = fPitch;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		//Seek bar for changing speed
		speedSeekBar = (SeekBar) findViewById(R.id.seekSpeedWord);
		speedSeekBar.setThumbOffset(5);

		speedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBarSpeed, int progressSpeed,
					boolean fromUser)
			{
				int progressSp = progressSpeed;
				if (progressSp == 0)
				{
					progressSp = 1;
				}
				// Same mapping as pitch. With max 100, progress 25 gives a rate of 0.5.
				float fSpeed = ((float) progressSp / (seekBarSpeed.getMax() / 2));
				speechRate = fSpeed;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBarSpeed)
			{

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.word_menu, menu);

		return true;
	}

	@Override
	public void onDestroy()
	{
		// The billing helper, the engine and the cursor are all released before the base onDestroy
		// runs.
		if (mHelper != null)
			mHelper.dispose();

		mHelper = null;

		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
		}
		closeCursor();
		super.onDestroy();
	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status)
	{
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS)
		{
			// The completion listener is registered only once the engine reports success.
			tts.setOnUtteranceCompletedListener(this);
			int result = tts.setLanguage(locale);
			if (result == TextToSpeech.LANG_MISSING_DATA ||
					result == TextToSpeech.LANG_NOT_SUPPORTED)
			{
				// Language data is missing or the language is not supported.
				Log.e("TTS", "Извините, этот язык не поддерживается");
			}
			else
			{
				// Speaks a single space with QUEUE_FLUSH, which drops anything already queued.
				tts.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
			}
		}
		else
		{
			// Initialization failed.
			Log.e("TTS", "Ошибка!");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// An interstitial that has loaded is shown now, one still loading from onAdLoaded.
				// finish() runs right away in every case.
				if (showAds && interstitialAd != null)
				{
					showInterstitial();
					// This listener shows the interstitial once it finishes loading, even though
					// finish() has already been called.
					interstitialAd.setAdListener(new AdListener()
					{
						@Override
						public void onAdLoaded()
						{
							showInterstitial();
						}
					});
				}
				finish();
				return true;
			case R.id.search:
				onSearchRequested();
				return true;
			case R.id.action_settings:
				Intent intent = new Intent();
				// Settings is opened by class name within this package.
				intent.setClassName(this, "learn.LinguisticsStudyOfLanguage.SettingsActivity");
				startActivity(intent);
				return true;
			default:
				// Returning false leaves the item to other handlers.
				return false;
		}
	}

	@Override
	protected void onPause()
	{
		// The engine is shut down here but the field keeps the old instance, which recreateTts
		// shuts down again before replacing it.
		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		recreateTts();
		// The new engine has nothing queued, so play and both seek bars are re-enabled. The stop
		// button keeps its current state.
		playButton.setEnabled(true);
		pitchSeekBar.setEnabled(true);
		speedSeekBar.setEnabled(true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops speech but keeps the engine; shutting it down is left to onPause and onDestroy.
		if (tts != null)
		{
			tts.stop();
		}
	}

	@Override
	public void onUtteranceCompleted(final String uttId)
	{
		// The engine reports completion off the main thread, so the views are updated through
		// runOnUiThread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				playButton.setEnabled(true);
				pitchSeekBar.setEnabled(true);
				speedSeekBar.setEnabled(true);
			}
		});
	}
}
