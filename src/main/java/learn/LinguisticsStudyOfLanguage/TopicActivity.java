/*
 * Shows one topic of word/definition pairs read from the dictionary content provider, reads them
 * aloud with a text-to-speech engine and runs three dialog quizzes over them. onCreate parses the
 * topic id from the intent URI, then reads consecutive provider rows into entries until readEntry
 * refuses one. The list view, the play, pause and stop buttons and speakAllEntries share that list
 * and the position index, which onUtteranceCompleted advances once per spoken entry. Each quiz
 * works on a copy of entries and chains its next dialog from button callbacks: the typing quiz
 * runs until the copy is empty, the choice quizzes until four or fewer items remain. The engine is
 * shut down in onPause and rebuilt in onResume, and an in-app purchase check decides through
 * adsEnabled whether quizzes load an interstitial ad.
 */
package learn.LinguisticsStudyOfLanguage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import learn.LinguisticsStudyOfLanguage.utils.AppRater;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingResult;
import learn.LinguisticsStudyOfLanguage.utils.billing.Inventory;

public class TopicActivity extends Activity implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	public static Toast toast = null;
	/**
	 * Static, so the purchase result found by one instance carries over to later instances in the
	 * same process; it stays true until the inventory query finds the ad-removal product.
	 */
	private static boolean adsEnabled = true;
	private ProgressDialog loadingDialog;

	/**
	 * Provider row id of the entry most recently read; loadNextEntry increments it before each
	 * query, so it must hold the topic's own id when loading starts.
	 */
	private static int dictionaryId = 0;

	/**
	 * Shared speech engine; it is replaced on every resume, so code must not keep its own
	 * reference to an older instance.
	 */
	private static TextToSpeech tts;

	/**
	 * Text typed in the typing quiz, kept so the dialog can be reopened with it prefilled, and set
	 * to null once the word is answered correctly or the dialog is cancelled.
	 */
	private static String typedAnswer = "";

	BillingHelper billingHelper;
	/**
	 * A failed inventory query leaves ads on; a successful one turns them off only when the
	 * ad-removal product is owned.
	 */
	BillingHelper.InventoryListener billingListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			if (result.isFailure()) {
				adsEnabled = true;
			} else {
				adsEnabled = true;
				if (inventory
						.hasPurchase("id_for_linguistics_audio_id_disable_ads")) {
					adsEnabled = false;
				}
			}
		}
	};

	private InterstitialAd interstitialAd;

	private ListView listView;
	/**
	 * Full topic list in provider order, or in the order left by the mix button; playback indexes
	 * into it with position, while quizzes work on clones of it.
	 */
	private ArrayList<WordItem> entries;

	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton pauseButton;
	private ImageButton mixButton;
	private ImageButton inputQuizButton;
	private SeekBar pitchSeekBar;
	private SeekBar speedSeekBar;

	protected Cursor cursor = null;

	/**
	 * Preferred speech engine package; when it is absent the platform default engine is used and
	 * the update menu item stays visible.
	 */
	private String ttsPackage = "com.google.android.tts";
	Locale locale = Locale.US;

	/**
	 * Index of the next entry for playback: advanced by onUtteranceCompleted, reset to 0 by stop
	 * and mix, and set by a tap on a list item.
	 */
	private int position = 0;

	/**
	 * Strips the /dictionary/ prefix from the path and parses the rest, e.g. /dictionary/42 gives
	 * 42; a path that still holds non-digits after the replacement makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private int parseTopicId(Uri uri) {
		int id;

		String uriString = uri.getPath().replace("/dictionary/", "");
		id = Integer.valueOf(uriString);

		return id;
	}

	/**
	 * Asks the package manager for the package info and treats NameNotFoundException as not
	 * installed.
	 */
	public static boolean isPackageInstalled(PackageManager pm, String pname) {
		boolean installed = false;
		try {
			pm.getPackageInfo(pname, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Reads the cursor's first row from the two suggestion columns into a WordItem tagged with the
	 * current dictionaryId. A row whose first column contains Topic is accepted only while the
	 * list holds at most two items, so a Topic row met after three items have been read is
	 * refused, and that false return ends the loading loop in onCreate.
	 */
	private boolean readEntry(Cursor cursor, ArrayList<WordItem> entries_par) {

		boolean entryRead = false;

		cursor.moveToFirst();
		int word1Column = cursor.getColumnIndexOrThrow(
				SearchManager.SUGGEST_COLUMN_TEXT_1);
		int word2Column = cursor.getColumnIndexOrThrow(
				SearchManager.SUGGEST_COLUMN_TEXT_2);

		String word1 = cursor.getString(word1Column);
		String word2 = cursor.getString(word2Column);

		if (!(cursor.getString(word1Column).contains("Topic") && entries_par.size() > 2)) {
			WordItem wi = new WordItem();
			wi.setId(dictionaryId);
			wi.setWord(cursor.getString(word1Column));
			wi.setDefinition(cursor.getString(word2Column));
			entries_par.add(wi);

			entryRead = true;
		}

		return entryRead;
	}

	/**
	 * Moves to the next row id, e.g. from 7 to 8, and queries it; it returns false when the
	 * provider gives no cursor or readEntry refuses the row, which is the stop condition of the
	 * loading loop.
	 */
	private boolean loadNextEntry(ArrayList<WordItem> entries_par) {

		dictionaryId++;

		Uri uri = Uri.parse("content://" + DictionaryProvider.AUTHORITY
				+ "/dictionary/" + dictionaryId);
		// Query for this specific one entry
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		boolean entryAdded = false;

		if (cursor == null) {
			return entryAdded;
		} else {
			entryAdded = readEntry(cursor, entries_par);
			cursor.close();
		}
		return entryAdded;
	}

	/**
	 * Shows the expected word for the current first item; OK reopens the typing quiz on the same
	 * list without removing anything, so the same word is asked again with the last typed text
	 * still prefilled from typedAnswer.
	 */
	private void showTypedAnswerWrong(final ArrayList<WordItem> entries_par) {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.spelling);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.CorSentIs) + "\n"
								+ entries_par.get(0).getWord())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showTypingQuiz(entries_par);
						dialog.dismiss();
					}
				}).setView(image);

		// Not cancelable, so the back key cannot close the dialog; only its button continues the
		// quiz chain.
		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Confirms the answer and, on the button, removes the answered first item; the chain goes on
	 * with the next item until the list is empty, when the congratulations dialog ends it.
	 */
	private void showTypedAnswerCorrect(final ArrayList<WordItem> entries_par) {

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.correcticong);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.YouAreRight) + "\n"
								+ entries_par.get(0).getWord() + " - "
								+ entries_par.get(0).getDefinition())
				.setPositiveButton(getString(R.string.AllRight),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								typedAnswer = null;
								dialog.dismiss();
								entries_par.remove(0);

								if (!entries_par.isEmpty()) {
									showTypingQuiz(entries_par);
								} else {
									showCongratulations();
								}
							}
						}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();

	}

	/**
	 * Shows the correct translation; OK reopens the translation quiz, which reshuffles, so nothing
	 * is removed and the missed item is not necessarily asked next.
	 */
	private void showTranslationQuizWrong(final ArrayList<WordItem> entries_par) {

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.spelling);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.Correct) + "\n"
								+ entries_par.get(0).getDefinition())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showTranslationChoiceQuiz(entries_par);
						dialog.dismiss();
					}
				}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Word counterpart of showTranslationQuizWrong: shows the correct word and reopens the word
	 * quiz with the list unchanged.
	 */
	private void showWordQuizWrong(final ArrayList<WordItem> entries_par) {

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.spelling);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.Correct) + "\n"
								+ entries_par.get(0).getWord())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showWordChoiceQuiz(entries_par);
						dialog.dismiss();
					}
				}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Final dialog of the typing quiz, reached once every item has been removed.
	 */
	private void showCongratulations() {

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.gold);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.Congrats))
				.setPositiveButton(getString(R.string.AllRight),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Reads the answered pair aloud while the confirmation is shown. The answered item is removed
	 * only while more than four remain, because the next question needs four entries for its
	 * choices; e.g. with five left one is removed and the quiz reopens with four, while with four
	 * left the gold medal dialog ends the chain.
	 */
	private void advanceAfterTranslationQuiz(
			final ArrayList<WordItem> entries_par) {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.correcticong);
		// Called directly to cut off whatever the engine is still saying before the pair is
		// queued.
		onStop();
		tts.speak(
				entries_par.get(0).getWord() + " - "
						+ entries_par.get(0).getDefinition(),
				TextToSpeech.QUEUE_ADD, null);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.YouAreRight) + "\n"
								+ entries_par.get(0).getWord() + " - "
								+ entries_par.get(0).getDefinition())
				.setPositiveButton(getString(R.string.AllRight),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (entries_par.size() > 4) {
									entries_par.remove(0);
									showTranslationChoiceQuiz(entries_par);
								} else {
									dialog.cancel();
									showGoldMedal();
								}
							}
						}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Final dialog of both choice quizzes.
	 */
	private void showGoldMedal() {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.goldmedal);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.CongratsMedal))
				.setPositiveButton(getString(R.string.AllRight),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Same flow as advanceAfterTranslationQuiz, but it reopens the word quiz.
	 */
	private void advanceAfterWordQuiz(final ArrayList<WordItem> entries_par) {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.correcticong);
		onStop();
		tts.speak(
				entries_par.get(0).getWord() + " - "
						+ entries_par.get(0).getDefinition(),
				TextToSpeech.QUEUE_ADD, null);

		AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.YouAreRight) + "\n"
								+ entries_par.get(0).getWord() + " - "
								+ entries_par.get(0).getDefinition())
				.setPositiveButton(getString(R.string.AllRight),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (entries_par.size() > 4) {
									entries_par.remove(0);
									showWordChoiceQuiz(entries_par);
								} else {
									dialog.cancel();
									showGoldMedal();
								}
							}
						}).setView(image);

		adb.setCancelable(false);
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Returns the definition up to its first '(', e.g. 'cat (animal)' gives 'cat ' with the
	 * trailing space; leading '(' characters are skipped by StringTokenizer, and an empty
	 * definition or one made only of '(' makes nextToken throw NoSuchElementException.
	 */
	String getCleanTranslation(final ArrayList<WordItem> entries_par, int wrdNmbr) {

		StringTokenizer toc = new StringTokenizer(
				entries_par.get(wrdNmbr).getDefinition(), "(");
		return toc.nextToken();
	}

	/**
	 * Applies the same trimming to the word.
	 */
	String getCleanWord(final ArrayList<WordItem> entries_par, int wrdNmbr) {

		StringTokenizer toc = new StringTokenizer(entries_par.get(wrdNmbr)
				.getWord(), "(");
		return toc.nextToken();
	}

	/**
	 * Shows the interstitial only when its load has already finished; otherwise it does nothing.
	 */
	public void showInterstitialIfLoaded() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Creates a fresh interstitial on each call and starts loading it; showAdWhenLoaded later
	 * attaches the listener that displays it.
	 */
	void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	// перемешиваем слова и четыре варианта перевода
	void showTranslationChoiceQuiz(final ArrayList<WordItem> entries_par) {

		// Each question starts loading a new ad, so the ad shown on cancel belongs to the last
		// question opened.
		if (adsEnabled) {
			loadInterstitialAd();
		}

		// Shuffling the whole list picks a random item as the asked entry at index 0 and three
		// others as wrong choices; fewer than four items make get(3) throw
		// IndexOutOfBoundsException.
		Collections.shuffle(entries_par);

		final String[] translations = new String[] {
				getCleanTranslation(entries_par, 0),
				getCleanTranslation(entries_par, 1),
				getCleanTranslation(entries_par, 2),
				getCleanTranslation(entries_par, 3) };
		// Встряхиваем
		List<String> items = Arrays.asList(translations);
		// Arrays.asList returns a view backed by translations, so this shuffle reorders
		// translations itself; that keeps translations[item] equal to the text shown at the tapped
		// position.
		Collections.shuffle(items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		onStop();
		tts.speak(entries_par.get(0).getWord(), TextToSpeech.QUEUE_ADD, null);
		TextView tv = new TextView(this);

		Integer left;
		Integer right;
		String view;

		// Progress title: left is the items in this copy minus three, right is the full list minus
		// four. E.g. 12 entries with one Topic row give a copy of 11, so the first question shows
		// 8/8 and the next shows 7/8 after an item is removed.
		left = entries_par.size() - 3;
		right = entries.size() - 4;
		view = left.toString() + "/" + right.toString() + "\n";

		tv.setText(view + getString(R.string.SelectCorrect) + " "
				+ "(" + entries_par.get(0).getWord() + ")");
		tv.setTextColor(getResources().getColor(R.color.green_dark));
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(20);

		// custom title shows the progress counter and the task
		builder.setCustomTitle(tv);

		builder.setItems(items.toArray(new String[4]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Counts as correct when the asked item's trimmed translation ends with
						// the tapped text, so an identical translation or any choice that is a
						// suffix of the answer is accepted too.
						if (getCleanTranslation(entries_par, 0).endsWith(
								translations[item])) {
							advanceAfterTranslationQuiz(entries_par);
						} else {
							showTranslationQuizWrong(entries_par);
						}
					}
				});

		// Skips the current question without removing it; the reshuffle in the new call picks
		// another item, and with four or fewer items the gold medal dialog is shown instead.
		builder.setPositiveButton(getString(R.string.Press_next),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onStop();
						if (entries_par.size() > 4) {
							showTranslationChoiceQuiz(entries_par);
						} else {
							dialog.cancel();
							showGoldMedal();
						}
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		// Both the Cancel button and the back key end here: speech stops and the ad loaded for
		// this question is shown once it arrives.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onStop();
				showAdWhenLoaded();
			}
		});

		builder.show();

	}

	/**
	 * Shows nothing immediately; it registers a listener so the interstitial created by the last
	 * quiz question appears as soon as its load completes.
	 */
	void showAdWhenLoaded() {
		if (adsEnabled) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					showInterstitialIfLoaded();
				}
			});
		}
	}

	// перемешиваем переводы и четыре варианта слова
	void showWordChoiceQuiz(final ArrayList<WordItem> entries_par) {

		if (adsEnabled) {
			loadInterstitialAd();
		}

		// Mirror of the translation quiz with the roles swapped: the asked item's translation is
		// spoken and shown, and its word is the answer among four trimmed words.
		Collections.shuffle(entries_par);

		final String[] translations = new String[] {
				getCleanWord(entries_par, 0), getCleanWord(entries_par, 1),
				getCleanWord(entries_par, 2), getCleanWord(entries_par, 3) };
		// Встряхиваем
		List<String> items = Arrays.asList(translations);
		// Reorders translations through the backing array, as in the translation quiz, so the
		// tapped index still matches.
		Collections.shuffle(items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		onStop();
		tts.speak(entries_par.get(0).getDefinition(), TextToSpeech.QUEUE_ADD,
				null);

		TextView tv = new TextView(this);

		Integer left;
		Integer right;
		String view;

		// Same progress counter as the translation quiz.
		left = entries_par.size() - 3;
		right = entries.size() - 4;

		view = left.toString() + "/" + right.toString() + "\n";

		tv.setText(view + getString(R.string.SelectCorrect) + " " + "("
				+ getCleanTranslation(entries_par, 0) + ")");
		tv.setTextColor(getResources().getColor(R.color.green_dark));
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(20);

		// custom title shows the progress counter and the task
		builder.setCustomTitle(tv);

		builder.setItems(items.toArray(new String[4]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Suffix match against the trimmed word, with the same tolerance as in the
						// translation quiz.
						if (getCleanWord(entries_par, 0).endsWith(
								translations[item])) {
							advanceAfterWordQuiz(entries_par);
						} else {
							showWordQuizWrong(entries_par);
						}
					}
				});

		// Skips to a reshuffled question without removing anything, or ends with the gold medal
		// once four or fewer items remain.
		builder.setPositiveButton(getString(R.string.Press_next),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onStop();
						if (entries_par.size() > 4) {
							showWordChoiceQuiz(entries_par);
						} else {
							dialog.cancel();
							showGoldMedal();
						}
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onStop();
				showAdWhenLoaded();
			}
		});

		builder.show();

	}

	/**
	 * Dictation quiz on the first item of the list: it speaks the word and asks the user to type
	 * it. Unlike the choice quizzes it neither shuffles nor needs four items, only a non-empty
	 * list; the caller shuffles once before the first call.
	 */
	void showTypingQuiz(final ArrayList<WordItem> entries_par) {
		onStop();
		if (adsEnabled) {
			loadInterstitialAd();
		}

		final String[] translations = new String[] { (getCleanTranslation(
				entries_par, 0)) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		tts.speak(entries_par.get(0).getWord(), TextToSpeech.QUEUE_ADD, null);
		TextView tv = new TextView(this);

		Integer left;
		Integer right;
		String view;

		// Same progress counter as the choice quizzes; here it counts down as each correct answer
		// removes an item.
		left = entries_par.size() - 3;
		right = entries.size() - 4;

		view = left.toString() + "/" + right.toString() + "\n";

		tv.setText(view + getString(R.string.WriteWhatYouHear));
		tv.setTextColor(getResources().getColor(R.color.green_dark));
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(20);

		builder.setCustomTitle(tv);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		// Refills the box after Repeat or a wrong answer; after a correct answer or a cancel the
		// value is null and the box shows empty.
		input.setText(typedAnswer);

		builder.setView(input);

		builder.setPositiveButton(getString(R.string.Check),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						typedAnswer = input.getText().toString();
						// Lowercases both sides and strips commas, periods, question and
						// exclamation marks, quotes, spaces and dashes, then accepts any typed
						// text that contains the word; e.g. typed 'The Dog!' becomes 'thedog',
						// which contains 'dog'.
						if (typedAnswer
								.toLowerCase()
								.replaceAll("[,.!?' \"—]", "")
								.contains(
										entries_par.get(0).getWord()
												.toLowerCase()
												.replaceAll("[,.!?' \"—]", ""))) {
							tts.speak(
									entries_par.get(0).getWord() + " - "
											+ entries_par.get(0)
													.getDefinition(),
									TextToSpeech.QUEUE_ADD, null);
							showTypedAnswerCorrect(entries_par);

						} else {
							showTypedAnswerWrong(entries_par);
						}
					}
				});

		// Keeps the typed text and reopens the same dialog, which speaks the word again.
		builder.setNeutralButton(getString(R.string.Repeat),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						typedAnswer = input.getText().toString();
						showTypingQuiz(entries_par);
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		// Clears the saved text so the next typing quiz starts with an empty box, then stops
		// speech and arms the ad.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				typedAnswer = null;
				onStop();
				showAdWhenLoaded();
			}
		});

		builder.show();
	}

	/**
	 * Shows a one-second spinner and builds the engine, preferring ttsPackage when it is
	 * installed; pitch and rate come from the current fields, which are 1.0 until a seek bar
	 * moves.
	 */
	void initSpeechEngine() {
		showLoadingDialog();
		if (!isPackageInstalled(this.getPackageManager(), ttsPackage)) {
			tts = new TextToSpeech(this, this);
		} else {// Если все ОК!!! То запускаем
			tts = new TextToSpeech(this, this, ttsPackage);
		}
		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);
	}

	void recreateSpeechEngine() {
		// Shuts down the engine that initSpeechEngine made or onPause shut down before replacing it.
		tts.shutdown();
		if (!isPackageInstalled(getPackageManager(), ttsPackage)) {
			// Если нет движка Google TTS, берем движок по умолчанию
			tts = new TextToSpeech(TopicActivity.this, TopicActivity.this);
		} else {
			// Если все ОК!!! То запускаем
			tts = new TextToSpeech(TopicActivity.this, TopicActivity.this,
					ttsPackage);
		}
		// The settings are applied again because a new engine starts from its own defaults.
		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);
	}

	/**
	 * The spinner is closed by a runnable posted to a handler one second later, not by the engine
	 * reporting that it is ready.
	 */
	void showLoadingDialog() {
		loadingDialog = new ProgressDialog(TopicActivity.this, R.style.MyTheme);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				loadingDialog.dismiss();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}, 1000);

	}

	/**
	 * Maps progress to a multiplier around 1.0 by dividing it by half the maximum, with integer
	 * division for the half. E.g. with a maximum of 100, progress 50 gives 1.0 and 100 gives 2.0,
	 * while 0 is raised to 1 so the value stays above zero at 0.02. The value is only stored and
	 * reaches the engine at the next speakAllEntries call or engine rebuild.
	 */
	private SeekBar.OnSeekBarChangeListener pitchListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progressValue,
				boolean fromUser) {
			if (progressValue == 0) {
				progressValue = 1;
			}
			pitch = (float) progressValue / (seekBar.getMax() / 2);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Same mapping as pitchListener, stored as the speech rate.
	 */
	private SeekBar.OnSeekBarChangeListener speedListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progressValue,
				boolean fromUser) {
			if (progressValue == 0) {
				progressValue = 1;
			}
			speechRate = (float) progressValue / (seekBar.getMax() / 2);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Both start at the engine's normal value 1.0 and are written only by the seek bar listeners.
	 */
	private double pitch = 1.0, speechRate = 1.0;

	/**
	 * The billing helper sees the result first; only results it does not handle reach the default
	 * handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list);

		// The engine built here is replaced soon after, because onResume runs after onCreate and
		// rebuilds it.
		initSpeechEngine();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);

		// A failed setup is ignored and the inventory is still queried; a BillingException from
		// the query is swallowed, leaving adsEnabled at its current value.
		billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					// ошибка настройки биллинга игнорируется
				}
				try {
					billingHelper.queryInventoryAsync(billingListener);
				} catch (BillingHelper.BillingException e) {
				}
			}
		});

		locale = Locale.US;

		playButton = (ImageButton) findViewById(R.id.playEnglFromTopic);
		stopButton = (ImageButton) findViewById(R.id.stopEnglFromTopic);
		pauseButton = (ImageButton) findViewById(R.id.pauseEnglFromTopic);
		mixButton = (ImageButton) findViewById(R.id.mixEnglFromTopic);
		// Shuffles the shared list in place and sets a new adapter so the new order is shown;
		// position goes back to 0 so playback starts from the top of the new order.
		mixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.shuffle(entries);
				listView.setAdapter(new ResultAdapter(TopicActivity.this,
						entries));
				position = 0;
			}
		});
		inputQuizButton = (ImageButton) findViewById(R.id.inputTextQuizFromTopic);
		// Stops playback, then runs the dictation quiz on a shuffled copy without Topic rows, so
		// the quiz's removals never touch the displayed list.
		inputQuizButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopButton.performClick();
				// clone copies the list but not the WordItem objects, so removing from the copy
				// leaves entries intact.
				ArrayList<WordItem> entries_temp = (ArrayList<WordItem>) entries
						.clone();

				for (int i = 0; i < entries_temp.size(); i++) {
					if (entries_temp.get(i).getWord().contains("Topic")) {
						// remove(i--) steps back after a removal so the element shifted into slot
						// i is checked too; e.g. Topic rows at indexes 0 and 1 are both removed.
						entries_temp.remove(i--);
					}
				}

				Collections.shuffle(entries_temp);
				showTypingQuiz(entries_temp);
			}
		});

		// Queues every entry from position onward, then locks the controls that would change the
		// order or the voice while that speech is queued.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speakAllEntries();

				playButton.setEnabled(false);
				stopButton.setEnabled(true);
				pauseButton.setEnabled(true);
				mixButton.setEnabled(false);
				pitchSeekBar.setEnabled(false);
				speedSeekBar.setEnabled(false);
			}
		});

		// Stops speech and rewinds to the first entry; the pause button differs only in keeping
		// position.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStop();
				position = 0;

				pauseButton.setEnabled(true);
				playButton.setEnabled(true);
				pitchSeekBar.setEnabled(true);
				speedSeekBar.setEnabled(true);
				mixButton.setEnabled(true);
			}
		});

		// position keeps its value, so the next play resumes at the first entry whose final tagged
		// silence has not completed.
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStop();
				if (tts.isSpeaking()) {
					pauseButton.setEnabled(false);
				}
				playButton.setEnabled(true);
				pitchSeekBar.setEnabled(true);
				speedSeekBar.setEnabled(true);
				mixButton.setEnabled(true);

			}
		});

		stopButton.setEnabled(false);
		pauseButton.setEnabled(false);
		listView = (ListView) findViewById(R.id.tlist);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}


		Intent intent = getIntent();
		Uri url;
		url = intent.getData();
		// The topic's own row id; loading continues from the following ids.
		dictionaryId = parseTopicId(url);
		Cursor cursor = this.getContentResolver().query(url, null, null, null,
				null);

		// With no cursor the activity finishes, and the list, adapter and item listeners are never
		// set up.
		if (cursor == null) {
			finish();
		} else {
			entries = new ArrayList<WordItem>();

			// The first row is always accepted because the list is still empty.
			readEntry(cursor, entries);
			cursor.close();

			boolean allEntriesLoaded = false;

			// Reads rows with increasing ids until loadNextEntry returns false.
			while (!allEntriesLoaded) {
				allEntriesLoaded = !loadNextEntry(entries);
			}

			listView.setAdapter(new ResultAdapter(this, entries));
			// While speech is playing a tap acts as pause; otherwise it sets position and restarts
			// playback from the tapped entry.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if (tts.isSpeaking()) {
						pauseButton.performClick();
					} else {
						position = pos;

						onStop();
						pauseButton.setEnabled(true);
						playButton.setEnabled(true);
						pitchSeekBar.setEnabled(true);
						speedSeekBar.setEnabled(true);
						playButton.performClick();
					}
				}

			});
			// Shares the tapped row's word and definition, joined with no separator, through the
			// system chooser; returning true consumes the long press so no ordinary click follows.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> av, View v,
						int pos, long id) {

					// The adapter's item id is used as the provider row id.
					Uri uri = Uri.withAppendedPath(
							DictionaryProvider.CONTENT_URI, String.valueOf(id));
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					Cursor cursor = managedQuery(uri, null, null, null, null);

					if (cursor != null) {
						cursor.moveToFirst();

						// определяем идентификаторы полей
						final int indexColumnSuggestText1 = cursor
								.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
						final int indexColumnSuggestText2 = cursor
								.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2);
						intent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								cursor.getString(indexColumnSuggestText1)
										+ cursor.getString(indexColumnSuggestText2));
						startActivity(Intent.createChooser(
								intent,
								getResources().getString(R.string.Share)));
					}
					return true;
				}
			});
		}
		pitchSeekBar = (SeekBar) findViewById(R.id.seekPitch);
		pitchSeekBar.setThumbOffset(5);
		pitchSeekBar.setOnSeekBarChangeListener(pitchListener);
		speedSeekBar = (SeekBar) findViewById(R.id.seekSpeed);
		speedSeekBar.setThumbOffset(5);
		speedSeekBar.setOnSeekBarChangeListener(speedListener);

		AppRater.trackLaunch(this);
	}

	/**
	 * Hides the update entry when the preferred engine is already installed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.top_menu, menu);
		if (isPackageInstalled(getPackageManager(), ttsPackage)) {
			menu.findItem(R.id.update_tts).setVisible(false);
		}
		return true;
	}

	/**
	 * Releases the billing connection and stops and shuts down the speech engine.
	 */
	@Override
	public void onDestroy() {
		// Release all resources
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Once the engine is ready this activity registers for utterance callbacks, which is what lets
	 * onUtteranceCompleted track playback. When the language is supported, a single space is
	 * spoken with QUEUE_FLUSH, which drops anything queued before it.
	 */
	@Override
	public void onInit(int status) {
		// TTS is successfully initialized
		if (status == TextToSpeech.SUCCESS) {
			tts.setOnUtteranceCompletedListener(this);
			// Setting speech language
			int result = tts.setLanguage(locale);
			// If your device doesn't support language you set above
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Извините, этот язык не поддерживается");
			}
			// Do TTS - say something
			else {
				tts.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
			}

		} else {
			// Initialization failed
			Log.e("TTS", "Ошибка!");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent settingsIntent = new Intent();
			String className = "learn.LinguisticsStudyOfLanguage.SettingsActivity";
			settingsIntent.setClassName(this, className);
			startActivity(settingsIntent);
			return true;
		case R.id.search:
			onSearchRequested();
			return true;
		case R.id.update_tts_item:
			// Tries the store app first and falls back to the web page when no activity handles
			// the market URI; the activity finishes in both cases.
			Uri marketUri = Uri.parse("market://details?id=" + ttsPackage);

			Intent intentMarket = new Intent(Intent.ACTION_VIEW, marketUri);
			intentMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			try {
				startActivity(intentMarket);
			} catch (ActivityNotFoundException anfe) {
				Intent intentMarketBrowser = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ ttsPackage));
				startActivity(intentMarketBrowser);
			}
			finish();
			return true;
		case R.id.menu_quiz:
			// The translation choice quiz gets the same Topic-free copy, but it is not shuffled
			// here because the quiz shuffles on every question.
			stopButton.performClick();
			ArrayList<WordItem> entries_temp = (ArrayList<WordItem>) entries
					.clone();

			for (int i = 0; i < entries_temp.size(); i++) {
				if (entries_temp.get(i).getWord().contains("Topic")) {
					entries_temp.remove(i--);
				}
			}

			showTranslationChoiceQuiz(entries_temp);
			return true;

		// Same preparation for the word choice quiz.
		case R.id.menu_quiz2:
			stopButton.performClick();
			entries_temp = (ArrayList<WordItem>) entries.clone();

			for (int i = 0; i < entries_temp.size(); i++) {
				if (entries_temp.get(i).getWord().contains("Topic")) {
					entries_temp.remove(i--);
				}
			}

			showWordChoiceQuiz(entries_temp);
			return true;

		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, LinguisticsStudyOfLanguage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Shuts the engine down whenever the activity leaves the foreground; onResume builds a new
	 * one.
	 */
	@Override
	protected void onPause() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Rebuilds the engine, then re-enables play and the settings controls because the new engine
	 * has nothing queued.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		recreateSpeechEngine();
		if (!tts.isSpeaking()) {
			playButton.setEnabled(true);
			pitchSeekBar.setEnabled(true);
			speedSeekBar.setEnabled(true);
			mixButton.setEnabled(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Queues the whole rest of the list at once rather than one entry at a time. For each entry it
	 * queues the word, a 2 s pause, the translation up to its first '(' followed by ', , ',
	 * another 2 s pause, and a 500 ms silence carrying an utterance id. That tagged silence is the
	 * only queued item with an id, so onUtteranceCompleted fires once per entry. Topic rows speak
	 * only their word.
	 */
	private void speakAllEntries() {

		// A list played to its end starts again from the first entry.
		if (position == entries.size())
			position = 0;
		int localPosition = position;

		// Applies the current seek bar values before anything is queued.
		tts.setLanguage(locale);
		tts.setPitch((float) pitch);
		tts.setSpeechRate((float) speechRate);
		while (localPosition != entries.size()) {
			String translation = " ";

			if (!entries.get(localPosition).getWord().contains("Topic")) {
				translation = new StringTokenizer(entries
						.get(localPosition).getDefinition(), "(").nextToken();
			}

			tts.speak(entries.get(localPosition).getWord(),
					TextToSpeech.QUEUE_ADD, null);

			tts.playSilence(2000, TextToSpeech.QUEUE_ADD, null);

			if (!entries.get(localPosition).getWord().contains("Topic")) {
				tts.speak(translation + ", , ", TextToSpeech.QUEUE_ADD, null);
			}

			tts.playSilence(2000, TextToSpeech.QUEUE_ADD, null);
			HashMap<String, String> myHashRender = new HashMap<String, String>();
			// Only this silence is routed to the alarm stream; it carries the utterance id that
			// drives the completion callback.
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_ALARM));
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"SOME MESSAGE");
			tts.playSilence(500, TextToSpeech.QUEUE_ADD, myHashRender);

			localPosition++;
		}
	}

	/**
	 * Besides running in the lifecycle, this is called directly by other methods to cut off
	 * speech, and each such call also runs the framework's onStop.
	 */
	@Override
	public void onStop() {
		if (tts != null) {
			tts.stop();
		}
		super.onStop();

	}

	/**
	 * Counts one finished entry per tagged silence, so position follows playback for pause and
	 * resume. When nothing else is queued the list has played out: the controls are re-enabled on
	 * the UI thread, since views must be changed there, and dictionaryId is reset to 0.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		position++;
		if (!tts.isSpeaking()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					playButton.setEnabled(true);
					pitchSeekBar.setEnabled(true);
					speedSeekBar.setEnabled(true);
					dictionaryId = 0;
				}

			});
		}
	}
}
