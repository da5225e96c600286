package com.jalvedex.webview;

/**
 * An object that holds resources (views, requests, databases) until dispose releases them.
 */
public interface Disposable {
	void dispose();
}
