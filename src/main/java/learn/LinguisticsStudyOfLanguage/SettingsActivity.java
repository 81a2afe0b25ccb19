/*
 * Settings screen that sells two in-app products, one that turns off ads and one that unlocks
 * topics 11–20, and offers rate, share and search menu actions. onCreate starts the billing helper
 * asynchronously; its setup callback queries owned purchases, and the result is written into the
 * static adsDisabled and topicsUnlocked flags. The two buttons read those flags at click time and
 * either show a toast or launch the purchase flow. Purchase results come back through
 * onActivityResult, which must pass them to the helper first. onDestroy disposes the helper.
 */
package learn.LinguisticsStudyOfLanguage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.BillingException;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.ConsumeFinishedListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.InventoryListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.PurchaseFinishedListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingHelper.SetupFinishedListener;
import learn.LinguisticsStudyOfLanguage.utils.billing.BillingResult;
import learn.LinguisticsStudyOfLanguage.utils.billing.Inventory;
import learn.LinguisticsStudyOfLanguage.utils.billing.Purchase;

public class SettingsActivity extends Activity
{
	/**
	 * Static, so other screens can read them. They stay false until an inventory query succeeds
	 * and finds the matching purchase, and every query result resets them.
	 */
	public static boolean adsDisabled = false;
	public static boolean topicsUnlocked = false;

	private Button adsButton;
	private Button topicButton;

	/**
	 * Set in onCreate to the latest instance. getInstance returns null until a settings screen has
	 * been created.
	 */
	private static SettingsActivity instance;

	public static SettingsActivity getInstance()
	{
		return instance;
	}

	BillingHelper mHelper;

	// updates the flags from the purchases the user owns
	InventoryListener mInventoryFlagsListener = new InventoryListener()
	{
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{
			// A failed query clears both flags, so the buttons then behave as if nothing was
			// bought.
			if (result.isFailure())
			{
				adsDisabled = false;
				topicsUnlocked = false;
			}
			else
			{
				// Both flags are reset first, so they reflect only this inventory and nothing left
				// over from an earlier query.
				adsDisabled = false;
				topicsUnlocked = false;
				//If product have beed bought.
				if (inventory.hasPurchase("id_for_linguistics_audio_id_disable_ads"))
					adsDisabled = true;
				// Owning the topics product also sets LinguisticsStudyOfLanguage.noAds.
				// adsDisabled depends only on the ad-removal product.
				if (inventory.hasPurchase("id_for_linguistics_audio_unlock_topics_11_20"))
				{
					LinguisticsStudyOfLanguage.noAds = true;
					topicsUnlocked = true;
				}
			}
		}
	};

	// Callback for when a purchase is finished
	PurchaseFinishedListener mPurchaseListener = new PurchaseFinishedListener()
	{
		public void onPurchaseFinished(BillingResult result, Purchase purchase)
		{
			// The flags are changed only by mInventoryFlagsListener, never by this callback, so a
			// new purchase shows in them after the next inventory query.
			if (result.isFailure())
			{
				return;
			}
			if (purchase.getSku().equals("id_for_linguistics_audio_id_disable_ads"))
			{
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	InventoryListener mRestoreListener = new InventoryListener()
	{
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{
			if (result.isFailure())
			{
			}
			else
			{
				try
				{
					// On a successful query, asks the helper to consume each product through
					// mConsumeListener. If the first call throws BillingException, the second is
					// skipped.
					mHelper.consumeAsync(inventory.getPurchase("id_for_linguistics_audio_id_disable_ads"), mConsumeListener);
					mHelper.consumeAsync(inventory.getPurchase("id_for_linguistics_audio_unlock_topics_11_20"), mConsumeListener);
				}
				catch (BillingException e)
				{
				}
			}
		}
	};

	ConsumeFinishedListener mConsumeListener = new ConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, BillingResult result)
		{
			if (result.isSuccess())
			{
			}
		}
	};

	public void buyTopics()
	{
		try
		{
			// Both purchase flows use request code 10001, and the response reaches the helper
			// through onActivityResult. A BillingException is swallowed, so the click then does
			// nothing.
			mHelper.launchPurchaseFlow(this, "id_for_linguistics_audio_unlock_topics_11_20", 10001, mPurchaseListener, "mypurchasetoken & Error launching purchase flow. Another async operation in progress.");
		}
		catch (BillingException e)
		{
		}
	}

	public void buyClick()
	{
		try
		{
			mHelper.launchPurchaseFlow(this, "id_for_linguistics_audio_id_disable_ads", 10001, mPurchaseListener, "mypurchasetoken & Error launching purchase flow. Another async operation in progress.");
		}
		catch (BillingException e)
		{
		}
	}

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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stored before anything else, so the menu handlers' getInstance() calls find this
		// activity.
		instance = this;
		setContentView(R.layout.activity_settings);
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
				}
				// Query the inventory of items we own.
				try
				{
					// The query runs even when setup reports failure. If it throws, the exception
					// is swallowed and the static flags keep whatever values they had.
					mHelper.queryInventoryAsync(mInventoryFlagsListener);
				}
				catch (BillingException e)
				{
				}
			}
		});
		// The action bar exists only from Honeycomb onward, so the up arrow is enabled only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		//=============================
		//  Cading button 'Buy ads'
		//=============================
		adsButton = (Button) findViewById(R.id.buttonOffAds);
		adsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is read at click time, so an inventory result that arrives after the
				// screen opened is still honored.
				if (adsDisabled)
				{
					Toast toast = Toast.makeText(SettingsActivity.this, getResources().getString(R.string.notify_disbled_ads), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
					buyClick();
			}
		});
		//====================================
		//  Cading button 'Buy topics 11-20'
		//====================================
		topicButton = (Button) findViewById(R.id.topic11_15);
		topicButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same pattern as the ads button: an owned unlock shows a centered toast instead
				// of starting another purchase.
				if (topicsUnlocked)
				{
					Toast toast = Toast.makeText(SettingsActivity.this, getResources().getString(R.string.notify_unlocked_topics11_14), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
					buyTopics();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the billing connection. The field is nulled, so onDestroy can run its check
		// again without a second dispose.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		// A checked item skips the switch and still returns true with no action.
		if (!item.isChecked())
			switch (item.getItemId())
			{
				case android.R.id.home:
					finish();
					break;
				case R.id.menu_rate_app:
					// Tries the store app's market: URI first. If no activity handles it,
					// ActivityNotFoundException falls back to the same listing over http.
					Uri uri = Uri.parse("market://details?id=" + SettingsActivity.getInstance().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// NO_HISTORY keeps the store page out of this app's back stack, and
					// NEW_DOCUMENT with MULTIPLE_TASK open it as a separate task.
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try
					{
						startActivity(goToMarket);
					}
					catch (ActivityNotFoundException e)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SettingsActivity.getInstance().getPackageName())));
					}
					break;
				case R.id.menu_share:
					// Shares the store listing link as plain text through a chooser titled with
					// the Share string.
					String url = "http://play.google.com/store/apps/details?id=" + SettingsActivity.getInstance().getPackageName();
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
					startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Share)));
					break;
				case R.id.search:
					onSearchRequested();
					break;
				default:
					// Items not handled here go to the base class, and its answer is returned.
					result = super.onOptionsItemSelected(item);
			}
		return result;
	}
}
