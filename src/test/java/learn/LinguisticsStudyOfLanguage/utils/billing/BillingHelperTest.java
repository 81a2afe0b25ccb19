/*
 * Tests BillingHelper against InAppBillingService: setup, owned-purchase queries, consuming, and
 * purchase-flow results. Each test makes fresh RSA key pairs and signs the purchase JSON with one
 * of them. It then gives the helper the Base64 public key of the same pair or another pair, to
 * check which signatures count. Every asynchronous call is followed by idling the main looper, so
 * its listener has run before heard or the inventory holder is read.
 */
package learn.LinguisticsStudyOfLanguage.utils.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest
{
	private static final String SKU = "id_for_linguistics_audio_unlock_topics_11_20";
	/**
	 * Purchase JSON for the sku with token-1. The finally block consumes the same token.
	 */
	private static final String DATA = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\"}";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Collects, in order, whatever the listeners report: setup results, consume outcomes, or a sku
	 * or null from a purchase flow.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private static KeyPair keys() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Each call yields a new pair, so signatures from one pair do not verify under another.
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String publicKey(KeyPair keys)
	{
		// The encoded public key goes into Base64 with NO_WRAP, so the string has no line breaks.
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	private static String sign(KeyPair keys, String data) throws Exception
	{
		// SHA1withRSA over the UTF-8 bytes of the JSON, which are the bytes the helper must
		// verify.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private BillingHelper setUp(String key)
	{
		BillingHelper helper = new BillingHelper(activity, key);
		helper.startSetup(new BillingHelper.SetupFinishedListener()
		{
			public void onSetupFinished(BillingResult result)
			{
				heard.add(result);
			}
		});
		// Idling runs the setup callback, which records its result in heard.
		shadowOf(Looper.getMainLooper()).idle();
		return helper;
	}

	private Inventory inventory(BillingHelper helper) throws Exception
	{
		// A one-element array lets the anonymous listener hand back the inventory. It stays null
		// if the listener never runs.
		final Inventory[] inventory = new Inventory[1];
		helper.queryInventoryAsync(new BillingHelper.InventoryListener()
		{
			public void onQueryInventoryFinished(BillingResult result, Inventory owned)
			{
				assertTrue(result.isSuccess());
				inventory[0] = owned;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return inventory[0];
	}

	@Test
	public void aPurchaseCountsOnlyWhenSignedWithTheHelpersKey() throws Exception
	{
		KeyPair ours = keys();
		KeyPair other = keys();
		// The stored purchase is signed with other's key.
		InAppBillingService.addPurchase(DATA, sign(other, DATA));
		try
		{
			// A helper keyed with ours does not count the purchase, and one given a string that is
			// not the signer's key returns null for it.
			assertFalse(inventory(setUp(publicKey(ours))).hasPurchase(SKU));
			assertNull(inventory(setUp("YOUR_BASE64_PUBLIC_KEY")).getPurchase(SKU));
			BillingHelper signer = setUp(publicKey(other));
			// Only the helper holding the signer's key sees the purchase.
			Purchase owned = inventory(signer).getPurchase(SKU);
			assertEquals(SKU, owned.getSku());

			signer.consumeAsync(owned, new BillingHelper.ConsumeFinishedListener()
			{
				public void onConsumeFinished(Purchase purchase, BillingResult result)
				{
					heard.add(result.isSuccess());
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
			// The last heard value is the consume outcome. After it, the purchase is gone from the
			// inventory.
			assertEquals(true, heard.get(heard.size() - 1));
			assertFalse(inventory(signer).hasPurchase(SKU));
		}
		finally
		{
			// Removes the added purchase from InAppBillingService even when an assertion fails.
			InAppBillingService.consumePurchase("token-1");
		}
	}

	@Test
	public void aPurchaseFlowHearsOnlyItsOwnVerifiedResult() throws Exception
	{
		KeyPair ours = keys();
		BillingHelper helper = setUp(publicKey(ours));
		BillingHelper.PurchaseFinishedListener listener = new BillingHelper.PurchaseFinishedListener()
		{
			public void onPurchaseFinished(BillingResult result, Purchase purchase)
			{
				heard.add(result.isSuccess() ? purchase.getSku() : null);
			}
		};
		Intent signed = new Intent().putExtra(InAppBillingService.INAPP_PURCHASE_DATA, DATA)
				.putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, sign(ours, DATA));

		helper.launchPurchaseFlow(activity, SKU, 7, listener, "payload");
		// Request code 7 matches the launched flow, so the result is handled and the verified
		// purchase's sku is reported.
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, signed));
		assertEquals(SKU, heard.get(heard.size() - 1));

		helper.launchPurchaseFlow(activity, "id_for_linguistics_audio_id_disable_ads", 7, listener, "payload");
		// The same signed data answering a flow for another sku is still handled. It is reported
		// as a failure, so null is heard.
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, signed));
		assertNull(heard.get(heard.size() - 1));
	}

	@Test
	public void callsThrowBeforeSetupAndAfterDispose() throws Exception
	{
		// A helper that is not set up throws BillingException from each call. After a successful
		// setup, dispose returns it to that state.
		BillingHelper helper = new BillingHelper(activity, "key");
		assertCallsThrow(helper);
		helper = setUp("key");
		assertTrue(((BillingResult) heard.get(0)).isSuccess());
		helper.dispose();
		assertCallsThrow(helper);
	}

	private void assertCallsThrow(BillingHelper helper)
	{
		// Null and placeholder arguments work only because the state check must throw before they
		// are used. A NullPointerException would fail assertThrows.
		assertThrows(BillingHelper.BillingException.class, () -> helper.queryInventoryAsync(null));
		assertThrows(BillingHelper.BillingException.class, () -> helper.launchPurchaseFlow(activity, SKU, 1, null, ""));
		assertThrows(BillingHelper.BillingException.class, () -> helper.consumeAsync(null, null));
	}
}
