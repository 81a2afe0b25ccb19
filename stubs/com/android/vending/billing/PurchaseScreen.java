/*
 * Stand-in for Google Play's purchase screen (see InAppBillingService). Nothing can be bought
 * here: it closes at once as a cancelled purchase, with no purchase data.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 1));
		finish();
	}
}
