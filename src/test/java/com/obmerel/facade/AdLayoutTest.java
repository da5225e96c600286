package com.obmerel.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {

	private static final String PAGE = "http://mobile.vendor.example/app_about/ads.html";

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(CBaseActivity.class).setup().get();
	}

	/** G11: the layout shows the nodes as their weights pick them; a dooziiad node shows its page once the GET succeeds. */
	@Test
	public void weightsPickNodesAndDooziiadShowsItsPage() throws Exception {
		ConfigServer server = new ConfigServer("{\"app_about/ads.html\": \"<html><body>ad</body></html>\"}");
		try {
			CMainApp.mHttpService.setProxy("127.0.0.1", server.getPort());
			ArrayList<AD_NODE> nodes = new ArrayList<AD_NODE>();
			nodes.add(node("dooziiad", PAGE, 2));
			nodes.add(node("admob", "unit-1", 1));
			nodes.add(node("unknown", "x", 5));
			AdLayout.resetConfig(nodes);
			AdLayout layout = new AdLayout(activity);
			activity.setContentView(layout);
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
			assertEquals(4, server.getRequests().size());
		} finally {
			server.stop();
		}
	}

	/** G11: a node with no ad is passed over and retried after the code's delay, which grows with each failure. */
	@Test
	public void noAdIsRetriedWithGrowingDelay() throws Exception {
		ArrayList<AD_NODE> nodes = new ArrayList<AD_NODE>();
		nodes.add(node("admob", "unit-1", 1));
		AdLayout.resetConfig(nodes);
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

	private static AD_NODE node(String type, String id, int weight) {
		AD_NODE node = new AD_NODE();
		node.ad_type = type;
		node.ad_id = id;
		node.ad_weight = weight;
		return node;
	}

	private static void waitForChildren(ViewGroup layout, int count) throws Exception {
		for (int i = 0; i < 500 && layout.getChildCount() < count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(count, layout.getChildCount());
	}
}
