package com.jalvedex.webview;

/**
 * run calls runTask unless cancelTask has already set the cancelled flag. Any exception thrown by
 * runTask is logged rather than propagated.
 */
public abstract class DelayedTask implements Runnable {
	public boolean cancelled = false;

	public static void cancelTask(DelayedTask task) {
		if (task != null) task.cancelled = true;
	}

	public void run() {
		if (!cancelled) {
			try {
				runTask();
			} catch (Exception e) {
				Codec.Logger.e(e, "Failed to run task");
			}
		}
	}

	protected abstract void runTask();
}
