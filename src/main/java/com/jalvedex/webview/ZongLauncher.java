/*
 * Provides one eagerly created shared instance through getInstance. startZong takes a web view,
 * the activity and a JSON string.
 */
package com.jalvedex.webview;

import android.app.Activity;

public final class ZongLauncher
{
    private static ZongLauncher instance = new ZongLauncher();

    public static ZongLauncher getInstance()
    {
        return instance;
    }

    public final void startZong(PapayaWebView webView, Activity activity, String dataJson)
    {
    }
}
