package com.jalvedex.webview;

/**
 * A named signing key of the social protocol: its name, key bytes and key version.
 */
public final class SignatureKey {
	private final String name;
	private final byte[] key;
	private final int version;

	public SignatureKey(String name, byte[] key, int version) {
		this.name = name;
		this.key = key;
		this.version = version;
	}
}
