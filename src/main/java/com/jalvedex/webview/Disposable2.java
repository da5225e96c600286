package com.jalvedex.webview;

/**
 * A bridge view that the page can reconfigure with a JSON context (viewConfig_type_json_).
 */
public interface Disposable2 {
	void refreshWithCtx(JsonObject ctx);
}
