package com.jalvedex.webview;

/**
 * Thrown by JsonObject and JsonArray where org.json throws JSONException.
 */
public class JsonException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
