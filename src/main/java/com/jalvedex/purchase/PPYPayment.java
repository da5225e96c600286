package com.jalvedex.purchase;

/**
 * An item the game offers for papayas, shown to the player by PaymentDialog.
 */
public final class PPYPayment {
	private final String name;
	private final String description;
	private final int papayas;

	public PPYPayment(String name, String description, int papayas) {
		this.name = name;
		this.description = description;
		this.papayas = papayas;
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getPapayas() {
		return this.papayas;
	}
}
