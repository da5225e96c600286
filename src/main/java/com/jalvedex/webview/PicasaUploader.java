/*
 * Stores an image named by a URI in the device's image store and then passes the resulting content
 * URI to SocialManager's upload call. The work happens at once when the web cache already has the
 * file; otherwise a download is queued first. Pending downloads are kept in three parallel lists
 * (request, source URL, title) that share one index, and every add and removal holds this object's
 * lock. Both connection outcomes are handled on the handler thread, report to the weakly held
 * delegate, and drop the entry.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public final class PicasaUploader
  implements Connection.ConnectionListener
{
  private WeakReference<PicasaUploadDelegate> delegate;
  private ArrayList<ImageRequest> requests = new ArrayList(4);
  private ArrayList<URL> sourceUrls = new ArrayList(4);
  private ArrayList<String> titles = new ArrayList(4);

  private Context context;

  public PicasaUploader(Context context)
  {
    this.context = context;
  }

  /**
   * Failure handling is also posted to the handler thread, so the delegate hears about both
   * outcomes on the same thread.
   */
  public final void connectionFailed(final Connection connection, int code)
  {
    ViewUtils.runInHandlerThread(new Runnable()
    {
      public final void run()
      {
        synchronized (PicasaUploader.this)
        {
          ImageRequest request = connection.getRequest();
          int index = PicasaUploader.this.requests.indexOf(request);
          if (index >= 0)
          {
            PicasaUploader.PicasaUploadDelegate uploadDelegate = PicasaUploader.this.getDelegate();
            if (uploadDelegate != null)
              uploadDelegate.onPhotoPicasa(request.getUrl(), PicasaUploader.this.sourceUrls.get(index), PicasaUploader.this.titles.get(index), false);
            PicasaUploader.this.requests.remove(index);
            PicasaUploader.this.sourceUrls.remove(index);
            PicasaUploader.this.titles.remove(index);
          }
        }
      }
    });
  }

  public final void connectionFinished(final Connection connection)
  {
    ViewUtils.runInHandlerThread(new Runnable(){
      @Override
      public void run()
      {
        byte[] bytes = connection.getData();
        // The upload starts only when the insert yielded a path. The delegate's success flag
        // reflects the insert, because this class never hears back from the upload.
        String path = MediaStore.Images.Media.insertImage(PicasaUploader.this.context.getContentResolver(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length), "Title", "photoapp");
        if (path != null)
          SocialManager.getInstance().uploadtoPicasa(Uri.parse(path));
        synchronized (PicasaUploader.this)
        {
          ImageRequest request = connection.getRequest();
          int index = PicasaUploader.this.requests.indexOf(request);
          if (index >= 0)
          {
            PicasaUploader.PicasaUploadDelegate uploadDelegate = PicasaUploader.this.getDelegate();
            if (uploadDelegate != null)
              uploadDelegate.onPhotoPicasa(request.getUrl(), PicasaUploader.this.sourceUrls.get(index), PicasaUploader.this.titles.get(index), path != null);
            PicasaUploader.this.requests.remove(index);
            PicasaUploader.this.sourceUrls.remove(index);
            PicasaUploader.this.titles.remove(index);
          }
        }
      }
    });
  }

  public final PicasaUploadDelegate getDelegate()
  {
    if (this.delegate == null)
      return null;
    return this.delegate.get();
  }

  public final void setDelegate(PicasaUploadDelegate uploadDelegate)
  {
    if (uploadDelegate == null)
    {
      this.delegate = null;
      return;
    }
    this.delegate = new WeakReference(uploadDelegate);
  }

  /**
   * Returns 1 when a cached file was stored and its upload started, 0 when a download was queued
   * and the delegate will be told later, and -1 for an empty URI or a failed insert. It also
   * returns -1 when the web cache lookup yields neither a file nor a URL on the request.
   */
  public final int uploadToPicasa(String papayaUri, URL sourceUrl, String title)
  {
    if ((papayaUri == null) || (papayaUri.length() == 0))
      return -1;
    ImageRequest request = new ImageRequest();
    request.setDelegate(this);
    WebCache webCache = SocialManager.getInstance().getWebCache();
    CachedFile fileDescriptor = webCache.fdFromPapayaUri(papayaUri, sourceUrl, request);
    if (fileDescriptor != null)
    {
      String path = MediaStore.Images.Media.insertImage(this.context.getContentResolver(), ViewUtils.bitmapFromFD(fileDescriptor), "Title", "photoapp");
      if (path == null)
        return -1;
      Uri uri = Uri.parse(path);
      SocialManager.getInstance().uploadtoPicasa(uri);
      return 1;
    }
    if (request.getUrl() != null)
    {
      synchronized (this)
      {
        // The entry is added before the request is handed to the cache, so a quick completion can
        // still find it.
        this.requests.add(request);
        this.sourceUrls.add(sourceUrl);
        this.titles.add(title);
      }
      webCache.insertRequest(request);
      return 0;
    }
    return -1;
  }

  public static abstract interface PicasaUploadDelegate
  {
    public abstract void onPhotoPicasa(URL imageUrl, URL sourceUrl, String title, boolean success);
  }
}
