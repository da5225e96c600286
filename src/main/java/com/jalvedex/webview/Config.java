package com.jalvedex.webview;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base URLs and language of the social service. The server root comes from the system property
 * "jalvedex.social.server" (for example "http://127.0.0.1:8080/"), read when this class loads and
 * again on every switchLang, which SocialManager.init calls when the game names a language.
 * Without the property the root is http://social.app.example/.
 */
public final class Config {
	public static final String SERVER_PROPERTY = "jalvedex.social.server";
	private static final String DEFAULT_SERVER = "http://social.app.example/";

	public static final String trackingId = "jalvedex-social";

	/** Server root as text, stripped from cached URLs. */
	public static String webBaseUrl;
	public static String webServerPrefix;
	/** Pages and json_* calls. */
	public static URL baseUrl;
	public static URL defaultUrl;
	/** Photo uploads. */
	public static URL serverUrl;
	/** Social queries. */
	public static URL apiBaseUrl;

	public static String lang = "en";
	public static String language = lang;
	/** Name of the string table, loaded from /assets/messages.<name>. */
	public static String defaultStrings = lang;
	/** Parameters added to each page URL; "__m=" marks a URL that has them. */
	public static String defaultUrlParams;
	public static String urlSuffix;

	static {
		switchLang(lang);
	}

	private Config() {
	}

	public static synchronized void switchLang(String newLang) {
		if (newLang != null) {
			lang = newLang;
			language = newLang;
			defaultStrings = newLang;
		}
		defaultUrlParams = "__m=android&lang=" + lang;
		urlSuffix = defaultUrlParams;
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		try {
			webBaseUrl = server;
			webServerPrefix = server;
			baseUrl = new URL(server);
			defaultUrl = baseUrl;
			serverUrl = baseUrl;
			apiBaseUrl = new URL(baseUrl, "api/");
		} catch (MalformedURLException e) {
			Codec.Logger.e(e, "Bad social server URL %s", server);
		}
	}
}
