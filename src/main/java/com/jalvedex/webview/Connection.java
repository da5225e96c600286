/*
 * Base for an asynchronous fetch of one ImageRequest, run as an AsyncTask whose integer result is
 * a status code. onPostExecute reports 200 as finished and any other value as failed, and
 * cancellation reports -4. Subclasses supply the body through setData, which unwraps composite
 * responses and writes the bytes to the request's save file. Decoded bitmaps are shared by all
 * connections in two static caches keyed by URL string, one plain and one rounded, both guarded by
 * locking on bitmapCache. The listener is held weakly, so a listener that has been collected is
 * simply not called.
 */
package com.jalvedex.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

public abstract class Connection extends AsyncTask<Object, Integer, Integer>
{
  /**
   * Wall-clock milliseconds of the last cache refresh. It starts at 0, so the first
   * expireCacheEntries call always refreshes.
   */
  private static long lastExpiryTime;
  private static final BitmapCache bitmapCache;
  private static final BitmapCache roundedBitmapCache;
  /**
   * Weak so the connection does not keep its listener alive; null when none was set.
   */
  private WeakReference<ConnectionListener> delegate;
  private byte[] data;
  protected long dataLength;
  protected ImageRequest request;
  private URL redirectUri;
  private long startTime;

  static
  {
    lastExpiryTime = 0L;
    bitmapCache = new BitmapCache(50);
    roundedBitmapCache = new BitmapCache(50);
  }

  public Connection(ImageRequest request)
  {
    this(request, null);
  }

