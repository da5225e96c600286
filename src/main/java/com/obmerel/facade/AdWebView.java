/*
 * A WebView whose loadUrl first fetches the URL through the app's HTTP service. It passes the URL
 * to the real WebView loader only if that fetch succeeds, and on failure it hides itself.
 */
package com.obmerel.facade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.obmerel.core.idl.IHttpService;

public class AdWebView extends WebView {

	public AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdWebView(Context context) {
		super(context);
	}
	
	@Override
	public final void loadUrl(final String url) {
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.requestUrl(url, "", IHttpService.IHttpRequest.METHOD_GET, new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String respContent) {
				// The WebView loads the URL again itself; the fetched content is not used.
				AdWebView.super.loadUrl(url);
			}
			@Override
			public void onHttpRequestFail(int errorCode) {
				AdWebView.this.setVisibility(View.INVISIBLE);
			}
		});
	}
}
