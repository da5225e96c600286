package com.jalvedex.social;

import com.jalvedex.webview.BaseWebActivity;

/**
 * Inherits everything from BaseWebActivity, including its default initial URL.
 */
public class PPYSocialActivity extends BaseWebActivity {
}
