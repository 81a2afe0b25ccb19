/*
 * Checks the single-word screen opened from a dictionary row URI. It covers the shown text,
 * speaking with the speed and pitch bars, menu items, the interstitial shown on home for unpaid
 * users, and when the speech engine is shut down. openWord starts the app first so the dictionary
 * is loaded. It then returns an unstarted controller, so each test chooses how far the lifecycle
 * runs.
 */
package learn.LinguisticsStudyOfLanguage;

import static learn.LinguisticsStudyOfLanguage.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class WordScreenTest
{
	private static ActivityController<WordActivity> openWord(int id)
	{
		startApp();
		Intent intent = new Intent(context(), WordActivity.class)
				.setData(Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, String.valueOf(id)));
		return Robolectric.buildActivity(WordActivity.class, intent);
	}

	@Test
	public void showsTheWordPlaySpeaksItStopAndBarsApply() throws Exception
	{
		// Row 43 is Allophone, and its definition is shown in full, parenthesis included.
		WordActivity screen = openWord(43).setup().get();
		assertEquals("Allophone", ((TextView) screen.findViewById(R.id.word)).getText().toString());
		assertEquals("A predictable variant pronunciation of a phoneme (e.g. aspirated p in pin)",
				((TextView) screen.findViewById(R.id.definition)).getText().toString());

		((SeekBar) screen.findViewById(R.id.seekSpeedWord)).setProgress(25);
		// The word is spoken with ", , , , , " and then the definition cut at "(". Speed progress
		// 25 reaches the engine as rate 50.
		screen.findViewById(R.id.playEnglWord).performClick();
		assertEquals("Allophone, , , , , A predictable variant pronunciation of a phoneme ",
				speech().getLastSpokenText());
		assertEquals(50, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE));
		// While speaking, play and the pitch bar are disabled. Stop enables play and the speed bar
		// again.
		assertFalse(screen.findViewById(R.id.playEnglWord).isEnabled());
		assertFalse(screen.findViewById(R.id.seekPitchWord).isEnabled());

		screen.findViewById(R.id.stopEnglWord).performClick();
		assertTrue(speech().isStopped());
		assertTrue(screen.findViewById(R.id.playEnglWord).isEnabled());
		assertTrue(screen.findViewById(R.id.seekSpeedWord).isEnabled());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.search)));
	}

	@Test
	public void headingIsSpokenByItsWordAlone()
	{
		// Row 81 is Topic 3's heading, which is spoken as its word alone with no definition.
		WordActivity screen = openWord(81).setup().get();
		screen.findViewById(R.id.playEnglWord).performClick();
		assertEquals("Topic 3: Morphology", speech().getLastSpokenText());
	}

	@Test
	public void unpaidWordScreenRequestsAnAdAndHomeShowsItOnceLoaded()
	{
		// Row 10 on an unpaid start: home returns true and finishes the screen at once. The ad is
		// logged only when it has loaded a second later.
		WordActivity screen = openWord(10).setup().get();
		ShadowLog.clear();
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(screen.isFinishing());
		idleFor(1000);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

		// Here the ad loads before home is pressed, so it shows at once. ShadowLog was not
		// cleared, so the count goes from 1 to 2.
		screen = openWord(10).setup().get();
		idleFor(1000);
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void engineIsShutDownWhenReplacedButNotWhenAnotherScreenCloses()
	{
		// create makes an engine. Once start and resume have run, that first engine is shut down.
		ActivityController<WordActivity> first = openWord(10).create();
		ShadowTextToSpeech created = speech();
		first.start().resume();
		assertTrue(created.isShutdown());
		first.pause();
		// Destroying a second word screen must leave the latest engine running for the resumed
		// first screen.
		ActivityController<WordActivity> second = openWord(43).setup().pause();
		first.resume();
		second.stop().destroy();
		assertFalse(speech().isShutdown());
	}
}