  public Connection(ImageRequest request, ConnectionListener listener)
  {
    this.request = request;
    setDelegate(listener);
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Refreshes both caches only when more than 30 000 ms have passed since the last refresh, so
   * frequent getBitmap calls cost just a time check.
   */
  public static void expireCacheEntries()
  {
    if (System.currentTimeMillis() - lastExpiryTime > 30000L)
      synchronized (bitmapCache)
      {
        bitmapCache.refresh();
        roundedBitmapCache.refresh();
        lastExpiryTime = System.currentTimeMillis();
        return;
      }
  }

  /**
   * Only looks a bitmap up and never decodes one, so it returns null for a URL that no connection
   * has loaded yet.
   */
  public static Bitmap getCachedBitmap(URL url, boolean rounded)
  {
    synchronized (bitmapCache)
    {
      Bitmap bitmap;
      if (rounded)
        bitmap = roundedBitmapCache.get(url.toString());
      else
        bitmap = bitmapCache.get(url.toString());
      return bitmap;
    }
  }

  public void cancelTask()
  {
  }

  /**
   * Any exception from the listener is swallowed, so a failing listener cannot break the task's
   * completion.
   */
  public void fireConnectionFailed(int code)
  {
    try
    {
      ConnectionListener listener = getDelegate();
      if (listener != null)
        listener.connectionFailed(this, code);
      return;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Unlike fireConnectionFailed, this notifies the delegate held by the request rather than this
   * connection's own delegate.
   */
  public void fireConnectionFailedToRequest(int code)
  {
    try
    {
      if (this.request != null)
      {
        ConnectionListener listener = this.request.getDelegate();
        if (listener != null)
          listener.connectionFailed(this, code);
      }
      return;
    }
    catch (Exception e)
    {
    }
  }

  public void fireConnectionFinished()
  {
    try
    {
      ConnectionListener listener = getDelegate();
      if (listener != null)
        listener.connectionFinished(this);
      return;
    }
    catch (Exception e)
    {
    }
  }

  public void fireConnectionFinishedToRequest()
  {
    try
    {
      if (this.request != null)
      {
        ConnectionListener listener = this.request.getDelegate();
        if (listener != null)
          listener.connectionFinished(this);
      }
      return;
    }
    catch (Exception e)
    {
    }
  }

  public Bitmap getBitmap()
  {
    return getBitmap(true);
  }

  /**
   * Both caches are read and filled under the bitmapCache lock. A rounded miss builds its bitmap
   * from a recursive plain lookup, which also fills the plain cache; the lock is reentrant, so the
   * nested synchronized block does not deadlock. Null results are not cached, so a failed decode
   * is tried again on the next call.
   */
  public Bitmap getBitmap(boolean rounded)
  {
    expireCacheEntries();
    synchronized (bitmapCache)
    {
      String key = this.request.getUrl().toString();
      if (rounded)
      {
        Bitmap roundedBitmap = roundedBitmapCache.get(key);
        if (roundedBitmap == null)
        {
          roundedBitmap = ViewUtils.getRoundedCornerBitmap(getBitmap(false));
          if (roundedBitmap != null)
            roundedBitmapCache.put(key, roundedBitmap);
        }
        return roundedBitmap;
      }
      Bitmap bitmap = bitmapCache.get(key);
      if (bitmap == null)
      {
        bitmap = loadBitmap();
        if (bitmap != null)
          bitmapCache.put(key, bitmap);
      }
      return bitmap;
    }

  }

  /**
   * When the body went to disk, the bytes are read from the save file on first use and then kept
   * in memory. Returns null when there is neither data nor a save file.
   */
  public byte[] getData()
  {
    if ((this.data == null) && (this.request.getSaveFile() != null))
      this.data = Codec.dataFromFile(this.request.getSaveFile());
    return this.data;
  }

  public long getDataLength()
  {
    return this.dataLength;
  }

  public ConnectionListener getDelegate()
  {
    if (this.delegate != null)
      return this.delegate.get();
    return null;
  }

  public URL getRedirectUri()
  {
    return this.redirectUri;
  }

  public ImageRequest getRequest()
  {
    return this.request;
  }

  public long getStartTime()
  {
    return this.startTime;
  }

  /**
   * When the body is on disk and not yet in memory, it is decoded straight from the file without
   * filling data. Otherwise getData supplies the bytes. Any decode exception yields null.
   */
  public Bitmap loadBitmap()
  {
    try
    {
      if ((this.data == null) && (this.request.getSaveFile() != null))
        return BitmapFactory.decodeFile(this.request.getSaveFile().getAbsolutePath());
      getData();
      if (this.data != null)
      {
        return BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  protected void onCancelled()
  {
    fireConnectionFailed(-4);
  }

  protected void onPostExecute(Integer result)
  {
    // Only exactly 200 counts as success; the server's other codes and the negative local codes
    // all go to connectionFailed.
    if (result.intValue() == 200)
    {
      fireConnectionFinished();
      return;
    }
    fireConnectionFailed(result.intValue());
  }

  /**
   * The length first reflects the raw bytes. A dispatchable body containing the __COMPOSITE__
   * marker is parsed as JSON; data is replaced by its __ORIGINAL__ part, and the length is reset
   * to match.
   */
  public void setData(byte[] data)
  {
    this.data = data;
    long length = 0L;
    if (this.data != null)
      length = this.data.length;
    setDataLength(length);
    if ((this.request.isDispatchable()) && (this.data != null))
    {
      String str = StringUtils.utf8String(this.data, "");
      if (str.contains("__COMPOSITE__"))
      {
        JsonObject jsonObject = JsonUtil.parseJsonObject(str);
        if (jsonObject != null)
        {
          this.data = StringUtils.utf8Bytes(StringUtils.toString(JsonUtil.getJsonObject(jsonObject, "__ORIGINAL__"), ""));
          setDataLength(this.data.length);
          final int jsonInt = JsonUtil.getJsonInt(jsonObject, "__COMPOSITE__");
          final JsonArray jsonArray = JsonUtil.getJsonArray(jsonObject, "__PAYLOAD__");
          // The payload is handled on the handler thread. Composite value 1 means the whole array
          // is one response; any other value means each element is a response array of its own.
          // For example, composite 2 with payload [[a],[b]] calls handleResponse twice.
          ViewUtils.runInHandlerThread(new Runnable()
          {
            public final void run()
            {
              if (jsonInt == 1)
              {
                SocialManager.getInstance().handleResponse(jsonArray);
                return;
              }
              for (int i = 0; ; i++)
              {
                if (i >= jsonArray.length())
                  return;
                SocialManager.getInstance().handleResponse(jsonArray.optJSONArray(i));
              }
            }
          });
        }
      }
    }
    // The file is written after unwrapping, so it holds the same bytes that getData returns.
    if ((this.data != null) && (this.request.getSaveFile() != null))
    {
      File saveFile = this.request.getSaveFile();
      Codec.writeBytesToFile(saveFile, this.data);
    }

  }

  public void setDataLength(long dataLength)
  {
    this.dataLength = dataLength;
  }

  public void setDelegate(ConnectionListener listener)
  {
    if (listener != null)
    {
      this.delegate = new WeakReference(listener);
      return;
    }
    this.delegate = null;
  }

  public void setRedirectUri(URL redirectUri)
  {
    this.redirectUri = redirectUri;
  }

  public void setRequest(ImageRequest request)
  {
    this.request = request;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public String toString()
  {
    return "PapayaUrlConnection{_request=" + this.request + ", _redirectUri=" + this.redirectUri + ", _startTime=" + this.startTime + "}";
  }

  public static abstract interface ConnectionListener
  {
    public abstract void connectionFailed(Connection connection, int code);

    public abstract void connectionFinished(Connection connection);
  }
}
