/*
 * Holds the shared content URI prefix for web cache entries.
 */
package com.jalvedex.webview;

public final class WebCacheConstants {
   public static String webCacheUriPrefix = "content://com.jalvedex.package.webcache/cache/";
   private WebCacheConstants() {}

}
