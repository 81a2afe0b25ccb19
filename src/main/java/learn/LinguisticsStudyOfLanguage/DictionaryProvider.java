/*
 * Serves a read-only dictionary to this app's list screens and to the platform search framework
 * through content URIs. URI_MATCHER turns each path into a code from 0 to 3. getType and query
 * switch on that code, and query hands off to one of four helpers that choose a column set and
 * call DictionaryDatabase. The database is created in onCreate, which the platform runs before any
 * query, and insert, update and delete all throw UnsupportedOperationException.
 */
package learn.LinguisticsStudyOfLanguage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class DictionaryProvider extends ContentProvider
{
  /**
   * Not final, yet CONTENT_URI and URI_MATCHER read it once during class initialization, so
   * reassigning it later changes neither.
   */
  public static String AUTHORITY = "learn.LinguisticsStudyOfLanguage.DictionaryProvider";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dictionary");
  private static final UriMatcher URI_MATCHER = buildUriMatcher();
  private DictionaryDatabase dictionaryDb;
  String TAG = "DictionaryProvider";

  private static UriMatcher buildUriMatcher()
  {
    // An unregistered URI gets NO_MATCH and falls to the throwing default branches in
    // getType and query.
    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Code 0 is the whole dictionary path; code 1 adds a row id, and # matches only digits.
    matcher.addURI(AUTHORITY, "dictionary", 0);

    matcher.addURI(AUTHORITY, "dictionary/#", 1);

    // Code 2 matches the suggestion path alone or followed by one segment of any text.
    matcher.addURI(AUTHORITY, "search_suggest_query", 2);
    matcher.addURI(AUTHORITY, "search_suggest_query/*", 2);

    // Code 3 matches the shortcut path the same two ways, and query reads its last segment as the
    // row id.
    matcher.addURI(AUTHORITY, "search_suggest_shortcut", 3);
    matcher.addURI(AUTHORITY, "search_suggest_shortcut/*", 3);

    return matcher;
  }

  private Cursor getWordById(Uri uri)
  {
    String rowId = uri.getLastPathSegment();
    String[] columns = {"suggest_text_1", "suggest_text_2", };
    return this.dictionaryDb.getWord(rowId, columns);
  }

  /**
   * Serves code 2: the term is lowercased before matching, and suggest_intent_data_id is returned
   * alongside _id.
   */
  private Cursor searchWords(String query)
  {
    query = query.toLowerCase();
    String[] columns = {"_id", "suggest_text_1", "suggest_text_2", "suggest_intent_data_id"};
    return this.dictionaryDb.getWordMatches(query, columns);
  }

  private Cursor getShortcutById(Uri uri)
  {
    String rowId = uri.getLastPathSegment();
    String[] columns = {"_id", "suggest_text_1", "suggest_text_2", "suggest_shortcut_id", "suggest_intent_data_id"};
    return this.dictionaryDb.getWord(rowId, columns);
  }

  /**
   * Serves code 0, the plain dictionary URI the activity queries; _id is kept because
   * cursor-backed list adapters need that column.
   */
  private Cursor searchSuggestions(String query)
  {
    query = query.toLowerCase();
    String[] columns = {"_id", "suggest_text_1", "suggest_text_2"};
    return this.dictionaryDb.getWordMatches(query, columns);
  }

  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    throw new UnsupportedOperationException();
  }

  public String getType(Uri uri)
  {
    switch (URI_MATCHER.match(uri))
    {
      case 0:
        return "vnd.android.cursor.dir/vnd.LinguisticsStudyOfLanguage";
      case 1:
        return "vnd.android.cursor.item/vnd.LinguisticsStudyOfLanguage";
      case 2:
        return "vnd.android.cursor.dir/vnd.android.search.suggest";
      case 3:
        return "vnd.android.cursor.item/vnd.android.search.suggest";
    }
    throw new IllegalArgumentException("Unknown URL " + uri);
  }

  public Uri insert(Uri uri, ContentValues values)
  {
    throw new UnsupportedOperationException();
  }

  public boolean onCreate()
  {
    this.dictionaryDb = new DictionaryDatabase(getContext());
    return true;
  }

  /**
   * Projection, selection and sortOrder are ignored, since each helper fixes its own columns. For
   * codes 0 and 2 only a null selectionArgs is rejected, and the term is always read from index 0.
   */
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Cursor cursor = null;
    switch (URI_MATCHER.match(uri))
    {
      case 0:
        if (selectionArgs == null) throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
        cursor = searchSuggestions(selectionArgs[0]); break;
      case 1:
        cursor = getWordById(uri);
        break;
      case 2:
        if (selectionArgs == null) throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
        cursor = searchWords(selectionArgs[0]); break;
      case 3:
        cursor = getShortcutById(uri);
        break;
      default:
        throw new IllegalArgumentException("Unknown Uri: " + uri);
    }
    return cursor;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    throw new UnsupportedOperationException();
  }
}
