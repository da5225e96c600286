/*
 * A tab backed by an activity, with its own web controller and page and connection callbacks.
 */
package com.jalvedex.webview;

import android.app.Activity;

public interface WebTab extends PageListener, Connection.ConnectionListener {
    Activity getActivity();

    String getTabName();

    WebController getWebViewController();

    void openUrl(String params);

    void showInfo(String info);

    String getWebServerPrefix();
}
