package com.jalvedex.webview;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data request body (RFC 2388): text fields and file parts, each opened by
 * the boundary line, and the closing boundary on close.
 */
public final class MultipartWriter {
	private static final String CRLF = "\r\n";
	private final OutputStream output;
	private final String boundary;

	public MultipartWriter(OutputStream output, String boundary) {
		this.output = output;
		this.boundary = boundary;
	}

	public static String createBoundary() {
		return "----PPYFormBoundary" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	/**
	 * Opens a POST connection that sends a body and uses no cache.
	 */
	public static URLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		return connection;
	}

	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}

	private void writeText(String text) throws IOException {
		this.output.write(StringUtils.utf8Bytes(text));
	}

	public final void writeField(String name, String value) throws IOException {
		writeText("--" + this.boundary + CRLF);
		writeText("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		writeText("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
		writeText((value != null ? value : "") + CRLF);
	}

	public final void writeFile(String name, String contentType, String fileName, byte[] data) throws IOException {
		writeText("--" + this.boundary + CRLF);
		writeText("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
		writeText("Content-Type: " + contentType + CRLF + CRLF);
		if (data != null) {
			this.output.write(data);
		}
		writeText(CRLF);
	}

	/**
	 * Ends the body with the closing boundary and closes the stream.
	 */
	public final void close() throws IOException {
		try {
			writeText("--" + this.boundary + "--" + CRLF);
			this.output.flush();
		} finally {
			this.output.close();
		}
	}
}
