/*
 * Gates every store call behind startSetup, whose posted answer sets setupDone; checkReady then
 * lets inventory, purchase and consume calls through until dispose. Inventory and consume work is
 * posted to the main looper and skipped if dispose came first. A purchase flow instead keeps its
 * listener, request code and product id in fields until the activity passes its result to
 * handleActivityResult. Here purchases are built only in verifiedPurchase, which checks the
 * signature before parsing.
 */
package learn.LinguisticsStudyOfLanguage.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the store's in-app billing service. Every answer reaches its listener on the main
 * thread, and a purchase counts only when its signature verifies against the public key.
 */
public class BillingHelper
{
	private static final String TAG = "BillingHelper";

	private final Context context;
	private final String base64PublicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set only inside startSetup's posted runnable, so a store call made before the main thread
	 * runs that post still fails checkReady.
	 */
	private boolean setupDone = false;
	/**
	 * Never cleared; after dispose every store call throws, and queued posts return without
	 * calling their listeners.
	 */
	private boolean disposed = false;

	// The purchase flow in progress, if any.
	private PurchaseFinishedListener flowListener;
	/**
	 * flowRequestCode and flowSku matter only while flowListener is non-null.
	 */
	private int flowRequestCode;
	private String flowSku;

	public interface SetupFinishedListener
	{
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener
	{
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener
	{
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	/**
	 * Thrown by the store calls before a successful setup and after dispose.
	 */
	public static class BillingException extends Exception
	{
		public BillingException(String message)
		{
			super(message);
		}
	}

	public BillingHelper(Context context, String base64PublicKey)
	{
		// Keeps the application context instead of the one given, so passing an activity does not
		// tie the helper to it.
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	public void startSetup(final SetupFinishedListener listener)
	{
		// The support check runs on the caller's thread; only storing the answer and calling back
		// wait for the main thread.
		final boolean supported = InAppBillingService.isBillingSupported(context.getPackageName());
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (disposed)
					return;
				setupDone = supported;
				listener.onSetupFinished(supported
						? new BillingResult(BillingResult.OK, "Setup successful")
						: new BillingResult(BillingResult.ERROR, "Billing is not available"));
			}
		});
	}

	public void queryInventoryAsync(final InventoryListener listener) throws BillingException
	{
		checkReady("queryInventory");
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (disposed)
					return;
				Inventory inventory = new Inventory();
				// Each entry holds the signed data at index 0 and the signature at index 1.
				// Entries that fail verification are dropped, and the result stays OK even when
				// all of them are.
				for (String[] owned : InAppBillingService.getPurchases(context.getPackageName()))
				{
					Purchase purchase = verifiedPurchase(owned[0], owned[1]);
					if (purchase != null)
						inventory.addPurchase(purchase);
				}
				listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed"), inventory);
			}
		});
	}

	/**
	 * Starts the store's purchase screen for a result; the answer comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener, String extraData) throws BillingException
	{
		checkReady("launchPurchaseFlow");
		// A second launch overwrites the first flow's listener, which then never hears back.
		flowListener = listener;
		flowRequestCode = requestCode;
		flowSku = sku;
		activity.startActivityForResult(InAppBillingService.getBuyIntent(activity, sku, extraData), requestCode);
	}

	/**
	 * True when the result belongs to the purchase flow in progress, whose listener then hears
	 * it; false for anything else.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With a flow started on request code 7, a result for code 3 returns false and leaves the
		// flow waiting.
		if (flowListener == null || requestCode != flowRequestCode)
			return false;
		PurchaseFinishedListener listener = flowListener;
		// Cleared before notifying, so each flow is answered once and a repeated result for the
		// same code returns false.
		flowListener = null;

		// Any result other than RESULT_OK, or a result with no data, is reported as USER_CANCELED.
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Purchase cancelled"), null);
			return true;
		}
		Purchase purchase = verifiedPurchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
				data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
		// A signature that verifies for another product still fails, since the product id must
		// equal the one launched.
		if (purchase == null || !purchase.getSku().equals(flowSku))
			listener.onPurchaseFinished(new BillingResult(BillingResult.VERIFICATION_FAILED, "Purchase not verified"), null);
		else
			listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException
	{
		checkReady("consume");
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (disposed)
					return;
				// A null purchase skips the service and, like a false from the service, is
				// reported as ITEM_NOT_OWNED.
				boolean consumed = purchase != null && InAppBillingService.consumePurchase(purchase.token);
				listener.onConsumeFinished(purchase, consumed
						? new BillingResult(BillingResult.OK, "Consumed")
						: new BillingResult(BillingResult.ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void dispose()
	{
		disposed = true;
		setupDone = false;
		flowListener = null;
	}

	private void checkReady(String operation) throws BillingException
	{
		// Disposal is checked first, so after dispose the message names it even though setupDone
		// is also false.
		if (disposed)
			throw new BillingException(operation + ": the billing helper was disposed");
		if (!setupDone)
			throw new BillingException(operation + ": billing is not set up");
	}

	/**
	 * The purchase in this data when the signature verifies against the public key, else null.
	 */
	private Purchase verifiedPurchase(String purchaseData, String signature)
	{
		if (purchaseData == null || signature == null)
			return null;
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// Verification covers the exact UTF-8 bytes of the data string as received, which is
			// why parsing comes only after it.
			verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
				return null;
			return new Purchase(purchaseData);
		}
		catch (GeneralSecurityException | IllegalArgumentException | JSONException e)
		{
			// Malformed Base64 throws IllegalArgumentException and missing JSON fields throw
			// JSONException; either one makes the purchase count as unverified, like a bad
			// signature.
			Log.w(TAG, "Purchase not verified: " + e);
			return null;
		}
	}
}
