/*
 * Holds one navigation entry: a page URL, a title, an optional title context and at most one
 * PapayaWebView borrowed from WebViewPool. openWebView gets or reuses a view and decides whether
 * the page must be loaded again. setWebView links the view back to this entry through setHistory.
 * On release it tells the page it disappeared, unlinks it and returns it to the pool.
 * PapayaWebView.setPapayaURL writes back into uri, so the entry follows redirects.
 */
package com.jalvedex.webview;

import android.view.View;

import java.net.URL;

public final class PageEntry {
    private URL uri;
    private String title;
    private PapayaWebView webView;
    private JsonObject titleCtx;

    public PageEntry(URL url, String title) {
        // The constructor stores the rewritten URL, but setUri later stores its argument
        // unchanged.
        this.uri = JsonUtil.rewriteURL(url);
        this.title = title;
    }

    public final void freeWebView() {
        setWebView(null);
    }

    public final String getTitle() {
        return this.title;
    }

    public final JsonObject getTitleCtx() {
        return this.titleCtx;
    }

    public final URL getUri() {
        return this.uri;
    }

    public final PapayaWebView getWebView() {
        return this.webView;
    }

    public final void hideWebView() {
        if (this.webView != null) {
            this.webView.setVisibility(View.INVISIBLE);
            this.webView.noWarnCallJS("webdisappeared", "webdisappeared()");
        }
    }

    /**
     * Returns true only when a page already in the view is shown as it is. That happens when the
     * pool's holder comes back true, or when a held view is reusable and not string-loaded with no
     * new URL and loadCurrentPage set. Returns false when a load was started or the controller, or
     * both URLs, are null. Example: held view, url null, loadCurrentPage true, view reusable and
     * network-loaded, so it becomes visible and the method returns true.
     */
    public final boolean openWebView(WebController controller, URL url, boolean loadCurrentPage) {
        if (controller == null) {
            return false;
        }
        if (url == null && this.uri == null) {
            return false;
        }
        URL rewriteURL = JsonUtil.rewriteURL(url);
        if (this.webView == null) {
            ValueHolder<Boolean> valueHolder = new ValueHolder<Boolean>(false);
            WebViewPool webViewPool = WebViewPool.getInstance();
            // The pool gets the rewritten URL only when loadCurrentPage is set, and the holder
            // reports whether the returned view can be shown without loading.
            setWebView(webViewPool.getWebView(controller, loadCurrentPage ? rewriteURL : null, valueHolder));
            if (valueHolder.value) {
                this.webView.setVisibility(View.VISIBLE);
                return true;
            }
            this.webView.setVisibility(View.INVISIBLE);
            // The view stays invisible while loading, using the new URL if one was given and
            // otherwise this entry's uri.
            this.webView.loadPapayaUri(rewriteURL == null ? this.uri : rewriteURL);
        } else {
            if (this.webView.getController() != controller) {
                // A view configured by another controller is reconfigured for this one before use.
                controller.configWebView(this.webView);
            }
            // An explicit URL, or a request not to keep the current page, always forces a fresh
            // load.
            if (rewriteURL != null || !loadCurrentPage) {
                this.webView.setVisibility(View.INVISIBLE);
                if (rewriteURL == null) {
                    rewriteURL = this.uri;
                }
                this.webView.loadPapayaUri(rewriteURL);
            } else if (this.webView.isReusable() && !this.webView.isLoadFromString()) {
                this.webView.setVisibility(View.VISIBLE);
                return true;
            } else {
                this.webView.setVisibility(View.INVISIBLE);
                this.webView.loadPapayaUri(this.uri);
            }
        }
        return false;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTitleCtx(JsonObject jsonObject) {
        this.titleCtx = jsonObject;
        // The title becomes the context's "title" string, passed through StringUtils.nonNullString
        // with the current title as the fallback argument.
        this.title = StringUtils.nonNullString(JsonUtil.getJsonString(this.titleCtx, "title"), this.title);
    }

    public final void setUri(URL url) {
        this.uri = url;
    }

    public final void setWebView(PapayaWebView papayaWebView) {
        // A new view is accepted only while none is held; passing a different non-null view while
        // one is held changes nothing, so freeWebView has to come first.
        if (this.webView == null) {
            this.webView = papayaWebView;
            if (papayaWebView != null) {
                this.webView.setHistory(this);
            }
        } else if (papayaWebView == null) {
            this.webView.noWarnCallJS("webdisappeared", "webdisappeared()");
            this.webView.setHistory(null);
            WebViewPool.getInstance().freeWebView(this.webView);
            this.webView = null;
        }
    }
}
