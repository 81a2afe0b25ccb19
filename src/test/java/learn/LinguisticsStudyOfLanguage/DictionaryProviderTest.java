/*
 * Checks DictionaryProvider through the content resolver after a full app start has loaded the
 * dictionary. It covers the MIME types of each URI kind, single-row and shortcut lookups, prefix
 * suggestions, and the refusal of unknown URIs, missing arguments and every write.
 */
package learn.LinguisticsStudyOfLanguage;

import static learn.LinguisticsStudyOfLanguage.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryProviderTest
{
	private static final String BASE = "content://" + DictionaryProvider.AUTHORITY + "/";

	private ContentResolver resolver;

	@Before
	public void startTheAppWhichLoadsTheDictionary()
	{
		// Without a finished load the table would be empty, and every lookup below would return
		// null.
		startApp();
		resolver = context().getContentResolver();
	}

	private static String text(Cursor cursor, String column)
	{
		// Throws when the column is absent, so a wrong projection fails the test.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	@Test
	public void typesRowsShortcutsAndSuggestionsAnswerAsTheCodeSays()
	{
		assertEquals("vnd.android.cursor.dir/vnd.LinguisticsStudyOfLanguage", resolver.getType(DictionaryProvider.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.LinguisticsStudyOfLanguage", resolver.getType(Uri.parse(BASE + "dictionary/5")));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(BASE + "search_suggest_query")));
		assertEquals("vnd.android.cursor.item/vnd.android.search.suggest", resolver.getType(Uri.parse(BASE + "search_suggest_shortcut/7")));

		Cursor row = resolver.query(Uri.parse(BASE + "dictionary/279"), null, null, null, null);
		assertEquals(2, row.getColumnCount());
		assertEquals("Topic 8: Sociolinguistics", text(row, SearchManager.SUGGEST_COLUMN_TEXT_1));
		row.close();
		// An id with no row gives null rather than an empty cursor, matching DictionaryDatabase's
		// query.
		assertNull(resolver.query(Uri.parse(BASE + "dictionary/9999"), null, null, null, null));

		Cursor shortcut = resolver.query(Uri.parse(BASE + "search_suggest_shortcut/43"), null, null, null, null);
		// Both ids read 43 because the projection map takes each of them from rowid.
		assertEquals("43", text(shortcut, SearchManager.SUGGEST_COLUMN_SHORTCUT_ID));
		assertEquals("43", text(shortcut, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		assertEquals("Allophone", text(shortcut, SearchManager.SUGGEST_COLUMN_TEXT_1));
		shortcut.close();

		// Prefix match on any token of the word, case-insensitive, in id order; never on the definition.
		Cursor matches = resolver.query(Uri.parse(BASE + "search_suggest_query/ignored"), null, null, new String[]{"MORPHEME"}, null);
		assertTrue(matches.getCount() > 3);
		long previous = 0;
		// A do-while works because the returned cursor already sits on its first row; ids must
		// rise strictly, as the rowid ordering gives.
		do
		{
			assertTrue(text(matches, SearchManager.SUGGEST_COLUMN_TEXT_1).toLowerCase().contains("morpheme"));
			long id = matches.getLong(matches.getColumnIndexOrThrow("_id"));
			assertTrue(id > previous);
			previous = id;
		}
		while (matches.moveToNext());
		matches.close();
	}

	@Test
	public void unknownUrisMissingArgumentsAndWritesAreRefused()
	{
		Uri unknown = Uri.parse(BASE + "other");
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, new String[]{"a"}, null));
		// Only the start of the message is checked, so the rest of its text can change.
		assertTrue(assertThrows(IllegalArgumentException.class,
				() -> resolver.query(Uri.parse(BASE + "search_suggest_query"), null, null, null, null))
				.getMessage().startsWith("selectionArgs must be provided"));
		// Every write is refused with UnsupportedOperationException, whatever the values.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.insert(DictionaryProvider.CONTENT_URI, new ContentValues()));
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.update(DictionaryProvider.CONTENT_URI, new ContentValues(), null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(DictionaryProvider.CONTENT_URI, null, null));
	}
}
