/*
 * Keeps one shared pool of web views, split into free (cached) and in-use (active) lists.
 * getWebView hands out a cached view already showing the requested URL. Failing that, it recycles
 * the oldest cached one once the pool holds four or more views, and otherwise it creates one; it
 * also calls WebController.freeWebViews when the pool is crowded. Every returned view is marked
 * active and configured by the controller. freeWebView moves a view back to the cache, and
 * freeWebViews destroys everything cached.
 */
package com.jalvedex.webview;

import android.view.View;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public final class WebViewPool implements Disposable {
   private ArrayList<PapayaWebView> cachedViews = new ArrayList<PapayaWebView>(8);
   private ArrayList<PapayaWebView> activeViews = new ArrayList<PapayaWebView>(8);
   private WeakReference<WebController> owner;
   /**
    * Number of consecutive getWebView calls from the same controller, less those served by URL
    * reuse.
    */
   private int ownerRequestCount = 0;


   private static WebViewPool instance = new WebViewPool();

   private WebViewPool() {
   }

   public static WebViewPool getInstance() {
      return instance;
   }

   /**
    * Destroys the cached views but only forgets the active ones, without closing them.
    */
   @Override
   public final void dispose() {
      this.freeWebViews();
      this.activeViews.clear();
   }

   /**
    * Returns the first cached view that is reusable, not loaded from a string and whose URL string
    * exactly equals url, or -1; a null url always gives -1.
    */
   protected final int findReuseWebViewIndex(URL url) {
      int index = -1;
      if(url != null) {
         String urlString = url.toString();

         for(int i = 0; i < this.cachedViews.size(); ++i) {
            PapayaWebView webView = this.cachedViews.get(i);
            if(webView.isReusable() && !webView.isLoadFromString()) {
               URL papayaUrl = webView.getPapayaURL();
               if(papayaUrl != null) {
                  if(urlString.equals(papayaUrl.toString())) {
                     index = i;
                     break;
                  }
               }
            }
         }
      }

      return index;
   }

   public final void freeWebView(PapayaWebView webView) {
      if(webView != null) {
         // The view is hidden and detached from its controller and delegate before it is cached.
         webView.setVisibility(View.INVISIBLE);
         webView.setController(null);
         webView.setDelegate(null);
         this.activeViews.remove(webView);
         this.cachedViews.add(webView);
      }
   }

   /**
    * Destroys each cached view: detaches it, runs webdestroyed() in its page and closes it.
    * Exceptions are swallowed per view so the rest are still destroyed, and the cache is emptied
    * regardless.
    */
   public final void freeWebViews() {
      try {
         for(int i = 0; i < this.cachedViews.size(); ++i) {
            try {
               PapayaWebView webView = this.cachedViews.get(i);
               ViewUtils.removeFromSuperView(webView);
               webView.noWarnCallJS("webdestroyed", "webdestroyed();");
               webView.close();
            } catch (Exception e) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      }

      this.cachedViews.clear();
   }

   public final PapayaWebView getWebView(WebController controller) {
      return this.getWebView(controller, null, null);
   }

   /**
    * reused is set false first and true only when a URL match is handed out. Example: with 2
    * active and 2 cached views, a third call from one controller without a match finds 2 < 3 and 4
    * ≥ 4, so WebController.freeWebViews is called; then cached view 0 is taken if the cache is
    * still non-empty and the total is still at least four.
    */
   public final PapayaWebView getWebView(WebController controller, URL url, ValueHolder<Boolean> reused) {
      PapayaWebView webView = null;
      if(reused != null) {
         reused.value = Boolean.valueOf(false);
      }

      if(this.owner != null && this.owner.get() == controller) {
         ++this.ownerRequestCount;
      } else {
         this.owner = new WeakReference<WebController>(controller);
         this.ownerRequestCount = 1;
      }

      // More than four active views triggers a WebController.freeWebViews call before the lookup.
      if(this.activeViews.size() > 4) {
         WebController.freeWebViews(1, controller, true);
      }

      int reuseIndex = this.findReuseWebViewIndex(url);
      if(reuseIndex != -1) {
         --this.ownerRequestCount;
      } else if(this.cachedViews.size() < this.ownerRequestCount && this.cachedViews.size() + this.activeViews.size() >= 4) {
         WebController.freeWebViews(1, controller, false);
      }

      if(!this.cachedViews.isEmpty()) {
         if(reuseIndex != -1) {
            webView = this.cachedViews.remove(reuseIndex);
            if(reused != null) {
               reused.value = Boolean.valueOf(true);
            }
         }

         if(webView == null && this.cachedViews.size() + this.activeViews.size() >= 4) {
            webView = this.cachedViews.remove(0);
         }
      }

      if(webView == null) {
         webView = new PapayaWebView(controller.getContext());
      }

      this.activeViews.add(webView);
      controller.configWebView(webView);
      return webView;
   }
}
