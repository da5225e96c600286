package com.jalvedex.webview;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Describes one URL request: request and connection type codes, a cacheable flag, a save file and
 * an optional listener. When cacheable, the save file is resolved from the shared WebCache using
 * the URL's string. This happens in the URL constructor and again in setCacheable. cancel detaches
 * the listener and removes the request from the WebCache. Subclasses set url and dispatchable
 * directly and may override isExpired.
 */
public class ImageRequest {

	private int requestType = 0;
	private int connectionType = 0;

	private boolean cacheable = false;
	private File saveFile;
	protected boolean requireSid = true;

	/**
	 * Held weakly, so a pending request does not keep its listener reachable.
	 */
	private WeakReference<Connection.ConnectionListener> delegateRef;
	protected boolean dispatchable;
	protected URL url;

	public ImageRequest() {
		this.dispatchable = false;
	}

	public ImageRequest(URL url, boolean cacheable) {
		this.dispatchable = false;
		this.url = url;
		this.cacheable = cacheable;
		resetSaveFile();
	}

	/**
	 * url must already be set when cacheable is true. Turning cacheable off, or calling setUrl
	 * later, leaves the earlier saveFile in place.
	 */
	private void resetSaveFile() {
		if (cacheable) {
			WebCache webCache = SocialManager.getInstance().getWebCache();
			this.saveFile = webCache.cachedFile(this.url.toString(), false);
		}
	}

	public void cancel() {
		// The listener is dropped first, so getDelegate returns null even while the removal is
		// still queued. Any exception during removal is swallowed.
		setDelegate(null);
		try {
			if (ViewUtils.isMainThread()) {
				SocialManager.getInstance().getWebCache().removeRequest(this);
			} else {
				final ImageRequest request = this;
				// Off the main thread, the removal is posted through runInHandlerThread instead of
				// running directly.
				ViewUtils.runInHandlerThread(new Runnable() {
					public final void run() {
						SocialManager.getInstance().getWebCache().removeRequest(request);
					}
				});
			}
		} catch (Exception exception) {
		}
	}

	public int getConnectionType() {
		return this.connectionType;
	}

	public Connection.ConnectionListener getDelegate() {
		return delegateRef == null ? null : this.delegateRef.get();
	}

	public int getRequestType() {
		return this.requestType;
	}

	public File getSaveFile() {
		return this.saveFile;
	}

	public URL getUrl() {
		return this.url;
	}

	public boolean isCacheable() {
		return this.cacheable;
	}

	public boolean isDispatchable() {
		return this.dispatchable;
	}

	/**
	 * The base request never expires; QueryRequest overrides this.
	 */
	public boolean isExpired() {
		return false;
	}

	public boolean isRequireSid() {
		return this.requireSid;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
		resetSaveFile();
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * Passing null clears the reference entirely rather than wrapping null.
	 */
	public void setDelegate(Connection.ConnectionListener delegate) {
		if (delegate == null)
			this.delegateRef = null;
		else {
			this.delegateRef = new WeakReference<Connection.ConnectionListener>(delegate);
		}
	}

	public void setDispatchable(boolean dispatchable) {
		this.dispatchable = dispatchable;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setRequireSid(boolean requireSid) {
		this.requireSid = requireSid;
	}

	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PPYUrlRequest{").append("_url=")
				.append(this.url).append(", ").append("_requestType=")
				.append(this.requestType).append(", ")
				.append("_connectionType=").append(this.connectionType)
				.append(", ").append("_cacheable=").append(this.cacheable)
				.append(", ").append("_requireSid=").append(this.requireSid)
				.append(", ").append("_delegateRef=").append(this.delegateRef).append("}");
		return builder.toString();
	}
}
