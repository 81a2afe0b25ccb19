/*
 * Parses a purchase from its JSON; a missing productId or purchaseToken throws JSONException,
 * which BillingHelper treats as unverified.
 */
package learn.LinguisticsStudyOfLanguage.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its product id and token, read from the signed JSON.
 */
public class Purchase
{
	private final String sku;
	/**
	 * Package-visible so that consumeAsync can pass it to the service.
	 */
	final String token;

	Purchase(String purchaseData) throws JSONException
	{
		JSONObject json = new JSONObject(purchaseData);
		this.sku = json.getString("productId");
		this.token = json.getString("purchaseToken");
	}

	public String getSku()
	{
		return sku;
	}
}
