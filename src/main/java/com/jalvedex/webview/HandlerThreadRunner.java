package com.jalvedex.webview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the main thread, the thread ViewUtils.prepareHandler is called on.
 */
public final class HandlerThreadRunner extends Handler {
	public HandlerThreadRunner() {
		super(Looper.getMainLooper());
	}

	private boolean isHandlerThread() {
		return getLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Calls at once on the handler thread; from any other thread it waits for the call there. A
	 * call that throws, or a wait that is interrupted, gives defaultValue.
	 */
	public final <T> T callInHandlerThread(Callable<T> callable, T defaultValue) {
		try {
			if (isHandlerThread()) {
				return callable.call();
			}
			Future<T> future = postCallable(callable);
			return future != null ? future.get() : defaultValue;
		} catch (Exception e) {
			Codec.Logger.w(e, "Failed to call %s in handler thread", callable);
			return defaultValue;
		}
	}

	/**
	 * Returns null when the task could not be queued (the looper has quit).
	 */
	public final <T> Future<T> postCallable(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<T>(callable);
		return post(task) ? task : null;
	}

	/**
	 * Runs at once on the handler thread, otherwise queues the runnable there.
	 */
	public final void runInHandlerThread(Runnable runnable) {
		if (isHandlerThread()) {
			runnable.run();
		} else {
			post(runnable);
		}
	}
}
