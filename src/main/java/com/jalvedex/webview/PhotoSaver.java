/*
 * Saves an image named by a URI into the device's image store. The save happens at once when the
 * web cache already has the file; otherwise a download is queued first. Pending downloads are kept
 * in three parallel lists (request, source URL, title) that share one index, and every add and
 * removal holds this object's lock. On either outcome the weakly held delegate is told and the
 * entry is dropped.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public final class PhotoSaver
  implements Connection.ConnectionListener
{
  private WeakReference<PhotoSaveDelegate> delegate;
  private Context context;
  /**
   * Parallel lists: entry i in each list belongs to the same pending download.
   */
  private ArrayList<ImageRequest> requests = new ArrayList(4);
  private ArrayList<URL> sourceUrls = new ArrayList(4);
  private ArrayList<String> titles = new ArrayList(4);

  public PhotoSaver(Context context)
  {
    this.context = context;
  }

  /**
   * A failure reports false and drops the entry on the calling thread. A connection whose request
   * is not listed is ignored.
   */
  public final void connectionFailed(Connection connection, int code)
  {
    synchronized (this)
    {
      ImageRequest request = connection.getRequest();
      int index = this.requests.indexOf(request);
      if (index >= 0)
      {
        PhotoSaveDelegate saveDelegate = getDelegate();
        if (saveDelegate != null)
          saveDelegate.onPhotoSaved(request.getUrl(), this.sourceUrls.get(index), this.titles.get(index), false);
        this.requests.remove(index);
        this.sourceUrls.remove(index);
        this.titles.remove(index);
      }
    }
  }

  public final void connectionFinished(final Connection connection)
  {
    ViewUtils.runInHandlerThread(new Runnable()
    {
      public final void run()
      {
        // The image is inserted before the lock is taken, so the slow write to the store does not
        // block other callers. The store gets a localized title; the caller's title only goes back
        // to the delegate.
        byte[] bytes = connection.getData();
        String saved = MediaStore.Images.Media.insertImage(PhotoSaver.this.context.getContentResolver(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length), LocalStrings.getString("title"), LocalStrings.getString("papaya"));
        synchronized (PhotoSaver.this)
        {
          ImageRequest request = connection.getRequest();
          int index = PhotoSaver.this.requests.indexOf(request);
          if (index >= 0)
          {
            PhotoSaver.PhotoSaveDelegate saveDelegate = PhotoSaver.this.getDelegate();
            if (saveDelegate != null)
              saveDelegate.onPhotoSaved(request.getUrl(), PhotoSaver.this.sourceUrls.get(index), PhotoSaver.this.titles.get(index), saved != null);
            PhotoSaver.this.requests.remove(index);
            PhotoSaver.this.sourceUrls.remove(index);
            PhotoSaver.this.titles.remove(index);
          }
        }
      }
    });
  }

  public final PhotoSaveDelegate getDelegate()
  {
    if (this.delegate == null)
      return null;
    return this.delegate.get();
  }

  /**
   * Returns 1 when a cached file was saved at once, 0 when a download was queued and the delegate
   * will be told later, and -1 for an empty URI or a failed immediate save. It also returns -1
   * when the web cache lookup yields neither a file nor a URL on the request.
   */
  public final int saveToPictures(String papayaUri, URL sourceUrl, String title)
  {
    if ((papayaUri == null) || (papayaUri.length() == 0))
      return -1;
    ImageRequest request = new ImageRequest();
    request.setDelegate(this);
    WebCache webCache = SocialManager.getInstance().getWebCache();
    CachedFile fileDescriptor = webCache.fdFromPapayaUri(papayaUri, sourceUrl, request);
    if (fileDescriptor != null)
    {
      String saved = MediaStore.Images.Media.insertImage(this.context.getContentResolver(), ViewUtils.bitmapFromFD(fileDescriptor), LocalStrings.getString("title"), LocalStrings.getString("papaya"));
      return saved != null ? 1 : -1;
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

  public final void setDelegate(PhotoSaveDelegate saveDelegate)
  {
    if (saveDelegate == null)
    {
      this.delegate = null;
      return;
    }
    this.delegate = new WeakReference(saveDelegate);
  }

  public static abstract interface PhotoSaveDelegate
  {
    public abstract void onPhotoSaved(URL imageUrl, URL sourceUrl, String title, boolean success);
  }
}
