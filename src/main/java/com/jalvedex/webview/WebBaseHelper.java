/*
 * Subclass of BaseWebActivity that adds no members of its own.
 */
package com.jalvedex.webview;

public class WebBaseHelper extends BaseWebActivity {
}
