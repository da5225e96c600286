/*
 * Downloads an update package into the root of the device's external storage, taking the source
 * from the client's transaction data. startDownload stores the requested name, and
 * chooseDownloadUrl resolves a URL. In DEVELOPMENT mode that URL is built directly; otherwise
 * requestDownloadUrl asks an update-check web service for it. downloadFile then streams the body
 * to a temp file. The fileName, downloadUrl and errorMessage fields carry state between these
 * steps, so they run in that order on one instance, and getFileName and getErrorMessage report
 * what the last run left behind.
 */
package com.mironix.android.clientapi.impl;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.MironixClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FileManager {
	public MironixClient client = null;

	/**
	 * Changes meaning during a run: first the caller's name, then the name taken from the server's
	 * update path, then the temp file name written to storage.
	 */
	String fileName;
	URL downloadUrl;
	String errorMessage = null;

	public FileManager(MironixClient client) {
		this.client = client;
	}

	/**
	 * A missing or unrecognised RUNNING_TYPE falls back through parseUrlSource to its default
	 * mode. The resolved URL is also stored in downloadUrl.
	 */
	private URL chooseDownloadUrl() throws Exception {
		String strUrl = null;
		URL url = null;

		String typeName = client.getTransactionData().get(
				MironixCommonData.CommonParamName.RUNNING_TYPE);

		MironixCommonData.URLSource type = MironixCommonData
				.parseUrlSource(typeName);

		Map<String, String> dataForTransaction = client.getTransactionData();
		switch (type) {
		// DEVELOPMENT skips the web service: the URL is the fixed base plus the caller's fileName,
		// and it is recorded under URL_ADDRESS in the transaction data.
		case DEVELOPMENT:
			
			/*
			 * !!!!!! AT THIS POINT THE SPECIFIC URL ADDRESS TO DOWNLOAD FROM
			 * ONLY USED IN DEVELOPMENT PHASE AND CANNOT BE MODIFIED BY
			 * DEVELOPERS
			 */
			strUrl  = MironixCommonData.Constants.MIRONIX_URL_DEVELOPMENT
					+ fileName;
			url = new URL(strUrl);

			client.putTransactionData(MironixCommonData.CommonParamName.URL_ADDRESS,
					MironixCommonData.Constants.MIRONIX_URL_DEVELOPMENT + fileName);
			Log.d("URL FOUND", "For DEVELOPMENT "
					+ (url != null ? url.toString() : "NULL"));
			
			break;

		case STAGING:
			// A non-empty WEB_ADDRESS in the transaction data replaces the built-in staging
			// endpoint, and LIVE below follows the same rule.
			if (TextUtils.isEmpty(dataForTransaction
					.get(MironixCommonData.CommonParamName.WEB_ADDRESS))) {
				url = requestDownloadUrl(MironixCommonData.Constants.MIRONIX_URL_STAGING);
			} else {
				url = requestDownloadUrl(dataForTransaction
						.get(MironixCommonData.CommonParamName.WEB_ADDRESS));
			}
			Log.d("URL FOUND", "For STAGING " + (url != null ? url.toString() : "NULL"));
			
			break;

		case LIVE:
			if (TextUtils.isEmpty(dataForTransaction
					.get(MironixCommonData.CommonParamName.WEB_ADDRESS))) {
				url = requestDownloadUrl(MironixCommonData.Constants.MIRONIX_URL_LIVE);
			} else {
				url = requestDownloadUrl(dataForTransaction
						.get(MironixCommonData.CommonParamName.WEB_ADDRESS));
			}
			Log.d("URL FOUND", "" +
					"For LIVE " + (url != null ? url.toString() : "NULL"));
			break;

		default:
			url = requestDownloadUrl(MironixCommonData.Constants.MIRONIX_URL_STAGING);
			break;
		}
		return downloadUrl = url;
	}

	public static Map<String, String> parseResponse(String r) throws Exception {

		if (r.contains("<html>")) {
			Log.v("ERROR", "WEB SERVER ERROR " + "contains <html>");
		}
		Map<String, String> map = new HashMap<String, String>();

		String regex = "[\\n]";
		Pattern prog = Pattern.compile(regex);

		String[] out = prog.split(r);
		try {
			if (out.length > 1) {
				for (int i = 0; i < out.length; i++) {
					int p = out[i].indexOf("=");
					if (p == -1)
						continue;
					String key = out[i].substring(0, p);
					String value = "";
					try {
						value = out[i].substring(p + 1, out[i].length());
					} catch (Exception nfe) {
					}
					map.put(key, value);
				}
			} else {
				map = null;
			}
		}

		catch (ArrayIndexOutOfBoundsException aiobe) {
			Log.d("ERROR", "In parsing the response - ArrayIndexOutOfBoundsException________"
					+ aiobe.toString());
			aiobe.printStackTrace();
		} catch (Exception e) {
			Log.d("ERROR", "In parsing the response - Exception__________"
					+ e.toString());
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns the trailing part of the URL made of the pattern's fixed prefix, then digits, dots
	 * or underscores, ending in "apk" with case ignored. Returns null when nothing matches.
	 */
	private String extractFileName(String directUrl) {
		String filename = null;
		Pattern pattern = Pattern.compile("(MopayAndroid[_0-9.]*apk$)",
				Pattern.CASE_INSENSITIVE);
		Matcher match = pattern.matcher(directUrl);

		if (match.find()) {
			for (int i = 0; i <= match.groupCount(); i++) {
				match.group(i);
			}

			filename = match.group(match.groupCount());
		}
		return filename;
	}

	/**
	 * Connect and read timeouts are both 30000 ms, about 30 seconds each.
	 */
	private HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * An empty or null path is recorded as a web-service failure and becomes "", so building a URL
	 * from it in requestDownloadUrl throws and the lookup returns null.
	 */
	private String checkUpdatePath(String path) {
		if (TextUtils.isEmpty(path)) {
			errorMessage = " EXCEPTION during Calling WEB SERVER ";
			path = "";
		}
		return path;
	}

	private void downloadFile() throws Exception {
		HttpURLConnection c = (HttpURLConnection) downloadUrl.openConnection();
		c.setDoOutput(false);
		c.setDoInput(true);
		c.setRequestMethod("GET");
		c.connect();

		// The temp name is the fixed prefix, a number from 0 to 99 and the current name. For
		// example, 42 and "app_1.2.apk" give "MironixTemp42_app_1.2.apk". The name also replaces
		// fileName and is published in MironixCommonData.tempFileName.
		File SDCardRoot = Environment.getExternalStorageDirectory();

		// create a File object for the output file
		fileName = MironixCommonData.tempFileName = MironixCommonData.Constants.MIRONIX_TEMP_FILE_NAME + 
				(int)(Math.random()*100) +"_" + fileName;
		File outputFile = new File(SDCardRoot, MironixCommonData.tempFileName);
		Log.d("TEST", "saveFile() file exists? " + outputFile.exists());
		if (outputFile.exists()) {
			try {
				outputFile.delete();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		FileOutputStream fos = new FileOutputStream(outputFile);
		InputStream in = null;
		try {
			in = c.getInputStream();

			int total = 0;

			byte[] buffer = new byte[1024];
			int bufferLength = 0; // used to store a temporary size of the buffer

			while ((bufferLength = in.read(buffer)) > 0) {
				Log.d("TEST", " ___________bufferLength " + bufferLength);
				fos.write(buffer, 0, bufferLength);
				total += bufferLength;
			}
		} finally {
			// The streams are closed and the connection dropped even when the copy throws, and
			// that exception still reaches startDownload.
			fos.close();
			if (in != null)
				in.close();
			c.disconnect();
		}

		File savedFile = new File(SDCardRoot, fileName);
		if (savedFile.exists()) {
			Log.d("FILE", "File exists in " + savedFile.getAbsolutePath());
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns true only when a URL was found and the whole body was written, and otherwise false
	 * with errorMessage set. requestDownloadUrl catches its own errors and returns null, so a
	 * failed lookup ends in the generic no-URL message here.
	 */
	public boolean startDownload(String fileName) {
		boolean ok = false;
		this.fileName = fileName;
		try {
			downloadUrl = chooseDownloadUrl();
			if (downloadUrl != null) {
				Log.d("downloadFromUrl", "6)_____" + downloadUrl.toString());
				downloadFile();
				ok = true;
			} else {
				errorMessage = "No examplepay URL to download from";
			}
		} catch (Exception e) {
			Log.d("EXCEPTION", "FileManager Error: " + e);
			errorMessage = e.getMessage();
		}
		return ok;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Issues a GET and reads UPDATE_PATH from the parsed answer as the download location, setting
	 * fileName and downloadUrl as side effects. Any exception, including a null map, is logged and
	 * stored in errorMessage, and the method then returns null.
	 */
	public URL requestDownloadUrl(String methodUri) throws Exception {
		try {
			HttpClient httpClient = createHttpClient();

			HttpGet get = new HttpGet(
					methodUri);

			HttpResponse getResponse = httpClient.execute(get);

			// Get http response answer after hit a web service to plain string
			String answer = EntityUtils.toString(getResponse.getEntity());
			Log.d("--------------", "----------------------------------");
			Log.d("Web Service answer", answer);
			Log.d("--------------", "----------------------------------");

			// Get data as a Map object
			Map<String, String> map = parseResponse(answer);
			String path = map.get(MironixCommonData.CommonParamName.URL_UPDATE_PATH);

			// make sure an update path was returned, keeping its protocol
			path = checkUpdatePath(path);

			// extract only the file name from the download URL found
			fileName = extractFileName(path);
			Log.v("FILE NAME", "5)_______________File name found: " + fileName);

			downloadUrl = new URL(path);

		} catch (Exception e) {
			Log.d("ERROR", "ERROR in callWebService() " + e.toString());
			errorMessage = e.getMessage();
			downloadUrl = null;
		}
		return downloadUrl;
	}

}
