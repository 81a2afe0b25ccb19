/*
 * Stores the dictionary in a full-text table and answers two lookups, by id and by word prefix,
 * both through one private query that sorts by rowid and returns null in place of an empty cursor.
 * The first open of the database creates the table and starts a background load from a raw text
 * resource, so until that load ends the table may be empty or partly filled. When the load ends it
 * clears the app's loading flag and progress dialog on the main thread.
 */
package learn.LinguisticsStudyOfLanguage;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The dictionary, kept in an FTS3 table of word and definition whose rowid is the entry's id.
 * Callers name columns by the search suggestion names, which a projection map turns into the
 * table's columns.
 */
public class DictionaryDatabase
{
	private static final String TAG = "DictionaryDatabase";

	private static final String DATABASE_NAME = "dictionary";
	private static final int DATABASE_VERSION = 1;
	private static final String FTS_TABLE = "FTSdictionary";
	private static final String COL_WORD = "word";
	private static final String COL_DEFINITION = "definition";
	/** Between the word and the definition on each line of the data file. */
	private static final String SEPARATOR = "|";

	/**
	 * Built once at class load and shared by every query; _id and the two suggestion id columns
	 * all come from rowid, so for one row they carry the same number.
	 */
	private static final HashMap<String, String> COLUMN_MAP = buildColumnMap();

	private final DictionaryOpenHelper openHelper;

	public DictionaryDatabase(Context context)
	{
		openHelper = new DictionaryOpenHelper(context);
	}

	private static HashMap<String, String> buildColumnMap()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, COL_WORD + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, COL_DEFINITION + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * The row with this id, or null when there is none.
	 */
	public Cursor getWord(String rowId, String[] columns)
	{
		return query("rowid = ?", new String[]{rowId}, columns);
	}

	/**
	 * The rows whose word has a token beginning with the query, in id order, or null when none.
	 */
	public Cursor getWordMatches(String query, String[] columns)
	{
		// Appending * makes the last term a prefix match, and naming the word column keeps
		// definitions out of it: morph becomes morph* and finds morpheme, but not allomorph, since
		// only the starts of tokens match.
		return query(COL_WORD + " MATCH ?", new String[]{query + "*"}, columns);
	}

	private Cursor query(String selection, String[] selectionArgs, String[] columns)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(FTS_TABLE);
		// With the map set, callers use its keys as column names, and each one is rewritten to its
		// table expression with its alias.
		builder.setProjectionMap(COLUMN_MAP);

		Cursor cursor = builder.query(openHelper.getReadableDatabase(), columns, selection, selectionArgs,
				null, null, "rowid");
		if (cursor == null)
			return null;
		// An empty result is closed here, so callers test for null and never see a zero-row
		// cursor; a non-null cursor already sits on its first row.
		if (!cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * Creates the table when the database file does not exist yet, and rebuilds it on a version
	 * change.
	 */
	private static class DictionaryOpenHelper extends SQLiteOpenHelper
	{
		private final Context context;

		DictionaryOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE VIRTUAL TABLE " + FTS_TABLE + " USING fts3 (" + COL_WORD + ", " + COL_DEFINITION + ");");
			// The load starts once the main thread is free, so the screen that opened the database
			// first shows its loading dialog; the load closes that dialog when it ends.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					// The tests wait for the load by looking for a thread with this name.
					new Thread(new Runnable()
					{
						public void run()
						{
							loadDictionary();
						}
					}, "DictionaryLoader").start();
				}
			});
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS " + FTS_TABLE);
			// Recreating the table also starts a new load, so an upgrade refills the whole
			// dictionary.
			onCreate(db);
		}

		private void loadDictionary()
		{
			try
			{
				loadWords();
			}
			catch (IOException e)
			{
				Log.e(TAG, "Could not load the dictionary", e);
			}
			// Reached both after success and after an IOException, so a failed read still clears
			// the loading state.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					LinguisticsStudyOfLanguage.setDictionaryLoading(false);
					LinguisticsStudyOfLanguage.dismissProgress();
				}
			});
		}

		/**
		 * One entry a line, in file order, so the ids run 1, 2, 3 and on.
		 */
		private void loadWords() throws IOException
		{
			Resources resources = context.getResources();
			// No transaction wraps the inserts, so each row is committed on its own, and rows read
			// before a failure stay.
			SQLiteDatabase db = getWritableDatabase();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resources.openRawResource(R.raw.dictionary), StandardCharsets.UTF_8));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Splits at the first separator: for the line cat | a small animal | pet the
					// word is cat and the definition is a small animal | pet, both trimmed.
					int separator = line.indexOf(SEPARATOR);
					// Lines without the separator, blank ones included, are skipped and take no
					// id.
					if (separator < 0)
						continue;
					ContentValues values = new ContentValues();
					values.put(COL_WORD, line.substring(0, separator).trim());
					values.put(COL_DEFINITION, line.substring(separator + 1).trim());
					// insert returns -1 on failure; the line is logged and loading goes on with
					// the next one.
					if (db.insert(FTS_TABLE, null, values) < 0)
						Log.e(TAG, "Could not add the entry: " + line);
				}
			}
			finally
			{
				reader.close();
			}
		}
	}
}
