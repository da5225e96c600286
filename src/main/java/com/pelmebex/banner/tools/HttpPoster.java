/*
 * Sends an encrypted form POST on a pool of five threads and hands the decrypted reply to a
 * callback. A caller calls init with a Context, URL, password and payload, sets a callback, then
 * submits the task to the singleton. The password travels as the appkey header. Shortened by
 * BannerHelper.abbreviate, it also serves as the key for encrypting the payload and for decrypting
 * the reply. The callback runs on the pool thread, not on the caller's thread.
 */
package com.pelmebex.banner.tools;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.banner.animation.BannerHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpPoster {
	
	private static HttpPoster instance = null;
	
	private ExecutorService executor = null;
	
	private HttpPoster() {
		executor = Executors.newFixedThreadPool(5);
	}
	
	public final static HttpPoster getInstance() {
		if (instance == null) {
			instance = new HttpPoster();
		}
		
		return instance;
	}
	
	public final void submit(PostTask request) {
		executor.submit(request);
	}
	
	public interface PostCallback {
		void onResult(boolean success, String result);
	}
	
	public final static class PostTask implements Runnable {
		
		private Context context;
		
		private URL url = null;
		private String password, json;
		
		private PostCallback callback;
		
		public final void setCallback(PostCallback callBack) {
			this.callback = callBack;
		}
		
		/**
		 * Must run before submit. A malformed URL is only logged and leaves url as it was, so run
		 * throws IllegalArgumentException if no valid URL was ever set.
		 */
		public final void init(Context context, String urlStr, String password, String data) {
			this.context = context;
			this.password = password;
			this.json = data;
			
			try {
				this.url = new URL(urlStr);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public final void run() {
			if (this.url == null) {
				throw new IllegalArgumentException("URL must be init!");
			}
			
			HttpURLConnection urlConnection = null;
			
			try {
				// Network type 12 goes through the system's default proxy.
				if (BannerHelper.getNetworkType(this.context) == 12) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(android.net.Proxy.getDefaultHost(),
									android.net.Proxy.getDefaultPort()));
					urlConnection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					urlConnection = (HttpURLConnection) url.openConnection();
				}
				
				// The connect timeout is 20 s and the read timeout 10 s, and expiry of either
				// lands in the SocketTimeoutException handler.
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				urlConnection.addRequestProperty("appkey", this.password);
				urlConnection.setDoOutput(true);
				urlConnection.setConnectTimeout(20000);
				urlConnection.setReadTimeout(10000);
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
				String encryptString = BannerHelper.encryptToString(this.json, BannerHelper.abbreviate(this.password), false);
				writer.write(encryptString);
				writer.close();
				
				// An HTTP error status makes this throw, and the generic handler reports that as a
				// failure with "Exception".
				InputStream inputStream = urlConnection.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder stringBuffer = new StringBuilder();
				String line = null;
				
				// readLine drops line breaks, so a multi-line reply is joined into one string
				// before decryption.
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line);
				}
				
				reader.close();
				
				if (!TextUtils.isEmpty(stringBuffer.toString())) {
					this.callback.onResult(true,
							BannerHelper.decryptToString(stringBuffer.toString(), BannerHelper.abbreviate(this.password)));
				} else {
					// An empty body counts as a failure with a null result. A non-empty body
					// counts as success whatever decryption returns.
					this.callback.onResult(false, null);
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				this.callback.onResult(false, "SocketTimeoutException");
			} catch (SocketException e) {
				e.printStackTrace();
				this.callback.onResult(false, "SocketTimeoutException");
			} catch (Exception e) {
				e.printStackTrace();
				this.callback.onResult(false, "Exception");
			}
		}
		
	}
	
}
