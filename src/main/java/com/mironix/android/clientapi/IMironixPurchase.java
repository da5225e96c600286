package com.mironix.android.clientapi;

/**
 * A purchase to hand to the payment app: the merchant's secret, the payment button and its
 * parameters.
 */
public interface IMironixPurchase {
	String getSecret();

	String getButton();

	String getParam(Object key);

	void setParam(PurchaseParam key, String value);
}
