/*
 * Tracks fetches started from a web view by ajax id. Each in-flight AjaxRequest stays in
 * pendingRequests until its connection reports back, and a successful body is then kept in
 * responses until one pickup through newRemoveContent. startRequest and cancelRequest post their
 * work to the handler thread. The connection callbacks find the request by identity and, when it
 * asked for a callback, call ppy_onAjaxFinished in the page with 1 for success or 0 for failure.
 * dispose detaches every pending request from this listener and empties both maps.
 */
package com.jalvedex.webview;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AjaxRequestManager implements Disposable, Connection.ConnectionListener
{
  /**
   * Keyed by ajax id, so a second put under the same id replaces the earlier entry.
   */
  private HashMap<String, AjaxRequest> pendingRequests;
  /**
   * Holds the decoded bodies of finished requests by ajax id until newRemoveContent takes them.
   * Failed requests leave no entry here.
   */
  private HashMap<String, String> responses;
  private WebViewHost webViewHost;

  public AjaxRequestManager(WebViewHost webViewHost)
  {
    this.responses = new HashMap();
    this.pendingRequests = new HashMap();
    this.webViewHost = webViewHost;
  }

  /**
   * Each delegate is nulled before the maps are cleared. Connections that later notify the
   * request's delegate then reach nobody instead of this emptied manager.
   */
  private void clearOMT()
  {
    Iterator iterator = this.pendingRequests.values().iterator();
    while (iterator.hasNext())
      ((AjaxRequest)iterator.next()).setDelegate(null);
    this.pendingRequests.clear();
    this.responses.clear();
  }

  /**
   * Removal, detaching and dropping the request from the web cache queue all run on the handler
   * thread. An id with no pending request does nothing.
   */
  public final void cancelRequest(final String ajaxId)
  {
    ViewUtils.runInHandlerThread(new Runnable()
    {
      public final void run()
      {
        AjaxRequest request = AjaxRequestManager.this.pendingRequests.remove(ajaxId);
        if (request != null)
        {
          request.setDelegate(null);
          SocialManager.getInstance().getWebCache().removeRequest(request);
        }
      }
    });
  }

  /**
   * The map is keyed by id, not by request, so the matching entry is found by reference to
   * connection.getRequest(). It is removed only after the loop, so the entry iterator is never
   * changed mid-walk. The page receives status 0 and the escaped original URL, not the rewritten
   * one with the cache parameter.
   */
  public final synchronized void connectionFailed(Connection connection, int code)
  {
    String ajaxId = null;
    Iterator iterator = this.pendingRequests.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      AjaxRequest request = (AjaxRequest)entry.getValue();
      if (request != connection.getRequest())
        continue;
      ajaxId = (String)entry.getKey();
      if ((request.isShouldCallback()) && (this.webViewHost.getWebView() != null))
        this.webViewHost.getWebView().callJSFunc("ppy_onAjaxFinished('%s', %d, '%s')", new Object[] { ajaxId, Integer.valueOf(0), JsonUtil.escapeJS(request.getOriginalUrlString()) });
      break;
    }
    if (ajaxId != null)
      this.pendingRequests.remove(ajaxId);
  }

  /**
   * Works like connectionFailed, but first decodes the connection's data as UTF-8 and stores it
   * under the id. The body is stored even when no callback was requested, so the page can still
   * fetch it by id.
   */
  public final void connectionFinished(Connection connection)
  {
    String ajaxId = null;
    Iterator iterator = this.pendingRequests.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      AjaxRequest request = (AjaxRequest)entry.getValue();
      if (request != connection.getRequest())
        continue;
      ajaxId = (String)entry.getKey();
      String content = StringUtils.utf8String(connection.getData(), "");
      this.responses.put(ajaxId, content);
      if ((request.isShouldCallback()) && (this.webViewHost.getWebView() != null))
        this.webViewHost.getWebView().callJSFunc("ppy_onAjaxFinished('%s', %d, '%s')", new Object[] { ajaxId, Integer.valueOf(1), JsonUtil.escapeJS(request.getOriginalUrlString()) });
      break;
    }
    if (ajaxId != null)
      this.pendingRequests.remove(ajaxId);
  }

  /**
   * On the main thread the maps are cleared at once. Elsewhere the clearing is posted, so entries
   * may remain when dispose returns.
   */
  public final void dispose()
  {
    if (ViewUtils.isMainThread())
    {
      clearOMT();
      return;
    }
    ViewUtils.runInHandlerThread(new Runnable()
    {
      public final void run()
      {
        AjaxRequestManager.this.clearOMT();
      }
    });
  }

  /**
   * Hands out a body once and then forgets it. A second call for the same id returns null, as does
   * an id whose request failed or is still running.
   */
  public final String newRemoveContent(String ajaxId)
  {
    return this.responses.remove(ajaxId);
  }

  /**
   * Builds and queues a request on the handler thread, and a null ajaxId becomes the empty string.
   * When both cacheName and cacheKey are given, the cache settings are added as a query parameter.
   * For example, "page?a=1" with name n, scope 2, key k and life 60 becomes "page?a=1&__db_cache="
   * followed by the URI-encoded JSON object holding those four fields.
   */
  public final void startRequest(final String ajaxId, final String urlString, final boolean shouldCallback, final String cacheName, final int cacheScope, final String cacheKey, final int cacheLife)
  {
    ViewUtils.runInHandlerThread(new Runnable()
    {
      public final void run()
      {
        String id;
        if (ajaxId == null)
          id = "";
        else
          id = ajaxId;
        AjaxRequestManager.this.cancelRequest(id);
        String requestUrl = urlString;
        if ((cacheName != null) && (cacheKey != null))
        {
          StringBuilder builder = new StringBuilder(urlString);
          // A URL that already has a query gets '&'; otherwise '?' starts the query.
          if (urlString.contains("?"))
            builder.append('&');
          else
            builder.append('?');
          builder.append("__db_cache=");
          try
          {
            builder.append(JsonUtil.encodeUriComponent(new JsonObject().put("name", cacheName).put("scope", Integer.valueOf(cacheScope)).put("key", cacheKey).put("life", Integer.valueOf(cacheLife)).toString()));
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          requestUrl = builder.toString();
        }
        // Relative strings are resolved against the web view's base URL. If the result is null,
        // nothing is queued and no page callback will ever fire for this id.
        URL url = JsonUtil.createURL(requestUrl, AjaxRequestManager.this.webViewHost.getWebView().getPapayaURL());
        if (url == null)
          return;
        AjaxRequest request = new AjaxRequest();
        request.setDispatchable(true);
        request.setUrl(url);
        request.setConnectionType(1);
        request.setDelegate(AjaxRequestManager.this);
        request.setCacheable(false);
        request.setAjaxId(id);
        request.setShouldCallback(shouldCallback);
        // The finish callbacks report this unrewritten string, not the URL that was actually
        // fetched.
        request.setOriginalUrlString(urlString);
        request.setRequireSid(AjaxRequestManager.this.webViewHost.getWebView().isRequireSid());
        // The request is registered before the web cache is asked to run it, so a connection
        // callback can find it by identity.
        AjaxRequestManager.this.pendingRequests.put(id, request);
        SocialManager.getInstance().getWebCache().appendRequest(request);
      }
    });
  }
}
