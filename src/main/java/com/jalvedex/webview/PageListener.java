/*
 * Marker type with no methods, whose implementations ConsumerRegistry holds by weak reference.
 */
package com.jalvedex.webview;

public interface PageListener {
}
