package com.jalvedex.webview;

import com.jalvedex.social.PPYSocialQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a social query as a request and reports the result back through the query's own delegate.
 * The URL is the "query" API path with the query payload as its parameter, resolved against
 * apiBaseUrl. The request is dispatchable and acts as its own connection listener. It expires once
 * the query is canceled or 45 seconds after creation.
 */
public final class QueryRequest extends ImageRequest implements Connection.ConnectionListener {
	private PPYSocialQuery query;
	private long createdTime;

	public QueryRequest(PPYSocialQuery query) {
		this.createdTime = System.currentTimeMillis();
		this.query = query;

		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("payload", query.getPayloadString());
		String apiUrl = JsonUtil.compositeUrl("query", params);
		this.url = JsonUtil.createURL(apiUrl, Config.apiBaseUrl);
		this.dispatchable = true;
		// The delegate is a weak reference to this request itself, so it stays valid as long as
		// the request is reachable.
		this.setDelegate(this);

	}

	@Override
	public final void connectionFailed(Connection conn, int error) {
		PPYSocialQuery.QueryDelegate delegate = this.query.getQueryDelegate();
		if (delegate != null)
			delegate.onQueryFailed(this.query, null);
	}

	@Override
	public final void connectionFinished(Connection conn) {
		PPYSocialQuery.QueryDelegate delegate = this.query.getQueryDelegate();
		if (delegate != null) {
			String body = StringUtils.utf8String(conn.getData(), "{}");
			JsonObject json = JsonUtil.parseJsonObject(body);
			// Only a "status" of 1 counts as success. Any other value, including a missing one
			// that reads as 0, reports failure with the "error" field.
			if (JsonUtil.getJsonInt(json, "status", 0) == 1) {
				delegate.onQueryResponse(this.query, JsonUtil.convertJSON(json));
			} else {
				String error = JsonUtil.getJsonString(json, "error");
				delegate.onQueryFailed(this.query, error);
			}
		}
	}

	@Override
	public final boolean isExpired() {
		// A request created at time t is expired from t + 45001 ms on.
		return this.query.isCanceled() || System.currentTimeMillis() - this.createdTime > 1000 * 45;
	}

}
