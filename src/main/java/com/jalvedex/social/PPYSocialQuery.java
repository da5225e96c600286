package com.jalvedex.social;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named query to the social service with its parameters. QueryRequest sends getPayloadString(),
 * the JSON object of the parameters with the name under "query"; binary values go as Base64 text.
 */
public final class PPYSocialQuery {
	public interface QueryDelegate {
		void onQueryResponse(PPYSocialQuery query, JSONObject response);

		void onQueryFailed(PPYSocialQuery query, String error);
	}

	private final JSONObject payload = new JSONObject();
	private final QueryDelegate delegate;

	public PPYSocialQuery(String name, QueryDelegate delegate) {
		this.delegate = delegate;
		put("query", name);
	}

	public final PPYSocialQuery put(String key, int value) {
		try {
			this.payload.put(key, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public final PPYSocialQuery put(String key, Object value) {
		try {
			if (value instanceof byte[]) {
				value = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
			}
			this.payload.put(key, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public final String getPayloadString() {
		return this.payload.toString();
	}

	public final QueryDelegate getQueryDelegate() {
		return this.delegate;
	}

	/** Nothing cancels a query here; QueryRequest drops one only when it has waited too long. */
	public final boolean isCanceled() {
		return false;
	}
}
