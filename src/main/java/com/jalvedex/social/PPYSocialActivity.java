package com.jalvedex.social;

import com.jalvedex.webview.BaseRequest;

/**
 * Inherits everything from BaseRequest, including its default initial URL.
 */
public class PPYSocialActivity extends BaseRequest {
}
