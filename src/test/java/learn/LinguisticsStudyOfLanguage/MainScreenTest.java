/*
 * Drives the main list screen through Robolectric: the first-start dictionary load behind a
 * progress dialog, cancelling that load, opening free and locked topics, the unlock flag, search
 * results and picked suggestions. Each test starts the app through the AppTestSupport helpers,
 * then reads list rows for their text and enabled state and checks which screen a row click
 * starts. The static topicsUnlocked flag outlives a single screen. So a test that sets it either
 * expects the start-up purchase query to clear it or resets it itself.
 */
package learn.LinguisticsStudyOfLanguage;

import static learn.LinguisticsStudyOfLanguage.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * Reads a private field by reflection. getDeclaredField looks only at the runtime class of
	 * owner, so a field inherited from a superclass throws NoSuchFieldException here. It is used
	 * twice in a row to reach the provider's dictionary object and then that object's open helper.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * A row without a view under id gives null and then a NullPointerException on getText. A view
	 * that is not a TextView gives a ClassCastException.
	 */
	private static String text(android.view.View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartLoadsTheDictionaryBehindPleaseWaitThenListsElevenTopics()
	{
		// The controller is started only further down, so the loading dialog is checked as it
		// stands right after launch.
		ActivityController<LinguisticsStudyOfLanguage> controller = launch();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Please wait", shadowOf(loading).getTitle().toString());

		controller.start().postCreate(null).resume().visible();
		finishLoading();

		// Finishing the load dismisses that same dialog object and raises the loading_finished
		// toast.
		assertFalse(loading.isShowing());
		assertEquals(context().getString(R.string.loading_finished), ShadowToast.getTextOfLatestToast());
		ListView list = controller.get().findViewById(R.id.list);
		// Eleven topic headings fill positions 0 to 10. With position < 7 the loop expects rows 0
		// to 6 enabled and rows 7 to 10 greyed out.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Topic 1: Phonetics", text(row(list, 0), R.id.word));
		assertEquals("Topic 11: Writing Systems", text(row(list, 10), R.id.word));
		for (int position = 0; position < 11; position++)
			assertEquals("row " + position, position < 7, row(list, position).isEnabled());
	}

	@Test
	public void cancellingTheLoadingDialogRedrawsAndAsksNoShowsItAgainYesLeavesItClosed() throws Exception
	{
		ActivityController<LinguisticsStudyOfLanguage> controller = launch();
		TextView status = controller.get().findViewById(R.id.text);
		// Clearing the status first means the no_results text checked below can only come from the
		// redraw that the cancel causes.
		status.setText(null);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Holding the open helper keeps the loader waiting: the dictionary is loading throughout.
		ContentProvider provider = context().getContentResolver()
				.acquireContentProviderClient(DictionaryProvider.AUTHORITY).getLocalContentProvider();
		// The cancel and both confirm answers happen while the lock is held. finishLoading runs
		// only after the block releases it, because the loader cannot end until then.
		synchronized (field(field(provider, "dictionaryDb"), "openHelper"))
		{
			loading.cancel();
			idle();
			// The redraw after cancelling finds no topics yet, so the status reads no_results for
			// the query Topic.
			assertEquals(context().getString(R.string.no_results, "Topic"), status.getText().toString());
			assertFalse(loading.isShowing());
			assertEquals(context().getString(R.string.confirm_cancel), message().toString());
			// Answering no to the confirm_cancel question shows the loading dialog again.
			press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
			assertTrue(loading.isShowing());

			loading.cancel();
			idle();
			// Answering yes leaves the dialog closed even though the load is still pending.
			press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
			assertFalse(loading.isShowing());
		}
		finishLoading();
	}

	@Test
	public void freeTopicOpensItsScreenAndLockedTopicOpensNothing()
	{
		LinguisticsStudyOfLanguage main = startApp().get();
		ListView list = main.findViewById(R.id.list);

		// Position 2 is Topic 3, a free topic. Its screen lists 40 entries with the heading first,
		// holding ids 81 to 81 + 39 = 120.
		TopicActivity topic = open(main, list, 2, TopicActivity.class);
		ListView terms = topic.findViewById(R.id.tlist);
		assertEquals(40, terms.getAdapter().getCount());
		assertEquals("Topic 3: Morphology", ((WordItem) terms.getAdapter().getItem(0)).getWord());
		assertEquals(81, terms.getAdapter().getItemId(0));
		assertEquals(120, terms.getAdapter().getItemId(39));

		// Rows 7 and 10 are locked, so no screen is started and open yields null.
		assertNull(open(main, list, 7, TopicActivity.class));
		assertNull(open(main, list, 10, TopicActivity.class));

		// Fewer topics, as while loading: a topic still opens its screen.
		SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("dictionary"), null)
				.delete("FTSdictionary", "rowid > ?", new String[]{"278"});
		// The home item redraws the main list from the shortened table.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertNotNull(open(main, list, 0, TopicActivity.class));
	}

	@Test
	public void ownedPurchasesAskedAtStartKeepUnpaidTopicsLocked()
	{
		// The flag is set before start. The owned-purchases query at start finds no purchase and
		// clears it, which leaves row 7 locked.
		LinguisticsStudyOfLanguage.topicsUnlocked = true;
		ListView list = startApp().get().findViewById(R.id.list);
		assertFalse(LinguisticsStudyOfLanguage.topicsUnlocked);
		assertFalse(row(list, 7).isEnabled());
	}

	@Test
	public void unlockedTopicsAreAllEnabledAndOpen()
	{
		LinguisticsStudyOfLanguage main = startApp().get();
		// The flag is set after start, so the start-up query cannot clear it. The home item then
		// redraws every topic as enabled.
		LinguisticsStudyOfLanguage.topicsUnlocked = true;
		try
		{
			main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			ListView list = main.findViewById(R.id.list);
			for (int position = 0; position < 11; position++)
				assertTrue(row(list, position).isEnabled());

			TopicActivity topic = open(main, list, 10, TopicActivity.class);
			ListView terms = topic.findViewById(R.id.tlist);
			assertEquals("Topic 11: Writing Systems", ((WordItem) terms.getAdapter().getItem(0)).getWord());
			// Topic 11, the last topic, has 10 entries counting its heading.
			assertEquals(10, terms.getAdapter().getCount());
		}
		finally
		{
			// The flag is static, so it is put back even when an assertion fails.
			LinguisticsStudyOfLanguage.topicsUnlocked = false;
		}
	}

	@Test
	public void searchListsMatchesWithCountOrSaysNoResultsAndAFoundWordOpens()
	{
		// The dictionary must be loaded before the search screen can find anything.
		startApp();
		// The search dialog of another screen starts a new main screen with the query.
		ActivityController<LinguisticsStudyOfLanguage> controller = org.robolectric.Robolectric.buildActivity(
				LinguisticsStudyOfLanguage.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "morph")).setup();
		LinguisticsStudyOfLanguage main = controller.get();
		TextView status = main.findViewById(R.id.text);
		ListView list = main.findViewById(R.id.list);

		// Only a floor of 3 results is fixed. The status uses the plural string for the actual
		// count, for example count 3 with the query morph.
		int count = list.getAdapter().getCount();
		assertTrue(count >= 3);
		assertEquals(context().getResources().getQuantityString(R.plurals.search_results, count, count, "morph"),
				status.getText().toString());
		for (int position = 0; position < count; position++)
			assertTrue(text(row(list, position), R.id.wordSearch).toLowerCase().contains("morph"));

		String word = text(row(list, 1), R.id.wordSearch);
		// Clicking a search result opens the word screen for that row, not a topic screen.
		WordActivity screen = open(main, list, 1, WordActivity.class);
		assertEquals(word, ((TextView) screen.findViewById(R.id.word)).getText().toString());

		// A new search on the same screen replaces the status text. A query with no matches gives
		// no_results containing the query itself.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "qqzz"));
		assertEquals(context().getString(R.string.no_results, "qqzz"), status.getText().toString());
	}

	@Test
	public void pickedSuggestionOpensTheWordScreenOnItsRow()
	{
		ActivityController<LinguisticsStudyOfLanguage> controller = startApp();
		Cursor suggestions = context().getContentResolver().query(
				Uri.parse("content://" + DictionaryProvider.AUTHORITY + "/search_suggest_query"),
				null, null, new String[]{"Allo"}, null);
		// This column holds the row id that is appended to CONTENT_URI below to address the
		// suggested word.
		String id = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		String word = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
		suggestions.close();
		assertTrue(word.startsWith("Allo"));

		Uri data = Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, id);
		// A VIEW intent carrying a dictionary row URI makes the main screen start the word screen
		// with that same URI as its data.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, data));
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WordActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(data, started.getData());
		// The forwarded intent shows the suggested word, which ties the suggestion's id and its
		// text to one row.
		WordActivity screen = org.robolectric.Robolectric.buildActivity(WordActivity.class, started).setup().get();
		assertEquals(word, ((TextView) screen.findViewById(R.id.word)).getText().toString());
	}
}
