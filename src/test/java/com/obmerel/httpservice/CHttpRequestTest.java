package com.obmerel.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the http service's GET and POST reach a local server and answer on the caller's thread. */
@RunWith(RobolectricTestRunner.class)
public class CHttpRequestTest {

	private HttpServer mServer;
	private final List<String> mSeen = new ArrayList<String>();
	private int mStatus = 200;

	/** What the app's callback got, and on which thread. */
	private static class Answer implements IHttpService.IHttpRequestEvent {
		String body;
		int error;
		Thread thread;
		boolean done;

		@Override
		public void onHttpRequestSucc(String respContent) {
			body = respContent;
			thread = Thread.currentThread();
			done = true;
		}

		@Override
		public void onHttpRequestFail(int errorCode) {
			error = errorCode;
			thread = Thread.currentThread();
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		// the app runs without a proxy (config.properties names none); another test class in this
		// process may have pointed the service at its own server
		java.lang.reflect.Field proxy = CHttpService.class.getDeclaredField("mProxy");
		proxy.setAccessible(true);
		proxy.set(null, null);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				synchronized (mSeen) {
					mSeen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
				}
				byte[] answer = ("answer to " + ex.getRequestMethod()).getBytes("UTF-8");
				ex.sendResponseHeaders(mStatus, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	private static Answer request(String url, String params, int method) throws InterruptedException {
		IHttpService.IHttpRequest req = CMainApp.mHttpService.createHttpRequest();
		req.addFixedParam("iversion", "7");
		Answer answer = new Answer();
		req.requestUrl(url, params, method, answer);
		for (int i = 0; i < 400 && !answer.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", answer.done);
		assertSame(Thread.currentThread(), answer.thread);
		return answer;
	}

	@Test
	public void getAndPostCarryTheFixedParams() throws Exception {
		Answer get = request(url("/config"), "a=1", IHttpService.IHttpRequest.METHOD_GET);
		assertEquals("answer to GET", get.body);
		Answer post = request(url("/report"), "", IHttpService.IHttpRequest.METHOD_POST);
		assertEquals("answer to POST", post.body);
		assertEquals("GET /config?a=1&iversion=7 ", mSeen.get(0));
		assertEquals("POST /report?iversion=7 str=I+am+post+string%21", mSeen.get(1));
	}

	@Test
	public void failuresCallOnHttpRequestFail() throws Exception {
		mStatus = 500;
		assertEquals(500, request(url("/config"), "", IHttpService.IHttpRequest.METHOD_GET).error);

		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		assertEquals(-1, request("http://127.0.0.1:" + port + "/x", "", IHttpService.IHttpRequest.METHOD_POST).error);
	}
}
