/*
 * Collects purchases that BillingHelper has already verified, keyed by product id.
 */
package learn.LinguisticsStudyOfLanguage.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the user owns, by product id.
 */
public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase)
	{
		// A second purchase of the same product replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}

	/**
	 * Null when the product is not owned.
	 */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
