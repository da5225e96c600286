package com.jalvedex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.webview.BaseDialog;
import com.jalvedex.webview.AvatarBar;
import com.jalvedex.webview.ChallengeDispatcher;
import com.jalvedex.webview.FriendManager;
import com.jalvedex.webview.LocationTracker;
import com.jalvedex.webview.MenuListView;
import com.jalvedex.webview.PapayaBridge;
import com.jalvedex.webview.PapayaWebView;
import com.jalvedex.webview.PaymentDialog;
import com.jalvedex.webview.ResourceUtils;
import com.jalvedex.webview.SettingsProvider;
import com.jalvedex.webview.SocialManager;
import com.jalvedex.webview.SocialStandIns;
import com.jalvedex.webview.TabBar;
import com.jalvedex.webview.WebController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.social.SocialServer;

/**
 * The web screens with their pages from the stand-in and the bridge calls a page makes; the
 * leaderboard page; achievements and payments; photo upload answered with command 71.
 */
@RunWith(RobolectricTestRunner.class)
public class PPYSocialActivityTest {
	private SocialStandIns standIns;
	private Application app;
	private ActivityController<PPYSocialActivity> screen;

	@Before
	public void setUp() throws Exception {
		standIns = SocialStandIns.start();
		app = RuntimeEnvironment.getApplication();
		SocialStandIns.init(app, "game-key");
		standIns.login();
	}

	@After
	public void tearDown() {
		if (screen != null)
			screen.pause().stop().destroy();
		standIns.stop();
	}

	/** Opens the screen SocialManager starts for the page, and waits for the page to load. */
	/** Opens the social home page (show's screen 0). */
	private PapayaWebView openHome() throws Exception {
		return open(new Runnable() {
			public void run() {
				SocialManager.getInstance().show(app, 0);
			}
		});
	}

	private PapayaWebView open(Runnable show) throws Exception {
		show.run();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PPYSocialActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(PPYSocialActivity.class, intent).setup();
		final PPYSocialActivity activity = screen.get();
		SocialStandIns.await("the page", new Callable<Boolean>() {
			public Boolean call() {
				PapayaWebView view = webView(activity);
				return view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null;
			}
		});
		return webView(activity);
	}

	private static PapayaWebView webView(PPYSocialActivity activity) {
		if (activity.getWebViewController().getHistories().isEmpty())
			return null;
		return activity.getWebViewController().getHistories().getLast().getWebView();
	}

