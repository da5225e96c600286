// Stand-in for the payment app's update-check server, which cannot be had here. It binds
// 127.0.0.1 on a free port; the payment client reaches it through the system property
// "mironix.update.address" (read by the WiGame stand-in) or the transaction datum
// MironixCommonData.CommonParamName.WEB_ADDRESS set to getUrl().
package standin.mironix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Answers "?method=update-check" in the client's "KEY=value" lines: UPDATE_PATH names the package
 * handed in, or is empty when none was; GET of that path serves the package's bytes.
 */
public class UpdateCheckServer {
	private static final String PACKAGE_PATH = "/download/MopayAndroid_1.0.apk";

	private final HttpServer server;
	private final byte[] apk;

	/** @param apk the payment app's package to offer, or null to offer none */
	public UpdateCheckServer(byte[] apk) throws IOException {
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				if (query != null && query.contains("method=update-check")) {
					String path = UpdateCheckServer.this.apk == null ? "" : getBase() + PACKAGE_PATH;
					send(ex, 200, ("STATUS=" + (path.length() == 0 ? "NO_UPDATE" : "OK") + "\nUPDATE_PATH=" + path + "\n")
							.getBytes("UTF-8"));
				} else if (PACKAGE_PATH.equals(ex.getRequestURI().getPath()) && UpdateCheckServer.this.apk != null) {
					send(ex, 200, UpdateCheckServer.this.apk);
				} else {
					send(ex, 404, "not found".getBytes("UTF-8"));
				}
			}
		});
		server.start();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String getBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The update-check address to hand to the payment client. */
	public String getUrl() {
		return getBase() + "/download/android/get/?method=update-check";
	}

	public void stop() {
		server.stop(0);
	}
}
