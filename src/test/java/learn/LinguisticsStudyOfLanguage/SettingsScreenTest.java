/*
 * Checks the settings screen's buy buttons, its notices for owned products and its menu, using the
 * billing classes in com.android.vending.billing. The start-up owned-purchases query resets the
 * static adsDisabled and topicsUnlocked flags. A test that wants them set therefore sets them
 * after setup. A purchase answer that fails verification must leave both settings flags and the
 * main screen's noAds flag false. Menu checks call onlyABrowser to see the web store page used in
 * place of the market link.
 */
package learn.LinguisticsStudyOfLanguage;

import static learn.LinguisticsStudyOfLanguage.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest
{
	/**
	 * The app's web store page. Share sends it as text, and rate falls back to it when only a
	 * browser can open links.
	 */
	private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=learn.LinguisticsStudyOfLanguage";

	@Test
	public void buyButtonsLaunchThePurchaseFlowAndTheStoresAnswerUnlocksNothing()
	{
		// The owned purchases asked for at the start decide the flags: unpaid, both are cleared.
		SettingsActivity.adsDisabled = true;
		SettingsActivity.topicsUnlocked = true;
		// Setup runs the owned-purchases query, which clears both flags because nothing is owned.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(SettingsActivity.adsDisabled);
		assertFalse(SettingsActivity.topicsUnlocked);

		// With ads still on, the button starts a purchase flow for a result, with request code
		// 10001 and the disable-ads sku.
		settings.findViewById(R.id.buttonOffAds).performClick();
		IntentForResult flow = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(10001, flow.requestCode);
		assertEquals("id_for_linguistics_audio_id_disable_ads", flow.intent.getStringExtra("sku"));
		// The store's purchase screen answers, and its answer comes back to the settings screen.
		Activity store = Robolectric.buildActivity(PurchaseScreen.class, flow.intent).setup().get();
		// The purchase screen finishes at once and leaves its result code and intent for
		// receiveResult to pass back.
		assertTrue(store.isFinishing());
		shadowOf(settings).receiveResult(flow.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		// Once the answer for 10001 has been delivered, a further answer under that code is not
		// handled and the call returns false.
		assertFalse(settings.mHelper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));

		settings.findViewById(R.id.topic11_15).performClick();
		flow = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("id_for_linguistics_audio_unlock_topics_11_20", flow.intent.getStringExtra("sku"));
		// An OK result whose intent has no purchase data is not handled either.
		assertFalse(settings.mHelper.handleActivityResult(10002, Activity.RESULT_OK, new Intent()));
		// This is purchase data for the topics sku with a signature the helper is expected to
		// reject. Delivering it must unlock nothing.
		Intent unverified = new Intent()
				.putExtra(InAppBillingService.INAPP_PURCHASE_DATA,
						"{\"productId\":\"id_for_linguistics_audio_unlock_topics_11_20\",\"purchaseToken\":\"t\"}")
				.putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, "c2lnbmF0dXJl");
		shadowOf(settings).receiveResult(flow.intent, Activity.RESULT_OK, unverified);
		assertFalse(SettingsActivity.topicsUnlocked);
		// The main screen's noAds flag stays false as well.
		assertFalse(LinguisticsStudyOfLanguage.noAds);
	}

	@Test
	public void ownedProductsToastInsteadOfBuying()
	{
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The flags are set after setup, because the start-up query would otherwise clear them.
		SettingsActivity.adsDisabled = true;
		SettingsActivity.topicsUnlocked = true;
		try
		{
			// An owned product shows its toast instead of a purchase flow. The null check below
			// covers both buttons.
			settings.findViewById(R.id.buttonOffAds).performClick();
			assertEquals(context().getString(R.string.notify_disbled_ads), ShadowToast.getTextOfLatestToast());
			settings.findViewById(R.id.topic11_15).performClick();
			assertEquals(context().getString(R.string.notify_unlocked_topics11_14), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(settings).getNextStartedActivityForResult());
		}
		finally
		{
			// Both flags are static, so they are cleared even when an assertion fails.
			SettingsActivity.adsDisabled = false;
			SettingsActivity.topicsUnlocked = false;
		}
	}

	@Test
	public void menuRatesSharesAndGoesHome()
	{
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With the store app available, rate opens the market URI for this package.
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate_app));
		assertEquals("market://details?id=learn.LinguisticsStudyOfLanguage",
				shadowOf(settings).getNextStartedActivity().getData().toString());
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
		// Share wraps an ACTION_SEND intent in a chooser, and the inner intent carries the store
		// page as its text.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(STORE_PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Once only a browser can handle links, rate opens STORE_PAGE instead.
		onlyABrowser(STORE_PAGE);
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate_app));
		assertEquals(STORE_PAGE, shadowOf(settings).getNextStartedActivity().getData().toString());

		// Search is consumed by returning true, and home finishes the settings screen.
		assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(R.id.search)));
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
	}
}
