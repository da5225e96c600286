/*
 * Stand-in for the vendor's config server: the URL table (config_rcus), the ads config
 * (app_ads, RCU 1001), the recommended apps (app_recommand, 1007), the interstitial id
 * (app_admob_interstitial, 1011) and the about/ads page (app_about/ads.html, 1005).
 *
 * It answers from a JSON document that a run or a test hands it: each key is a request path
 * without its leading '/', e.g. {"config_rcus": {...}, "app_ads": {...}, "app_about/ads.html":
 * "<html>...</html>"}. An object is sent in the app's wire format (its text fields URL-encoded
 * in GBK, the JSON text as hex, URL-encoded); a string is sent as it is (a page, or an answer
 * that does not parse); a path with no key answers 404.
 *
 * It binds 127.0.0.1 on an ephemeral port and also serves requests sent to it as an HTTP proxy
 * (absolute URIs), so the app's host names stay: point the settings http_proxy_host /
 * http_proxy_port (or IHttpService.setProxy) at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {

	/** the fields the app URL-decodes (GBK) after parsing the JSON */
	private static final List<String> TEXT_FIELDS = Arrays.asList("adview_tips", "un_tips",
			"un_link", "rn_package", "rn_tips", "rn_link", "rn_icon");

	private final HttpServer mServer;
	private JSONObject mAnswers = new JSONObject();
	private final List<String> mRequests = new ArrayList<String>();
	private boolean mPrintRequests = false;

	public ConfigServer(String answersJson) throws IOException, JSONException {
		setAnswers(answersJson);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public synchronized void setAnswers(String answersJson) throws JSONException {
		mAnswers = new JSONObject(answersJson);
	}

	/** the URIs asked for so far, in order (absolute when the request came as a proxy request) */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Object answer;
		synchronized (this) {
			mRequests.add(exchange.getRequestURI().toString());
			answer = mAnswers.opt(path.startsWith("/") ? path.substring(1) : path);
		}
		exchange.getRequestBody().close();
		int status = 200;
		byte[] body;
		try {
			if (answer instanceof JSONObject) {
				body = encode((JSONObject) answer).getBytes("US-ASCII");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			} else if (answer != null) {
				body = answer.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			} else {
				status = 404;
				body = ("no answer for " + path).getBytes("UTF-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = e.toString().getBytes("UTF-8");
		}
		if (mPrintRequests)
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** the wire format: text fields URL-encoded (GBK), the JSON text as hex, URL-encoded (GBK) */
	static String encode(JSONObject answer) throws JSONException, IOException {
		Object encoded = encodeTextFields(new JSONObject(answer.toString()), null);
		StringBuilder hex = new StringBuilder();
		for (byte b : encoded.toString().getBytes("UTF-8"))
			hex.append(String.format("%02X", b & 0xff));
		return URLEncoder.encode(hex.toString(), "GBK");
	}

	private static Object encodeTextFields(Object value, String key) throws JSONException, IOException {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			Iterator<String> keys = obj.keys();
			List<String> names = new ArrayList<String>();
			while (keys.hasNext())
				names.add(keys.next());
			for (String name : names)
				obj.put(name, encodeTextFields(obj.get(name), name));
		} else if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			for (int i = 0; i < arr.length(); i++)
				arr.put(i, encodeTextFields(arr.get(i), key));
		} else if (value instanceof String && TEXT_FIELDS.contains(key)) {
			return URLEncoder.encode((String) value, "GBK");
		}
		return value;
	}

	/** java standin.ConfigServer answers.json : prints the proxy settings, then each request, until killed */
	public static void main(String[] args) throws Exception {
		String json = new String(Files.readAllBytes(new File(args[0]).toPath()), "UTF-8");
		ConfigServer server = new ConfigServer(json);
		server.mPrintRequests = true;
		System.out.println("http_proxy_host=127.0.0.1");
		System.out.println("http_proxy_port=" + server.getPort());
	}
}
