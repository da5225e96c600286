package com.jalvedex.webview;

/**
 * A mutable slot through which a method hands a second result back to its caller.
 */
public final class ValueHolder<T> {
	public T value;

	public ValueHolder(T value) {
		this.value = value;
	}
}
