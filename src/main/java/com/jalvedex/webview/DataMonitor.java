package com.jalvedex.webview;

/**
 * Watches a DataSource.
 */
public interface DataMonitor {
	boolean onDataStateChanged(DataSource source);
}
