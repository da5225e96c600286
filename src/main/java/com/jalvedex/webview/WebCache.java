/*
 * Caches web resources for web pages. URLs map to files in a private directory, named by the
 * Codec.md5 of the URL, and asset files come from a list read at setup. Quoted papaya_cache_*
 * references in HTML are rewritten to local asset or cache URIs. Resources that are not local yet
 * are queued as requests in pendingRequests, and awakeTasks starts them as downloads. The
 * ConnectionListener callbacks save the results, notify each request and call awakeTasks again.
 * The class also runs a login request with a growing retry delay and clears the cache three
 * minutes after the last resource consumer unregisters.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public final class WebCache extends BaseFileCache implements Connection.ConnectionListener {
   /**
    * createLocalRefHtml reuses one builder per thread, and its result is copied out through
    * toString.
    */
   private static ThreadLocal<StringBuilder> builderCache = new ThreadLocal();
   private static final Pattern SLASH_PATTERN = Pattern.compile("/");
   public static boolean encapsuleHttpInTcp() {
      return false;
   }

   /**
    * Asset-relative names are prefixed with "web-resources/", and "." and ".." segments are
    * dropped. Example: "img/../a.png" splits into img, .., a.png and becomes
    * "web-resources/img/a.png". "logo.png" becomes "web-resources/logo.png".
    */
   public static String normalizeBundleUri(String uri) {
      if(!uri.contains("/")) {
         uri = "web-resources/" + uri;
      } else {
         String[] parts = SLASH_PATTERN.split(uri);
         StringBuilder builder = new StringBuilder(uri.length());
         builder.append("web-resources").append('/');
         int count = parts.length;

         for(int i = 0; i < count; ++i) {
            String part = parts[i];
            if(!part.equals("..") && !part.equals(".")) {
               builder.append(part);
               if(i < count - 1) {
                  builder.append('/');
               }
            }
         }

         uri = builder.toString();
      }

      return uri;
   }

   /**
    * A URL that begins with Config.webBaseUrl loses that prefix, so the absolute and the
    * base-relative form of one resource map to the same cache name.
    */
   private static String stripHost(String url) {
      String result = url;
      if(url.startsWith(Config.webBaseUrl)) {
         result = url.substring(Config.webBaseUrl.length());
      }

      return result;
   }

   /**
    * Holds the normalized asset paths listed in web-resources.lst. bundleFilename treats only
    * these as bundled.
    */
   private final HashSet<String> bundleFiles = new HashSet(2000);
   private ClearCacheTask idleTask;
   /**
    * Requests at the head are considered first. insert* methods add at the head and append*
    * methods add at the tail.
    */
   private final LinkedList<ImageRequest> pendingRequests = new LinkedList();
   /**
    * Running downloads. awakeTasks starts a new one only while fewer than four are here, and each
    * is removed when it finishes, fails or is cancelled.
    */
   private final ArrayList<HttpDownloadTask> activeTasks = new ArrayList(4);
   /**
    * Non-null while a login download runs, which stops tryLogin from starting a second one.
    */
   private LoginRequest loginRequest;
   private int loginInterval = 1500;
   private ConsumerRegistry consumers = new ConsumerRegistry();

   public WebCache(String name, Context context) {
      super(name, context);
   }

   private void collectAssets() {
      try {
         // Each line of the list is one path. If reading fails the set stays empty, so every
         // bundle lookup returns null.
         InputStream input = context.getAssets().open("web-resources.lst");
         Codec.linesFromStream(input, this.bundleFiles);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void increaseLoginInterval() {
      // The delay doubles only while the result stays under 45000 ms: 1500, 3000, 6000, 12000,
      // 24000. After that, 48000 would not pass, so it stays at 24000.
      if(this.loginInterval * 2 < 45000) {
         this.loginInterval *= 2;
      }
   }

   public final boolean isLoggingin() {
      return this.loginRequest != null;
   }

   public final void registerResourceConsumer(PageListener consumer) {
      // A new consumer marks any pending clear task cancelled and drops it.
      ClearCacheTask task = this.idleTask;
      if(task != null) {
         task.cancelled = true;
         this.idleTask = null;
      }

      this.consumers.registerResourceConsumer(consumer);
   }

   public final void unregisterResourceConsumer(PageListener consumer) {
      this.consumers.unregisterResourceConsumer(consumer);

      try {
         // When the last consumer leaves, a clear is scheduled after 180000 ms (three minutes).
         // The idleTask null check keeps it to one pending task.
         if(this.consumers.size() == 0 && this.idleTask == null) {
            this.idleTask = new ClearCacheTask();
            ViewUtils.postDelayed(this.idleTask, 180000L);
         }

      } catch (Exception e) {
         ;
      }
   }

   /**
    * No null check here, unlike appendRequests. awakeTasks later calls isCacheable on each queued
    * entry.
    */
   public final synchronized void appendRequest(ImageRequest request) {
      try {
         this.pendingRequests.add(request);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.awakeTasks();
   }

   public final synchronized void appendRequests(List<ImageRequest> requests) {
      int i = 0;

      while(true) {
         try {
            if(i >= requests.size()) {
               break;
            }

            ImageRequest request = requests.get(i);
            if(request != null) {
               // Null entries are skipped, and an exception stops adding the rest.
               this.pendingRequests.addLast(request);
            }
         } catch (Exception e) {
            e.printStackTrace();
            break;
         }

         ++i;
      }

      this.awakeTasks();
   }

   /**
    * Walks the whole queue once. A finished or failed request leaves the queue, and one still
    * waiting stays for a later call. Callers run it after every queue change and after each
    * download ends, so freed slots get refilled.
    */
   private synchronized void awakeTasks() {
      Iterator<ImageRequest> iterator = this.pendingRequests.iterator();

      label94:
      while(true) {
         while(true) {
            ImageRequest request;
            while(true) {
               if(!iterator.hasNext()) {
                  break label94;
               }

               request = iterator.next();
               if(request.isCacheable()) {
                  break;
               }

               // A non-cacheable request is passed over while four downloads run, but a cacheable
               // one is still looked at, so its file can be found on disk.
               if(this.activeTasks.size() < 4) {
                  break;
               }
            }

            File saveFile = request.getSaveFile();
            // A request whose save file already exists is completed without the network. The
            // throwaway HttpDownloadTask only delivers the finished callback.
            if(saveFile != null && saveFile.exists()) {
               if(saveFile.exists()) {
                  iterator.remove();
                  if(request.getDelegate() != null) {
                     (new HttpDownloadTask(request)).fireConnectionFinishedToRequest();
                  }
               }
            } else {
               // A request that needs a session waits while FriendManager is not connected. Once
               // expired it is dropped and its delegate gets connectionFailed with a null
               // connection and code 0.
               if(request.isRequireSid() && !FriendManager.getInstance().isConnected()) {
                  if(request.isExpired()) {
                     iterator.remove();
                     Connection.ConnectionListener delegate = request.getDelegate();
                     if(delegate != null) {
                        try {
                           delegate.connectionFailed(null, 0);
                        } catch (Exception e) {
                           ;
                        }
                     }
                  }
                  continue;
               }

               // A download starts only if a slot is free and no running task has the same URL
               // string. Otherwise the request stays queued for a later pass.
               if(this.activeTasks.size() < 4 && !this.existInQueue(request.getUrl())) {
                  iterator.remove();
                  HttpDownloadTask task = new HttpDownloadTask(request, this);
                  this.activeTasks.add(task);
                  task.execute();
               }
            }
         }
      }

   }

   public final String bundleContentUri(String uri) {
      return this.bundleContentUri(uri, true);
   }

   public final String bundleContentUri(String uri, boolean flag) {
      uri = this.bundleFilename(uri, flag);
      if(uri != null) {
         uri = "file:///android_asset/" + uri;
      } else {
         uri = null;
      }

      return uri;
   }

   public final CachedFile bundleFD(String uri) {
      uri = this.bundleFilename(uri, false);
      CachedFile file;
      if(uri != null) {
         file = new CachedFile(uri);
      } else {
         file = null;
      }

      return file;
   }

   public final String bundleFilename(String uri, boolean flag) {
      uri = normalizeBundleUri(uri);
      if(!this.bundleFiles.contains(uri)) {
         uri = null;
      }

      return uri;
   }

   /**
    * Prefers the bundled asset and falls back to the cache file. cacheOrBundleContentUri below
    * checks them in the reverse order.
    */
   public final String bundleOrCacheContentUri(String url, String bundleUri) {
      bundleUri = this.bundleContentUri(bundleUri, false);
      String result = bundleUri;
      if(bundleUri == null) {
         result = this.cacheContentUri(url);
      }

      return result;
   }

   /**
    * Returns a URI only for a file that already exists: the webCacheUriPrefix followed by its
    * store name.
    */
   public final synchronized String cacheContentUri(String url) {
      String result = null;
      try {
         File file = this.cachedFile(url, true);
         if(file != null) {
            result = WebCacheConstants.webCacheUriPrefix + file.getName();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   public final String cacheOrBundleContentUri(String url, String bundleUri) {
      url = this.cacheContentUri(url);
      String result = url;
      if(url == null) {
         result = this.bundleContentUri(bundleUri, false);
      }

      return result;
   }

   public final CachedFile cacheOrBundleFD(String url, String bundleUri) {
      CachedFile file = this.cachedFD(url);
      return file == null ? this.bundleFD(bundleUri) : file;
   }

   /**
    * mustExist is false here, so a File comes back even when nothing is stored, and exists()
    * decides between the store name and the bundle name.
    */
   public final String cacheOrBundleFilename(String url, String bundleUri) {
      File file = this.cachedFile(url, false);
      return !file.exists() ? this.bundleFilename(bundleUri, false) : file.getName();
   }

   public final synchronized CachedFile cachedFD(String url) {
      CachedFile result;
      try {
         File file = this.cachedFile(url, true);
         if(file != null) {
            result = new CachedFile(file);
            return result;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      result = null;
      return result;
   }

   /**
    * With mustExist false the path is returned whether or not the file exists. With true, a
    * missing file gives null. Errors also give null.
    */
   public final synchronized File cachedFile(String url, boolean mustExist) {
      File file;
      try {
         String storeName = Codec.md5(stripHost(url));
         file = new File(this.cacheDir, storeName);
         if(!mustExist || file.exists()) {
            return file;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      file = null;
      return file;
   }

   @Override
   protected final void doDispose() {
      int i = 0;

      while(true) {
         int index = i;
         if(index >= this.activeTasks.size()) {
            this.activeTasks.clear();
            return;
         }

         HttpDownloadTask task = this.activeTasks.get(index);

         try {
            task.setDelegate(null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            task.getRequest().setDelegate(null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         ++i;
      }
   }

   @Override
   protected final boolean doInitCache() {
      return true;
   }

   /**
    * Checks running tasks only, not pendingRequests, by comparing URL strings.
    */
   public final synchronized boolean existInQueue(URL url) {
      boolean found;
      if(url == null) {
         found = false;
      } else {
         try {
            for(int i = 0; i < this.activeTasks.size(); ++i) {
               if(this.activeTasks.get(i).getRequest().getUrl().toString().equals(url.toString())) {
                  return true;
               }
            }

            return false;
         } catch (Exception e) {
            e.printStackTrace();
            found = false;
         }
      }

      return found;
   }

   /**
    * Resolves a papaya URI to a local file. When the file has to be fetched, it sets the request's
    * URL and cacheable flag and returns null.
    */
   public final CachedFile fdFromPapayaUri(String uri, URL baseUrl, ImageRequest request) {
      CachedFile result = null;
      int schemeEnd = uri.indexOf("://");
      // A URI with no scheme is resolved against baseUrl and fetched as non-cacheable.
      if(schemeEnd == -1) {
         URL url = JsonUtil.createURL(uri, baseUrl);
         if(url != null && request != null) {
            request.setUrl(url);
            request.setCacheable(false);
         }
      } else {
         String scheme = uri.substring(0, schemeEnd);
         schemeEnd += 3;
         String path = uri.substring(schemeEnd);
         // If the bundled asset is missing, the path is fetched from the network as non-cacheable.
         if("papaya_cache_bundle".equals(scheme)) {
            result = this.bundleFD(path);
            if(result == null) {
               URL url = JsonUtil.createURL(path, baseUrl);
               if(url != null && request != null) {
                  request.setUrl(url);
                  request.setCacheable(false);
               }
            }
         } else if("papaya_cache_file".equals(scheme)) {
            URL url = JsonUtil.createURL(path, baseUrl);
            if(url != null) {
               result = this.cacheOrBundleFD(url.toString(), path);
               if(result == null && request != null) {
                  request.setUrl(url);
                  request.setCacheable(true);
               }
            }
         } else if("http".equals(scheme)) {
            if(request != null) {
               request.setUrl(JsonUtil.createURL(uri, baseUrl));
            }
         } else if("content".equals(scheme)) {
            // The name is taken by skipping the length of webCacheUriPrefix, which the uri is
            // expected to start with.
            String fileName = uri.substring(WebCacheConstants.webCacheUriPrefix.length());
            File file = new File(this.cacheDir, fileName);
            // Only a file that canonically lies inside cacheDir is served, so a name such as
            // "../x" is refused.
            if(this.isInCacheDir(file) && file.exists()) {
               result = new CachedFile(file);
            }
         } else if(uri.startsWith("file:///android_asset/")) {
            result = new CachedFile(uri.substring("file:///android_asset/".length()));
         }
      }

      return result;
   }

   /**
    * Adding the separator rejects cacheDir itself and sibling paths that merely share its prefix,
    * such as a directory named cacheDir plus "2".
    */
   private boolean isInCacheDir(File file) {
      try {
         String base = this.cacheDir.getCanonicalPath();
         return file.getCanonicalPath().startsWith(base + File.separator);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Same resolution as fdFromPapayaUri, but it returns URI strings and handles only the two
    * papaya_cache schemes. Other schemes give null.
    */
   public final String contentUriFromPapayaUri(String uri, URL baseUrl, ImageRequest request) {
      String noContent = null;
      String contentUri;
      if(uri.indexOf("://") == -1) {
         baseUrl = JsonUtil.createURL(uri, baseUrl);
         contentUri = noContent;
         if(baseUrl != null) {
            contentUri = noContent;
            if(request != null) {
               request.setUrl(baseUrl);
               request.setCacheable(false);
               contentUri = noContent;
            }
         }
      } else {
         int schemeEnd = uri.indexOf("://");
         String scheme = uri.substring(0, schemeEnd);
         String path = uri.substring(schemeEnd + 3);
         if("papaya_cache_bundle".equals(scheme)) {
            contentUri = this.bundleContentUri(path, true);
            if(contentUri == null) {
               baseUrl = JsonUtil.createURL(path, baseUrl);
               contentUri = noContent;
               if(baseUrl == null) {
                  return contentUri;
               }

               contentUri = noContent;
               if(request == null) {
                  return contentUri;
               }

               request.setUrl(baseUrl);
               request.setCacheable(false);
               contentUri = noContent;
            }
         } else if("papaya_cache_file".equals(scheme)) {
            baseUrl = JsonUtil.createURL(path, baseUrl);
            contentUri = noContent;
            if(baseUrl != null) {
               uri = this.cacheOrBundleContentUri(baseUrl.toString(), path);
               contentUri = uri;
               if(uri == null) {
                  contentUri = noContent;
                  if(request != null) {
                     request.setUrl(baseUrl);
                     request.setCacheable(true);
                     return contentUri;
                  }
               }
            }
         } else {
            contentUri = noContent;
         }
      }

      return contentUri;
   }

   // Replaces quoted papaya_cache_* references in the html with local content uris
   // and queues downloads for cacheable files that are not available yet.
   public final String createLocalRefHtml(String html, URL baseUrl, boolean useAbsoluteUrl, boolean requireSid) {
      // Both quotes of each reference are consumed and written again around the replacement.
      if(html != null && html.length() != 0) {
         ArrayList<ImageRequest> requests = new ArrayList(8);
         StringBuilder builder = builderCache.get();
         if(builder == null) {
            // The first buffer for a thread is sized at 1.3 times the html length, since
            // replacement URIs can be longer than the references they replace.
            builder = new StringBuilder((int)(html.length() * 1.3));
            builderCache.set(builder);
         } else {
            builder.setLength(0);
         }

         int start = html.indexOf("\"papaya_cache");
         int copied = 0;

         // Searching from start + 1 moves past the quote just handled.
         for(; start != -1; start++, start = html.indexOf("\"papaya_cache", start)) {
            builder.append(html, copied, start);
            int end = html.indexOf('"', start + 1);
            if(end != -1) {
               copied = end + 1;
               String reference = html.substring(start + 1, end);
               int schemeEnd = reference.indexOf("://");
               if(schemeEnd != -1) {
                  String scheme = reference.substring(0, schemeEnd);
                  schemeEnd += 3;
                  String path = reference.substring(schemeEnd);

                  try {
                     // A null URL from createURL throws on toString and lands in the catch below.
                     URL url = JsonUtil.createURL(path, baseUrl);
                     String absoluteUrl = url.toString();
                     if("papaya_cache_file".equals(scheme)) {
                        String content = this.cacheOrBundleContentUri(absoluteUrl, path);
                        if(content != null) {
                           builder.append('"').append(content).append('"');
                        } else {
                           ImageRequest request = new ImageRequest(url, true);
                           request.setRequireSid(requireSid);
                           if(path.endsWith(".js")) {
                              request.setConnectionType(1);
                           }

                           requests.add(request);
                           StringBuilder quoted = builder.append('"');
                           // With useAbsoluteUrl false, the path is written as it appeared,
                           // without baseUrl.
                           if(!useAbsoluteUrl) {
                              absoluteUrl = path;
                           }

                           quoted.append(absoluteUrl).append('"');
                        }
                     } else if("papaya_cache_bundle".equals(scheme)) {
                        // A bundle reference never queues a download. If neither source has the
                        // file, its URL is written out instead.
                        String content = this.bundleOrCacheContentUri(absoluteUrl, path);
                        if(content != null) {
                           builder.append('"').append(content).append('"');
                        } else {
                           StringBuilder quoted = builder.append('"');
                           if(!useAbsoluteUrl) {
                              absoluteUrl = path;
                           }

                           quoted.append(absoluteUrl).append('"');
                        }
                     } else if("papaya_cache_css".equals(scheme)) {
                        Codec.Logger.e("papaya_cache_css is not supported");
                        StringBuilder quoted = builder.append('"');
                        if(!useAbsoluteUrl) {
                           absoluteUrl = path;
                        }

                        quoted.append(absoluteUrl).append('"');
                     } else {
                        Codec.Logger.e("unknown papaya_cache scheme: " + scheme);
                     }
                  } catch (Exception e) {
                     // An exception ends the rewriting, and the html from this reference on is
                     // appended as is.
                     copied = start;
                     break;
                  }
               }
            } else {
               // With no closing quote, copying restarts at this reference, and the tail is
               // appended after the loop.
               copied = start;
            }
         }

         if(copied < html.length()) {
            builder.append(html, copied, html.length());
         }

         // The collected downloads go to the head of the queue in page order.
         if(!requests.isEmpty()) {
            this.insertRequests(requests);
         }

         return builder.toString();
      }

      // Null or empty html gives an empty string.
      return "";
   }

   public final synchronized void insertRequest(ImageRequest request) {
      try {
         this.pendingRequests.add(0, request);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.awakeTasks();
   }

   public final synchronized void insertRequests(List<ImageRequest> requests) {
      try {
         // Adding at the head in reverse keeps the list order. For [a, b, c], c is added first and
         // a last, so the queue starts a, b, c.
         for(int i = requests.size() - 1; i >= 0; --i) {
            ImageRequest request = requests.get(i);
            if(request != null) {
               this.pendingRequests.addFirst(request);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.awakeTasks();
   }

   @Override
   protected final String keyToStoreName(String key) {
      // Uses the same naming as cachedFile, so data saved by key is found again by URL.
      return Codec.md5(stripHost(key));
   }

   /**
    * A queued request is only unlinked. A running one is cancelled, its slot is freed, and
    * awakeTasks starts the next. The running task is matched by identity.
    */
   public final boolean removeRequest(ImageRequest request) {
      synchronized(this) {
         if(request == null) {
            return false;
         }

         try {
            if(this.pendingRequests.contains(request)) {
               this.pendingRequests.remove(request);
               return true;
            }

            for(int i = 0; i < this.activeTasks.size(); ++i) {
               HttpDownloadTask task = this.activeTasks.get(i);
               if(task.getRequest() == request) {
                  task.cancelTask();
                  this.activeTasks.remove(i);
                  this.awakeTasks();
                  return true;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }

         return false;
      }
   }

   public final synchronized void saveCacheWebFile(String url, byte[] data) {
      try {
         // mustExist false gives the target path even when no file is there yet.
         Codec.writeBytesToFile(this.cachedFile(url, false), data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected final void prepareCacheDir() {
      // The private directory has to be set before assets are listed and before any cachedFile
      // lookup.
      this.cacheDir = context.getDir(this.cacheName, Context.MODE_PRIVATE);
      this.collectAssets();
   }

   public final String relativeUriFromPapayaUri(String uri) {
      int schemeEnd = uri.indexOf("://");
      String result = uri;
      if(schemeEnd != -1) {
         result = uri.substring(schemeEnd + 3);
      }

      return result;
   }

   public final synchronized void tryLogin() {
      this.awakeTasks();
      if(this.loginRequest == null) {
         Context context = SocialManager.getInstance().getApplicationContext();
         // The network is checked only when a context is known. A null context goes straight to
         // the login attempt.
         if(context != null && !SocialManager.PageTarget.isNetworkAvailable(context)) {
            ViewUtils.postDelayed(new Runnable() {
               @Override
               public final void run() {
                  WebCache.this.tryLogin();
               }
            }, this.loginInterval);
            this.increaseLoginInterval();
         } else {
            this.loginRequest = new LoginRequest();
            // The login task is not put in activeTasks, so it does not take one of the four
            // download slots.
            HttpDownloadTask task = new HttpDownloadTask(this.loginRequest, this);
            task.execute();
         }
      }

   }

   @Override
   public final synchronized void connectionFailed(Connection connection, int code) {
      try {
         // A failed login clears loginRequest and schedules tryLogin again after the current
         // delay, then doubles the delay.
         if(connection.getRequest() == this.loginRequest) {
            this.loginRequest = null;
            ViewUtils.postDelayed(new Runnable() {
               @Override
               public final void run() {
                  WebCache.this.tryLogin();
               }
            }, this.loginInterval);
            this.increaseLoginInterval();
         } else {
            this.activeTasks.remove(connection);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The request is told of the failure after the bookkeeping, and freed slots are refilled.
      connection.fireConnectionFailedToRequest(code);
      this.awakeTasks();
   }

   @Override
   public final synchronized void connectionFinished(Connection connection) {
      try {
         ImageRequest request = connection.getRequest();
         if(request == this.loginRequest) {
            this.loginRequest = null;
            // A successful login resets the retry delay to 1500 ms. The login request gets no
            // finished callback here.
            this.loginInterval = 1500;
         } else {
            // Non-empty data is stored under the URL key only for cacheable requests that have no
            // explicit save file.
            if(connection.getDataLength() > 0L && request.isCacheable() && request.getSaveFile() == null) {
               this.saveBytesWithKey(request.getUrl().toString(), connection.getData());
            }

            if(!request.isCacheable()) {
               try {
                  byte[] data = connection.getData();
                  if(data != null) {
                     String url = request.getUrl().toString();
                     int paramEnd;
                     // The parameter runs from after "__db_cache=" to the next '&' or the end.
                     // Example: "?__db_cache=P&x=1" yields "P", which is URI-decoded and read as a
                     // JSON object with name, scope, key and life.
                     int paramStart = url.indexOf("__db_cache=");
                     if(paramStart >= 0) {
                        int ampersand = url.indexOf('&', paramStart);
                        if(ampersand == -1) {
                           paramEnd = url.length();
                        } else {
                           paramEnd = ampersand;
                        }

                        String param = url.substring("__db_cache=".length() + paramStart, paramEnd);
                        JsonObject cacheConfig = JsonUtil.parseJsonObject(Uri.decode(param));
                        if(cacheConfig != null) {
                           String content = StringUtils.utf8String(data, null);
                           if(content != null) {
                              int life = cacheConfig.optInt("life", 0);
                              // A response that contains "__life__" supplies its own "life", which
                              // replaces the one from the URL.
                              if(content.contains("__life__")) {
                                 life = JsonUtil.parseJsonObject(content).optInt("life", 0);
                              }

                              SettingsProvider provider = SettingsProvider.getInstance();
                              SettingDatabase database = provider.findDatabase(cacheConfig.optString("name", ""), cacheConfig.optInt("scope", 0));
                              if(database != null) {
                                 // A response that contains "__redirect__" saves null under the
                                 // key with life 0 instead of the content.
                                 if(content.contains("__redirect__")) {
                                    database.kvSave(cacheConfig.optString("key"), null, 0);
                                 } else {
                                    database.kvSave(cacheConfig.optString("key"), content, life);
                                 }
                              }
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  ;
               }
            }

            connection.fireConnectionFinishedToRequest();
         }
      } catch (Exception e) {
         ;
      } finally {
         // The slot is freed even when handling throws, and awakeTasks then starts queued
         // requests.
         this.activeTasks.remove(connection);
      }

      this.awakeTasks();
   }

   public final synchronized void onConnectionEstablished() {
   }

   public final void onConnectionLost() {
   }

   public final void onSessionIdUpdated(String sessionId, String previousSessionId) {
   }

   /**
    * Runs clearCache on the enclosing cache when its delay ends. A new consumer can cancel it
    * before that.
    */
   final class ClearCacheTask extends DelayedTask {
      private WebCache cache;

      ClearCacheTask() {
         super();
         this.cache = WebCache.this;
      }

      @Override
      protected final void runTask() {
         this.cache.clearCache();
      }
   }
}
