/*
 * Main screen that lists the dictionary's topics or search results and opens a topic or word
 * screen when a row is clicked. performSearch queries DictionaryProvider and binds the cursor
 * through an adapter whose getView greys out locked topic rows; it also installs the click
 * handler. onCreate, the menu, search intents, the billing inventory callback and the progress
 * dialog's cancel and dismiss callbacks all rerun it. Static fields carry state between these
 * parts: topicsUnlocked comes from the purchase check, wordViewEnabled passes each row's kind from
 * getView to the click handler, and progressDialog is shared with the static dismissProgress.
 */
package learn.LinguisticsStudyOfLanguage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingResult;
import learn.LinguisticsStudyOfLanguage.utils.billing.Inventory;

public class LinguisticsStudyOfLanguage extends Activity
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
  /**
   * Set only by inventoryListener and read by getView and the click handler, so rows already drawn
   * keep their look until the list is rebuilt.
   */
  public static boolean topicsUnlocked = false;
  public static boolean noAds = false;
  static boolean wordViewEnabled = false;
  private static Context appContext;
  private static boolean dictionaryLoading = false;  private static ProgressDialog progressDialog;
  /**
   * Runs when the billing inventory query ends. The flag is reset to false before the purchase
   * check, so a missing purchase leaves the topics locked. When the purchase is found, the topic
   * list is rebuilt so the greyed rows redraw as enabled.
   */
  BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener()
  {
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
    {
      if (result.isFailure()) {
        LinguisticsStudyOfLanguage.topicsUnlocked = false;
        return;
      }

      LinguisticsStudyOfLanguage.topicsUnlocked = false;
      if (inventory.hasPurchase("id_for_linguistics_audio_unlock_topics_11_20"))
      {
        LinguisticsStudyOfLanguage.topicsUnlocked = true;
        LinguisticsStudyOfLanguage.this.performSearch("Topic");
      }
    }
  };
  BillingHelper billingHelper;
  private ListView resultList;
  private TextView statusText;
  private double primaryScale = 1.0D;
  private double secondaryScale = 1.0D;
  protected Cursor resultCursor = null;

  /**
   * Queries the plain dictionary URI with the term as selectionArgs[0], which the provider
   * lowercases, so "Topic" is looked up as "topic". Each call replaces resultCursor, the adapter
   * and the click listener. It returns the row count, or 0 when the cursor is null. managedQuery
   * ties the cursor to the activity lifecycle.
   */
  private int performSearch(final String term)
  {
    int count = 0;
    this.resultCursor = managedQuery(DictionaryProvider.CONTENT_URI, null, null, new String[]{term}, null);
    if (this.resultCursor == null)
    {
      this.statusText.setText(getString(R.string.no_results, term));
      return count;
    }
    count = this.resultCursor.getCount();

    // The topic list shows instructions while other terms show a plural count; for example, count
    // 3 and term "sun" fill the search_results quantity string with 3 and "sun".
    if ("Topic".equals(term))
      this.statusText.setText(getString(R.string.search_instructions, term));
    else {
      this.statusText.setText(getResources().getQuantityString(R.plurals.search_results, count, count, term));
    }

    // Columns map to views by position: suggest_text_1 goes to the word view and suggest_text_2 to
    // the definition view of the chosen layout.
    String[] from = {"suggest_text_1", "suggest_text_2"};
    int[] to;    int resultLayout;
    if (term.equals("Topic"))
    {
      resultLayout = R.layout.result;
      to = new int[]{R.id.word, R.id.definition};
    } else {
      resultLayout = R.layout.result_for_search;
      to = new int[]{R.id.wordSearch, R.id.definitionSearch};
    }

    SimpleCursorAdapter searchAdapter = new SimpleCursorAdapter(this, resultLayout, this.resultCursor, from, to)
    {
            public View getView(int position, View convertView, ViewGroup parent)
            {

              View view = super.getView(position, convertView, parent);

              // Looked up on each draw; its adapter is this one, so the count below is the
              // cursor's row count.
              ListView listView = (ListView) LinguisticsStudyOfLanguage.this.findViewById(R.id.list);
              // The click handler reads this static flag, so when a row is clicked it holds the
              // value from whichever row getView drew last; every row of a list sets the same
              // value, true for found words and false for topics.
              LinguisticsStudyOfLanguage.wordViewEnabled = false;
              // With 11 rows, positions 0 to 6 stay enabled and 7 to 10 are greyed. Greying
              // happens only when the count is exactly 11. With any other count, the later rows
              // fall through and stay enabled.
              int maxRows = listView.getAdapter().getCount();
              // The last four topic rows are greyed out while the topics are locked.
              if ((position < maxRows - 4) && (term.equals("Topic")))
              {
                view.setBackgroundResource(android.R.color.background_light);
                view.setEnabled(true);
              }
              else if ((maxRows == 11) && (term.equals("Topic")))
              {
                view.setBackgroundResource(android.R.color.darker_gray);
                view.setEnabled(false);
                view.setClickable(false);
                view.setFocusable(false);
              }
              else
              {
                // True for search-result rows; a topic row that reaches this branch leaves it
                // false.
                LinguisticsStudyOfLanguage.wordViewEnabled = !term.equals("Topic");
                view.setBackgroundResource(android.R.color.background_light);
                view.setEnabled(true);
              }
              // This second pass decides the final look. When unlocked, it enables every row and
              // marks search-result rows as words, overriding the first pass. When locked, it
              // repeats the first pass's three-way choice and gives the same result.
              if (LinguisticsStudyOfLanguage.topicsUnlocked)
              {
                if (term.equals("Topic"))
                {
                  view.setBackgroundResource(android.R.color.background_light);
                  view.setEnabled(true);
                }
                else
                {
                  LinguisticsStudyOfLanguage.wordViewEnabled = true;
                  view.setBackgroundResource(android.R.color.background_light);
                  view.setEnabled(true);
                }

              }
              else if ((position < maxRows - 4) && (term.equals("Topic")))
              {
                view.setBackgroundResource(android.R.color.background_light);
                view.setEnabled(true);
              }
              else if ((maxRows == 11) && (term.equals("Topic")))
              {
                view.setBackgroundResource(android.R.color.darker_gray);
                view.setEnabled(false);
                view.setClickable(false);
                view.setFocusable(false);
              }
              else
              {
                LinguisticsStudyOfLanguage.wordViewEnabled = !term.equals("Topic");
                view.setBackgroundResource(android.R.color.background_light);
                view.setEnabled(true);
              }
              return view;
            }};
      this.resultList.setAdapter(searchAdapter);

    this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent topic = new Intent(LinguisticsStudyOfLanguage.this.getApplicationContext(), TopicActivity.class);
        Uri data = Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, String.valueOf(id));
        topic.setData(data);

        // When unlocked, search-result rows open WordActivity and topic rows open TopicActivity.
        // When locked, the same choice is made only under the id limit, and a click above it does
        // nothing.
        if (LinguisticsStudyOfLanguage.topicsUnlocked) {
          if (LinguisticsStudyOfLanguage.wordViewEnabled) {
            Intent word = new Intent(LinguisticsStudyOfLanguage.this.getApplicationContext(), WordActivity.class);
            word.setData(data);
            LinguisticsStudyOfLanguage.this.startActivity(word);
          } else {
            LinguisticsStudyOfLanguage.this.startActivity(topic); }
        }
        // Without the unlock purchase only rows up to id 278 open.
        else if (id <= 278L)
          if (LinguisticsStudyOfLanguage.wordViewEnabled) {
            Intent word = new Intent(LinguisticsStudyOfLanguage.this.getApplicationContext(), WordActivity.class);
            word.setData(data);
            LinguisticsStudyOfLanguage.this.startActivity(word);
          } else {
            LinguisticsStudyOfLanguage.this.startActivity(topic);
          }
      }
    });
    return count;
  }

  public static void resetState()
  {
  }

  /**
   * A VIEW intent, such as a picked search suggestion, forwards its data URI to WordActivity, and
   * a SEARCH intent lists matches for the query text. Any other action leaves the current list in
   * place.
   */
  private void handleIntent(Intent intent)
  {
    if (Intent.ACTION_VIEW.equals(intent.getAction()))
    {
      Intent wordIntent = new Intent(this, WordActivity.class);
      wordIntent.setData(intent.getData());
      startActivity(wordIntent);
    }
    else if (Intent.ACTION_SEARCH.equals(intent.getAction()))
    {
      performSearch(intent.getStringExtra(SearchManager.QUERY));
    }
  }

  public static void setDictionaryLoading(boolean loading)
  {
    dictionaryLoading = loading;
  }

  /**
   * Static so code without a reference to this activity can close the dialog; it acts only while
   * the dialog is showing.
   */
  public static void dismissProgress()
  {
    if (progressDialog.isShowing())
      progressDialog.dismiss();
  }

  /**
   * Closes only the cursor from the latest performSearch call.
   */
  protected void closeResultCursor()
  {
    if (this.resultCursor != null)
      this.resultCursor.close();
  }

  /**
   * Called when the spinner is cancelled: the topic list is reloaded, then a confirmation appears.
   * Its No button shows the spinner again, and its Yes button just closes the alert.
   */
  public void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
    performSearch("Topic");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.confirm_cancel));
    builder.setTitle(getResources().getString(R.string.confirm_title));
    builder.setNegativeButton(R.string.press_no, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
        LinguisticsStudyOfLanguage.progressDialog.show();
      }
    });
    builder.setPositiveButton(R.string.press_yes, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Views must be found before performSearch, which writes to statusText and resultList. Billing
   * setup is asynchronous, so the inventory result can rebuild the list after this method's own
   * search.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    appContext = this;
    this.statusText = ((TextView)findViewById(R.id.text));
    this.resultList = ((ListView)findViewById(R.id.list));

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    this.billingHelper = new BillingHelper(this, base64EncodedPublicKey);
    this.billingHelper.startSetup(new BillingHelper.SetupFinishedListener()
    {
      public void onSetupFinished(BillingResult result)
      {
        if (!result.isSuccess()) {}
        try
        {
          LinguisticsStudyOfLanguage.this.billingHelper.queryInventoryAsync(LinguisticsStudyOfLanguage.this.inventoryListener);
        }
        catch (BillingHelper.BillingException e)
        {
        }
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ActionBar actionBar = getActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // The row count picks the dialog. With 3 to 9 rows a spinner with resource strings appears and
    // the loading flag is set; with 0 to 2 rows a spinner with literal text appears; with 10 or
    // more no dialog appears. For example, 5 rows take the first branch and 0 rows the second.
    int count = performSearch("Topic");
    if ((count > 2) && (count < 10))
    {
      setDictionaryLoading(true);
      progressDialog = new ProgressDialog(appContext, 0);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setTitle(R.string.please_wait);
      progressDialog.setMessage(getString(R.string.load_dictionary_text));
      // Registering this activity sends the spinner's dismiss and cancel to onDismiss and
      // onCancel, which reload the list.
      progressDialog.setOnDismissListener(this);
      progressDialog.setOnCancelListener(this);
      progressDialog.show();
    }
    else if (count < 10)
    {
      progressDialog = new ProgressDialog(appContext, 0);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setTitle("Please wait");
      progressDialog.setMessage("Loading dictionary file...");
      progressDialog.setOnDismissListener(this);
      progressDialog.setOnCancelListener(this);
      progressDialog.show();
    }
    // Runs after the topic list is built, so a search intent at launch replaces it.
    handleIntent(getIntent());
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.options_menu, menu);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      // SearchView exists only from level 11.
      SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
      SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();
      // Links the view to this activity's searchable configuration, so submitted queries arrive as
      // SEARCH intents.
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      searchView.setIconifiedByDefault(false);
    }
    return true;
  }

  /**
   * Closes the latest result cursor before the platform tears the activity down.
   */
  public void onDestroy()
  {
    closeResultCursor();
    super.onDestroy();
  }

  /**
   * Reloads the topic list whenever the spinner goes away; with any count other than 11 no toast
   * appears.
   */
  public void onDismiss(DialogInterface dialog)
  {
    dialog.dismiss();

    // All 11 topics loaded means loading has finished.
    if (11 == performSearch("Topic"))
      Toast.makeText(appContext, appContext.getResources().getString(R.string.loading_finished), Toast.LENGTH_SHORT).show();
  }

  /**
   * A new intent for this running instance is routed the same way as the launch intent.
   */
  protected void onNewIntent(Intent intent)
  {
    handleIntent(intent);
  }

  /**
   * Home reloads the topic list and search opens the search dialog. Settings starts an activity
   * named by a string, which the compiler does not check against the class. Unhandled items return
   * false so the platform can handle them.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        performSearch("Topic");
        return true;
      case R.id.search:
        onSearchRequested();
        return true;
      case R.id.action_settings:
        Intent settingsIntent = new Intent();
        settingsIntent.setClassName(this, "learn.LinguisticsStudyOfLanguage.SettingsActivity");
        startActivity(settingsIntent);
        return true;
    }
    return false;
  }

  protected void onResume()
  {
    super.onResume();
  }
}
