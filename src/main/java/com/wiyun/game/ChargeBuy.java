/*
 * Runs an in-app charge or item purchase inside a WebView and reports the outcome back to WiGame.
 * onCreate calls initialize, which builds a PurchaseOrder from the intent extras, sets config
 * cookies and registers for web events, and then initViews, which wires the WebView and exposes
 * this object to page scripts as "wigame". onPostCreate loads the charges page and, for item
 * purchases, starts polling for receipts every 5 seconds. Page scripts call ajax: some paths are
 * handled locally, and the rest go to WiApi.sendAjax, with replies arriving as event 96 and fed
 * back through wigame_response. onDestroy sends the final paid or cancelled result to WiGame's
 * handler.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.Event;
import com.wiyun.game.event.WebEventListener;
import com.wiyun.game.model.dto.PurchaseOrder;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeBuy extends Activity implements OnClickListener, WebEventListener {
    private ViewGroup mainPanel;
    private WebView webView;
    /**
     * Set by a first, non-repeated BACK key-down so that only the matching key-up finishes the
     * activity.
     */
    private boolean backPressed;
    private PurchaseOrder purchase;
    private Map<String, String> params;
    /**
     * True when no item alias was passed, meaning a plain charge: no receipt polling, no purchase
     * handling and no result message on destroy.
     */
    private boolean aliasEmpty;
    /**
     * Set by either the "/purchase" bridge call or a matching receipt in event 94; decides which
     * result onDestroy reports.
     */
    private boolean paid;
    private Handler handler;
    /**
     * Set first thing in onDestroy so late ajax calls and event 96 replies stop touching the
     * torn-down WebView.
     */
    private boolean destroyed;
    private View progressPanel;
    /**
     * Sequence ids of ajax calls sent with keepPending "true"; the progress panel stays up until
     * this is empty.
     */
    private Map<String, String> pendingRequests;

    /**
     * Reuses the shared params field, clearing it first, so each call discards the previous
     * result. Only pairs with exactly one '=' are kept: "a=1&b&c=2=3" yields just {a=1}. Values
     * are stored as they come, not decoded.
     */
    private Map<String, String> parseParams(String q) {
        params.clear();
        String[] p = q.split("&");
        for (String e : p) {
            String[] a = e.split("=");
            if (a.length == 2)
                params.put(a[0], a[1]);
        }
        return params;
    }

    private void initialize() {
        params = new HashMap<String, String>();
        pendingRequests = new HashMap<String, String>();
        // Created during onCreate, so message 1 runs on the main thread; each one triggers one
        // receipt query.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // poll the server for receipts of the purchase
                    WiApi.queryReceipts();
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
        EventBus.getInstance().addWebEventListener(this);

        final Intent i = getIntent();
        purchase = new PurchaseOrder();
        purchase.setItemAlias(i.getStringExtra("alias"));
        purchase.setQuantity(i.getIntExtra("quantity", 1));
        purchase.setDlcId(i.getStringExtra("dlc_id"));
        // An empty or missing alias selects the plain charge flow everywhere else in the class.
        aliasEmpty = TextUtils.isEmpty(purchase.getItemAlias());

        final CookieManager cManager = CookieManager.getInstance();
        cManager.setCookie("http://wiyun.com", "wigame_config_apiserver=/wiapi;domain=wiyun.com");
        cManager.setCookie("http://wiyun.com", "wigame_config_platform=android;domain=wiyun.com");
        cManager.setCookie("http://wiyun.com", "wigame_config_system=android 1.5;domain=wiyun.com");
        cManager.setCookie("http://wiyun.com", "wigame_config_shell=wigame_android;domain=wiyun.com");
        cManager.setCookie("http://wiyun.com", "wigame_config_nopadding=true;domain=wiyun.com");
        cManager.setCookie("http://wiyun.com",
                String.format("wigame_config_channel=%s;domain=wiyun.com", WiGame.getChannel()));
        cManager.setCookie("http://wiyun.com",
                String.format("wigame_config_hidpi=%d;domain=wiyun.com", WiGame.getDensityDpi() >= DisplayMetrics.DENSITY_HIGH ? 2 : 1));
        cManager.setCookie("http://wiyun.com",
                String.format("wigame_config_dpi=%d;domain=wiyun.com", WiGame.getDensityDpi()));
        cManager.setCookie(
                "http://wiyun.com",
                String.format("wigame_config_location=%f,%f;domain=%s", WiGame.getLatitude(),
                        WiGame.getLongitude(), "wiyun.com"));
        cManager.setCookie("http://wiyun.com",
                String.format("wigame_config_model=%s;domain=%s", WiGame.getDeviceModel(), "wiyun.com"));

        // Passes a null url, which the four-argument ajax ignores.
        ajax(null, null, null, null);
    }

    private void initViews() {
        progressPanel = findViewById(ResourceHelper.getId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceHelper.getId("wy_ll_main_panel"));
        final Button closeButton = (Button) findViewById(ResourceHelper.getId("wy_b_close"));
        closeButton.setOnClickListener(this);
        final Button backButton = (Button) findViewById(ResourceHelper.getId("wy_b_back"));
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(ResourceHelper.getId("wy_webview"));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);
        // Above API level 6, DOM storage is enabled through reflection, and any failure is
        // swallowed so the page still loads with JavaScript alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_0_1) {
            WebSettings s = webView.getSettings();
            s.setJavaScriptEnabled(true);
            try {
                Method dse = s.getClass().getMethod("setDomStorageEnabled", boolean.class);
                if (dse != null)
                    dse.invoke(s, true);
            } catch (Throwable e) {
            }
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // Page scripts can now call ajax(...) on the "wigame" object, which is how every path
        // below reaches this activity.
        webView.addJavascriptInterface(this, "wigame");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void close() {
        hideKeyboard();
        finish();
    }

    @JavascriptInterface
    public void ajax(String url, String method, String data, String seq) {
        // A null url is dropped here; otherwise the call behaves as keepPending "false", so it
        // never holds the progress panel.
        if (url != null)
            ajax(url, method, data, seq, "false");
    }

    @JavascriptInterface
    public void ajax(String url, String method, String data, String seq, String keepPending) {
        if (destroyed)
            return;
        if (url == null)
            return;
        // "/purchase" is ignored for plain charges. For item purchases it shows the success toast
        // once, stores the decoded transaction id as the receipt and finishes; onDestroy then
        // reports E_OK because paid is set.
        if ("/purchase".equals(url)) {
            if (!aliasEmpty) {
                if (!paid) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ChargeBuy.this,
                                    ResourceHelper.getString("wy_toast_payment_success"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
                paid = true;
                parseParams(data);
                String tid = URLDecoder.decode(params.get("transaction_id"));
                purchase.setReceipt(ViewUtils.parseReceipt(tid));
                purchase.setErrorCode(WiGame.IAPErrorCode.E_OK);
                finish();
            }
            return;
        } else if ("/showinfo".equals(url)) {
            parseParams(data);
            String msg = ViewUtils.unescape(params.get("msg"));
            runOnUiThread(new MessageRunnable(msg, false));
            return;
        } else if ("/showerror".equals(url)) {
            parseParams(data);
            String msg = ViewUtils.unescape(params.get("msg"));
            runOnUiThread(new MessageRunnable(msg, false));
            return;
        } else if ("/requireauth".equals(url)) {
            parseParams(data);
            String raUrl = params.remove("ra_url");
            raUrl = ViewUtils.unescape(raUrl);
            if (!TextUtils.isEmpty(raUrl))
                webView.loadUrl(raUrl);
            return;
        } else if ("/mironix".equals(url)) {
            parseParams(data);
            final String wicoins = params.get("wicoins");
            final String buttonId = params.get("button_id");
            final String appSecret = params.get("app_sec");
            WiGame.startMiroNix(wicoins, buttonId, appSecret);
            return;
        } else {
            // This local array shadows the params field. Each pair other than "https" becomes two
            // entries, name then unescaped value, with "" for a missing value. For example,
            // "a=1&https=true&b" gives https=true and ["a","1","b",""].
            String[] params = data.split("&");
            boolean https = false;
            ArrayList<String> al = new ArrayList<String>();
            if (al != null) {
                for (String p : params) {
                    String[] kv = p.split("=");
                    if ("https".equalsIgnoreCase(kv[0])) {
                        if (kv.length > 1)
                            https = Boolean.parseBoolean(kv[1]);
                    } else {
                        al.add(kv[0]);
                        if (kv.length == 1)
                            al.add("");
                        else
                            al.add(ViewUtils.unescape(kv[1]));
                    }
                }
            }
            // The sequence id is passed along so the reply in event 96 can be matched back to the
            // page's callback.
            WiApi.sendAjax(url, method.toUpperCase(), seq, https,
                    al.toArray(new String[al.size()]));
            if ("true".equals(keepPending)) {
                pendingRequests.put(seq, seq);
            }
        }
    }

    @Override
    public void onWebEvent(final Event e) {
        switch (e.type) {
        // Receipt poll result: the first non-restored receipt whose alias matches this purchase
        // marks it paid, shows the toast and copies its receipt. Failed results are skipped
        // without ending the loop.
        case 94:
            if (!e.failed && !paid) {
                @SuppressWarnings("unchecked")
                List<PurchaseOrder> receipts = (List<PurchaseOrder>) e.data;
                for (PurchaseOrder r : receipts) {
                    if (!r.isRestored() && TextUtils.equals(r.getItemAlias(), purchase.getItemAlias())) {
                        paid = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ChargeBuy.this,
                                        ResourceHelper.getString("wy_toast_payment_success"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        purchase.setReceipt(r.getReceipt());
                        break;
                    }
                }
            }
            // Keeps the polling loop alive: every event 94 that leaves the order unpaid queues
            // message 1 again 5 seconds later, until payment or destroy.
            if (!destroyed && !paid) {
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            break;

        // Ajax reply: builds a javascript: URL calling wigame_response(key, code, body) in the
        // page.
        case 96:
            if (destroyed)
                break;
            StringBuffer js = new StringBuffer();
            js.append("javascript:").append("wigame_response(").append('\'').append((String) e.key)
                    .append("',").append(e.code).append(',');
            final String dt = (String) e.data;
            // Successful JSON bodies are passed as literals. Anything else is unescaped, its
            // single quotes escaped, and quoted. For example, key "7", code 200 and body {"a":1}
            // give javascript:wigame_response('7',200,{"a":1}).
            if (!e.failed && (dt.startsWith("{") || dt.startsWith("["))) {
                js.append(dt);
            } else {
                final String d = ViewUtils.unescape((String) e.data).replace("'", "\\'");
                js.append('\'').append(d).append('\'');
            }
            js.append(")");
            // Status 300 or more also shows the raw body as a message, besides passing it to the
            // page.
            if (e.code >= 300) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ViewUtils.showMessage(ChargeBuy.this, (String) e.data, false);
                    }
                });
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl(js.toString());
                }
            });
            // Removing an id that was never kept pending does nothing; the panel hides once no
            // kept request is outstanding.
            pendingRequests.remove(e.key);
            if (pendingRequests.isEmpty()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressPanel.setVisibility(View.INVISIBLE);
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    public void onClick(View b) {
        final int id = b.getId();
        if (id == ResourceHelper.getId("wy_b_close")) {
            close();
        } else if (id == ResourceHelper.getId("wy_b_back")) {
            // Back only steps through WebView history; with no history, the button does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int layoutId = ResourceHelper.getLayout("wy_view_embed_browser");
        setContentView(layoutId);
        // initialize runs before initViews, so handler, params and the cookies exist before the
        // WebView can load anything.
        initialize();
        initViews();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Plain charges report nothing. Item purchases send message 1011 with E_OK when paid, or
        // 10111 with E_CANCELLED otherwise, so closing by any route counts as a cancel unless
        // payment was seen.
        if (!aliasEmpty) {
            if (paid) {
                final PurchaseOrder po = purchase;
                po.setErrorCode(WiGame.IAPErrorCode.E_OK);
                final Message msg = WiGame.getHandler().obtainMessage(1011, po);
                WiGame.getHandler().sendMessage(msg);
            } else {
                final PurchaseOrder po = purchase;
                po.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
                final Message msg = WiGame.getHandler().obtainMessage(10111, po);
                WiGame.getHandler().sendMessage(msg);
            }
        }
        EventBus.getInstance().removeWebEventListener(this);
        // Resets the padding cookie set to true in initialize.
        CookieManager.getInstance().setCookie("http://wiyun.com",
                "wigame_config_nopadding=false;domain=wiyun.com");
        // The WebView is stopped, unhooked from its clients and removed from the layout before
        // destroy, so no callbacks reach this torn-down activity.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        mainPanel.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The panel is shown and the controls disabled until PageClient.onPageFinished enables
        // them again.
        progressPanel.setVisibility(View.VISIBLE);
        ViewUtils.disableViews(mainPanel);
        if (aliasEmpty) {
            webView.loadUrl("http://" + WiApi.getHost() + WiApi.getApiPath() + "charges");
        } else {
            // For example, alias "gem" and quantity 3 load
            // "...charges?item_alias=gem&item_count=3". The alias is inserted without encoding.
            webView.loadUrl(String.format("http://" + WiApi.getHost() + WiApi.getApiPath()
                    + "charges?item_alias=%s&item_count=%d", purchase.getItemAlias(),
                    purchase.getQuantity()));
        }
        // Starts the receipt polling loop continued by event 94; plain charges never poll.
        if (!aliasEmpty) {
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Repeated key-down events fall through to the default handling.
            if (event.getRepeatCount() == 0) {
                backPressed = true;
                b = true;
            }
        }
        if (!b) {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = false;
        // Finishes only when the key-up follows a first BACK key-down seen here, so a key-up alone
        // is passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            b = true;
            finish();
        }
        if (!b) {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    /**
     * A window.close() from the page reports a cancel at once and then closes the activity.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            final PurchaseOrder po = purchase;
            po.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
            final Message msg = WiGame.getHandler().obtainMessage(10111, po);
            WiGame.getHandler().sendMessage(msg);
            close();
        }
    }

    /**
     * Carries a message and a failure flag onto the UI thread for ViewUtils.showMessage.
     */
    private final class MessageRunnable implements Runnable {
        private boolean failed;
        private String message;

        public MessageRunnable(String msg, boolean failed) {
            this.message = msg;
            this.failed = failed;
        }

        public void run() {
            ViewUtils.showMessage(ChargeBuy.this, message, failed);
        }
    }

    private final class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (pendingRequests.isEmpty()) {
                        progressPanel.setVisibility(View.INVISIBLE);
                    }
                    ViewUtils.enableViews(mainPanel);
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            runOnUiThread(new Runnable() {
                public void run() {
                    progressPanel.setVisibility(View.VISIBLE);
                    ViewUtils.disableViews(mainPanel);
                }
            });
        }
    }
}