	private static String page(PapayaWebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the page has been handed this script call. */
	private static void awaitScript(final PapayaWebView view, final String call) throws Exception {
		SocialStandIns.await(call, new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(view).getLastLoadedUrl();
				return url != null && url.startsWith("javascript:") && url.contains(call);
			}
		});
	}

	private static <T extends View> T child(ViewGroup parent, Class<T> type) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (type.isInstance(parent.getChildAt(i)))
				return type.cast(parent.getChildAt(i));
		return null;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void leaderboardPageComesFromTheServerAndTheMenuSwitchesScreens() throws Exception {
		SocialManager.getInstance().setScore(500, null);
		standIns.awaitRequest("json_updatescore", 1);
		PapayaWebView view = open(new Runnable() {
			public void run() {
				SocialManager.getInstance().showLeaderboard(app, null, true);
			}
		});
		String html = page(view);
		assertTrue(html, html.contains(FriendManager.getInstance().getNickname() + " 500"));
		// the page's bundled style sheet is served from the app's assets
		assertTrue(html, html.contains("file:///android_asset/web-resources/social.css"));
		// a reference that makes no URL stays as the page wrote it
		String kept = SocialManager.getInstance().getWebCache().createLocalRefHtml(
				"<img src=\"papaya_cache_file://icons:star.png\"/>", view.getPapayaURL(), true, true);
		assertEquals("<img src=\"papaya_cache_file://icons:star.png\"/>", kept);

		screen.get().onMenuItemSelected(0, new RoboMenuItem(1));
		assertEquals(PPYSocialAppsActivity.class.getName(),
				shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bridgeKeepsSettingsByScopeListsLocalScoresAndCachesAjax() throws Exception {
		SocialManager.getInstance().setScore(321, null);
		PapayaWebView view = openHome();
		assertTrue(page(view).contains("id=\"nickname\""));
		final PapayaBridge bridge = view.getPapayaScript();
		bridge.db_scope_key_value_life_("game", 6, "level", "3", 0);
		assertEquals("3", bridge.db_scope_key_("game", 6, "level"));
		assertNull(bridge.db_scope_key_("game", 3, "level"));
		// a key not stored yet, set without a life
		bridge.db_scope_key_value_("game", 6, "name", "Ann");
		assertEquals("Ann", bridge.db_scope_key_("game", 6, "name"));
		// an update the chat server pushes without parameters (command 603)
		SettingsProvider.getInstance().serverPushedUpdate(new ArrayList<Object>(
				Arrays.asList(603, "game", 6, "UPDATE kv SET value='4' WHERE key='level'", 0)));
		assertEquals("4", bridge.db_scope_key_("game", 6, "level"));
		assertTrue(bridge.listLocalScores_(5), bridge.listLocalScores_(5).contains("\"score\":321"));

		// the page opens its database, then asks for a page cached into it
		assertEquals(1, bridge.db_scope_("pages", 6));
		bridge.ajaxStart_url_callback_db_scope_key_life_("friends", "static_friends", 1, "pages", 6, "friends", 60);
		SocialStandIns.await("the cached page", new Callable<Boolean>() {
			public Boolean call() {
				String cached = bridge.db_scope_key_("pages", 6, "friends");
				return cached != null && cached.contains("id=\"friends\"");
			}
		});

		bridge.alertShow_("{\"title\":\"Note\",\"text\":\"Saved\",\"buttons\":[{\"text\":\"OK\"}]}");
		SocialStandIns.await("the alert", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
	}

	@Test
	public void achievementsGoFromTheLocalStoreToTheServer() throws Exception {
		SocialManager.getInstance().getAchievementDatabase().update("INSERT OR IGNORE INTO achievement (id) VALUES (?)", 2);
		PapayaWebView view = open(new Runnable() {
			public void run() {
				SocialManager.getInstance().show(app, 8);
			}
		});
		// what the achievement page's script does with the store
		PapayaBridge bridge = view.getPapayaScript();
		assertEquals("[2]", bridge.getLocalUnlockedAchievement());
		bridge.ajaxStart_url_callback_("achievements", "json_unlockachievement?ids=2", 0);
		bridge.clearLocalUnlockAchievement();
		assertEquals("[]", bridge.getLocalUnlockedAchievement());
		standIns.awaitRequest("json_unlockachievement", 1);

		final Object[] answers = new Object[2];
		PPYAchievementDelegate delegate = new PPYAchievementDelegate() {
			public void onAchievementResponse(JSONObject response) {
				answers[0] = response;
			}

			public void onAchievementFailed(String error) {
				answers[1] = error;
			}
		};
		SocialManager.getInstance().getAchievementList(delegate);
		SocialManager.getInstance().loadAchievement(5, delegate);
		SocialStandIns.await("the achievement answers", new Callable<Boolean>() {
			public Boolean call() {
				return answers[0] != null && answers[1] != null;
			}
		});
		assertEquals("[2]", ((JSONObject) answers[0]).getJSONArray("achievements").toString());
		assertEquals("achievement 5 is locked", answers[1]);
	}

	@Test
	public void paymentDialogAsksAndTheServerLeavesItUnpaid() throws Exception {
		SocialManager.getInstance().addPayment(app, new PPYPayment("Hint", "One hint", 5));
		final BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PaymentDialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		SocialStandIns.await("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "not paid".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void photoUploadIsAnsweredWithCommand71ToThePage() throws Exception {
		PapayaWebView view = openHome();
		Activity activity = screen.get();
		// the page asks for a camera photo; the camera answers
		view.getPapayaScript().uploadCamera();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		standIns.awaitRequest("json_uploadpic", 1);
		final PapayaWebView page = view;
		SocialStandIns.await("the upload reaching the page", new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(page).getLastLoadedUrl();
				return url != null && url.startsWith("javascript:") && url.contains("photouploaded(");
			}
		});
	}

	@Test
	public void locationUpdatesReachThePage() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		final PapayaWebView view = openHome();
		// no fix yet: no address
		assertEquals("", new LocationTracker().getCurrentAddress());
		view.getPapayaScript().startLocationManager();
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		SocialStandIns.await("the position at the page", new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(view).getLastLoadedUrl();
				return url != null && url.contains("client_updatePosition('31.5','121.25')");
			}
		});
	}

	@Test
	public void receivedChallengeIsAcceptedThroughThePage() throws Exception {
		// Bob, on another phone, challenges the player
		SocialServer.User bob = standIns.social.login("bob-phone", "game-key");
		standIns.get(bob, "api/query?payload=" + android.net.Uri.encode("{\"query\":\"w_send_challenge\",\"cid\":7,\"rid\":"
				+ FriendManager.getInstance().getUID() + ",\"msg\":\"beat 100\",\"payload\":\"level=3\",\"type\":0}"));
		final PPYSocialChallengeRecord[] accepted = new PPYSocialChallengeRecord[1];
		ChallengeDispatcher.instance().addDelegate(new PPYSocialChallengeService.Delegate() {
			public void onChallengeAccepted(PPYSocialChallengeRecord record) {
				accepted[0] = record;
			}
		});
		PapayaWebView view = openHome();
		view.getPapayaScript().acceptChallenge_(standIns.social.getChallenges().get(0).id);
		SocialStandIns.await("the accepted challenge", new Callable<Boolean>() {
			public Boolean call() {
				return accepted[0] != null;
			}
		});
		assertEquals(7, accepted[0].getChallengeDefinitionID());
		assertEquals(FriendManager.getInstance().getUID(), accepted[0].getReceiverUserID());
		assertEquals("beat 100", accepted[0].getMessage());
		assertEquals("level=3", accepted[0].getPayload());
		assertEquals(1, standIns.social.getChallenges().get(0).status);
	}

	@Test
	public void onlyTheAppsOwnPagesRunScripts() throws Exception {
		PapayaWebView view = openHome();
		URL home = view.getPapayaURL();
		// the server's pages call the Papaya bridge from their scripts
		assertTrue(view.getSettings().getJavaScriptEnabled());
		view.loadPapayaString("<html><body><h1>News</h1></body></html>", new URL("http://news.example/today"), true);
		assertFalse(view.getSettings().getJavaScriptEnabled());
		view.loadPapayaString(page(view), home, true);
		assertTrue(view.getSettings().getJavaScriptEnabled());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void pageMadeMenuTabsAndAvatarBar() throws Exception {
		PapayaWebView view = openHome();
		PapayaBridge bridge = view.getPapayaScript();
		bridge.menuCreate_json_x_y_w_h_("sort", "{\"rowHeight\":24,\"items\":[{\"text\":\"Name\"},{\"text\":\"Score\"}]}", 0, 0, 100, 200);
		bridge.menuShow_("sort");
		bridge.horibarCreate_json_x_y_w_h_("tabs", "{\"tabs\":[{\"text\":\"All\"},{\"text\":\"Friends\"}]}", 0, 0, 100, 30);
		bridge.horibarShow_("tabs");
		bridge.avatarBarCreate_json_x_y_w_h_("items", "{}", 0, 40, 100, 60);
		bridge.avatarBarShow_("items");
		ShadowLooper.idleMainLooper();
		// 24 dp rows at density 1.5 are 36 px high
		MenuListView menu = child(view, MenuListView.class);
		assertEquals(36, menu.getAdapter().getView(0, null, menu).getLayoutParams().height);
		// a tab without an action is reported with its bar's id
		withText(child(view, TabBar.class), "Friends").performClick();
		awaitScript(view, "onHoribarTapped('tabs', 1)");
		bridge.avatarBarDispose_("items");
		ShadowLooper.idleMainLooper();
		assertNull(child(view, AvatarBar.class));
	}

	@Test
	public void reloadTurnedOnAfterStartOffersRetryWhenAPageFails() throws Exception {
		PapayaWebView view = openHome();
		WebController controller = screen.get().getWebViewController();
		controller.setSupportReload(true);
		view.fireLoadError(view.getPapayaURL(), 404, null);
		SocialStandIns.await("the load error", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals(ResourceUtils.string("retry"), dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesThatAreNoImagesAreReportedAsNotUploadedOrSaved() throws Exception {
		PapayaWebView view = openHome();
		WebController controller = screen.get().getWebViewController();
		String served = standIns.social.getBaseUrl() + "static_friends";
		controller.shouldOverrideUrlLoading(view, "papaya://uploadtopicasa~bundled?file:///android_asset/web-resources/social.css");
		awaitScript(view, "picasaupload(0, \"bundled\")");
		controller.shouldOverrideUrlLoading(view, "papaya://uploadtopicasa~served?" + served);
		awaitScript(view, "picasaupload(0, \"served\")");
		controller.shouldOverrideUrlLoading(view, "papaya://savetoalbum~saved?" + served);
		awaitScript(view, "photosaved(0, \"saved\")");
	}
}
