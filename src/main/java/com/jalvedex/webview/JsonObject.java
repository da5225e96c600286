package com.jalvedex.webview;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's JSON object, over Android's org.json.JSONObject. Nested objects and arrays come back as
 * JsonObject and JsonArray.
 */
public class JsonObject {
	final JSONObject json;

	public JsonObject() {
		this.json = new JSONObject();
	}

	public JsonObject(String text) throws JsonException {
		try {
			this.json = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		} catch (NullPointerException e) {
			throw new JsonException("null JSON text");
		}
	}

	public JsonObject(Map<?, ?> map) {
		this.json = new JSONObject(map);
	}

	JsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Wraps org.json containers in the SDK types; other values pass through.
	 */
	static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value;
	}

	/**
	 * Unwraps the SDK types so org.json can store them.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JsonObject) {
			return ((JsonObject) value).json;
		}
		if (value instanceof JsonArray) {
			return ((JsonArray) value).json;
		}
		return value;
	}

	public static String numberToString(Number number) throws JsonException {
		try {
			return JSONObject.numberToString(number);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public static String quote(String text) {
		return JSONObject.quote(text);
	}

	public Object get(String key) throws JsonException {
		try {
			return wrap(this.json.get(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(String key) throws JsonException {
		try {
			return this.json.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray getJSONArray(String key) throws JsonException {
		try {
			return new JsonArray(this.json.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject getJSONObject(String key) throws JsonException {
		try {
			return new JsonObject(this.json.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(String key) throws JsonException {
		try {
			return this.json.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean has(String key) {
		return this.json.has(key);
	}

	public int length() {
		return this.json.length();
	}

	public int optInt(String key, int fallback) {
		return this.json.optInt(key, fallback);
	}

	public String optString(String key) {
		return this.json.optString(key);
	}

	public String optString(String key, String fallback) {
		return this.json.optString(key, fallback);
	}

	public JsonObject put(String key, Object value) throws JsonException {
		try {
			this.json.put(key, unwrap(value));
			return this;
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return this.json.toString();
	}
}
