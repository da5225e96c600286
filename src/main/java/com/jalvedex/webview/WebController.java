/*
 * Hosts a stack of web views inside a supplied layout, treating each history entry as one page and
 * the last entry as the visible one. Link clicks and script requests come in through
 * shouldOverrideUrlLoading, which splits papaya: URLs into an action, a token after '~' and a
 * query. handlePapayaUrl then pushes, replaces or pops entries via openURL, runs photo or tab
 * actions, or calls back into the page's script. Page lifecycle callbacks drive a loading overlay
 * and a load-error dialog on the UI thread. Every live controller sits in a static list guarded by
 * the class lock, so freeWebViews can reclaim recyclable web views across controllers; dispose
 * removes it and releases its databases and views.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialAppsActivity;
import com.jalvedex.social.PPYSocialCircleActivity;
import com.jalvedex.social.PPYSocialMoreActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Acts as delegate for its own web views, the photo saver and uploader, and the social manager.
 * The constructor registers it with the manager, web cache and settings provider, and dispose
 * undoes each registration.
 */
public class WebController implements Disposable, PageListener, ResourceConsumer, PapayaWebView.WebViewDelegate, PhotoSaver.PhotoSaveDelegate, PicasaUploader.PicasaUploadDelegate, PPYSocial.Delegate {
    
    /**
     * Registry of every constructed controller not yet disposed. All adds, removes and walks lock
     * WebController.class, because freeWebViews iterates it while controllers are created or
     * disposed.
     */
    public static final ArrayList<WebController> instances = new ArrayList<WebController>(4);
    
    private Context context;
    private RelativeLayout mainView;
    protected LoadingOverlay loadingView;
    protected BaseDialog dialog;
    private PhotoSaver photoSaver;
    private PicasaUploader picasaUploader;
    /**
     * URL of the last failed load, set by onReceivedError; the retry button reloads it and then
     * clears it.
     */
    protected String failedUrl;
    /**
     * Held weakly so the controller does not keep a finished activity reachable;
     * getActivityContext returns null once it is collected.
     */
    private WeakReference<Activity> activityRef;
    
    private String startUrl;
    /**
     * Parsed from startUrl. When the history is empty and another URL is opened first, openURL
     * puts a home entry under it.
     */
    private URL homeUrl;
    /**
     * Used as the content view's layout height; -1 from the two-argument constructor equals
     * FILL_PARENT, so content then fills the parent.
     */
    private int contentHeight;
    protected FrameLayout contentView;
    
    /**
     * Page stack; the last entry is the current page that webView() returns, and only earlier
     * entries may have their web views freed.
     */
    private LinkedList<PageEntry> histories = new LinkedList<PageEntry>();
    private ViewRegistry uiHelper;
    /**
     * Transition code chosen in handlePapayaUrl: 0 none, 1 right, 2 left, 3 bottom, 4 top, 5 new
     * page, 6 back, 7 refresh. openURL keeps the previous page for 5 and 6 and replaces it
     * otherwise.
     */
    private int slideMode = 0;
    /**
     * Picks which load-error dialog setupDialogs builds: with a retry button, or with close only.
     */
    private boolean supportReload = false;
    /**
     * Copied into each web view by configWebView, and makes the start page and the loading text
     * wait for a session.
     */
    private boolean requireSid = true;
    
    /**
     * In-memory databases keyed by id, created on demand by openDatabase and closed in dispose.
     */
    private HashMap<String, SettingDatabase> databases = new HashMap<String, SettingDatabase>();
    
    public WebController(RelativeLayout mainView, String startUrl) {
        this(mainView, startUrl, -1);
    }
    
    /**
     * Fields setupViews reads (mainView, contentHeight) are assigned before it runs.
     * setActivityContext may already build the dialog, in which case the setupDialogs call inside
     * setupViews leaves it alone.
     */
    public WebController(RelativeLayout mainView, String startUrl, int contentHeight) {
        this.context = mainView.getContext();
        if (context instanceof Activity) {
            setActivityContext((Activity) context);
        }
        this.mainView = mainView;
        this.startUrl = startUrl;
        this.homeUrl = JsonUtil.createURL(this.startUrl);
        this.contentHeight = contentHeight;
        setupViews();
        uiHelper = new ViewRegistry();
        
        // Joins the shared registry only after views and helpers exist, so a concurrent
        // freeWebViews sees a fully built controller.
        synchronized (WebController.class) {
            instances.add(this);
        }
        
        SocialManager.getInstance().addDelegate(this);
        SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
        SettingsProvider.getInstance().registerResourceConsumer(this);
    }
    
