/*
 * Exercises a topic screen through the text-to-speech shadow: reading entries aloud, pause, stop,
 * shuffle, row sharing, the three quizzes, the options menu and the rating prompt. Small helpers
 * read the adapter's WordItems in order and map the last spoken text back to its entry. So checks
 * compare what was spoken or shown with dictionary rows rather than fixed strings. Each quiz step
 * reads latestAlert again after every press, because answers and next questions appear in new
 * dialogs.
 */
package learn.LinguisticsStudyOfLanguage;

import static learn.LinguisticsStudyOfLanguage.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import learn.LinguisticsStudyOfLanguage.utils.AppRater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicScreenTest
{
	/**
	 * Copies the adapter's items in list order, so that two calls can be compared to detect a
	 * reorder.
	 */
	private static List<WordItem> entries(TopicActivity topic)
	{
		ListView list = topic.findViewById(R.id.tlist);
		List<WordItem> entries = new ArrayList<WordItem>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			entries.add((WordItem) list.getAdapter().getItem(i));
		return entries;
	}

	/** The entry whose word or definition the screen spoke. */
	private static WordItem entry(TopicActivity topic, String spoken)
	{
		// Only exact matches count. The first item whose word or full definition equals the text
		// wins, and no match throws an AssertionError.
		for (WordItem item : entries(topic))
			if (item.getWord().equals(spoken) || item.getDefinition().equals(spoken))
				return item;
		throw new AssertionError("no entry " + spoken);
	}

	private static String clean(String definition)
	{
		// Keeps the text before the first "(". "A predictable variant pronunciation of a phoneme
		// (e.g. aspirated p in pin)" gives "A predictable variant pronunciation of a phoneme "
		// with its trailing space. Text without "(" comes back whole.
		return definition.split("\\(")[0];
	}

	@Test
	public void playReadsFromThePositionAndStopPauseTapMixAndBarsActAsTheCodeSays() throws Exception
	{
		TopicActivity topic = openTopic(0);
		List<WordItem> entries = entries(topic);
		// Play speaks the heading once, then each later entry as its word and then its cleaned
		// definition with ", , " appended. Topic 1's 40 entries therefore give 1 + 2 × 39 = 79
		// utterances.
		topic.findViewById(R.id.playEnglFromTopic).performClick();
		List<String> spoken = spoken();
		assertEquals("Topic 1: Phonetics", spoken.get(0));
		assertEquals(entries.get(1).getWord(), spoken.get(1));
		assertEquals(clean(entries.get(1).getDefinition()) + ", , ", spoken.get(2));
		assertEquals(1 + 2 * 39, spoken.size());
		// While speaking, both the play button and the pitch bar are disabled.
		assertFalse(topic.findViewById(R.id.playEnglFromTopic).isEnabled());
		assertFalse(topic.findViewById(R.id.seekPitch).isEnabled());

		// Pause stops the engine and enables play again.
		topic.findViewById(R.id.pauseEnglFromTopic).performClick();
		assertTrue(speech().isStopped());
		assertTrue(topic.findViewById(R.id.playEnglFromTopic).isEnabled());

		((SeekBar) topic.findViewById(R.id.seekPitch)).setProgress(25);
		ListView list = topic.findViewById(R.id.tlist);
		// Clicking row 5 reads from there. Entries 5 to 39 are 35 entries at two utterances each,
		// so entry 5's word sits 70 from the end. Pitch progress 25 reaches the engine as 50.
		list.performItemClick(row(list, 5), 5, list.getAdapter().getItemId(5));
		assertEquals(entries.get(5).getWord(), spoken().get(spoken().size() - 2 * 35));
		assertEquals(50, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH));

		// Mix is enabled after stop. It reorders the list without adding or dropping any entry.
		topic.findViewById(R.id.stopEnglFromTopic).performClick();
		assertTrue(topic.findViewById(R.id.mixEnglFromTopic).isEnabled());
		topic.findViewById(R.id.mixEnglFromTopic).performClick();
		List<WordItem> mixed = entries(topic);
		assertNotEquals(entries, mixed);
		assertEquals(new HashSet<WordItem>(entries), new HashSet<WordItem>(mixed));
	}

	@Test
	public void longPressSharesTheRowsWordAndDefinition()
	{
		TopicActivity topic = openTopic(1);
		ListView list = topic.findViewById(R.id.tlist);
		WordItem item = entries(topic).get(3);
		// The long-click listener is called directly. The shared text is the word and definition
		// joined with no separator.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, list.getAdapter().getItemId(3));

		Intent chooser = shadowOf(topic).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(item.getWord() + item.getDefinition(), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Picks the quiz option that is the correct one, or another. */
	private static void answer(String correct, boolean right)
	{
		// Every quiz offers exactly four options.
		CharSequence[] options = shadowOf(latestAlert()).getItems();
		assertEquals(4, options.length);
		int i = 0;
		// Advances to the first option whose match with correct equals right. So right = true
		// picks the correct option and right = false picks the first wrong one. If no option
		// qualifies, the index runs past the array and throws.
		while (options[i].toString().equals(correct) != right)
			i++;
		shadowOf(latestAlert()).clickOnItem(i);
		// Idling runs pending main-thread work, so the dialog that answers the click is up before
		// the caller reads it.
		idle();
	}

	@Test
	public void translationQuizRightWrongNextAndGoldMedal()
	{
		TopicActivity topic = openTopic(0);
		// The translation quiz speaks a word, and that entry's cleaned definition is the correct
		// option.
		topic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quiz));
		String definition = entry(topic, speech().getLastSpokenText()).getDefinition();
		// A wrong answer shows Correct followed by the full definition, parenthesis included.
		answer(clean(definition), false);
		assertEquals(context().getString(R.string.Correct) + "\n" + definition, message());
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

		AlertDialog quiz = latestAlert();
		// The quiz's positive button skips to a new question in a new dialog, again with four
		// options.
		press(quiz, AlertDialog.BUTTON_POSITIVE);
		assertNotSame(quiz, latestAlert());
		assertEquals(4, shadowOf(latestAlert()).getItems().length);

		// After one wrong answer and one skip, 36 right answers end with the medal message.
		for (int round = 0; round < 36; round++)
		{
			answer(clean(entry(topic, speech().getLastSpokenText()).getDefinition()), true);
			assertTrue(message().toString().startsWith(context().getString(R.string.YouAreRight)));
			press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(context().getString(R.string.CongratsMedal), message());
	}

	@Test
	public void wordQuizRightWrongAndCancelShowsTheAdWhenItLoads()
	{
		TopicActivity topic = openTopic(0);
		// Options here are words, and the spoken text identifies the entry being asked.
		topic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quiz2));
		WordItem asked = entry(topic, speech().getLastSpokenText());
		answer(asked.getWord(), false);
		assertEquals(context().getString(R.string.Correct) + "\n" + asked.getWord(), message());
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

		asked = entry(topic, speech().getLastSpokenText());
		answer(asked.getWord(), true);
		// A right answer shows the word and its definition joined by " - ".
		assertEquals(context().getString(R.string.YouAreRight) + "\n" + asked.getWord() + " - " + asked.getDefinition(),
				message());
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

		ShadowLog.clear();
		AlertDialog quiz = latestAlert();
		// Cancel closes the quiz. The interstitial is logged only after idleFor(1000) lets it
		// load, not at the moment of cancelling.
		press(quiz, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(quiz.isShowing());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		idleFor(1000);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void typingQuizRightWrongRepeatAndCongratulations()
	{
		TopicActivity topic = openTopic(0);
		// The typing quiz speaks a word and asks for it in a dialog whose view is an EditText.
		topic.findViewById(R.id.inputTextQuizFromTopic).performClick();
		String word = speech().getLastSpokenText();

		((EditText) shadowOf(latestAlert()).getView()).setText("not it");
		// A wrong answer shows CorSentIs with the word. Pressing OK returns to that same word,
		// speaks it again and keeps the typed text.
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(context().getString(R.string.CorSentIs) + "\n" + word, message());
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(word, speech().getLastSpokenText());
		assertEquals("not it", ((EditText) shadowOf(latestAlert()).getView()).getText().toString());

		int spokenBefore = spoken().size();
		// The neutral button repeats the word, which adds exactly one utterance.
		press(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(spokenBefore + 1, spoken().size());
		assertEquals(word, speech().getLastSpokenText());

		for (int answered = 0; answered < 39; answered++)
		{
			word = speech().getLastSpokenText();
			((EditText) shadowOf(latestAlert()).getView()).setText(word.toUpperCase() + "!");
			press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
			assertTrue(message().toString().startsWith(context().getString(R.string.YouAreRight) + "\n" + word));
			press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		}
		// After 39 right answers the Congrats message ends the quiz.
		assertEquals(context().getString(R.string.Congrats), message());
	}

	@Test
	public void menuUpdatesTheSpeechEngineGoesHomeAndHidesUpdateWhenGoogleEngineIsInstalled()
	{
		TopicActivity topic = openTopic(0);
		// A PopupMenu provides an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(topic, null).getMenu();
		topic.onCreateOptionsMenu(menu);
		// Without the Google speech engine installed, the update item is visible.
		assertTrue(menu.findItem(R.id.update_tts).isVisible());

		topic.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(topic).getNextStartedActivity();
		assertEquals(LinguisticsStudyOfLanguage.class.getName(), home.getComponent().getClassName());
		// Home returns to the main screen with CLEAR_TOP set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		assertTrue(topic.onOptionsItemSelected(new RoboMenuItem(R.id.search)));

		// Update opens the market page for the Google engine and finishes the topic screen. When
		// only a browser can open links, it opens the web page instead.
		topic.onOptionsItemSelected(new RoboMenuItem(R.id.update_tts_item));
		assertEquals("market://details?id=com.google.android.tts",
				shadowOf(topic).getNextStartedActivity().getData().toString());
		assertTrue(topic.isFinishing());
		String page = "http://play.google.com/store/apps/details?id=com.google.android.tts";
		onlyABrowser(page);
		topic.onOptionsItemSelected(new RoboMenuItem(R.id.update_tts_item));
		assertEquals(page, shadowOf(topic).getNextStartedActivity().getData().toString());

		// Once a package named com.google.android.tts is installed, a freshly built menu hides the
		// update item.
		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.google.android.tts";
		shadowOf(topic.getPackageManager()).installPackage(engine);
		menu = new PopupMenu(topic, null).getMenu();
		topic.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.update_tts).isVisible());
	}

	@Test
	public void raterAsksAtItsCountLaterAsksAgainAndRateOpensTheStorePageForGood()
	{
		// A stored launch_count of 4 makes opening the topic screen ask for a rating.
		context().getSharedPreferences("apprater", 0).edit().putInt("launch_count", 4).commit();
		TopicActivity topic = openTopic(0);
		assertEquals(context().getString(R.string.rate_message), message().toString());
		AlertDialog asked = latestAlert();
		// Answering later means the next four launches leave the same dialog as the latest one,
		// and the fifth launch asks again.
		press(asked, AlertDialog.BUTTON_NEGATIVE);
		for (int launch = 1; launch < 5; launch++)
		{
			AppRater.trackLaunch(topic);
			assertSame(asked, latestAlert());
		}
		AppRater.trackLaunch(topic);
		assertNotSame(asked, latestAlert());
		asked = latestAlert();
		// Rate opens the store page, and after that no number of launches asks again.
		press(asked, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=learn.LinguisticsStudyOfLanguage",
				shadowOf(topic).getNextStartedActivity().getData().toString());
		for (int launch = 0; launch < 10; launch++)
			AppRater.trackLaunch(topic);
		assertSame(asked, latestAlert());
	}
}
