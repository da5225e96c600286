/*
 * A panel that is shown inside a host view and hidden, with optional animation.
 */
package com.jalvedex.webview;

import android.view.ViewGroup;

public interface ViewPanel {
    void showInView(ViewGroup hostView, boolean scrollable);

    void hide(boolean animated);
}
