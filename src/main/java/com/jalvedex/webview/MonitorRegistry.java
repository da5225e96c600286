package com.jalvedex.webview;

import java.util.ArrayList;

/**
 * The monitors of one DataSource. Firing walks a copy, so a monitor may unregister itself or others
 * from its callback; a monitor that throws does not stop the rest.
 */
public final class MonitorRegistry {
	private final DataSource source;
	private final ArrayList<DataMonitor> monitors = new ArrayList<DataMonitor>(4);

	public MonitorRegistry(DataSource source) {
		this.source = source;
	}

	public final void fireDataStateChanged() {
		ArrayList<DataMonitor> copy;
		synchronized (this) {
			copy = new ArrayList<DataMonitor>(this.monitors);
		}
		for (int i = 0; i < copy.size(); i++) {
			try {
				copy.get(i).onDataStateChanged(this.source);
			} catch (Exception e) {
				Codec.Logger.w(e, "Failed to notify monitor %s", copy.get(i));
			}
		}
	}

	public final synchronized void registerMonitor(DataMonitor monitor) {
		if (monitor != null && !this.monitors.contains(monitor)) {
			this.monitors.add(monitor);
		}
	}

	public final synchronized void unregisterMonitor(DataMonitor monitor) {
		this.monitors.remove(monitor);
	}
}
