package com.jalvedex.webview;

/**
 * A model whose monitors are told when its data changes.
 */
public interface DataSource {
	void fireDataStateChanged();

	void registerMonitor(DataMonitor monitor);

	void unregisterMonitor(DataMonitor monitor);
}