    /**
     * Asks controllers to free recyclable background web views and returns how many were freed.
     * Zero returns at once. A positive count with two or more controllers visits them in shuffled
     * order, skips exceptController, and asks it last only when still short and freeOnException is
     * set. Example: count 3, controllers A, B, C with B excepted, shuffled to C, B, A: C frees 2,
     * B is skipped, A is asked for 1. A negative count, or a single controller, walks the list in
     * order; count minus the tally then stays negative, so each controller frees all it can.
     */
    public static int freeWebViews(int count, WebController exceptController, boolean freeOnException) {
        int numFreeWebViews = 0;
        if (count == 0)
            return 0;
        synchronized (WebController.class) {
            int N = instances.size();
            if (N > 0) {
                if (count > 0 && N > 1) {
                    ArrayList<Integer> indices = new ArrayList<Integer>();
                    for (int i = 0; i < N; ++i) indices.add(i);
                    Collections.shuffle(indices);
                    
                    int i = 0;
                    while (i < N && numFreeWebViews < count) {
                        if (instances.get(indices.get(i)) != exceptController) {
                            numFreeWebViews += instances.get(indices.get(i)).forceFreeWebViews(count - numFreeWebViews);
                        }
                        ++i;
                    }
                    if (numFreeWebViews < count && freeOnException) {
                        numFreeWebViews += exceptController.forceFreeWebViews(count - numFreeWebViews);
                    }
                } else {
                    int i = 0;
                    while (i < N && (count <= 0 || numFreeWebViews < count)) {
                        numFreeWebViews += instances.get(i).forceFreeWebViews(count - numFreeWebViews);
                        ++i;
                    }
                }
            }
        }
        return numFreeWebViews;
    }
    
    public void addOverlay(int x, int y) {}
    
    public void animateTo(int x, int y) {}
    
    /**
     * Goes only to the current page; dropped when there is no page.
     */
    public void callJS(String js) {
        PapayaWebView webView = webView();
        if (webView != null)
            webView.callJS(js);
    }
    
    public boolean canStartGPS() {
        return false;
    }
    
    /**
     * Mode 1 drops entries from the front until one remains or the front entry holds goalWebView:
     * [A,B,C] with a null goal becomes [C]. Mode 2 keeps the first entry and removes those between
     * it and goalWebView: [A,B,C,D] with goal D (index 3) removes index 1 twice, giving [A,D]. A
     * goal not in the history (index -1) removes nothing. Each removed entry has its web view
     * cleared first.
     */
    public void clearHistory(int mode, PapayaWebView goalWebView) {
        if (mode == 1) {
            while (histories.size() > 1) {
                PageEntry firstEntry = histories.getFirst();
                if (goalWebView == null || goalWebView != firstEntry.getWebView()) {
                    firstEntry.setWebView(null);
                    histories.removeFirst();
                } else {
                    break;
                }
            }
        } else if (mode == 2) {
            int index = historyIndex(goalWebView);
            if (index > 1) {
                for (int i = 1; i < index; ++i) {
                    PageEntry entry = histories.get(1);
                    entry.setWebView(null);
                    histories.remove(1);
                }
            }

        } else {
            Codec.Logger.e("Unknown mode for clear history %d", mode);
        }
        updateActivityTitle(goalWebView);
    }
    
    /**
     * Attaches a web view to the content frame and wires it back to this controller as owner and
     * delegate; it also inherits the current requireSid.
     */
    public void configWebView(PapayaWebView webView) {
        ViewUtils.addView(contentView, webView, true);
        webView.setController(this);
        webView.setDelegate(this);
        webView.setRequireSid(requireSid);
    }
    
