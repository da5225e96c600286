/*
 * Lets page script drive native Android UI and storage from inside a web view. Script can create,
 * place, show and dispose bars, menus, indicators and dialogs, run key-value and SQL calls on
 * setting databases, start ajax requests and read session and device values. View work is sent
 * through ViewUtils to the handler thread in one of two ways: without waiting (post or
 * runInHandlerThread), or blocking through callInUIThread, which returns a fallback value when the
 * call fails. Views are kept either in per-kind maps keyed by script id or in a type-plus-id
 * registry, whose "___" ids are routed to outside UI helpers. clearSessionState tears all of this
 * down, and close also drops the web view, so methods that use webView then need setWebView first.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.jalvedex.social.PPYLocalScore;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public final class PapayaBridge implements TabBar.TabBarListener, WebViewHost {
  /**
   * Web view this bridge serves and calls back into. It is set by the constructor or setWebView
   * and nulled by close.
   */
  private PapayaWebView webView;
  /**
   * Raw request JSON handed to script by requestQuery, which returns "{}" when this is empty.
   */
  private String requestJson;
  /**
   * In-memory databases opened with scope 1, keyed by dbId. Each stays open until
   * clearSessionState closes it and empties the map.
   */
  private HashMap<String, SettingDatabase> databases = new HashMap<String, SettingDatabase>();
  /**
   * TabBars made by horibarCreate_json_x_y_w_h_, keyed by script id. They are separate from the
   * type-6 TabBars that horibarCreate_x_y_w_h_ puts in the registry, so the two families of
   * horibar calls do not see each other's bars.
   */
  private HashMap<String, TabBar> horibars = new HashMap<String, TabBar>();
  private HashMap<String, MenuListView> menus = new HashMap<String, MenuListView>();
  private HashMap<String, AvatarBar> avatarBars = new HashMap<String, AvatarBar>();
  private HashMap<String, ProgressBar> indicators = new HashMap<String, ProgressBar>();
  /**
   * One progress dialog shared by every progressDlgShow_msg_ call. It is created on first use and
   * afterwards only dismissed, never recreated.
   */
  private ProgressDialog progressDialog = null;

  /**
   * Prefixed ids this bridge passed to an outside UI helper. clearSessionState hands the set to
   * the social manager's helper so it can detach its non-persistent views, then empties it.
   */
  private HashSet<String> addedViewIds = new HashSet<String>();
  /**
   * Tracks in-flight ajax requests. It is disposed both by ajaxClear and by clearSessionState.
   */
  private AjaxRequestManager ajaxHelper;
  /**
   * Type-plus-id registry for views whose ids lack the "___" prefix.
   */
  private ViewRegistry viewManager;

  public String getRequestJson() {
    return requestJson;
  }

  public void setRequestJson(String requestJson) {
    this.requestJson = requestJson;
  }

  /**
   * Returns null, rather than throwing, when the bridge is closed or the web view has no
   * controller. Callers such as uploadCamera rely on this null to skip their work.
   */
  public final Activity getWebActivity() {
    if (webView == null || webView.getController() == null) {
      return null;
    } else {
      return webView.getController().getActivityContext();
    }
  }

  public PapayaWebView getWebView() {
    return webView;
  }

  public void setWebView(PapayaWebView webView) {
    this.webView = webView;
  }

  /**
   * The ajax manager is given this bridge as its host, so both are created together and share the
   * web view's lifetime.
   */
  public PapayaBridge(PapayaWebView view) {
    this.webView = view;
    ajaxHelper = new AjaxRequestManager(this);
    viewManager = new ViewRegistry();
  }

  /**
   * Chooses the store by id. An id starting with "___" and longer than three characters goes by
   * its fourth character: 'c' to the controller's UI helper and 'a' to the social manager's
   * helper. Any other fourth character, or a bare "___", does nothing. All other ids use the local
   * registry. For example, "___cList" goes to the controller and "list" goes to the registry.
   */
  private void removeView(int type, String viewId) {
    if (viewId.startsWith("___")) {
      if (viewId.length() > 3) {
        char flag = viewId.charAt(3);
        if (flag == 'c') {
          webView.getController().getUiHelper().removeView(type, viewId);
        } else if (flag == 'a') {
          SocialManager.getInstance().getUIHelper().removeView(type, viewId);
        }
      }
    } else {
      viewManager.removeView(type, viewId);
    }
  }

  /**
   * Uses the same routing as removeView. A prefixed id longer than three characters is recorded in
   * addedViewIds before its fourth character is checked.
   */
  private void addView(int type, String viewId, Object view) {
    if (viewId.startsWith("___")) {
      if (viewId.length() > 3) {
        addedViewIds.add(viewId);
        char flag = viewId.charAt(3);
        if (flag == 'c') {
          webView.getController().getUiHelper().addView(type, viewId, view);
        } else if (flag == 'a') {
          SocialManager.getInstance().getUIHelper().addView(type, viewId, view);
        }
      }
    } else {
      viewManager.addView(type, viewId, view);
    }
  }

  /**
   * Returns null when nothing is found, including for a prefixed id whose fourth character is
   * neither 'c' nor 'a'. The type-10 shortcut applies only to unprefixed ids.
   */
  private Object findView(int type, String viewId) {
    Object view = null;
    if (viewId.startsWith("___")) {
      if (viewId.length() > 3) {
        char flag = viewId.charAt(3);
        if (flag == 'c') {
          view = webView.getController().getUiHelper().findView(type, viewId);
        } else if (flag == 'a') {
          view = SocialManager.getInstance().getUIHelper().findView(type, viewId);
        }
      }
    } else {
      // type 10 stands for the bridge's own web view
      if (type == 10) {
        view = webView;
      } else {
        view = viewManager.findView(type, viewId);
      }
    }
    return view;
  }

  /**
   * Reaches only views in the local registry, not the maps or the outside helpers.
   */
  public void updateViewsVisibility(int visibility) {
    viewManager.updateViewsVisibility(visibility);
  }

  /**
   * The controller-helper step is wrapped in a catch so that a failure there does not stop the
   * rest of the teardown. Each map is emptied only after its loop, so the loops never remove
   * entries while iterating. Avatar bars also release their resources once detached.
   */
  public void clearSessionState() {
    ajaxHelper.dispose();

    try {
      if (webView != null && webView.getController() != null)
        webView.getController().getUiHelper().removeNonPersistFromSuperview();
    } catch (Exception e) {
    }

    SocialManager.getInstance().getUIHelper().removeNonPersistentFromSuperviewInSet(addedViewIds);
    addedViewIds.clear();
    viewManager.dispose();
    for (SettingDatabase db : databases.values())
      db.close();
    databases.clear();

    for (TabBar horibar : horibars.values())
      ViewUtils.removeFromSuperView(horibar);
    horibars.clear();
    for (MenuListView menu : menus.values())
      ViewUtils.removeFromSuperView(menu);
    menus.clear();
    for (AvatarBar view : avatarBars.values()) {
      ViewUtils.removeFromSuperView(view);
      view.clearResources();
    }
    avatarBars.clear();
    for (ProgressBar indicator : indicators.values())
      ViewUtils.removeFromSuperView(indicator);
    indicators.clear();
  }

  /**
   * After this, every method that dereferences webView needs setWebView to supply a new view.
   */
  public void close() {
    clearSessionState();
    webView = null;
  }

  /**
   * Any exception thrown by ViewUtils.runInHandlerThread is printed and swallowed, so script calls
   * made through this helper never see it.
   */
  private static void runInUIThread(Runnable work) {
    try {
      ViewUtils.runInHandlerThread(work);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the task's result when it is non-null. Otherwise, or when the call throws, it returns
   * defaultVal. For example, viewFrame_type_ produces null for a non-View, and script then gets
   * "[0, 0, 0, 0]".
   */
  private static <T> T callInUIThread(Callable<T> task, T defaultVal) {
    try {
      T ret = ViewUtils.callInHandlerThread(task, defaultVal);
      if (ret != null)
        defaultVal = ret;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultVal;
  }

  /**
   * Maps a script layer number to the container a view is shown in. Layer 0 is the web view
   * itself. Layers 1 to 6 are the web view's parent cast to ViewGroup, or null if that cast fails.
   * Any other layer gives null.
   */
  private ViewGroup findParent(int layer) {
    switch (layer) {
    case 0:
      return webView;
    case 1:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    case 2:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    case 3:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    case 4:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    case 5:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    case 6:
      try {
        return (ViewGroup) webView.getParent();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  public final String DUID() {
    return SocialManager.getInstance().getDUID();
  }

  /**
   * The dialog is built on the handler thread using the activity from getWebActivity.
   */
  public final void acceptChallenge_(final int id) {
    runInUIThread(new Runnable() {
      public void run() {
        ChallengeAcceptDialog dialog = new ChallengeAcceptDialog(getWebActivity());
        dialog.acceptChallenge(id);
      }
    });
  }

  /**
   * Registers a loading overlay under type 4. If a view with this id already exists, it is left as
   * it is and nothing new is built.
   */
  public final void activityViewCreate_style_position_(final String viewId, final int style, final int position) {
    runInUIThread(new Runnable() {
      public void run() {
        if (findView(4, viewId) != null) {
          return;
        }
        LoadingOverlay activityView = new LoadingOverlay(webView.getActivity(), style, position);
        addView(4, viewId, activityView);
      }
    });
  }

  /**
   * Degrees are multiplied by 1E6 and truncated to int before reaching the controller. For
   * example, 12.5 becomes 12500000.
   */
  public final void addOverlay(final double latitude, final double longitude) {
    ViewUtils.runInHandlerThread(new Runnable() {
      @Override
      public void run() {
        webView.getController().addOverlay((int) (latitude * 1E6), (int) (longitude * 1E6));
      }
    });
  }

  public final void ajaxCancel_(String requestId) {
    ajaxHelper.cancelRequest(requestId);
  }

  public final void ajaxClear() {
    ajaxHelper.dispose();
  }

  public final void ajaxFinished_(String url) {
  }

  /**
   * Hands script the content stored for the request. When convert is positive and content exists,
   * it is rewritten by createLocalRefHtml against the page URL, using the web view's sid setting.
   * A zero or negative convert returns the raw text.
   */
  public final String ajaxGet_convert_(String requestId, int convert) {
    String ret = ajaxHelper.newRemoveContent(requestId);
    if (ret != null && convert > 0) {
      ret = SocialManager.getInstance().getWebCache().createLocalRefHtml(ret, webView.getPapayaURL(), true, webView.isRequireSid());
    }
    return ret;
  }

  /**
   * Non-positive useCache means false. No database, scope, key or life is passed, so nothing is
   * stored in a setting database.
   */
  public final void ajaxStart_url_callback_(String url, String resolver, int useCache) {
    ajaxHelper.startRequest(url, resolver, useCache > 0, null, 0, null, 0);
  }

  /**
   * Same as ajaxStart_url_callback_, but also passes the database id, scope, key and life through
   * to the ajax manager.
   */
  public final void ajaxStart_url_callback_db_scope_key_life_(String url, String resolver, int useMemCache, String dbId, int scope, String key, int life) {
    ajaxHelper.startRequest(url, resolver, useMemCache > 0, dbId, scope, key, life);
  }

  /**
   * Posted rather than run synchronously, so the call returns to script before the dialog exists.
   */
  public final void alertShow_(final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        WebAlertDialog dialog = new WebAlertDialog(webView.getActivity());
        dialog.setWebView(webView);
        dialog.refreshWithCtx(JsonUtil.parseJsonObject(json));
        dialog.show();
      }
    });
  }

  /**
   * Uses the same 1E6 integer conversion as addOverlay.
   */
  public final void animateTo(final double latitude, final double longitude) {
    ViewUtils.runInHandlerThread(new Runnable() {
      @Override
      public void run() {
        webView.getController().animateTo((int) (latitude * 1E6), (int) (longitude * 1E6));
      }
    });
  }

  public final String appName() {
    return SocialManager.getInstance().appName;
  }

  /**
   * Runs TryLoginTask on the handler thread. Exceptions from scheduling it are swallowed.
   */
  public final void autoLogin() {
    runInUIThread(new TryLoginTask());
  }

  /**
   * Creates the bar on first use of an id. Later calls with the same id reuse it and only replace
   * its frame and content. The bar is not attached here; avatarBarShow_ attaches it to the web
   * view.
   */
  public final void avatarBarCreate_json_x_y_w_h_(final String id, final String json, final int x, final int y, final int w,
      final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar == null) {
          avatarBar = new AvatarBar(webView.getActivity());
          avatarBar.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(avatarBar.getContext(), x, y, w, h));
          avatarBar.setWebView(webView);
          avatarBars.put(id, avatarBar);
        } else {
          avatarBar.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(avatarBar.getContext(), x, y, w, h));
        }
        avatarBar.refreshWithCtx(JsonUtil.parseJsonObject(json), webView.getPapayaURL());
      }
    });
  }

  public final void avatarBarCreate_x_y_w_h_(String viewId, int x, int y, int width, int height) {
    Codec.Logger.warnIncomplete();
  }

  /**
   * Removes the bar from the map before detaching it. It also releases its resources, so the id
   * can be created afresh later.
   */
  public final void avatarBarDispose_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.remove(id);
        if (avatarBar != null) {
          ViewUtils.removeFromSuperView(avatarBar);
          avatarBar.clearResources();
        }
      }
    });
  }

  /**
   * Detaches only and keeps the bar in the map, so avatarBarShow_ can attach it again with its
   * content intact.
   */
  public final void avatarBarHide_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        ViewUtils.removeFromSuperView(avatarBar);
      }
    });
  }

  public final void avatarBarReload_json_(final String id, final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar == null)
          return;
        avatarBar.refreshWithCtx(JsonUtil.parseJsonObject(json), webView.getPapayaURL());
      }
    });
  }

  /**
   * Returns -1 when the id is unknown or the cross-thread call fails.
   */
  public final int avatarBarSelectedIndex_(final String id) {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar != null) {
          return avatarBar.getSelectedIndex();
        }
        return -1;
      }
    }, -1);
  }

  /**
   * Does not wait for the handler thread, and an unknown id is ignored. A positive selected marks
   * the button as selected.
   */
  public final void avatarBarSet_index_selected_(final String id, final int index, final int selected) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar == null)
          return;
        avatarBar.selectButton(index, selected > 0);
      }
    });
  }

  /**
   * A positive animated scrolls with animation. An unknown id is ignored.
   */
  public final void avatarBarSet_scroll_animated_(final String id, final int scroll, final int animated) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar == null)
          return;
        avatarBar.scrollToItem(scroll, animated > 0);
      }
    });
  }

  /**
   * Changes only the layout params of an existing bar. An unknown id is ignored.
   */
  public final void avatarBarSet_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar != null) {
          avatarBar.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(avatarBar.getContext(), x, y, w, h));
        }
      }
    });
  }

  /**
   * Attaches the stored bar to the web view through ViewUtils.addView.
   */
  public final void avatarBarShow_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        AvatarBar avatarBar = avatarBars.get(id);
        ViewUtils.addView(webView, avatarBar);
      }
    });
  }

  /**
   * Visible means the bar currently has a parent. An unknown id, or a failed call, gives 0.
   */
  public final int avatarBarVisible_(final String id) {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        AvatarBar avatarBar = avatarBars.get(id);
        if (avatarBar != null) {
          return avatarBar.getParent() != null ? 1 : 0;
        }
        return 0;
      }
    }, 0);
  }

  /**
   * Runs the tapped button's "action" script when its context has a non-empty one. Otherwise it
   * calls onHoribarTapped. For example, tapping index 2 on bar "nav" runs onHoribarTapped('nav',
   * 2).
   */
  @Override
  public final void barButtonClicked(TabBar bar, int index, JsonObject buttonCtx) {
    String action = JsonUtil.getJsonString(buttonCtx, "action");
    if (action != null && action.length() > 0) {
      webView.callJS(action);
    } else {
      webView.callJSFunc("onHoribarTapped('%s', %d)", bar.getViewId(), index);
    }
  }

  /**
   * Asset URIs and web-cache URIs are returned unchanged. Any other path is made absolute against
   * the page URL and replaced by a cached or bundled content URI when one exists. A null lookup,
   * or any exception along the way, returns the path as given.
   */
  public final String cachePath_(String path) {
    try {
      if (!path.startsWith("file:///android_asset/") && !path.startsWith(WebCacheConstants.webCacheUriPrefix)) {
        String absUrl = JsonUtil.createURL(path, webView.getPapayaURL()).toString();
        String uri = SocialManager.getInstance().getWebCache().cacheOrBundleContentUri(absUrl, path);
        if (uri != null)
          path = uri;
      }
    } catch (Exception ignored) {
    }
    return path;
  }

  /**
   * Wipes every achievement recorded in the local achievement database.
   */
  public final void clearLocalUnlockAchievement() {
    SocialManager.getInstance().getAchievementDatabase().clearAchievements();
  }
  
  public final void clearBrowserHistory() {
  }

  /**
   * Alias of cachePath_ kept under the name script calls.
   */
  public final String cacheUri_(String url) {
    return cachePath_(url);
  }

  /**
   * Reports the controller's answer as 1 or 0.
   */
  public final int canStartGPS() {
    return webView.getController().canStartGPS() ? 1 : 0;
  }

  /**
   * Rewrites HTML so its references point at local copies, resolved against the page URL. A null
   * input is returned as null.
   */
  public final String convertHtml_(String html) {
    if (html != null) {
      html = SocialManager.getInstance().getWebCache()
          .createLocalRefHtml(html, webView.getPapayaURL(), true, webView.isRequireSid());
    }
    return html;
  }

  public final void d_(String msg) {
  }

  /**
   * The callback object owns the date dialog and gets the web view for reporting the choice.
   */
  public final void datePickerShow_(final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        new DatePickerCallback(webView, JsonUtil.parseJsonObject(json)).getDialog().show();
      }
    });

  }

  /**
   * Returns 1 when the database can be opened. For scope 1 this also creates and caches the
   * in-memory database as a side effect.
   */
  public final int db_scope_(String uuid, int scope) {
    SettingDatabase db = openDatabase(uuid, scope);
    return (db != null) ? 1 : 0;
  }

  /**
   * Reads the stored value through newKV. Returns null when the database cannot be opened.
   */
  public final String db_scope_key_(String uuid, int scope, String key) {
    SettingDatabase db = openDatabase(uuid, scope);
    if (db != null) {
      return db.newKV(key);
    }
    return null;
  }

  public final void db_scope_key_value_(String uuid, int scope, String key, String value) {
    SettingDatabase db = openDatabase(uuid, scope);
    if (db != null) {
      // a key not yet stored gets a row that never expires; a stored one keeps its life
      db.update("insert or ignore into kv (key, value, life) values (?, ?, 0)", key, value);
      // Runs whether or not the insert added a row, so the value is written in both cases while
      // the life column is left as it was.
      db.update("update kv set value=? where key=?", value, key);
    }
  }

  /**
   * Unlike db_scope_key_value_, this sets the entry's life explicitly through kvSave.
   */
  public final void db_scope_key_value_life_(String uuid, int scope, String key, String value, int life) {
    SettingDatabase db = openDatabase(uuid, scope);
    if (db != null)
      db.kvSave(key, value, life);
  }

  /**
   * The arguments are a JSON array bound to the query. Each result row becomes a nested JSON array
   * in row order; for example, rows (1, "a") and (2, "b") give [[1,"a"],[2,"b"]]. Returns null
   * when the database cannot be opened.
   */
  public final String db_scope_query_arguments_(String uuid, int scope, String query, String arguments) {
    SettingDatabase db = openDatabase(uuid, scope);
    if (db != null) {
      Object[][] data = db.newQueryResult(query, JsonUtil.parseJsonAsArray(arguments));
      JsonArray results = new JsonArray();
      for (int i = 0; i < data.length; ++i) {
        Object[] row = data[i];
        JsonArray rowsArray = new JsonArray();
        results.put(rowsArray);
        for (int j = 0; j < row.length; ++j) {
          rowsArray.put(row[j]);
        }
      }
      return results.toString();
    }
    return null;
  }

  /**
   * Returns 1 only when the database opens and update reports success, and 0 in every other case.
   */
  public final int db_scope_update_arguments_(String dbId, int scope, String statement, String jsonArgs) {
    SettingDatabase db = openDatabase(dbId, scope);
    if (db != null && db.update(statement, JsonUtil.parseJsonAsArray(jsonArgs)))
      return 1;
    return 0;
  }

  public final void exchangeChipsViewCreate_papayas_(String viewId, int papayas) {
    Codec.Logger.warnIncomplete();
  }

  public final void exchangeChipsViewSet_papayas_(String viewId, int papayas) {
    Codec.Logger.warnIncomplete();
  }

  /**
   * Exit runs on the handler thread through runInUIThread.
   */
  public final void exit() {
    runInUIThread(new ExitTask());
  }

  /**
   * Forwards the event to TrackEventTask on the handler thread.
   */
  public final void ga_track_event(String category, String action, String label, int value) {
    runInUIThread(new TrackEventTask(category, action, label, value));
  }

  /**
   * Forwards the page URI to TrackPageViewTask on the handler thread.
   */
  public final void ga_track_page(String pageUri) {
    runInUIThread(new TrackPageViewTask(pageUri));
  }

  /**
   * Runs on the caller's thread. Returns null if the controller throws or is missing.
   */
  public final String getCurrentPos() {
    String pos = null;
    try {
      pos = webView.getController().getCurrentPos();
    } catch (Exception e) {
    }
    return pos;
  }

  /**
   * Returns the achievement database's own string form of the unlocked list.
   */
  public final String getLocalUnlockedAchievement() {
    return SocialManager.getInstance().getAchievementDatabase().stringList();
  }

  /**
   * Lists the controller's history as URI strings. An entry without a URI is written as "" so that
   * positions still line up with historyIndex. Returns "[]" when the call fails.
   */
  public final String histories() {
    return callInUIThread(new Callable<String>() {
      public String call() throws Exception {
        JsonArray array = new JsonArray();
        for (PageEntry entry : webView.getController().getHistories()) {
          if (entry.getUri() != null)
            array.put(entry.getUri().toString());
          else
            array.put("");
        }
        return array.toString();
      }
    }, "[]");
  }

  /**
   * Skipped silently when the bridge is closed or there is no controller.
   */
  public final void historyClear_(final int index) {
    runInUIThread(new Runnable() {
      public void run() {
        if (webView != null && webView.getController() != null)
          webView.getController().clearHistory(index, webView);
      }
    });
  }

  /**
   * Falls back to 0 when the controller cannot be reached.
   */
  public final int historyCount() {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        return webView.getController().getHistories().size();
      }
    }, 0).intValue();
  }

  /**
   * Falls back to -1 when the controller cannot be reached.
   */
  public final int historyIndex() {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        return webView.getController().historyIndex(webView);
      }
    }, -1).intValue();
  }

  /**
   * Works like avatarBarCreate_json_x_y_w_h_: it creates the bar once per id and afterwards only
   * updates its frame and content. The bridge is the bar's delegate, so taps arrive at
   * barButtonClicked with this id.
   */
  public final void horibarCreate_json_x_y_w_h_(final String id, final String ctx, final int x, final int y, final int w,
      final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar == null) {
          horibar = new TabBar(webView.getActivity(), ViewUtils.rawAbsoluteLayoutParams(webView.getContext(), x, y, w, h));
          horibar.setDelegate(PapayaBridge.this);
          horibar.setViewId(id);
          horibars.put(id, horibar);
        } else {
          horibar.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(horibar.getContext(), x, y, w, h));
        }
        horibar.refreshWithCtx(JsonUtil.parseJsonObject(ctx));
      }
    });
  }

  /**
   * Registers the bar under type 6 through addView, so an id with the "___" prefix may end up in
   * an outside helper. If a view with this id already exists, the call does nothing.
   */
  public final void horibarCreate_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
    runInUIThread(new Runnable() {
      public void run() {
        if (findView(6, viewId) != null) {
          return;
        }
        TabBar horibar = new TabBar(webView.getActivity(), ViewUtils.rawAbsoluteLayoutParams(webView.getContext(), x, y, w, h));
        horibar.setDelegate(PapayaBridge.this);
        horibar.setViewId(viewId);
        addView(6, viewId, horibar);
      }
    });
  }

  /**
   * Detaches the bar before removing it from the map. An unknown id is ignored.
   */
  public final void horibarDispose_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar != null) {
          ViewUtils.removeFromSuperView(horibar);
          horibars.remove(id);
        }
      }
    });
  }

  /**
   * Detaches only; the bar stays in the map for a later horibarShow_.
   */
  public final void horibarHide_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar == null)
          return;
        ViewUtils.removeFromSuperView(horibar);
      }
    });
  }

  /**
   * Replaces the bar's buttons and content from the JSON. An unknown id is ignored.
   */
  public final void horibarReload_json_(final String id, final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar != null)
          horibar.refreshWithCtx(JsonUtil.parseJsonObject(json));
      }
    });
  }

  /**
   * Looks in the type-6 registry through findView, not in the horibars map.
   */
  public final void horibarSet_active_(final String viewId, final int active) {
    runInUIThread(new Runnable() {
      public void run() {
        TabBar horibar = (TabBar) findView(6, viewId);
        if (horibar != null) {
          horibar.setActiveButton(active);
        }
      }
    });
  }

  /**
   * Changes only the frame of an existing bar. An unknown id is ignored.
   */
  public final void horibarSet_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar == null)
          return;
        horibar.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(horibar.getContext(), x, y, w, h));
      }
    });
  }

  /**
   * The parent check keeps a repeat call from adding the same bar to the web view twice.
   */
  public final void horibarShow_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        TabBar horibar = horibars.get(id);
        if (horibar == null)
          return;
        if (horibar.getParent() == null) {
          webView.addView(horibar);
        }
      }
    });
  }

  /**
   * Returns the localized string for the given key.
   */
  public final String i18n_(String locString) {
    return LocalStrings.getString(locString);
  }

  public final String identifier() {
    return SocialManager.getInstance().getAppID();
  }

  /**
   * Reuses the indicator for a known id. The frame is applied in both cases, so this call also
   * moves an existing indicator. The indicator is not attached here.
   */
  public final void indicatorCreate_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        ProgressBar indicator = indicators.get(id);
        if (indicator == null) {
          indicator = new ProgressBar(webView.getActivity());
          indicators.put(id, indicator);
        } 
        indicator.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(indicator.getContext(), x, y, w, h));
      }
    });
  }

  /**
   * Formats the indicator's absolute-layout frame as "[x, y, w, h]", for example "[10, 20, 40,
   * 40]". An unknown id gives all zeros.
   */
  public final String indicatorFrame_(final String id) {
    return callInUIThread(new Callable<String>() {
      public String call() throws Exception {
        String frame;
        ProgressBar indicator = indicators.get(id);
        if (indicator != null) {
          AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) indicator.getLayoutParams();
          frame = StringUtils.format("[%d, %d, %d, %d]", param.x, param.y, param.width, param.height);
        } else {
          frame = "[0, 0, 0, 0]";
        }
        return frame;
      }
    }, "[0, 0, 0, 0]");
  }

  /**
   * Detaches only; the indicator stays in the map for a later indicatorShow_.
   */
  public final void indicatorHide_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        ProgressBar indicator = indicators.get(id);
        ViewUtils.removeFromSuperView(indicator);
      }
    });
  }

  public final void indicatorSet_animating_(String id, int animating) {
    
  }

  public final void indicatorSet_style_(String id, int style) {
  }

  /**
   * Changes only the frame of an existing indicator. An unknown id is ignored.
   */
  public final void indicatorSet_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        ProgressBar indicator = indicators.get(id);
        if (indicator != null) {
          indicator.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(indicator.getContext(), x, y, w, h));
        }
      }
    });
  }

  /**
   * Attaches the stored indicator to the web view through ViewUtils.addView.
   */
  public final void indicatorShow_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        ProgressBar indicator = indicators.get(id);
        ViewUtils.addView(webView, indicator);
      }
    });
  }

  /**
   * 1 only when the indicator exists and has a parent.
   */
  public final int indicatorVisible_(final String id) {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        ProgressBar indicator = indicators.get(id);
        return indicator != null && indicator.getParent() != null ? 1 : 0;
      }
    }, 0);
  }

  /**
   * Shows a native alert whose icon is chosen by the given type number.
   */
  public final void info_type_(final String message, final int type) {
    runInUIThread(new Runnable() {
      public void run() {
        WebAlertDialog dialog = new WebAlertDialog(webView.getActivity());
        dialog.setIcon(type);
        dialog.setText(message);
        dialog.show();
      }
    });
  }

  public final int isDebug() {
    return 0;
  }

  /**
   * Asks FriendCheckCallable on the handler thread. Falls back to 0 when the call fails.
   */
  public final int isFriend_(final int uid) {
    return callInUIThread(new FriendCheckCallable(uid), 0).intValue();
  }

  /**
   * 1 only when this bridge's web view is the one the controller currently reports as its web
   * view.
   */
  public final int isVisible() {
    return webView != null && (webView == webView.getController().webView()) ? 1 : 0;
  }

  public final String language() {
    return Config.language;
  }

  /**
   * Builds the list through FriendListCallable. Falls back to "[]" when the call fails.
   */
  public final String listFriends_(final int max) {
    return callInUIThread(new FriendListCallable(), "[]");
  }

  /**
   * Passes a null score name to the named variant.
   */
  public final String listLocalScores_(final int max) {
    return listLocalScores_name_(max, null);
  }

  /**
   * Gives each score a 1-based rank in list order, so the third score gets rank 3. Stored seconds
   * are multiplied by 1000 to milliseconds and formatted as yyyy-MM-dd in the default time zone.
   * Every row carries the current nickname, or "Unregistered" when there is none. If a put fails,
   * the partly filled entry is still appended.
   */
  public final String listLocalScores_name_(int max, String scoreName) {
    List<PPYLocalScore> list = SocialManager.getInstance().getScoreDatabase(scoreName).listScores(max);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    JsonArray rows = new JsonArray();
    String name = FriendManager.getInstance().getNickname();
    if (name == null) {
      name = "Unregistered";
    }
    for (int i = 0; i < list.size(); i++) {
      PPYLocalScore score = list.get(i);
      JsonObject entry = new JsonObject();
      try {
        entry.put("rank", Integer.valueOf(i + 1));
        entry.put("score", Integer.valueOf(score.score));
        entry.put("time", format.format(new Date((long) score.time * 1000)));
        entry.put("name", name);
      } catch (JsonException e) {
      }
      rows.put(entry);
    }
    return rows.toString();
  }

  public final void log_(String message) {
  }

  public final void login_pwd_(String user, String pwd) {
  }

  public final void login_pwd_md5_(String user, String pwd, int isHash) {
  }

  /**
   * Hides the controller's loading mask. Does nothing without a controller.
   */
  public final void maskHide() {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        WebController controller = webView.getController();
        if (controller != null) {
          controller.hideLoading();
        }
      }
    });
  }

  /**
   * Shows the controller's loading mask with the given message. Does nothing without a controller.
   */
  public final void maskShow_(final String message) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        WebController controller = webView.getController();
        if (controller != null) {
          controller.showLoading(message, true);
        }
      }
    });
  }

  public final void menuClearSelection_(String menuId) {
  }

  /**
   * Creates the menu once per id and afterwards only updates its frame and content. The menu is
   * not attached until menuShow_.
   */
  public final void menuCreate_json_x_y_w_h_(final String id, final String json, final int x, final int y, final int w,
      final int h) {
    ViewUtils.post(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        if (menu == null) {
          menu = new MenuListView(webView.getActivity(), id, ViewUtils.rawAbsoluteLayoutParams(webView.getContext(), x, y, w, h));
          menu.setWebView(webView);
          menus.put(id, menu);
        } else {
          menu.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(menu.getContext(), x, y, w, h));
        }
        menu.refreshWithCtx(JsonUtil.parseJsonObject(json));
      }
    });
  }

  public final void menuCreate_x_y_w_h_(String viewId, int x, int y, int width, int height) {
    Codec.Logger.warnIncomplete();
  }

  /**
   * Found menus report their four layout values as ints. A missing menu puts four double zeros. A
   * failed call returns the literal "[0, 0, 0, 0]".
   */
  public final String menuFrame_(final String id) {
    return callInUIThread(new Callable<String>() {
      public String call() throws Exception {
        MenuListView menu = menus.get(id);
        JsonArray result = new JsonArray();
        if (menu != null) {
          AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) menu.getLayoutParams();
          result.put(param.x);
          result.put(param.y);
          result.put(param.width);
          result.put(param.height);
        } else {
          result.put(0d);
          result.put(0d);
          result.put(0d);
          result.put(0d);
        }
        return result.toString();
      }
    }, "[0, 0, 0, 0]");
  }

  /**
   * Detaches only; the menu stays in the map.
   */
  public final void menuHide_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        ViewUtils.removeFromSuperView(menu);
      }
    });
  }

  /**
   * Runs the menu's pack on the handler thread. An unknown id is ignored.
   */
  public final void menuPack_(final String id) {
    runInUIThread(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        if (menu != null) {
          menu.pack();
        }
      }
    });
  }

  public final void menuReload_json_(final String id, final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        if (menu != null) {
          menu.refreshWithCtx(JsonUtil.parseJsonObject(json));
        }
      }
    });
  }

  /**
   * Changes only the frame of an existing menu. An unknown id is ignored.
   */
  public final void menuSet_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        if (menu != null) {
          menu.setLayoutParams(ViewUtils.rawAbsoluteLayoutParams(menu.getContext(), x, y, w, h));
        }
      }
    });
  }

  /**
   * Adds the menu to the web view only when it has no parent, so a repeat call does not add it
   * twice.
   */
  public final void menuShow_(final String id) {
    ViewUtils.post(new Runnable() {
      public void run() {
        MenuListView menu = menus.get(id);
        if (menu == null)
          return;
        if (menu.getParent() == null)
          webView.addView(menu);
      }
    });
  }

  public final int model() {
    return 6;
  }

  /**
   * The dialog is given the web view so it can report the entered text back to the page.
   */
  public final void multipleLineInputShow_(final String ctx) {
    ViewUtils.post(new Runnable() {
      public void run() {
        InputDialog dialog = new InputDialog(webView.getActivity());
        dialog.setWebView(webView);
        dialog.configureWithJson(JsonUtil.parseJsonObject(ctx));
        dialog.show();
      }
    });
  }

  /**
   * A failure to open the URI is logged with the URI instead of being thrown.
   */
  public final void openExternal_(final String uri) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        try {
          ViewUtils.openExternal(webView.getActivity(), uri);
        } catch (Exception e) {
          Codec.Logger.w("Failed to open uri: %s", uri);
        }
      }
    });
  }

  /**
   * Picks a store by scope. Scope 0 is logged and yields null. Scope 1 is an in-memory database
   * cached per dbId until clearSessionState. Scope 2 comes from the web view's controller. Any
   * other value goes to SettingsProvider. Every null result is logged with the id and scope.
   */
  protected SettingDatabase openDatabase(String dbId, int scope) {
    SettingDatabase db = null;
    switch (scope) {
    case 0:
      Codec.Logger.w("Never use Scope_Undefined");
      break;
    case 1:
      // in-memory database kept by this bridge
      db = databases.get(dbId);
      if (db == null) {
        db = SettingDatabase.openMemoryDatabase();
        db.setDbId(dbId);
        db.setScope(scope);
        databases.put(dbId, db);
      }
      break;
    case 2:
      // database owned by the web view's controller
      if (webView != null && webView.getController() != null) {
        db = webView.getController().openDatabase(dbId);
      }
      break;
    default:
      db = SettingsProvider.getInstance().openDatabase(dbId, scope);
      break;
    }
    if (db == null) {
      Codec.Logger.e("Can't find db %s, %d", dbId, scope);
    }
    return db;
  }

  /**
   * Returns -1 once the bridge is closed.
   */
  public final int orientation() {
    return webView != null ? webView.getOrientation() : -1;
  }

  /**
   * Reports the version of the page content provider.
   */
  public final int pageDBVersion() {
    return PageContentProvider.getInstance().getVersion();
  }

  /**
   * The dialog gets both the activity and the web view, along with the raw context string.
   */
  public final void picturesShow_(final String ctx) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        IconPickerDialog dialog = new IconPickerDialog(webView.getActivity(), webView, ctx);
        dialog.show();
      }
    });
  }

  public final int poAppID() {
    return FriendManager.getInstance().getAppID();
  }

  public final void ppy_message(String imageUrl, String text, String url, int hideTimeout, int gravity, int scale) {
    // Posts the message through MessageTask on the handler thread.
    runInUIThread(new MessageTask(imageUrl, text, url, hideTimeout, gravity, scale));
  }

  public final void ppy_title_message(String title, String imageUrl, String text, String url, int hideTimeout,
      int gravity, int scale) {
    runInUIThread(new TitleMessageTask(title, imageUrl, text, url, hideTimeout, gravity, scale));
  }

  /**
   * Does nothing when no progress dialog has been shown yet.
   */
  public final void progressDlgHide() {
    ViewUtils.post(new Runnable() {
      public void run() {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }
    });

  }

  /**
   * Title and message are replaced on every call, and show runs only when the dialog is not
   * already on screen. Because the dialog is not cancelable, it stays up until progressDlgHide.
   */
  public final void progressDlgShow_msg_(final String title, final String message) {
    ViewUtils.post(new Runnable() {
      public void run() {
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(webView.getActivity());
          progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
      }
    });
  }

  public final String requestQuery() {
    if (StringUtils.isEmpty(requestJson)) {
      return "{}";
    } else {
      return requestJson;
    }
  }

  public final void saveUser_pwd_md5_(String user, String pwd, int isHash) {
    ViewUtils.runInHandlerThread(new EmptyTask());
  }

  /**
   * The selector wraps a freshly built base dialog and gets the web view and the parsed context.
   */
  public final void selectorShow_(final String ctx) {
    ViewUtils.post(new Runnable() {
      public void run() {
        WebSelectorDialog dialog = new WebSelectorDialog(new BaseDialog.Builder(webView.getActivity()).create(),
            webView, JsonUtil.parseJsonObject(ctx));
        dialog.getDialog().show();
      }
    });
  }

  /**
   * Returns the session key held by FriendManager.
   */
  public final String sessionId() {
    return FriendManager.getInstance().getSessionKey();
  }

  /**
   * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
   * other text. Nothing is applied when the bridge is closed or there is no controller.
   */
  public final void setBackgroundColor_(final String colorHex) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        if (webView == null || webView.getController() == null)
          return;
        webView.getController().setBackgroundColor(Color.parseColor(colorHex));
      }
    });
  }

  /**
   * Stores the title context on the current history entry, then asks the controller to refresh the
   * activity title from it.
   */
  public final void setTitleJson_(final String json) {
    ViewUtils.post(new Runnable() {
      public void run() {
        if (webView != null && webView.getHistory() != null) {
          webView.getHistory().setTitleCtx(JsonUtil.parseJsonObject(json));
          webView.getController().updateActivityTitle(webView);
        }
      }
    });
  }

  /**
   * An empty string clears the page URL. A string that newURL cannot turn into a URL leaves the
   * current one unchanged.
   */
  public final void setUrl_(String url) {
    if (StringUtils.isEmpty(url)) {
      webView.setPapayaURL(null);
    } else {
      URL urlObj = webView.newURL(url);
      if (urlObj != null) {
        webView.setPapayaURL(urlObj);
      }
    }

  }

  /**
   * Skipped when no FriendManager instance exists.
   */
  public final void setUserNickname_(String nickname) {
    if (FriendManager.getInstance() != null) {
      FriendManager.getInstance().setNickname(nickname);
    }
  }

  public final void showAd(String name, Integer... values) {
  }

  public final void showAd(String pid, int x, int y, int w) {
  }

  public final void showAdOffer_(String placement) {
  }

  public final void showAdmobx_y_w_(int x, int y, int width) {
  }

  public final void showFloatAd(String name) {
  }

  /**
   * The controller places the map over the web view at the given frame.
   */
  public final void showMap(final int x, final int y, final int width, final int height) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        webView.getController().showMap(webView, x, y, width, height);
      }
    });
  }

  public final String socialAPIKey() {
    return SocialManager.getInstance().getApiKey();
  }

  public final int socialAPIVersion() {
    return 161;
  }

  /**
   * Registers the web view's controller with the location tracker; stopLocationManager unregisters
   * the same controller.
   */
  public final void startLocationManager() {
    LocationTracker.getInstance().register(webView.getController());
  }

  /**
   * Exceptions from the launcher are printed and swallowed.
   */
  public final void startZong(String dataJson) {
    try {
      ZongLauncher.getInstance().startZong(webView, getWebActivity(), dataJson);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void stopLocationManager() {
    LocationTracker.getInstance().unregister(webView.getController());
  }

  public final int supportLBS() {
    return 0;
  }

  public final int supportZong() {
    return 0;
  }

  /**
   * A positive value turns recycling on and anything else turns it off. Ignored once the bridge is
   * closed.
   */
  public final void switchRecyclable_(int recyclable) {
    if (webView != null)
      webView.setRecyclable(recyclable > 0);
  }

  /**
   * A positive value makes the view reusable and anything else does not. Ignored once the bridge
   * is closed.
   */
  public final void switchReusable_(int reusable) {
    if (webView != null)
      webView.setReusable(reusable > 0);
  }

  public final String tabName() {
    return "";
  }

  /**
   * Shows the toast through ToastTask on the handler thread.
   */
  public final void toast_(String message) {
    runInUIThread(new ToastTask(message));
  }

  /**
   * The image descriptor and message go to ToastWithImageTask on the handler thread.
   */
  public final void toast_message_(String descImg, String message) {
    runInUIThread(new ToastWithImageTask(descImg, message));
  }

  public final void updateSession_(final String json) {
    JsonUtil.parseJsonObject(json);
  }

  /**
   * Failures from the web view are printed and swallowed.
   */
  public final void updateTitle_(String title) {
    try {
      webView.exchangeTitle(title);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts the camera with request code 3, so the result reaches the activity's onActivityResult
   * under that code. Nothing happens without an activity.
   */
  public final void uploadCamera() {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        Activity activity = getWebActivity();
        if (activity != null) {
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          activity.startActivityForResult(intent, 3);
        }
      }
    });
  }

  /**
   * Opens the gallery picker with request code 4, so the result reaches the activity's
   * onActivityResult under that code. Nothing happens without an activity.
   */
  public final void uploadLocal() {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        Activity activity = getWebActivity();
        if (activity != null) {
          Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          activity.startActivityForResult(intent, 4);
        }
      }
    });
  }

  public final String urlSuffix() {
    return Config.urlSuffix;
  }

  /**
   * Returns -1 when no FriendManager instance exists.
   */
  public final int userId() {
    return FriendManager.getInstance() == null ? -1 : FriendManager.getInstance().getUID();
  }

  /**
   * Returns "" when no FriendManager instance exists.
   */
  public final String userNickname() {
    return FriendManager.getInstance() == null ? "" : FriendManager.getInstance().getNickname();
  }

  public final int version() {
    return 161;
  }

  /**
   * Only views implementing Disposable2 are refreshed; any other view, or a missing one, is left
   * unchanged.
   */
  public final void viewConfig_type_json_(final String viewId, final int type, final String json) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        if (view instanceof Disposable2) {
          ((Disposable2) view).refreshWithCtx(JsonUtil.parseJsonObject(json));
        }
      }
    });
  }

  /**
   * Type 7 builds a selector dialog and type 8 a web alert; any other type creates nothing. An
   * existing view with this id is left as it is.
   */
  public final void viewCreate_type_(final String viewId, final int type) {
    runInUIThread(new Runnable() {
      public void run() {
        if (findView(type, viewId) != null) {
          return;
        }
        switch (type) {
        case 7:
          SelectorDialog modalView = new SelectorDialog(getWebActivity());
          modalView.setViewId(viewId);
          addView(type, viewId, modalView);
          modalView.setWebView(webView);
          break;
        case 8:
          WebAlertDialog webAlert = new WebAlertDialog(getWebActivity());
          webAlert.setViewId(viewId);
          webAlert.setWebView(webView);
          addView(type, viewId, webAlert);
          break;
        }
      }
    });
  }

  /**
   * Routed by id prefix, just like addView.
   */
  public final void viewDestroy_type_(final String viewId, final int type) {
    runInUIThread(new Runnable() {
      public void run() {
        removeView(type, viewId);
      }
    });
  }

  /**
   * Formats a View's absolute-layout frame as "[x, y, w, h]". A non-View, a missing view or a
   * failure logs where needed and returns null, which callInUIThread turns into "[0, 0, 0, 0]".
   */
  public final String viewFrame_type_(final String viewId, final int type) {
    return callInUIThread(new Callable<String>() {
      private String frame() {
        Object view = null;
        try {
          view = findView(type, viewId);
          if (view instanceof View) {
            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) ((View) view).getLayoutParams();
            return StringUtils.format("[%d, %d, %d, %d]", param.x, param.y, param.width, param.height);
          }
        } catch (Exception e) {
          Codec.Logger.e(e, "Failed to get frame of %s", view);
        }
        return null;
      }

      public String call() throws Exception {
        return frame();
      }
    }, "[0, 0, 0, 0]");
  }

  /**
   * A positive animated hides with animation; ViewUtils decides how to hide the given object.
   */
  public final void viewHide_type_animated_(final String viewId, final int type, final int animated) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        ViewUtils.hide(view, animated > 0);
      }
    });
  }

  public final void viewResetDelegate_type_(String viewId, int type) {
    Codec.Logger.warnIncomplete();
  }

  /**
   * Puts alpha in the top byte and adds the RGB value, so color is expected within 0 to 0xFFFFFF.
   * For example, alpha 128 and color 0xFF0000 give 0x80FF0000.
   */
  public final void viewSetColor_type_property_color_alpha_(final String viewId, final int type,
      final String property, final int color, final int alpha) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        if (view != null) {
          int value = (alpha << 24) + color;
          PropertyAccessor.setProperty(view, property, value);
        }
      }
    });
  }

  public final void viewSetFont_type_property_fontName_size_(String viewId, int type, String property,
      String fontName, int size) {
    Codec.Logger.warnIncomplete();
  }

  /**
   * The value reaches the property setter as the raw JSON string.
   */
  public final void viewSet_type_property_value_(final String viewId, final int type, final String property,
      final String json) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        PropertyAccessor.setProperty(view, property, json);
      }
    });
  }

  /**
   * ViewUtils applies the frame to whatever object findView returned.
   */
  public final void viewSet_type_x_y_w_h_(final String viewId, final int type, final int x, final int y,
      final int width, final int height) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        ViewUtils.setViewFrame(view, x, y, width, height);
      }
    });
  }

  /**
   * The parent comes from findParent, so layer 0 shows the view inside the web view and layers 1
   * to 6 show it in the web view's parent.
   */
  public final void viewShow_type_parent_animated_(final String viewId, final int type, final int parent,
      final int animated) {
    runInUIThread(new Runnable() {
      public void run() {
        Object view = findView(type, viewId);
        ViewGroup parentView = findParent(parent);
        ViewUtils.showInView(view, parentView, animated > 0);
      }
    });
  }

  /**
   * A View counts as visible while it has a parent, and a Dialog while it is showing. Anything
   * else, or a failed call, gives 0.
   */
  public final int viewVisible_type_(final String viewId, final int type) {
    return callInUIThread(new Callable<Integer>() {
      public Integer call() throws Exception {
        Object view = findView(type, viewId);
        if (view instanceof View) {
          return ((View) view).getParent() != null ? 1 : 0;
        } else if (view instanceof Dialog) {
          return ((Dialog) view).isShowing() ? 1 : 0;
        }
        return 0;
      }
    }, 0);
  }

  /**
   * Reads the property and serializes it to JSON text. Script gets "undefined" when the call fails
   * or the callable returns null.
   */
  public final String view_type_property_(final String viewId, final int type, final String property) {
    return callInUIThread(new Callable<String>() {
      public String call() throws Exception {
        Object view = findView(type, viewId);
        Object value = null;
        if (view != null) {
          value = PropertyAccessor.getProperty(view, property);
        }
        return JsonUtil.object2JSONString(value);
      }
    }, "undefined");
  }

  /**
   * Acts only when this web view is hosted by a LoadingViewController, that is, inside a web
   * dialog.
   */
  public final void webDlgHide() {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        if (webView.getController() instanceof LoadingViewController) {
          ((LoadingViewController) webView.getController()).getDialog().dismiss();
        }
      }
    });
  }

  /**
   * Lets a page inside a web dialog run script in the controller that opened the dialog.
   */
  public final void webDlgParentCall_(final String func) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        if (webView.getController() instanceof LoadingViewController) {
          ((LoadingViewController) webView.getController()).getParentController().callJS(func);
        }
      }
    });
  }

  /**
   * The dialog is shown before its URL is loaded. The parent link then lets webDlgParentCall_ in
   * the dialog's page reach this page's controller.
   */
  public final void webDlgShow_(final String url) {
    ViewUtils.runInHandlerThread(new Runnable() {
      public void run() {
        WebViewDialog dialog = new WebViewDialog(webView.getActivity());
        dialog.show();
        dialog.getController().openUrl(url);
        dialog.getController().setParentController(webView.getController());
      }
    });
  }

  /**
   * Posted, so the delegate hears about the load after this call returns. Nothing happens when no
   * delegate is set.
   */
  public final void webloaded() {
    ViewUtils.post(new Runnable() {
      public void run() {
        PapayaWebView.WebViewDelegate delegate;
        if ((delegate = webView.getDelegate()) != null) {
          delegate.onWebLoaded(webView);
        }
      }
    });
  }

}
