package com.mironix.android.clientapi;

/**
 * What the payment app answered about a purchase.
 */
public interface IMironixResult {
	String getGuid();

	MironixStatus getStatus();

	long getErrorCode();

	int getErrorDetail();

	String getErrorMessage();

	String getCurrency();

	Double getAmount();

	String getCountry();

	String getMsisdn();
}
