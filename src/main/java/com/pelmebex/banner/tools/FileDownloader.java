/*
 * Downloads a URL to a local file on a shared pool of five threads and reports progress,
 * completion or failure through a listener. A caller builds a DownloadTask, gives it a listener
 * and a URL plus save path, then passes it to enqueue on the singleton. When the file on disk
 * already matches the server's content length, the task skips the transfer. It writes a new file
 * only when none or an empty one exists, and it removes the file it wrote when the transfer ends
 * short or fails with an I/O error.
 */
package com.pelmebex.banner.tools;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
	
	private ExecutorService executor = null;
	
	private static FileManager cacheHelper;
	
	private static FileDownloader instance = null;
	
	private FileDownloader(Context context) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(5);
		}
		
		if (cacheHelper == null) {
			cacheHelper = FileManager.getInstance(context);
		}
	}
	
	public final static FileDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new FileDownloader(context);
		}
		
		return instance;
	}
	
	/**
	 * Runs up to five tasks at once, and later tasks wait in the pool's queue. Exceptions thrown
	 * by run, such as the missing-URL check, are kept in the discarded Future and never reach the
	 * caller.
	 */
	public final void enqueue(DownloadTask task) {
		executor.submit(task);
	}
	
	public final static class DownloadTask implements Runnable {
		
		private DownloadListener2 callback;
		
		private int downloaded = 0;
		private int lastRead = -1;
		private int totalLength = 0;
		private int percent = 0;
		
		private String savePath = null;
		private URL url = null;
		
		public final void setCallBack(DownloadListener2 callBack) {
			this.callback = callBack;
		}
		
		/**
		 * A malformed address is only logged and leaves url as it was, so run throws if no valid
		 * URL was ever set.
		 */
		public final void setSource(String downUrl, String savePath) {
			this.savePath = savePath;
			try {
				this.url = new URL(downUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public final void run() {
			if (this.url == null) {
				throw new IllegalArgumentException("URL must be init!");
			}
			
			downloaded = 0;
			lastRead = -1;
			percent = 0;
			
			File downFile = new File(savePath);
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			byte[] buffer = new byte[1024];
			
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				
				totalLength = conn.getContentLength();
				
				// A partial file whose length differs from the server's matches neither branch, so
				// nothing is written and no callback fires.
				if (totalLength == downFile.length()) {
					callback.onFinished();
				} else if (downFile.length() <= 0) {
					is = conn.getInputStream();
					fos = new FileOutputStream(downFile);
					callback.onProgress(0);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					while ((lastRead = is.read(buffer)) != -1) {
						fos.write(buffer, 0, lastRead);
						downloaded += lastRead;
						
						if (downloaded < totalLength) {
							// Example: with 2048 bytes in total, the first 1024-byte read gives
							// 50, so 50 is reported. The outer check stops at the last chunk, so
							// 100 is never sent from here. The long arithmetic keeps downloaded *
							// 100 from overflowing int once downloaded passes about 21 MB.
							if (downloaded * 100L / totalLength > percent) {
								percent = (int) (downloaded * 100L / totalLength);
								
								if (percent < 100) {
									callback.onProgress(percent);
								}
							}
						}
					}
					
					// A negative length means the server sent none, so any read to end of stream
					// counts as success. A short read becomes an IOException, handled below.
					if (totalLength < 0 || downloaded == totalLength) {
						callback.onFinished();
					} else {
						throw new IOException("download ended at " + downloaded + " of " + totalLength + " bytes");
					}
					
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				callback.onFailed();
			} catch (IOException e) {
				e.printStackTrace();
				if (fos != null) {
					downFile.delete();
				}
				callback.onFailed();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					
					if (is != null) {
						is.close();
					}
					
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public interface DownloadListener2 {
		void onProgress(int progress);
		void onFinished();
		void onFailed();
	}
	
}
