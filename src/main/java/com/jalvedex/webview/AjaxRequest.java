/*
 * An ImageRequest that carries what an AJAX-style fetch needs: the caller's id, the URL string as
 * first given before any rewriting, and whether the web view should be told when the request ends.
 * The no-argument constructor marks the request dispatchable from the start.
 */
package com.jalvedex.webview;

import java.net.URL;

public final class AjaxRequest extends ImageRequest
{
  private String ajaxId;
  private String originalUrlString;
  private boolean shouldCallback = false;

  public AjaxRequest()
  {
    this.dispatchable = true;
  }

  public AjaxRequest(URL url, boolean flag)
  {
    super(url, flag);
  }

  public final String getAjaxId()
  {
    return this.ajaxId;
  }

  public final String getOriginalUrlString()
  {
    return this.originalUrlString;
  }

  public final boolean isShouldCallback()
  {
    return this.shouldCallback;
  }

  public final void setAjaxId(String ajaxId)
  {
    this.ajaxId = ajaxId;
  }

  public final void setOriginalUrlString(String originalUrlString)
  {
    this.originalUrlString = originalUrlString;
  }

  public final void setShouldCallback(boolean shouldCallback)
  {
    this.shouldCallback = shouldCallback;
  }
}
