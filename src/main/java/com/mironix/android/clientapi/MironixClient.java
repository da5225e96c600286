package com.mironix.android.clientapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the payment app: keeps the data of one transaction and starts the app for it.
 */
public class MironixClient {
	/** Request code the payment app's answer comes back with. */
	public static final int REQUEST_CODE = 123;
	/** Action the payment app answers to. */
	public static final String ACTION_PURCHASE = "com.mironix.android.action.PURCHASE";

	private final Map<String, String> transactionData = new HashMap<String, String>();

	public Map<String, String> getTransactionData() {
		return transactionData;
	}

	public void putTransactionData(String key, String value) {
		transactionData.put(key, value);
	}

	/**
	 * Starts the payment app for the purchase; its answer comes to the activity's
	 * onActivityResult with {@link #REQUEST_CODE}.
	 * 
	 * @return false when the payment app is not installed
	 */
	public boolean startPurchase(Activity activity, IMironixPurchase purchase) {
		final Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("secret", purchase.getSecret());
		intent.putExtra("button", purchase.getButton());
		for (PurchaseParam p : PurchaseParam.values()) {
			intent.putExtra(p.name(), purchase.getParam(p));
		}
		if (activity.getPackageManager().resolveActivity(intent, 0) == null)
			return false;
		activity.startActivityForResult(intent, REQUEST_CODE);
		return true;
	}
}
