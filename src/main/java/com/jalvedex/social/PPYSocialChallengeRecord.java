package com.jalvedex.social;

/**
 * A challenge sent to another user: its definition, receiver, message and a text (type 0) or
 * binary payload.
 */
public final class PPYSocialChallengeRecord {
	private int challengeDefinitionID;
	private int receiverUserID;
	private String message;
	private int payloadType;
	private String payload;
	private byte[] payloadBinary;

	public final int getChallengeDefinitionID() {
		return this.challengeDefinitionID;
	}

	public final void setChallengeDefinitionID(int challengeDefinitionID) {
		this.challengeDefinitionID = challengeDefinitionID;
	}

	public final int getReceiverUserID() {
		return this.receiverUserID;
	}

	public final void setReceiverUserID(int receiverUserID) {
		this.receiverUserID = receiverUserID;
	}

	public final String getMessage() {
		return this.message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final int getPayloadType() {
		return this.payloadType;
	}

	public final String getPayload() {
		return this.payload;
	}

	/** A text payload, type 0. */
	public final void setPayload(String payload) {
		this.payload = payload;
		this.payloadType = 0;
	}

	public final byte[] getPayloadBinary() {
		return this.payloadBinary;
	}

	/** A binary payload, type 1. */
	public final void setPayloadBinary(byte[] payloadBinary) {
		this.payloadBinary = payloadBinary;
		this.payloadType = 1;
	}
}
