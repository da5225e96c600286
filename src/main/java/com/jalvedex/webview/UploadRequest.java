package com.jalvedex.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that HttpDownloadTask sends as a multipart POST: form fields, and data as the "photo"
 * part of type image/<format>.
 */
public final class UploadRequest extends ImageRequest {
	private final HashMap<String, String> params = new HashMap<String, String>(4);
	private byte[] data;
	private String format;

	public UploadRequest() {
	}

	public final Map<String, String> getParams() {
		return this.params;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final String getFormat() {
		return this.format;
	}

	public final void setFormat(String format) {
		this.format = format;
	}
}