    /**
     * Leaves the registry first so freeWebViews can no longer reach this controller while it is
     * being torn down. Each history view is detached from its parent before its entry drops it.
     */
    @Override
    public void dispose() {
        SocialManager.getInstance().removeDelegate(this);
    
        synchronized (WebController.class) {
            instances.remove(this);
        }
        uiHelper.dispose();
        for (SettingDatabase db : databases.values()) {
            db.close();
        }
        databases.clear();
        for (int i = 0; i < histories.size(); ++i) {
            PageEntry histEntry = histories.get(i);
            ViewUtils.removeFromSuperView(histEntry.getWebView());
            histEntry.setWebView(null);
        }
        histories.clear();
        
        // Each release is wrapped separately so a failure in one still lets the later ones run.
        try {
            SettingsProvider.getInstance().unregisterResourceConsumer(this);
        } catch (Exception e) {
        }
        
        try {
            WebViewPool.getInstance().freeWebViews();
        } catch (Exception e) {
        }
        
        try {
            SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
        } catch (Exception e) {
        }
    }
    
    /**
     * Clearing the field lets setupDialogs build a fresh dialog for the next activity or setting.
     */
    protected void disposeDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Frees recyclable web views in history order, stopping before the last entry, so the visible
     * page is never freed. A negative count means as many as the history holds. It stops once the
     * tally reaches count: with four entries and count 2 it checks entries 0 to 2 and frees the
     * first two recyclable ones.
     */
    public int forceFreeWebViews(int count) {
        int numFreeWebViews = 0;
        if (count < 0)
            count = histories.size();
        for (int i = 0; i < histories.size() - 1; ++i) {
            PageEntry pageEntry = histories.get(i);
            if (pageEntry.getWebView() != null && pageEntry.getWebView().isRecyclable()) {
                pageEntry.freeWebView();
                ++numFreeWebViews;
            }
            if (numFreeWebViews >= count)
                break;
        }
        return numFreeWebViews;
    }
    
    public Activity getActivityContext() {
        return activityRef != null ? activityRef.get() : null;
    }
    
    public ViewGroup getContentView() {
        return contentView;
    }
    
    public Context getContext() {
        return context;
    }
    
    public String getCurrentPos() {
        return null;
    }
    
    /**
     * Returns the live list, so changes made by callers change this controller's navigation.
     */
    public LinkedList<PageEntry> getHistories() {
        return histories;
    }
    
    public ViewGroup getMainView() {
        return mainView;
    }
    
    public ViewRegistry getUiHelper() {
        return uiHelper; 
    }
    
