/*
 * Stand-in for Google Play's in-app billing service (the store app and its server), which no
 * registry here serves and which is not rebuilt. It answers unpaid: it holds no purchase, and its
 * purchase screen never returns one. Only a test's own call to addPurchase puts a purchase in.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InAppBillingService
{
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Owned purchases: the purchase's JSON data and its signature. */
	private static final List<String[]> owned = new ArrayList<String[]>();

	private InAppBillingService()
	{
	}

	/**
	 * Takes no API version or item type and always answers true, where the Play billing service's
	 * isBillingSupported returns a response code.
	 */
	public static boolean isBillingSupported(String packageName)
	{
		return true;
	}

	public static synchronized List<String[]> getPurchases(String packageName)
	{
		return new ArrayList<String[]>(owned);
	}

	/** The intent of the store's purchase screen for one product. */
	public static Intent getBuyIntent(Context context, String sku, String developerPayload)
	{
		return new Intent(context, PurchaseScreen.class)
				.putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
	}

	/** Removes the owned purchase with this token; false when there is none. */
	public static synchronized boolean consumePurchase(String purchaseToken)
	{
		for (Iterator<String[]> it = owned.iterator(); it.hasNext(); )
		{
			try
			{
				if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken))
				{
					it.remove();
					return true;
				}
			}
			catch (JSONException e)
			{
				// data that is not JSON has no token
			}
		}
		return false;
	}

	/** For tests only: the store now holds this purchase. */
	public static synchronized void addPurchase(String purchaseData, String signature)
	{
		owned.add(new String[]{purchaseData, signature});
	}
}
