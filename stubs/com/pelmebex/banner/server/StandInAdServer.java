// Stand-in for the banner ad server (com.pelmebex.banner's HttpPoster protocol), which cannot be had here.
// It binds 127.0.0.1 on a free port; point the banner at it with the system property
// "pelmebex.ad.server" (ApiConfig.SERVER_PROPERTY) set to getUrl().
package com.pelmebex.banner.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Speaks the banner protocol: a POST body is the request's JSON, DES-encrypted under the first and
 * last four characters of the "appkey" header and Base64 encoded; the answer is encrypted the same
 * way. /api/ad answers {"ad": the ad handed in} or {} for no ad; /api/click and /api/installlist
 * record what they get and answer {"result":1}. Files handed in are served by GET.
 */
public class StandInAdServer {

	private HttpServer server;
	private JSONObject ad = null;
	private final List<JSONObject> adRequests = new ArrayList<JSONObject>();
	private final List<JSONObject> clicks = new ArrayList<JSONObject>();
	private final List<JSONObject> installLists = new ArrayList<JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public StandInAdServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					exchange.sendResponseHeaders(500, -1);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The ad answered from now on (adid, type, text, imageurl, clickurl, refresh); null answers no ad. */
	public synchronized void setAd(JSONObject ad) {
		this.ad = ad;
	}

	/** Serves data at the path by GET. */
	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public synchronized List<JSONObject> getAdRequests() {
		return new ArrayList<JSONObject>(adRequests);
	}

	public synchronized List<JSONObject> getClicks() {
		return new ArrayList<JSONObject>(clicks);
	}

	public synchronized List<JSONObject> getInstallLists() {
		return new ArrayList<JSONObject>(installLists);
	}

	private synchronized void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod())) {
			byte[] data = files.get(path);
			if (data == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				send(exchange, data);
			}
			return;
		}
		String appKey = exchange.getRequestHeaders().getFirst("appkey");
		String key = appKey.substring(0, 4) + appKey.substring(appKey.length() - 4);
		JSONObject request = new JSONObject(new String(des(Cipher.DECRYPT_MODE, key,
				Base64.getDecoder().decode(new String(read(exchange.getRequestBody()), "UTF-8").trim())), "UTF-8"));
		JSONObject response = new JSONObject();
		if (path.endsWith("/ad")) {
			adRequests.add(request);
			if (ad != null) {
				response.put("ad", ad);
			}
		} else if (path.endsWith("/click")) {
			clicks.add(request);
			response.put("result", 1);
		} else if (path.endsWith("/installlist")) {
			installLists.add(request);
			response.put("result", 1);
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(exchange, Base64.getEncoder().encode(des(Cipher.ENCRYPT_MODE, key,
				response.toString().getBytes("UTF-8"))));
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		return cipher.doFinal(data);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, byte[] data) throws IOException {
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
