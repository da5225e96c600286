package com.jalvedex.webview;

/**
 * Gives access to the web view a helper works for (PapayaBridge hands itself to
 * AjaxRequestManager).
 */
public interface WebViewHost {
	PapayaWebView getWebView();
}
