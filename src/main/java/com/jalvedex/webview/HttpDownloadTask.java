/*
 * Performs the download for a Connection on the AsyncTask background thread and returns a status.
 * The status is the server's code, or a negative code for a local outcome: -1 for a connection
 * error, -2 for a failed file save, -3 for a failed in-memory read, and -4 for cancellation.
 * Upload requests go to a POST helper. Every other request is fetched with HttpURLConnection and
 * streamed either into a temporary file beside the save file or into memory. cancelTask sets a
 * flag that the in-memory read loop checks between chunks and that overrides the final status.
 */
package com.jalvedex.webview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpDownloadTask extends Connection
{
  private boolean cancelled = false;

  public HttpDownloadTask(ImageRequest request)
  {
    super(request);
  }

  public HttpDownloadTask(ImageRequest request, Connection.ConnectionListener listener)
  {
    super(request, listener);
  }

  /**
   * Chooses the wrapper from Content-Encoding, ignoring case: gzip first, then deflate, otherwise
   * the raw stream. A deflate reply is decoded even though only gzip is requested.
   */
  private static InputStream getInputStream(HttpURLConnection connection, String contentEncoding)
    throws Exception
  {
    InputStream inputStream = connection.getInputStream();
    if ((contentEncoding != null) && (contentEncoding.toLowerCase().contains("gzip")))
      return new GZIPInputStream(inputStream);
    if ((contentEncoding != null) && (contentEncoding.toLowerCase().contains("deflate")))
      return new InflaterInputStream(inputStream);
    return inputStream;
  }

  public final void cancelTask()
  {
    this.cancelled = true;
  }

  protected final Integer doInBackground(Object[] params)
  {
    int status;
    // For an upload, status is 200 when the helper returned bytes and 0 otherwise. setData runs in
    // both cases, so a null body gives length 0.
    if ((this.request instanceof UploadRequest))
    {
      UploadRequest uploadRequest = (UploadRequest)this.request;
      byte[] bytes = JsonUtil.contentFromPOSTImage(uploadRequest.getUrl(), uploadRequest.getParams(), uploadRequest.getData(), uploadRequest.getFormat());
      setData(bytes);
      status = bytes != null ? 200 : 0;
    }
    else
    {
      try
      {
        URL url = this.request.getUrl();
        // Reset so the byte count covers only this attempt.
        this.dataLength = 0L;
        File saveFile = this.request.getSaveFile();
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // The session header is sent only when the request asks for it and a session key exists.
        if ((this.request.isRequireSid()) && (FriendManager.getInstance().getSessionKey() != null))
          connection.setRequestProperty("social-sid", FriendManager.getInstance().getSessionKey());
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // Downloads to a file get shorter limits: 10 s to connect and 30 s to read, against 20 s
        // and 60 s for in-memory fetches.
        if (this.request.getSaveFile() != null)
        {
          connection.setConnectTimeout(10000);
          connection.setReadTimeout(30000);
        }
        else
        {
          connection.setConnectTimeout(20000);
          connection.setReadTimeout(60000);
        }
        connection.setInstanceFollowRedirects(true);
        connection.connect();
        status = connection.getResponseCode();
        String contentEncoding = connection.getContentEncoding();
        // A non-200 status skips reading and is returned as it is. On 200, the final URL after any
        // redirects is recorded.
        if (status == 200)
        {
          setRedirectUri(connection.getURL());
          byte[] buffer = new byte[1024];
          boolean succeeded = false;
          if (saveFile != null)
          {
            // download into a temporary file, then move it over the target
            File tempFile = new File(saveFile.getAbsolutePath() + ".tmp");
            InputStream stream = null;
            FileOutputStream outputStream = null;
            try
            {
              stream = getInputStream(connection, contentEncoding);
              outputStream = new FileOutputStream(tempFile);
              while (true)
              {
                int length = stream.read(buffer);
                if (length == -1)
                  break;
                // Counts decoded bytes as they arrive, not the Content-Length header.
                this.dataLength = (length + this.dataLength);
                outputStream.write(buffer, 0, length);
              }
              // The old file is removed first and the finished temp file is renamed into place.
              // succeeded records whether the rename worked.
              Codec.deleteFile(saveFile);
              succeeded = tempFile.renameTo(saveFile);
            }
            catch (Exception ignored)
            {
            }
            finally
            {
              Codec.close(stream);
              Codec.close(outputStream);
              // After a successful rename the temp path no longer exists, so this delete only
              // clears a partial download.
              Codec.deleteFile(tempFile);
            }
            // Success reports the file's size on disk. The bytes are not kept in memory; getData
            // reads them back from the file on demand.
            if (succeeded)
              setDataLength(saveFile.length());
            else
            {
              setDataLength(-1L);
              status = -2;
            }
          }
          else
          {
            InputStream stream = null;
            ByteArrayOutputStream outputStream = null;
            try
            {
              stream = getInputStream(connection, contentEncoding);
              int contentLength = connection.getContentLength();
              // Content-Length presizes the buffer. A missing or zero length (getContentLength
              // gives -1 when absent) falls back to 1024.
              int outputStreamLength = (contentLength <= 0 ? 1024 : contentLength);
              outputStream = new ByteArrayOutputStream(outputStreamLength);
              while (!this.cancelled)
              {
                int length = stream.read(buffer);
                if (length == -1)
                  break;
                this.dataLength = (length + this.dataLength);
                outputStream.write(buffer, 0, length);
              }
              if (!this.cancelled)
                succeeded = true;
            }
            catch (Exception ignored)
            {
            }
            finally
            {
              Codec.close(stream);
              Codec.close(outputStream);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // whole body after the finally block.
            if (succeeded)
              setData(outputStream.toByteArray());
            else
            {
              setDataLength(-1L);
              status = -3;
            }
          }
        }
        connection.disconnect();
      }
      catch (Exception e)
      {
        // Any exception while opening, connecting or reading the status becomes -1.
        status = -1;
      }
    }
    // Cancellation overrides every other status, including 200.
    return this.cancelled ? -4 : status;
  }

}
