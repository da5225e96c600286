package com.mironix.android.clientapi;

/**
 * State of a purchase as the payment app reports it.
 */
public enum MironixStatus {
	SUCCESS, ERROR;

	/** Reads the payment app's status name; anything it does not know is an error. */
	public static MironixStatus fromString(String s) {
		for (MironixStatus status : values()) {
			if (status.name().equalsIgnoreCase(s))
				return status;
		}
		return ERROR;
	}
}
