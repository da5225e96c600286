package com.pelmebex.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmerel.facade.AD_NODE;
import com.obmerel.facade.AdLayout;
import com.obmerel.facade.CBaseActivity;
import com.pelmebex.banner.animation.BannerHelper;
import com.pelmebex.banner.server.StandInAdServer;
import com.pelmebex.banner.tools.FileDownloader;
import com.pelmebex.banner.utils.ApiConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	private StandInAdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		startServer();
		activity = Robolectric.buildActivity(CBaseActivity.class).setup().get();
		// the window shows, as on a device
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the networks carry their type names, as on a device
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	@After
	public void tearDown() {
		// the node list is static: rotation stops for the test classes that follow, as before any config
		AdLayout.resetConfig(null);
		System.clearProperty(ApiConfig.SERVER_PROPERTY);
		server.stop();
	}

	/** A doumob node shows the server's ad, refreshes when the ad says, reports a click and opens the landing page. */
	@Test
	public void doumobNodeShowsRefreshesAndReportsClick() throws Exception {
		server.setAd(ad(7, "Play chess", 5));
		AD_NODE node = new AD_NODE();
		node.ad_type = "doumob";
		node.ad_id = " app-key-1234 ";
		node.ad_weight = 1;
		ArrayList<AD_NODE> nodes = new ArrayList<AD_NODE>();
		nodes.add(node);
		AdLayout.resetConfig(nodes);
		AdLayout layout = new AdLayout(activity);
		activity.setContentView(layout);

		waitForAd(layout, "Play chess");
		assertEquals("app-key-1234", server.getAdRequests().get(0).getString("appkey"));

		server.setAd(ad(8, "Play go", 60));
		// the banner counts the ad's 5 s in 1 s ticks, the first of which may come before or after the ad;
		// the looper's clock may already stand up to 2 s past the ad, run on by the ad's 2 s animation
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, server.getAdRequests().size());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		AdView2 shown = waitForAd(layout, "Play go");

		shown.performClick();
		for (int i = 0; i < 500 && server.getClicks().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(8, server.getClicks().get(0).getInt("adid"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(server.getUrl() + "/landing/8.html", started.getStringExtra("url"));
	}

	/** A paused banner asks for no ad past its refresh time; restarted, it does. */
	@Test
	public void pausedBannerDoesNotRefreshUntilRestarted() throws Exception {
		server.setAd(ad(7, "Play chess", 5));
		AdBanner banner = new AdBanner(activity);
		activity.setContentView(banner);
		banner.setAppKey("app-key-3456");
		waitForAd(banner, "Play chess");
		banner.pauseAdAutoRefresh();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		Thread.sleep(200);
		assertEquals(1, server.getAdRequests().size());

		banner.restartAdAutoRefresh();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		for (int i = 0; i < 500 && server.getAdRequests().size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, server.getAdRequests().size());
	}

	/** With no ad from the server the banner shows nothing and tells its listener. */
	@Test
	public void noAdTellsTheListener() throws Exception {
		AdBanner banner = new AdBanner(activity);
		activity.setContentView(banner);
		final boolean[] failed = new boolean[1];
		banner.setReceiveAdListener(new ReceiveAdListener() {
			public void onFailedToReceiveAd(AdBanner adBanner) {
				failed[0] = true;
			}

			public void onSucceededToReceiveAd(AdBanner adBanner) {
				fail("no ad was given");
			}
		});
		banner.setAppKey("app-key-5678");
		for (int i = 0; i < 500 && !failed[0]; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(failed[0]);
		assertEquals(1, server.getAdRequests().size());
		assertEquals(0, banner.getChildCount());
	}

	/** An installed package joins the install list, which is posted; it stays while posting fails and an answer clears it. */
	@Test
	public void installListIsPostedAndClearedByAnAnswer() throws Exception {
		new AdBanner(activity).setAppKey("app-key-9012");
		server.stop();
		packageAdded("com.example.chess");
		Object list = null;
		for (int i = 0; i < 500 && list == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			list = BannerHelper.readObjectFromFile(activity, "installlist");
		}
		assertEquals(new HashSet<String>(Arrays.asList("com.example.chess")), list);

		startServer();
		packageAdded("com.example.go");
		for (int i = 0; i < 500 && !((HashSet<?>) list).isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			list = BannerHelper.readObjectFromFile(activity, "installlist");
		}
		assertTrue(((HashSet<?>) list).isEmpty());
		List<JSONObject> posted = server.getInstallLists();
		assertEquals(1, posted.size());
		assertEquals("app-key-9012", posted.get(0).getString("appkey"));
		assertEquals(new HashSet<String>(Arrays.asList("com.example.chess", "com.example.go")),
				new HashSet<String>(Arrays.asList(posted.get(0).getString("packagenames").split(","))));
	}

	/** The landing page loads the url; its "android" bridge answers isInstall, downloads an apk for the installer and closes. */
	@Test
	public void landingPageBridge() throws Exception {
		byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		server.putFile("/apk/chess.apk", apk);
		String url = server.getUrl() + "/landing/1.html";
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(activity, WebViewActivity.class).putExtra("url", url)).setup().get();
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		WebViewActivity.LocalMethod bridge = (WebViewActivity.LocalMethod) shadowOf(web).getJavascriptInterface("android");
		// the page's script reaches only annotated methods
		for (String name : new String[] {"isInstall", "closeWindow", "downloadApk"}) {
			for (Method m : bridge.getClass().getMethods()) {
				assertTrue(!m.getName().equals(name) || m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		assertTrue(bridge.isInstall(page.getPackageName()));
		assertFalse(bridge.isInstall("com.example.none"));

		bridge.downloadApk(5, "", "Chess", server.getUrl() + "/apk/chess.apk");
		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		// the page's messages one at a time, so the progress notification is seen before the finished download cancels it
		Notification progress = null;
		Intent installer = null;
		for (int i = 0; i < 1000 && installer == null; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (progress == null && !shadowOf(nm).getAllNotifications().isEmpty()) {
				assertEquals(1, shadowOf(nm).getAllNotifications().size());
				progress = shadowOf(nm).getAllNotifications().get(0);
			}
			installer = shadowOf(page).getNextStartedActivity();
		}
		assertNotNull(progress);
		// the progress notification carries its content view (the manifest's target keeps setLatestEventInfo's)
		assertNotNull(progress.contentView);
		assertNotNull(installer);
		assertEquals("com.android.packageinstaller", installer.getComponent().getPackageName());
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		bridge.closeWindow();
		assertTrue(page.isFinishing());
	}

	/** A download cut off midway is told as failed and leaves no part, so the next run fetches it, here with no length given. */
	@Test
	public void brokenDownloadFailsAndTheNextRunCompletes() throws Exception {
		final byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		final ServerSocket socket = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					// the first answer promises the whole file and stops at 1000 bytes; the second gives it without a length
					for (int i = 0; i < 2; i++) {
						Socket s = socket.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						while (!in.readLine().isEmpty()) {
						}
						OutputStream out = s.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + (i == 0 ? "Content-Length: 5000\r\n" : "")
								+ "\r\n").getBytes("ISO-8859-1"));
						out.write(apk, 0, i == 0 ? 1000 : apk.length);
						s.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		File file = new File(activity.getFilesDir(), "chess.apk");
		final List<String> told = new ArrayList<String>();
		FileDownloader.DownloadTask task = new FileDownloader.DownloadTask();
		task.setSource("http://127.0.0.1:" + socket.getLocalPort() + "/apk/chess.apk", file.getPath());
		task.setCallBack(new FileDownloader.DownloadListener2() {
			public void onProgress(int progress) {
			}

			public void onFinished() {
				told.add("done");
			}

			public void onFailed() {
				told.add("failed");
			}
		});
		task.run();
		assertEquals(Arrays.asList("failed"), told);
		assertFalse(file.exists());
		task.run();
		socket.close();
		assertEquals(Arrays.asList("failed", "done"), told);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	/** Delivers package-added as the system does, to the receivers the manifest names for it. */
	private void packageAdded(String packageName) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		assertEquals(AdReceiver.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(activity, intent);
	}

	private void startServer() throws Exception {
		server = new StandInAdServer().start();
		System.setProperty(ApiConfig.SERVER_PROPERTY, server.getUrl());
	}

	private JSONObject ad(int id, String text, int refresh) throws Exception {
		return new JSONObject().put("adid", id).put("type", 1).put("text", text).put("imageurl", "")
				.put("clickurl", server.getUrl() + "/landing/" + id + ".html").put("refresh", refresh);
	}

	private static AdView2 waitForAd(ViewGroup layout, String text) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			AdView2 ad = findAd(layout);
			if (ad != null && text.equals(((TextView) ad.getChildAt(1)).getText().toString())) {
				return ad;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no ad showing " + text);
	}

	private static AdView2 findAd(View v) {
		if (v instanceof AdView2) {
			return (AdView2) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdView2 found = findAd(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
