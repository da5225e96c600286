package com.mironix.android.clientapi;

/**
 * Parameters of a purchase passed on to the payment app.
 */
public enum PurchaseParam {
	/** What is bought, as the buyer sees it. */
	PRODUCT_NAME;
}
