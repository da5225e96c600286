/*
 * Extends the platform WebView to load app pages either from HTML built locally or through an
 * asynchronous ImageRequest. The reply to that request comes back to connectionFinished or
 * connectionFailed. loadPapayaUri turns the URL into request JSON for the PapayaBridge. It then
 * renders static content from PageContentProvider or queues a request in the app's WebCache.
 * loadPapayaString renders HTML against a base URL. The closed flag stops every later script call,
 * and page events reach a weakly held WebViewDelegate through WebClient.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.regex.Pattern;

public final class PapayaWebView extends WebView implements Connection.ConnectionListener {
    private static final Pattern AMPERSAND = Pattern.compile("&");
    /**
     * The delegate is held weakly, so getDelegate returns null before setDelegate or once the
     * delegate has been collected, and every caller checks for that.
     */
    private WeakReference<WebViewDelegate> delegateRef;
    private WebController controller;
    /**
     * URL of the current page, used as the base for newURL; it is set by loadPapayaString and
     * connectionFinished.
     */
    private URL papayaUrl;
    public String staticPath;
    private PapayaBridge papayaScript;
    private WebClient myWebViewClient = new WebClient();
    private long startTime;
    private boolean closed;
    private String defaultTitle;
    /**
     * The request now in flight. connectionFailed compares against it by identity, so only a
     * failure of the latest request is reported; it is cleared on finish, failure or replacement.
     */
    private ImageRequest request;
    /**
     * True once a page has been rendered through loadPapayaString and false while a network
     * request is pending. PageEntry reads it to decide whether a held view can be reused.
     */
    private boolean loadFromString;
    private boolean reusable;
    private boolean recyclable;
    /**
     * Decides both the connection type of page requests (1 when set, 0 when not) and the flag
     * passed to WebCache.createLocalRefHtml.
     */
    private boolean requireSid;
    /**
     * Back-link to the PageEntry owning this view, set and cleared by PageEntry.setWebView.
     */
    private PageEntry history;

    /**
     * All three constructors set the same defaults and then call setupHooks, which asserts the
     * main thread, so views must be built there.
     */
    public PapayaWebView(Context context) {
        super(context);
        this.request = null;
        this.loadFromString = false;
        this.requireSid = true;
        this.closed = false;
        this.reusable = true;
        this.recyclable = true;
        setupHooks();
    }

    public PapayaWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.request = null;
        this.loadFromString = false;
        this.requireSid = true;
        this.closed = false;
        this.reusable = true;
        this.recyclable = true;
        setupHooks();
    }

    public PapayaWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.request = null;
        this.loadFromString = false;
        this.requireSid = true;
        this.closed = false;
        this.reusable = true;
        this.recyclable = true;
        setupHooks();
    }

    /**
     * Off the main thread the script is posted through ViewUtils.runInHandlerThread, and closed is
     * checked again when it runs because the view may close in between.
     */
    public final void callJS(final String script) {
        if (closed) {
            return;
        }
        if (ViewUtils.isMainThread()) {
            loadUrl("javascript:" + script);
        } else {
            final PapayaWebView webView = this;
            ViewUtils.runInHandlerThread(new Runnable() {
                @Override
                public final void run() {
                    if (!webView.closed) {
                        webView.loadUrl("javascript:" + script);
                    }
                }
            });
        }
    }

    /**
     * Formats the arguments with StringUtils.format and runs the result through callJS.
     */
    public final void callJSFunc(String format, Object... args) {
        callJS(StringUtils.format(format, args));
    }

    public final void changeOrientation(int orientation) {
        // Example: orientation 2 runs "if (typeof changeorientation != 'undefined')
        // changeorientation(2);", so pages without that function raise no script error.
        noWarnCallJS("changeorientation", "changeorientation(" + orientation + ")");
    }

    public final void close() {
        // closed is set first so that scripts already posted skip themselves. Failures in the
        // bridge close or stopLoading are printed, and destroy still runs.
        this.closed = true;
        try {
            this.papayaScript.close();
            setDelegate(null);
            stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroy();
    }

    @Override
    public final void connectionFailed(Connection connection, int statusCode) {
        // Failures of a request that has since been replaced or cancelled are ignored.
        if (connection.getRequest() == this.request) {
            this.request = null;
            fireLoadError(connection.getRequest().getUrl(), statusCode, null);
        }
    }

    @Override
    public final void connectionFinished(Connection connection) {
        if (!this.closed) {
            // The body is decoded as UTF-8. papayaUrl becomes the redirect target when there is
            // one, so relative links resolve against the final address. The HTML is then rendered
            // through the local-reference rewrite.
            String html = Codec.decodeData(connection.getData(), "UTF-8");
            this.request = null;
            this.loadFromString = true;
            URL redirectUrl = connection.getRedirectUri();
            if (redirectUrl != null) {
                this.papayaUrl = redirectUrl;
            } else {
                this.papayaUrl = connection.getRequest().getUrl();
            }
            this.startTime = System.currentTimeMillis();
            loadPapayaString(html, this.papayaUrl, true);
        }
    }

    /**
     * Does nothing; the argument is ignored.
     */
    public final void exchangeTitle(String newTitle) {
    }

    public final void fireLoadError(URL uri, int errorCode, String message) {
        WebViewDelegate webViewDelegate = getDelegate();
        if (webViewDelegate != null) {
            // uri must be non-null, since its string form is passed on.
            webViewDelegate.onReceivedError(this, errorCode, message, uri.toString());
        }
    }

    public final void fireStartLoad(URL uri) {
        WebViewDelegate webViewDelegate = getDelegate();
        if (webViewDelegate != null) {
            // Reports the start with no favicon, matching what WebClient.onPageStarted forwards
            // for pages the WebView loads itself.
            webViewDelegate.onPageStarted(this, uri.toString(), null);
        }
    }

    public final Activity getActivity() {
        // Without a controller the view's context is cast to Activity, which throws
        // ClassCastException if it is not one.
        return this.controller != null ? this.controller.getActivityContext() : (Activity) this.getContext();
    }

    public final WebController getController() {
        return this.controller;
    }

    public final String getDefaultTitle() {
        return this.defaultTitle;
    }

    public final WebViewDelegate getDelegate() {
        if (this.delegateRef != null) {
            return this.delegateRef.get();
        }
        return null;
    }

    public final PageEntry getHistory() {
        return this.history;
    }

    public final WebClient getMyWebViewClient() {
        return this.myWebViewClient;
    }

    public final int getOrientation() {
        return ViewUtils.getOrientation(getActivity());
    }

    public final PapayaBridge getPapayaScript() {
        return this.papayaScript;
    }

    public final URL getPapayaURL() {
        return this.papayaUrl;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final boolean isLoadFromString() {
        return this.loadFromString;
    }

    public final boolean isRecyclable() {
        return this.recyclable;
    }

    public final boolean isRequireSid() {
        return this.requireSid;
    }

    public final boolean isReusable() {
        return this.reusable;
    }

    public final void loadPapayaString(String html, URL baseURL, boolean useCached) {
        // baseURL must be non-null. With useCached the HTML is first rewritten by
        // WebCache.createLocalRefHtml, using the current requireSid.
        WebCache webCache = SocialManager.getInstance().getWebCache();
        this.loadFromString = true;
        this.papayaUrl = baseURL;
        String html2 = html;
        if (useCached) {
            html2 = webCache.createLocalRefHtml(html, baseURL, true, this.requireSid);
        }
        // Scripts, and with them the Papaya bridge, run only on the app's own pages.
        getSettings().setJavaScriptEnabled(baseURL.toString().startsWith(Config.webBaseUrl));
        loadDataWithBaseURL(baseURL.toString(), html2, "text/html", "UTF-8", null);
    }

    public final void loadPapayaUri(URL url) {
        WebCache webCache = SocialManager.getInstance().getWebCache();
        // A pending request is taken out of the cache and detached, so its late reply cannot
        // overwrite the page being loaded now.
        if (this.request != null) {
            webCache.removeRequest(this.request);
            this.request.setDelegate(null);
            this.request = null;
        }
        URL rewriteURL = JsonUtil.rewriteURL(url);
        // The old page is told it is being destroyed and the bridge's request JSON is cleared
        // before any new state is built; reusable and recyclable go back to true for every load.
        noWarnCallJS("webdestroyed", "webdestroyed();");
        this.papayaScript.setRequestJson(null);
        this.reusable = true;
        this.recyclable = true;
        String path = rewriteURL.getPath();
        String jsonString = null;
        try {
            // An empty path skips the request JSON and the static lookup and goes straight to the
            // network load.
            if (!StringUtils.isEmpty(path)) {
                // Expose the page, its query parameters and anchor to the page script as request JSON.
                String query = rewriteURL.getQuery();
                JsonObject jsonObject = new JsonObject();
                // The anchor is read from the original URL, not the rewritten one.
                if (url.getRef() != null) {
                    jsonObject.put("__anchor__", url.getRef());
                }
                if (StringUtils.isEmpty(query)) {
                    jsonObject.put("__current__", path);
                } else {
                    // Only pairs with '=' count, and keys or values left empty are dropped; values
                    // are decoded with Uri.decode but keys are not. Example: pair "b=x%20y#top"
                    // gives b = "x y" and anchor "top", while "c=" and "flag" add nothing.
                    String[] pairs = AMPERSAND.split(query);
                    for (int i = 0; i < pairs.length; i++) {
                        String pair = pairs[i];
                        int locationOfEqualMark = pair.indexOf('=');
                        int locationOfSharpMark = pair.indexOf('#');
                        if (locationOfSharpMark != -1) {
                            jsonObject.put("__anchor__", pair.substring(locationOfSharpMark + 1));
                        }
                        if (locationOfEqualMark != -1) {
                            String key = pair.substring(0, locationOfEqualMark);
                            String value = locationOfSharpMark == -1 ? pair.substring(locationOfEqualMark + 1) : pair.substring(locationOfEqualMark + 1, locationOfSharpMark);
                            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                                jsonObject.put(key, Uri.decode(value));
                            }
                        }
                    }
                    jsonObject.put("__current__", path + "?" + query);
                }
                // __page__ is always the bare path, while __current__ keeps the raw query when
                // there is one.
                jsonObject.put("__page__", path);
                this.papayaScript.setRequestJson(jsonObject.toString());
                // Example: path "/web/static_home" gives staticPath "static_home". Content found
                // for it and Config.lang is rendered locally with no network request.
                int staticStart = path.indexOf("/static_");
                if (staticStart != -1) {
                    this.staticPath = path.substring(staticStart + 1);
                    jsonString = PageContentProvider.getInstance().newPageContent(this.staticPath, Config.lang);
                }
            }
        } catch (JsonException e) {
            // On a JSON error the load still proceeds over the network, and the bridge keeps
            // whatever request JSON was set before the error, possibly none.
            e.printStackTrace();
        }
        if (jsonString != null) {
            loadPapayaString(jsonString, rewriteURL, true);
        } else {
            // The request's delegate is this view, so its reply comes back to connectionFinished
            // or connectionFailed. loadFromString stays false until that reply arrives.
            this.request = new ImageRequest(rewriteURL, false);
            this.request.setDelegate(this);
            this.request.setRequireSid(isRequireSid());
            if (isRequireSid()) {
                this.request.setConnectionType(1);
            } else {
                this.request.setConnectionType(0);
            }
            webCache.insertRequest(this.request);
            this.loadFromString = false;
            fireStartLoad(rewriteURL);
        }
    }

    public final URL newURL(String uri) {
        // Empty input gives null. With a current page the string resolves against it; otherwise a
        // string containing "://" is used as it is and anything else is appended to
        // Config.baseUrl. For example, "friends.html" with no page becomes Config.baseUrl +
        // "friends.html".
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        return papayaUrl != null ? JsonUtil.createURL(uri, papayaUrl) : uri.contains("://") ? JsonUtil.createURL(uri, null) : JsonUtil.createURL(Config.baseUrl + uri, null);
    }

    public final void noWarnCallJS(String name, String script) {
        callJS(StringUtils.format("if (typeof %s != 'undefined') %s;", name, script));
    }

    public final void openUriString(String uri) {
        // Passes the string straight to WebView.loadUrl, bypassing the request JSON, the cache and
        // the delegate's start notice.
        loadUrl(uri);
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    public final void setController(WebController webController) {
        this.controller = webController;
    }

    public final void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public final void setDelegate(WebViewDelegate webViewDelegate) {
        // Passing null still stores a reference, whose get returns null.
        this.delegateRef = new WeakReference<WebViewDelegate>(webViewDelegate);
    }

    public final void setHistory(PageEntry pageEntry) {
        this.history = pageEntry;
    }

    public final void setLoadFromString(boolean loadFromString) {
        this.loadFromString = loadFromString;
    }

    public final void setPapayaScript(PapayaBridge papayaScript) {
        this.papayaScript = papayaScript;
    }

    public final void setPapayaURL(URL papayaUrl) {
        // Keeps the owning PageEntry's uri in step with the page actually shown.
        this.papayaUrl = papayaUrl;
        if (this.history != null) {
            this.history.setUri(papayaUrl);
        }
    }

    public final void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public final void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }

    public final void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void setVisibility(int visibility) {
        // The bridge mirrors the new visibility onto its own views. A view made visible with a
        // controller is added to that controller's content view when it is not already its parent.
        super.setVisibility(visibility);
        this.papayaScript.updateViewsVisibility(visibility);
        if (visibility == VISIBLE && this.controller != null && getParent() != this.controller.getContentView()) {
            ViewUtils.addView(this.controller.getContentView(), this, true);
        }
    }

    public final void setupHooks() {
        // The bridge is created last and exposed to scripts as "Papaya", the name
        // updateTitleFromHTML calls through; scripts are enabled here and narrowed per page by
        // loadPapayaString.
        ViewUtils.assertMainThread();
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.defaultTitle = ResourceUtils.string("web_default_title");
        setBackgroundColor(ColorRes.color(1));
        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setPluginsEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        setDownloadListener(new IgnoredDownloadListener());
        setPictureListener(new PictureListener());
        setWebChromeClient(new ChromeClient());
        setWebViewClient(this.myWebViewClient);
        this.papayaScript = new PapayaBridge(this);
        addJavascriptInterface(this.papayaScript, "Papaya");
    }

    public final void updateTitleFromHTML() {
        // Has the page hand document.title to the bridge's updateTitle_ through callJS, so nothing
        // runs once the view is closed.
        callJS("window.Papaya.updateTitle_(document.title)");
    }

    /**
     * Forwards page events to the view's delegate and casts every WebView to PapayaWebView, so it
     * may only be set on PapayaWebView instances.
     */
    public static final class WebClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView webView, String url) {
            PapayaWebView papayaWebView = (PapayaWebView) webView;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onPageFinished(papayaWebView, url);
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            PapayaWebView papayaWebView = (PapayaWebView) webView;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onPageStarted(papayaWebView, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            PapayaWebView papayaWebView = (PapayaWebView) webView;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onReceivedError(papayaWebView, errorCode, description, failingUrl);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            PapayaWebView papayaWebView = (PapayaWebView) webView;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            // Without a delegate every navigation is overridden, so the WebView never follows
            // links on its own.
            boolean override = delegate != null ? delegate.shouldOverrideUrlLoading(papayaWebView, url) : true;
            if (!override) {
                // the view loads this page itself: scripts only on the app's own pages, as in loadPapayaString
                papayaWebView.getSettings().setJavaScriptEnabled(url.startsWith(Config.webBaseUrl));
            }
            return override;
        }
    }

    /**
     * Download requests from pages are accepted and do nothing.
     */
    static final class IgnoredDownloadListener implements DownloadListener {
        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        }
    }

    static final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }
    }

    /**
     * New picture notices are accepted and do nothing.
     */
    static final class PictureListener implements WebView.PictureListener {
        @Override
        public final void onNewPicture(WebView webView, Picture picture) {
        }
    }

    public interface WebViewDelegate {
        void onPageFinished(PapayaWebView papayaWebView, String url);

        void onPageStarted(PapayaWebView papayaWebView, String url, Bitmap favicon);

        void onReceivedError(PapayaWebView papayaWebView, int errorCode, String description, String url);

        void onWebLoaded(PapayaWebView papayaWebView);

        boolean shouldOverrideUrlLoading(PapayaWebView papayaWebView, String url);
    }
}
