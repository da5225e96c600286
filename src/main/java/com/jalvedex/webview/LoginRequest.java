package com.jalvedex.webview;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The login call WebCache.tryLogin sends: json_login on Config.baseUrl with the API key, device id,
 * package, language and the secret the server stored on this device (the "__ppy_secret" file,
 * when there is one). It needs no session and is dispatchable, so the session payload of the
 * answer reaches SocialManager.handleResponse.
 */
public final class LoginRequest extends ImageRequest {
	public LoginRequest() {
		SocialManager manager = SocialManager.getInstance();
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>(8);
		params.put("api_key", manager.getApiKey());
		params.put("duid", manager.getDUID());
		params.put("app", manager.getAppID());
		params.put("lang", Config.language);
		Context context = manager.getApplicationContext();
		if (context != null) {
			byte[] secret = Codec.dataFromFile(new File(context.getFilesDir(), "__ppy_secret"));
			if (secret != null) {
				params.put("secret", StringUtils.utf8String(secret, null));
			}
		}
		this.url = JsonUtil.createURL(JsonUtil.compositeUrl("json_login", params), Config.baseUrl);
		this.requireSid = false;
		this.dispatchable = true;
	}
}
