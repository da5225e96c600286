/*
 * Hosts an in-app web login. readIntent takes the launch extras, registers with the EventBus and
 * sets config cookies for the portal host, and initViews wires a WebView whose pages call back
 * through the "wigame" JavaScript bridge. onPostCreate either loads the given url or asks
 * WiApi.requestAuthUrl for one, which arrives as a type-98 web event and is loaded into the view.
 * When a page posts "/doneauth", the user id it carries either finishes with RESULT_OK or starts
 * WiApi.bindUser, and type-6 and type-19 events then finish the screen. The progress panel and the
 * disabled main panel mark each wait, and onDestroy unregisters and tears the WebView down.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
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

import com.wiyun.game.event.AccountEventListener;
import com.wiyun.game.event.Event;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.WebEventListener;

import java.lang.reflect.Method;

/**
 * A dialog based on WebView.
 */
public class OAuth extends Activity implements View.OnClickListener, AccountEventListener,
		WebEventListener {
	private ViewGroup mainPanel;
	private WebView webView;
	private View progressPanel;

	private String type;
	/**
	 * Passed with type to WiApi.requestAuthUrl when no url was given.
	 */
	private boolean login;
	/**
	 * Forwarded to UseAnotherAccount, and checked after binding to decide whether AccountRetrieval
	 * opens.
	 */
	private boolean promptBinding;
	/**
	 * When true, closing the page or an auth error reopens UseAnotherAccount before finishing.
	 */
	private boolean fromAnotherAccount;
	/**
	 * Null or empty means the auth url must be requested from WiApi in onPostCreate.
	 */
	private String urlToLoad;
	private String action;
	private String tag;
	private String params;
	/**
	 * Set on the first Back key-down so that only a press that started in this activity finishes
	 * it on key-up.
	 */
	private boolean backKeyPressed;
	/**
	 * Returned to the caller with tag, action and params, whichever result code is set.
	 */
	private Intent resultIntent;
    private String userId;
    /**
     * Set by a successful type-6 web event; type-19 account events are ignored until it is true.
     */
    private boolean bindingDone;
    /**
     * Compared with the requestId of type-96 account events, whose propagation is stopped when the
     * two match.
     */
    private long requestId;    
	
	/**
	 * Must run before onPostCreate, which reads type, login and urlToLoad from the fields filled
	 * here.
	 */
	private void readIntent() {
		final Intent intent = getIntent();
		type = intent.getStringExtra("type");
		promptBinding = intent.getBooleanExtra("prompt_binding", false);
		fromAnotherAccount = intent.getBooleanExtra("from_use_another_account", false);
		login = intent.getBooleanExtra("login", false);
		urlToLoad = intent.getStringExtra("url");
		action = intent.getStringExtra("action");
		// The action and params defaults ("" and "{}") keep nulls out of the result intent; tag
		// can still be null.
		if (action == null) {
		    action = "";
		}
		tag = intent.getStringExtra("tag");
		params = intent.getStringExtra("params");
		if (params == null) {
		    params = "{}";
		}
		// Both listeners are removed again in onDestroy.
		EventBus.getInstance().addWebEventListener(this);
		EventBus.getInstance().addAccountEventListener(this);
		resultIntent = new Intent();
		resultIntent.putExtra("tag", tag);
		resultIntent.putExtra("action", action);
		resultIntent.putExtra("params", params);
		// Starts as cancelled, so Back, the close button and "/autherror" all return
		// RESULT_CANCELED; only the matching-user path in ajax switches it to RESULT_OK.
		setResult(Activity.RESULT_CANCELED, resultIntent);

		// Config cookies for the portal host that its pages read; nopadding is set to true here
		// and reset to false in onDestroy.
		final CookieManager cm = CookieManager.getInstance();
		cm.setCookie("http://gameportal.example", "wigame_config_apiserver=/wiapi;domain=gameportal.example"); 
        cm.setCookie("http://gameportal.example", "wigame_config_platform=android;domain=gameportal.example");
        cm.setCookie("http://gameportal.example", "wigame_config_system=android 1.5;domain=gameportal.example");
        cm.setCookie("http://gameportal.example", "wigame_config_shell=wigame_android;domain=gameportal.example");
        cm.setCookie("http://gameportal.example", "wigame_config_nopadding=true;domain=gameportal.example");
        cm.setCookie("http://gameportal.example", String.format("wigame_config_channel=%s;domain=gameportal.example", WiGame.getChannel()));
        // hidpi is 2 when the density is at least DENSITY_HIGH (240), otherwise 1: 320 dpi gives
        // 2, 160 dpi gives 1.
        cm.setCookie("http://gameportal.example", String.format("wigame_config_hidpi=%d;domain=gameportal.example", (WiGame.getDensityDpi() >= DisplayMetrics.DENSITY_HIGH ? 2 : 1)));
        cm.setCookie("http://gameportal.example", String.format("wigame_config_dpi=%d;domain=gameportal.example", WiGame.getDensityDpi()));
        cm.setCookie("http://gameportal.example", 
                String.format("wigame_config_location=%f,%f;domain=%s", WiGame.getLatitude(), WiGame.getLongitude(), "gameportal.example"));
        cm.setCookie("http://gameportal.example", String.format("wigame_config_model=%s;domain=%s", WiGame.getDeviceModel(), "gameportal.example"));
	    
		ajax(null, null, null, null);
	}
	
	private void initViews() {
		progressPanel = findViewById(ResourceHelper.getId("wy_ll_progress_panel"));
		mainPanel = (ViewGroup) findViewById(ResourceHelper.getId("wy_ll_main_panel"));

		final Button closeButton = (Button) findViewById(ResourceHelper.getId("wy_b_close"));
		closeButton.setOnClickListener(this);

		final Button backButton = (Button) findViewById(ResourceHelper.getId("wy_b_back"));
		// Only the close button gets a listener; the back button stays hidden.
		backButton.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(ResourceHelper.getId("wy_webview"));
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);
		final WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// The DOM storage setter is looked up by reflection and called only above API level 6; any
		// failure is swallowed, leaving the WebView's default.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_0_1) {
		    try {
		        Method method = ws.getClass().getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
		        if (method != null) {
		            method.invoke(ws, true);
		        }
		    } catch (Throwable e) {
            }
		}
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());		
		// Pages reach Java only through PageBridge, which exposes ajax under the name "wigame".
		webView.addJavascriptInterface(new PageBridge(), "wigame");
	}

	/*
	 * Note: must be public, it is called from JavaScript through PageBridge.
	 */
	public void ajax(String url, String method, String data, String seq) {
        if (url != null) {
            if ("/doneauth".equals(url)) {
                // The data is a query string, split into pairs on '&' and then on '='; for example
                // "user_id=42&flag" gives keys and values user_id, 42, flag, "", and userId
                // becomes 42 after ViewUtils.decodeUrl.
                final String[] pairs = data.split("&");
                String[] keyValues = null;
                if (!TextUtils.isEmpty(data)) {
                    keyValues = new String[pairs.length * 2];
                }
                if (keyValues != null) {
                    int i = 0;
                    for (final String pair : pairs) {
                        final String[] kv = pair.split("=");
                        keyValues[i++] = kv[0];
                        if (kv.length == 1) {
                            keyValues[i++] = "";
                        } else {
                            final String s = ViewUtils.decodeUrl(kv[1]);
                            keyValues[i++] = s;
                            if ("user_id".equals(kv[0])) userId = s;
                        }
                    }
                }
                
                // Input stays blocked behind the progress panel until the activity finishes or a
                // later failure event re-enables it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressPanel.setVisibility(View.VISIBLE);
                        ViewUtils.disableViews(mainPanel);
                    }
                });
                
                // If the authorized user is already the current one, the caller gets RESULT_OK;
                // otherwise binding is requested, and its outcome arrives through onWebEvent and
                // onAccountEvent.
                if (WiGame.getMyId().equals(userId)) {
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    WiApi.bindUser(userId);
                }
            } else if ("/autherror".equals(url)) {
                // Auth error: return to UseAnotherAccount when launched from it, then finish with
                // the cancelled result.
                if (fromAnotherAccount) {
                    final Intent intent = new Intent(this, UseAnotherAccount.class);
                    intent.putExtra("prompt_binding", promptBinding);
                    startActivity(intent);
                }
                finish();
            }
        }
	}
    /**
     * What the pages call as "wigame": ajax alone, handled on the UI thread and only while a page
     * of the service's own host (the one the config cookies are set for) is shown.
     */
    private final class PageBridge {
        @JavascriptInterface
        public void ajax(final String url, final String method, final String data, final String seq) {
            // JavaScript interface methods are called on a WebView background thread, so the page
            // url is read and ajax is run on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    final String pageUrl = webView.getUrl();
                    final String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
                    // The exact host or any subdomain passes: "m.gameportal.example" is accepted,
                    // while "xgameportal.example" is rejected because it lacks the leading dot.
                    if (host != null && (host.equals("gameportal.example") || host.endsWith(".gameportal.example"))) {
                        OAuth.this.ajax(url, method, data, seq);
                    }
                }
            });
        }
    }

    /**
     * A callback class being invoked when web page being closed.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            // A page that closes its own window ends the activity the same way the close button
            // does.
            super.onCloseWindow(window);
            closeAndReturn();
        }
    }

    /**
     * Shows the progress panel while a web page is loading.
     */
	private final class PageClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			runOnUiThread(new Runnable() {
				public void run() {
					// Each page start shows the progress panel and disables input, and the
					// matching finish undoes both.
					progressPanel.setVisibility(View.INVISIBLE);
					ViewUtils.enableViews(mainPanel);
				}
			});
		}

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
	
	private void hideKeyboard() {
		// Hiding through the decor view's token removes the soft keyboard whichever field has
		// focus.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}		
	}
	
	private void closeAndReturn() {
		// The result stays RESULT_CANCELED unless ajax has already set RESULT_OK.
		if (fromAnotherAccount) {
			final Intent intent = new Intent(this, UseAnotherAccount.class);
			intent.putExtra("prompt_binding", promptBinding);
			startActivity(intent);
		}
		hideKeyboard();
	    finish();		
	}
	
  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(WiGame.screenOrientation);		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayout("wy_view_embed_browser"));
		// readIntent runs before initViews, so listeners and cookies are in place before the
		// WebView is configured.
		readIntent();
		initViews();
	}

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onPostCreate(android.os.Bundle)
   */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Views exist by now, so input is blocked until the first page or the type-98 reply
		// arrives.
		progressPanel.setVisibility(View.VISIBLE);
		ViewUtils.disableViews(mainPanel);
		if (TextUtils.isEmpty(urlToLoad)) {
		    WiApi.requestAuthUrl(type, login);
		} else {
		    webView.loadUrl(urlToLoad);
		}
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeWebEventListener(this);
        EventBus.getInstance().removeAccountEventListener(this);
        final CookieManager cm = CookieManager.getInstance();
        // Resets the padding flag so later visits to the host outside this screen no longer see
        // it.
        cm.setCookie("http://gameportal.example", "wigame_config_nopadding=false;domain=gameportal.example");
        // Loading is stopped and the clients are detached so that no callback touches views after
        // teardown; the WebView is removed from its parent before destroy.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        mainPanel.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
    
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = true;
		// Only the first Back key-down is consumed; repeats and other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backKeyPressed = true;
		} else {
			bret = super.onKeyDown(keyCode, event);
		}

		return bret;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bret = true;
		// Back finishes with the current result and, unlike the close button, does not reopen
		// UseAnotherAccount.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
			backKeyPressed = false;
			finish();
		} else {
			bret = super.onKeyUp(keyCode, event);
		}

		return bret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.wiyun.game.event.AccountEventListener#onAccountEvent(com.wiyun.game.event.Event)
	 */
	@Override
	public void onAccountEvent(final Event e) {
        // Type 19 acts only after binding succeeded: with promptBinding and an unregistered user,
        // AccountRetrieval opens with process_pending; otherwise WiGame.continueLogin runs. Either
        // way the activity finishes.
        switch (e.type) {
        case 19:
            if (bindingDone) {
                if (promptBinding && !WiGame.getCurrentUser().isRegistered()) {
                    final Intent intent = new Intent(this, AccountRetrieval.class);
                    intent.putExtra("process_pending", true);
                    startActivity(intent);
                } else {
                    WiGame.continueLogin();
                }
                finish();
            }
            break;
        case 96:
            if (requestId == e.requestId) {
                e.propagate = false;
            }
            break;
        }
    }	
	
	/*
	 * (non-Javadoc)
	 * @see com.wiyun.game.event.WebEventListener#onWebEvent(com.wiyun.game.event.Event)
	 */
    @Override
    public void onWebEvent(final Event e) {
        // Type 6 failure shows e.data as a toast and unblocks the page, while success sets
        // bindingDone; in both cases propagation stops, so later listeners do not see the event.
        switch (e.type) {
        case 6:
            if (e.failed) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressPanel.setVisibility(View.INVISIBLE);
                        ViewUtils.enableViews(mainPanel);
                        Toast.makeText(OAuth.this, (String) e.data, Toast.LENGTH_SHORT).show();
                    }
                });                
            } else {
                bindingDone = true;
            }
            e.propagate = false;
            break;
        // Type 98 carries either an error text or the url to load, and is left to propagate to
        // other listeners.
        case 98:
            if (e.failed) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressPanel.setVisibility(View.INVISIBLE);
                        ViewUtils.enableViews(mainPanel);
                        Toast.makeText(OAuth.this, (String) e.data, Toast.LENGTH_SHORT).show();
                    }
                });                
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl((String) e.data);
                    }
                });
            }
            break;
        }
    }

	/*
	 * View.OnClickListener implementaion
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the close button is handled; the hidden back button has no listener.
		final int id = v.getId();
		if (id == ResourceHelper.getId("wy_b_close")) {
		    closeAndReturn();
		}
	}
}