    /**
     * Runs one action parsed from a papaya: URL or a plain link; null action and url become "" so
     * the comparisons below need no null checks.
     */
    protected void handlePapayaUrl(PapayaWebView webView, String action, String matchToken, String url, URL source) {
        if (action == null)
            action = "";
        if (url == null)
            url = "";
        if (url.startsWith("tel:")) {
            // tel: links are not handled here
        } else if (action.startsWith("slide")) {
            // The mode is recomputed only for slideback or a non-empty url; any other slide action
            // without a url keeps the previous slideMode. Unrecognised slide names fall back to 0.
            if ("slideback".equals(action) || !StringUtils.isEmpty(url)) {
                slideMode = 0;
                if (action.equals("slidetoright"))
                    slideMode = 1;
                else if (action.equals("slidetoleft"))
                    slideMode = 2;
                else if (action.equals("slidetotop"))
                    slideMode = 4;
                else if (action.equals("slidetobottom"))
                    slideMode = 3;
                else if (action.equals("slidenewpage"))
                    slideMode = 5;
                else if (action.equals("slideback"))
                    slideMode = 6;
                else if (action.startsWith("sliderefresh"))
                    slideMode = 7;
                else if (action.startsWith("slideno"))
                    slideMode = 0;
            }
            // A request from a web view that is not the current page must not replace what the
            // user sees: none or refresh become a push (5), and a back request from it is ignored.
            if (webView != null && webView() != null && webView != webView()) {
                if (slideMode == 7 || slideMode == 0)
                    slideMode = 5;
                else if (slideMode == 6)
                    return;
            }
            // Refresh (7) passes absolute=false to openURL; every other mode passes true. Example:
            // slidetoleft with "a.html" from the current page sets mode 2, and openURL replaces
            // the current entry.
            if (slideMode != 6) {
                openURL(JsonUtil.createURL(url, source), slideMode != 7);
            } else if (histories.size() > 1) {
                PageEntry lastEntry = histories.getLast();
                lastEntry.freeWebView();
                histories.removeLast();
                lastEntry = histories.getLast();
                boolean freshlyLoaded = lastEntry.openWebView(this, null, true);
                ViewUtils.addView(contentView, lastEntry.getWebView(), true);
                updateActivityTitle(lastEntry.getWebView());
                if (freshlyLoaded) {
                    webViewPostProcess(webView(), false);
                }
            }
        } else if ("ajax".equals(action)) {
            
        } else if ("changehp".equals(action)) {
            final WebController controller = this;
            // Offers camera or gallery. Request codes 1 and 2 keep these results apart from
            // uploadphoto's 3 and 4 in the activity's result handling. Nothing starts once the
            // activity is gone.
            new BaseDialog.Builder(context).setTitle(ResourceUtils.string("web_hp_title"))
            .setItems(new CharSequence[]{ResourceUtils.string("web_hp_camera"), ResourceUtils.string("web_hp_pictures")}, new DialogInterface.OnClickListener() {
                
                public final void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Activity act = controller.getActivityContext();
                        if (act != null) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            act.startActivityForResult(intent, 1);
                        }
                    } else if (which == 1) {
                        Activity act = controller.getActivityContext();
                        if (act != null) {
                            act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                        }
                    }
                }}).create().show();
        } else if ("uploadphoto".equals(action)) {
            final WebController controller = this;
            new BaseDialog.Builder(context).setTitle(ResourceUtils.string("web_up_photo_title"))
            .setItems(new CharSequence[]{ResourceUtils.string("web_up_photo_camera"), ResourceUtils.string("web_up_photo_pictures")}, new DialogInterface.OnClickListener() {
                
                public final void onClick(DialogInterface dialog, int which) {
                    Activity act = controller.getActivityContext();
                    if (act != null) {
                        if (which == 0) {
                            act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
                        } else if (which == 1) {
                            act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
                        }
                    }
                }
            }).create().show();
        } else if ("savetoalbum".equals(action)) {
            // Result 1 reports success and -1 reports failure to the page at once; any other value
            // sends nothing here. onPhotoSaved, the saver's delegate callback, also reports to the
            // page.
            int res = photoSaver.saveToPictures(url, webView.getPapayaURL(), matchToken);
            if (res == 1) {
                webView.callJS(StringUtils.format("photosaved(%d, %s)", 1, jsString(matchToken)));
            } else if (res == -1) {
                webView.callJS(StringUtils.format("photosaved(%d, %s)", 0, jsString(matchToken)));
            }
        } else if ("uploadtopicasa".equals(action)) {
            int res = picasaUploader.uploadToPicasa(url, webView.getPapayaURL(), matchToken);
            if (res == 1) {
                webView.callJS(StringUtils.format("picasaupload(%d, %s)", 1, jsString(matchToken)));
            } else if (res == -1) {
                webView.callJS(StringUtils.format("picasaupload(%d, %s)", 0, jsString(matchToken)));
            }
        } else if ("createselector".equals(action)) {
            // The token is inserted as-is, not quoted, so the page must send a script expression
            // such as an object literal.
            webView.callJS(StringUtils.format("window.Papaya.selectorShow_(%s)", matchToken));
        } else if ("createdatepicker".equals(action)) {
            webView.callJS(StringUtils.format("window.Papaya.datePickerShow_(%s)", matchToken));
        } else if ("showpictures".equals(action)) {
            webView.callJS(StringUtils.format("window.Papaya.picturesShow_(%s)", matchToken));
        } else if ("showalert".equals(action)) {
            webView.callJS(StringUtils.format("window.Papaya.alertShow_(%s)", matchToken));
        } else if ("showmultiplelineinput".equals(action)) {
            webView.callJS(StringUtils.format("window.Papaya.multipleLineInputShow_(%s)", matchToken));
        } else if ("showcountry".equals(action)) {
            
        } else if ("switchtab".equals(action)) {
            Activity act = getActivityContext();
            if (act != null) {
                if (!StringUtils.isEmpty(url) && !url.contains("://")) {
                    url = "papaya://slidenewpage?" + url;
                }
                // Known tab tokens open their own social screens; any other token opens the url in
                // this controller.
                if ("home".equals(matchToken)) {
                    SocialManager.getInstance().showWebActivity(act, PPYSocialActivity.class, url);
                } else if ("chat".equals(matchToken) || "im".equals(matchToken)) {
                    SocialManager.getInstance().showChat(act);
                } else if ("location".equals(matchToken)) {
                    SocialManager.getInstance().showLBS(act, url);
                } else if ("games".equals(matchToken) || "apps".equals(matchToken)) {
                    SocialManager.getInstance().showWebActivity(act, PPYSocialAppsActivity.class, url);
                } else if ("more".equals(matchToken) || "invite".equals(matchToken)) {
                    SocialManager.getInstance().showWebActivity(act, PPYSocialMoreActivity.class, url);
                } else if ("circle".equals(matchToken)) {
                    SocialManager.getInstance().showWebActivity(act, PPYSocialCircleActivity.class, url);
                } else {
                    openUrl(url);
                }
            }
        } else if ("clearcache".equals(action)) {
            
        } else if ("papayalogout".equals(action)) {
            
        } else if ("openMarket".equals(action)) {
            if (url != null && url.length() > 0) {
                ViewUtils.openExternal(getActivityContext(), url);
            }
        }
    }
    
    /**
     * Always posted through the handler, even from the main thread, unlike showLoading.
     */
    public void hideLoading() {
        final WebController controller = this;
        ViewUtils.runInHandlerThread(new Runnable() {
            public final void run() {
                controller.hideLoadingInUIThread();
            }
        });
    }
    
    /**
     * The overlay is hidden first, so a missing activity only skips the title-bar spinner; the
     * exception is printed, not thrown.
     */
    protected void hideLoadingInUIThread() {
        try {
            loadingView.setVisibility(View.GONE);
            getActivityContext().setProgressBarIndeterminateVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Matches by identity; returns -1 for null or for a view not in the history.
     */
    public int historyIndex(PapayaWebView webView) {
        if (webView != null) {
            for (int i = 0; i < histories.size(); ++i) {
                if (webView == histories.get(i).getWebView()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isRequireSid() {
        return this.requireSid;
    }

    public boolean isSupportReload() {
        return this.supportReload;
    }

    public void noWarnCallJS(String token, String js) {
        PapayaWebView webView = webView();
        if (webView != null)
            webView.noWarnCallJS(token, js);
    }
    
    public void onAccountChanged(int oldUid, int newUid) {
        
    }
    
    /**
     * A script in the current page's title context (leftbtn.action) takes priority over
     * navigation. Without one, back slides to the previous entry if there is one. Returns false
     * when nothing was done, so the caller can apply its own default.
     */
    public boolean onBackClicked() {

        boolean handled = false;
        PapayaWebView webView = webView();
        if (webView != null) {
            // histories is non-empty here because webView() returned a view.
            JsonObject titleCtx = histories.getLast().getTitleCtx();
            JsonObject leftBtn = JsonUtil.getJsonObject(titleCtx, "leftbtn");
            String js = JsonUtil.getJsonString(leftBtn, "action");
            if (StringUtils.isEmpty(js)) {
                if (histories.size() > 1) {
                    shouldOverrideUrlLoading(webView, "papaya://slideback");
                    handled = true;
                }
            } else {
                webView.callJS(js);
                handled = true;
            }
        }
        return handled;
    }
    
    public void onBestLocation(Location loc) {
        // Both coordinates go into the script as quoted strings.
        noWarnCallJS("client_updatePosition", StringUtils.format("client_updatePosition('%s','%s')",
                String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude())));
    }
    
    public void onOrientationChanged(int orientation) {
        if (webView() != null) {
            webView().changeOrientation(orientation);
        }
    }
    
    /**
     * Closed views are ignored. Only the current page is made visible, so a background page that
     * finishes loading stays hidden. The load-from-string flag is cleared after post-processing.
     */
    public void onPageFinished(PapayaWebView webView, String url) {
        if (!webView.isClosed()) {
            if (webView == webView()) {
                webView.setVisibility(View.VISIBLE);
            }
            webView.noWarnCallJS("webloading", "webloading()");
            webViewPostProcess(webView, true);
            webView.setLoadFromString(false);
            updateActivityTitle(webView);
        }
    }
    
    /**
     * Shows the overlay with content hidden and resets the page script's session state before the
     * new page runs.
     */
    public void onPageStarted(PapayaWebView webView, String url, Bitmap favicon) {
        showLoading();
        webView.getPapayaScript().clearSessionState();
    }
    
    /**
     * Reports only if the page that started the upload is still current, compared by reference.
     */
    public void onPhotoPicasa(URL url, URL webUrl, String token, boolean success) {
        PapayaWebView webView = webView();
        if (webView != null && webUrl == webView.getPapayaURL()) {
            webView.callJS(StringUtils.format("picasaupload(%d, %s)", success ? 1 : 0, jsString(token)));
        }
    }
    
    public void onPhotoSaved(URL url, URL webUrl, String token, boolean success) {
        PapayaWebView webView = webView();
        if (webView != null && webUrl == webView.getPapayaURL()) {
            webView.callJS(StringUtils.format("photosaved(%d, %s)", success ? 1 : 0, jsString(token)));
        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }
    
    /**
     * failedUrl is recorded before the dialog appears, so its retry button has a target.
     */
    public void onReceivedError(PapayaWebView webView, int errorCode, String description, String url) {
        hideLoading();
        failedUrl = url;
        showLoadError();
    }
    
    public void onScoreUpdated() {
        
    }
    
    /**
     * A new session may clear the wait in openInitUrlIfPossible.
     */
    public void onSessionUpdated() {
        openInitUrlIfPossible();
    }
    
    public void onWebLoaded(PapayaWebView webView) {
        updateActivityTitle(webView);
    }
    
    /**
     * One database per id, created lazily with scope 2 and reused on later calls. A null id is
     * also a valid map key.
     */
    public SettingDatabase openDatabase(String dbId) {
        SettingDatabase db = databases.get(dbId);
        if (db == null) {
            db = SettingDatabase.openMemoryDatabase();
            db.setDbId(dbId);
            db.setScope(2);
            databases.put(dbId, db);
        }
        return db;
    }
    
    /**
     * Waits (and shows loading only when no page exists yet) when a session is needed and missing
     * for a start page that is not session-less, when a page is already open, or when the content
     * provider is not ready. Otherwise it opens startUrl.
     */
    public void openInitUrlIfPossible() {
        if (requireSid && FriendManager.getInstance().getSessionKey() == null && !PageContentProvider.isSessionLess(startUrl)
                || webView() != null || !PageContentProvider.getInstance().isReady()) {
            if (webView() == null) {
                showLoading(null, true);
            }
        } else {
            openUrl(startUrl);
        }
    }
    
    /**
     * A null url is ignored. With history, modes 5 and 6 hide and keep the current entry (push);
     * any other mode frees and removes it (replace). Example: [home,A] opening B with mode 2 gives
     * [home,B]; with mode 5 it gives [home,A hidden,B]. With empty history, a home entry without a
     * web view goes underneath when url differs from homeUrl as text, so back can reach home.
     */
    protected void openURL(URL url, boolean absolute) {
        if (url != null) {
            boolean freshlyLoaded = false;
            if (!histories.isEmpty()) {
                if (slideMode == 5 || slideMode == 6) {
                    PageEntry lastEntry = histories.getLast();
                    lastEntry.hideWebView();
                } else {
                    PageEntry lastEntry = histories.getLast();
                    lastEntry.freeWebView();
                    histories.removeLast();
                }
            } else {
                if (homeUrl != null && !url.toString().equals(homeUrl.toString())) {
                    PageEntry homeEntry = new PageEntry(homeUrl, null);
                    histories.addLast(homeEntry);
                }
            }
            PageEntry entry = new PageEntry(url, null);
            freshlyLoaded = entry.openWebView(this, url, absolute);
            histories.addLast(entry);
            ViewUtils.addView(contentView, entry.getWebView(), true);
            updateActivityTitle(entry.getWebView());
            // Post-processing runs here only when openWebView reports a fresh load.
            if (freshlyLoaded) {
                webViewPostProcess(webView(), false);
            }
        }
    }
    
    /**
     * Goes through shouldOverrideUrlLoading with no source view: papaya: URLs run their action,
     * and other links open as a replacing page resolved against Config.defaultUrl. Null or empty
     * links are dropped.
     */
    public void openUrl(String linkUrl) {
        if (linkUrl != null && linkUrl.length() != 0) {
            shouldOverrideUrlLoading(null, linkUrl);
        }
    }
    
    public void resumeMyLocation() {
        
    }
    
    /**
     * Dialogs belong to one activity, so a null or different activity dismisses the old dialog
     * before the reference changes. setupDialogs builds one only if none is left.
     */
    public void setActivityContext(Activity activity) {
        if (activity == null) {
            disposeDialogs();
            activityRef = null;
        } else {
            if (activity != getActivityContext()) {
                disposeDialogs();
            }
            activityRef = new WeakReference<Activity>(activity);
            setupDialogs();
        }
    }
    
    public void setBackgroundColor(int color) {
        if (contentView != null) {
            contentView.setBackgroundColor(color);
        }
    }
    
    public void setDefaultTitle(String defaultTitle) {
        
    }
    
    public void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }
    
    public void setSupportReload(boolean supportReload) {
        this.supportReload = supportReload;
        // the load-error dialog is built again, with or without retry, when next shown
        disposeDialogs();
    }
    
    /**
     * Builds only when an activity exists and no dialog is held. With supportReload, retry reloads
     * failedUrl into the current page, resolved against its URL, then clears it, and the dialog
     * cannot be cancelled. Without it, the dialog offers only close.
     */
    protected void setupDialogs() {
        Activity act = getActivityContext();
        if (act != null && dialog == null) {
            final WebController controller = this;
            if (supportReload) {
                dialog = new BaseDialog.Builder(act).setMessage(ResourceUtils.string("fail_load_page"))
                    .setPositiveButton(ResourceUtils.string("retry"), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            String failedUrl = controller.failedUrl;
                            if (failedUrl != null) {
                                PapayaWebView webView = controller.webView();
                                webView.loadPapayaUri(JsonUtil.createURL(failedUrl, webView.getPapayaURL()));
                                controller.failedUrl = null;
                            }
                        }
                    }).setNegativeButton(ResourceUtils.string("close"), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            controller.dialog.dismiss();
                        }
                    }).create();
                dialog.setCancelable(false);
            } else {
                dialog = new BaseDialog.Builder(act).create();
                dialog.setMessage(ResourceUtils.string("fail_load_page"));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, ResourceUtils.string("close"), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        controller.dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The content frame is added before the loading overlay, so the overlay sits above it. The
     * overlay starts hidden.
     */
    protected void setupViews() {
        photoSaver = new PhotoSaver(context);
        photoSaver.setDelegate(this);
        picasaUploader = new PicasaUploader(context);
        picasaUploader.setDelegate(this);

        contentView = new FrameLayout(context);
        contentView.setBackgroundColor(ColorRes.color(1));
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, this.contentHeight);
        mainView.addView(contentView, lps);

        loadingView = new LoadingOverlay(context, 1, 0);
        loadingView.setVisibility(View.GONE);
        mainView.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        setupDialogs();
    }

    public boolean shouldOverrideUrlLoading(PapayaWebView webView, String url) {
        URL base = null;
        if (webView != null)
            base = webView.getPapayaURL();
        if (base == null)
            base = Config.defaultUrl;
        try {
            int schemeEnd = url.indexOf("://");
            String scheme = null;
            String path = url;
            
            if (schemeEnd != -1 && schemeEnd + 3 < url.length()) {
                path = url.substring(schemeEnd + 3);
                scheme = url.substring(0, schemeEnd);
            }
            
            if ("papaya".equals(scheme)) {
                int qIndex = path.indexOf('?');
                String query = null;
                if (qIndex != -1 && qIndex != path.length() - 1) {
                    query = path.substring(qIndex + 1);
                }
                if (qIndex != -1) {
                    path = path.substring(0, qIndex);
                }
                String token = null;
                int tIndex = path.indexOf('~');
                if (tIndex != -1 && tIndex != path.length() - 1) {
                    token = path.substring(tIndex + 1);
                }
                String act = path;
                if (tIndex != -1) {
                    act = path.substring(0, tIndex);
                }
                // Failures inside an action are logged, and the URL still counts as handled.
                try {
                    handlePapayaUrl(webView, act, token, query, base);
                } catch (Exception ex) {
                    Codec.Logger.e(ex, "failed to handle papaya url %s", query);
                }
                return true;
            }
            // Any other link from no view, or from a view not loaded from a string, opens as a
            // replacing page and is handled here.
            if (webView == null || !webView.isLoadFromString()) {
                handlePapayaUrl(webView, "slideno", null, url, base);
                return true;
            }
        } catch (Exception ex) {
            return true;
        }
        // Only views loaded from a string, with a non-papaya link, return false and load the link
        // themselves.
        if (webView != null && webView.isLoadFromString()) {
            return false;
        }
        return true;
    }
    
    protected void showLoadError() {
        final WebController controller = this;
        ViewUtils.runInHandlerThread(new Runnable() {
            public final void run() {
                controller.showLoadErrorInUIThread();
            }
        });
    }
    
    /**
     * setupDialogs rebuilds a dialog that was disposed; the dialog stays null when there is no
     * activity.
     */
    protected void showLoadErrorInUIThread() {
        setupDialogs();
        if (dialog != null)
            dialog.show();
    }
    
    protected void showLoading() {
        showLoading(null, true);
    }
    
    /**
     * Runs directly on the main thread; otherwise the same work is posted through the handler.
     */
    public void showLoading(final String comment, final boolean keepContentHidden) {
        if (ViewUtils.isMainThread()) {
            showLoadingInUIThread(comment, keepContentHidden);
        } else {
            final WebController controller = this;
            ViewUtils.runInHandlerThread(new Runnable() {
                public final void run() {
                    controller.showLoadingInUIThread(comment, keepContentHidden);
                }
            });
        }
    }
    
    protected void showLoading(boolean keepContentHidden) {
        showLoading(null, keepContentHidden);
    }
    
    /**
     * With no comment given, the connecting text is used when a session is required, the client is
     * not connected, and the current page (if any) is not session-less; otherwise the loading
     * text. When keepContentHidden is false only the text and spinner change and the overlay keeps
     * its visibility.
     */
    protected void showLoadingInUIThread(String comment, boolean keepContentHidden) {
        try {
            if (comment == null) {
                PapayaWebView webView = webView();
                if (webView != null) {
                    if (requireSid) {
                        if (!PageContentProvider.isSessionLess(webView.staticPath) && !FriendManager.getInstance().isConnected()) {
                            comment = LocalStrings.getString("loading.connecting.papaya");
                        }
                    }
                } else {
                    if (requireSid && !FriendManager.getInstance().isConnected()) {
                        comment = LocalStrings.getString("loading.connecting.papaya");
                    }
                }
                if (comment == null) {
                    comment = LocalStrings.getString("loading.loading");
                }
            }
            loadingView.setText(comment);
            if (keepContentHidden) {
                loadingView.setVisibility(View.VISIBLE);
            }
            getActivityContext().setProgressBarIndeterminateVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showMap(PapayaWebView webView, int x, int y, int width, int height) {
        
    }
    
    public void stopLocation(boolean isStopOnly) {
        
    }
    
    /**
     * The title always comes from the last history entry, whatever view is passed, and only a
     * BaseActivity receives it.
     */
    public void updateActivityTitle(PapayaWebView webView) {
        String[] titles = new String[histories.size()];
        for (int i = 0; i < histories.size(); ++i) {
            titles[i] = histories.get(i).getTitle();
        }
        
        Activity act = getActivityContext();
        if (act != null && act instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) act;
            baseActivity.setPapayaTitle(titles[histories.size() - 1]);
        }
    }
    
    /**
     * The current page is the last entry's web view; null when the history is empty.
     */
    protected PapayaWebView webView() {
        return !histories.isEmpty() ? histories.getLast().getWebView() : null;
    }
    
    /**
     * Hides the overlay and records a page view by staticPath. After a finished load the page gets
     * webloaded() and webappeared(true); otherwise it only gets webappeared(false).
     */
    protected void webViewPostProcess(PapayaWebView webView, boolean finished) {
        hideLoading();
        Analytics.trackPageView(webView.staticPath);
        if (finished) {
            webView.noWarnCallJS("webloaded", "webloaded()");
            webView.noWarnCallJS("webappeared", "webappeared(true)");
        } else {
            webView.noWarnCallJS("webappeared", "webappeared(false)");
        }
        
    }
    
}
