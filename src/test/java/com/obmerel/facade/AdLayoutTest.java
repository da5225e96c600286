package com.obmerel.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cc.miratia.R;

import com.soltarel.opensudoku.gui.SudokuPlayActivity;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {

	private static final String PAGE = "http://mobile.vendor.example/app_about/ads.html";

	/** the node list is static: rotation stops for the test classes that follow, as before any config */
	@After
	public void tearDown() {
		AdLayout.resetConfig(null);
	}

	/** the game page's layout shows the ads config's nodes as their weights pick them; a dooziiad node shows its page once the GET succeeds. */
	@Test
	public void gamePageRotatesNodesByWeight() throws Exception {
		ConfigServer server = RemoteConfigStarts.serve("{'app_ads': {'enable_game_page_adview': true, 'adview_nodes': ["
				+ "{'ad_type': 'dooziiad', 'ad_id': '" + PAGE + "', 'ad_weight': 2},"
				+ "{'ad_type': 'admob', 'ad_id': 'unit-1', 'ad_weight': 1},"
				+ "{'ad_type': 'unknown', 'ad_id': 'x', 'ad_weight': 5}]},"
				+ " 'app_about/ads.html': '<html><body>ad</body></html>'}");
		try {
			RemoteConfigStarts.start();
			RemoteConfigStarts.awaitAnswers();
			int pageRequests = pageRequests(server);
			SudokuPlayActivity game = Robolectric.buildActivity(SudokuPlayActivity.class).setup().get();
			AdLayout layout = (AdLayout) game.findViewById(R.id.adview);
			waitForChildren(layout, 1);
			for (int i = 0; i < 5; i++) {
				layout.importAdView();
			}

			int pages = 0;
			int banners = 0;
			for (int i = 0; i < layout.getChildCount(); i++) {
				View ad = ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
				if (ad instanceof AdWebView) {
					pages++;
					for (int j = 0; j < 500 && shadowOf((AdWebView) ad).getLastLoadedUrl() == null; j++) {
						ShadowLooper.idleMainLooper();
						Thread.sleep(20);
					}
					assertEquals(PAGE, shadowOf((AdWebView) ad).getLastLoadedUrl());
				} else if (ad instanceof AdView) {
					banners++;
				}
			}
			assertEquals(4, pages);
			assertEquals(2, banners);
			assertEquals(pageRequests + 4, pageRequests(server));
		} finally {
			server.stop();
		}
	}

	/** a node with no ad is passed over and retried after the code's delay, which grows with each failure. */
	@Test
	public void noAdIsRetriedWithGrowingDelay() throws Exception {
		ArrayList<AD_NODE> nodes = new ArrayList<AD_NODE>();
		nodes.add(node("admob", "unit-1", 1));
		AdLayout.resetConfig(nodes);
		Activity activity = Robolectric.buildActivity(CBaseActivity.class).setup().get();
		AdLayout layout = new AdLayout(activity);
		activity.setContentView(layout);
		waitForChildren(layout, 1);
		View first = layout.getChildAt(0);

		ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
		assertSame(first, layout.getChildAt(0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNotSame(first, layout.getChildAt(0));
		// the new node failed too: its retry comes 20 s later
		assertEquals(SystemClock.uptimeMillis() + 20000,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

		// no interstitial arrives from the stand-in, so none shows
		AdInterstitial.make();
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** ad layouts load through one shared thread instead of starting one each. */
	@Test
	public void layoutsShareOneLoadingThread() {
		Activity activity = Robolectric.buildActivity(CBaseActivity.class).setup().get();
		new AdLayout(activity);
		new AdLayoutEx(activity);
		Set<Thread> threads = CCommonDlgTest.poolThreads();
		for (int i = 0; i < 3; i++) {
			new AdLayout(activity);
			new AdLayoutEx(activity);
		}
		assertTrue(threads.containsAll(CCommonDlgTest.poolThreads()));
	}

	private static AD_NODE node(String type, String id, int weight) {
		AD_NODE node = new AD_NODE();
		node.ad_type = type;
		node.ad_id = id;
		node.ad_weight = weight;
		return node;
	}

	private static int pageRequests(ConfigServer server) {
		int n = 0;
		for (String uri : server.getRequests()) {
			if (uri.startsWith(PAGE)) {
				n++;
			}
		}
		return n;
	}

	private static void waitForChildren(ViewGroup layout, int count) throws Exception {
		for (int i = 0; i < 500 && layout.getChildCount() < count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(count, layout.getChildCount());
	}
}
