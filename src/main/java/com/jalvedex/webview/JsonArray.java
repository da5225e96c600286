package com.jalvedex.webview;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's JSON array, over Android's org.json.JSONArray. Nested objects and arrays come back as
 * JsonObject and JsonArray.
 */
public class JsonArray {
	final JSONArray json;

	public JsonArray() {
		this.json = new JSONArray();
	}

	public JsonArray(String text) throws JsonException {
		try {
			this.json = new JSONArray(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		} catch (NullPointerException e) {
			throw new JsonException("null JSON text");
		}
	}

	public JsonArray(Collection<?> collection) {
		this.json = new JSONArray(collection);
	}

	JsonArray(JSONArray json) {
		this.json = json;
	}

	public Object get(int index) throws JsonException {
		try {
			return JsonObject.wrap(this.json.get(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(int index) throws JsonException {
		try {
			return this.json.getInt(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject getJSONObject(int index) throws JsonException {
		try {
			return new JsonObject(this.json.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(int index) throws JsonException {
		try {
			return this.json.getString(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int length() {
		return this.json.length();
	}

	public int optInt(int index) {
		return this.json.optInt(index);
	}

	public int optInt(int index, int fallback) {
		return this.json.optInt(index, fallback);
	}

	/**
	 * Null when the entry is missing or not an array.
	 */
	public JsonArray optJSONArray(int index) {
		JSONArray array = this.json.optJSONArray(index);
		return array != null ? new JsonArray(array) : null;
	}

	public String optString(int index) {
		return this.json.optString(index);
	}

	public String optString(int index, String fallback) {
		return this.json.optString(index, fallback);
	}

	public JsonArray put(double value) throws JsonException {
		try {
			this.json.put(value);
			return this;
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray put(int value) {
		this.json.put(value);
		return this;
	}

	public JsonArray put(Object value) {
		this.json.put(JsonObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return this.json.toString();
	}
}
