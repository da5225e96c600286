package com.jalvedex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.social.PPYLocalScore;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYSocialWelcomeActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.social.SocialServer;

/**
 * The social SDK's start, login, scores, queries, challenges and server messages against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {
	private SocialStandIns standIns;
	private Application app;

	@Before
	public void setUp() throws Exception {
		standIns = SocialStandIns.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		standIns.stop();
	}

	private int count(String request) {
		int seen = 0;
		for (String name : standIns.social.getRequestLog())
			if (name.equals(request))
				seen++;
		return seen;
	}

	@Test
	public void firstInitOpensWelcomeWhoseStartSignsInAndGoesHome() throws Exception {
		SocialStandIns.init(app, "game-key");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(PPYSocialWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("static_welcome", welcome.getStringExtra("init_url"));
		assertFalse(welcome.getBooleanExtra("backable", true));
		// the first start waits on the welcome page, which loads without a session
		assertEquals(0, count("json_login"));
		final PPYSocialWelcomeActivity screen = Robolectric.buildActivity(PPYSocialWelcomeActivity.class, welcome).setup().get();
		SocialStandIns.await("the welcome page", new Callable<Boolean>() {
			public Boolean call() {
				PageEntry entry = screen.getWebViewController().getHistories().peekLast();
				return entry != null && entry.getWebView() != null
						&& shadowOf(entry.getWebView()).getLastLoadDataWithBaseURL() != null;
			}
		});
		PageEntry page = screen.getWebViewController().getHistories().getLast();
		assertTrue(shadowOf(page.getWebView()).getLastLoadDataWithBaseURL().data.contains("start()"));
		assertEquals(0, count("json_login"));

		standIns.login();
		FriendManager session = FriendManager.getInstance();
		SocialServer.User user = standIns.social.findBySid(session.getSessionKey());
		assertEquals(user.uid, session.getUID());
		assertEquals(user.nickname, session.getNickname());
		assertEquals(user.uid, session.selfUser.getUserID());

		// Start's script then sets location.href to static_home, which the loaded page's screen opens
		final PapayaWebView welcomePage = page.getWebView();
		String url = welcomePage.getPapayaURL().toString();
		shadowOf(welcomePage).getWebViewClient().onPageFinished(welcomePage, url);
		shadowOf(welcomePage).getWebViewClient().shouldOverrideUrlLoading(welcomePage, url.replace("static_welcome", "static_home"));
		SocialStandIns.await("the home page", new Callable<Boolean>() {
			public Boolean call() {
				PapayaWebView web = screen.getWebViewController().getHistories().getLast().getWebView();
				return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
						&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<title>home</title>");
			}
		});
	}

	@Test
	public void refusedLoginIsRetriedWithGrowingDelays() throws Exception {
		// the stand-in refuses a login without an API key
		SocialStandIns.init(app, "");
		SocialManager.getInstance().getWebCache().tryLogin();
		standIns.awaitRequest("json_login", 1);
		SocialStandIns.await("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return !SocialManager.getInstance().getWebCache().isLoggingin();
			}
		});
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		Thread.sleep(200);
		assertEquals(1, count("json_login"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		standIns.awaitRequest("json_login", 2);
		SocialStandIns.await("the second refusal", new Callable<Boolean>() {
			public Boolean call() {
				return !SocialManager.getInstance().getWebCache().isLoggingin();
			}
		});
		// the delay has doubled
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		Thread.sleep(200);
		assertEquals(2, count("json_login"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		standIns.awaitRequest("json_login", 3);
		assertFalse(FriendManager.getInstance().isConnected());
	}

	@Test
	public void scoresAreKeptLocallyAndOnTheServer() throws Exception {
		SocialStandIns.init(app, "game-key");
		standIns.login();
		final SocialServer.User user = standIns.social.findByUid(FriendManager.getInstance().getUID());

		SocialManager.getInstance().setScore(120, null);
		SocialManager.getInstance().updateScore(30, null);
		SocialManager.getInstance().setScore(7, "speed");
		standIns.awaitRequest("json_updatescore", 3);
		assertEquals(Integer.valueOf(150), user.scores.get(""));
		assertEquals(Integer.valueOf(7), user.scores.get("speed"));
		assertEquals(150, FriendManager.getInstance().getScore(null));
		assertEquals(7, FriendManager.getInstance().getScore("speed"));
		// the local score database keeps what setScore was given
		List<PPYLocalScore> local = SocialManager.getInstance().getScoreDatabase(null).listScores(10);
		assertEquals(1, local.size());
		assertEquals(120, local.get(0).score);
	}

	@Test
	public void queryAnswersAndErrorsReachTheDelegate() throws Exception {
		SocialStandIns.init(app, "game-key");
		standIns.login();
		final JSONObject[] answer = new JSONObject[1];
		final String[] error = new String[1];
		PPYSocialQuery.QueryDelegate delegate = new PPYSocialQuery.QueryDelegate() {
			public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
				answer[0] = response;
			}

			public void onQueryFailed(PPYSocialQuery query, String message) {
				error[0] = message;
			}
		};
		FriendManager.getInstance().updateNickname("Ann", delegate);
		SocialStandIns.await("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		assertEquals("Ann", answer[0].getString("name"));
		assertEquals("Ann", standIns.social.findByUid(FriendManager.getInstance().getUID()).nickname);

		// a challenge to a friend is kept by the server; an answer to a challenge never received fails
		SocialServer.User bob = standIns.social.login("bob-phone", "game-key");
		PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
		record.setChallengeDefinitionID(4);
		record.setReceiverUserID(bob.uid);
		record.setMessage("beat 200");
		record.setPayload("level=3");
		answer[0] = null;
		SocialManager.getInstance().sendChallenge(record, delegate);
		SocialStandIns.await("the challenge", new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		SocialServer.Challenge sent = standIns.social.getChallenges().get(0);
		assertEquals(answer[0].getInt("id"), sent.id);
		assertEquals(bob.uid, sent.receiverUid);
		assertEquals("beat 200", sent.message);
		assertEquals("level=3", sent.payload);
		SocialManager.getInstance().updateChallengeStatus(99, 1, delegate);
		SocialStandIns.await("the error", new Callable<Boolean>() {
			public Boolean call() {
				return error[0] != null;
			}
		});
		assertEquals("no such challenge", error[0]);

		SocialManager.getInstance().postNewsfeed("solved level 3", null);
		standIns.awaitRequest("json_postnewsfeed", 1);
		SocialStandIns.await("the news", new Callable<Boolean>() {
			public Boolean call() {
				return !standIns.social.findByUid(FriendManager.getInstance().getUID()).feed.isEmpty();
			}
		});
		assertEquals("solved level 3", standIns.social.findByUid(FriendManager.getInstance().getUID()).feed.get(0));
	}

	@Test
	public void serverCommandsShowOverlayMessagesAndToasts() throws Exception {
		SocialStandIns.init(app, "game-key");
		standIns.login();
		int me = FriendManager.getInstance().getUID();
		// Bob, on another phone, scores 100 and challenges the player
		SocialServer.User bob = standIns.social.login("bob-phone", "game-key");
		standIns.get(bob, "json_updatescore?update=1&value=100");
		standIns.get(bob, "api/query?payload=" + Uri.encode("{\"query\":\"w_send_challenge\",\"cid\":1,\"rid\":" + me
				+ ",\"msg\":\"beat 100\",\"payload\":\"\",\"type\":0}"));

		// passing Bob's score: a toast (command 6)
		SocialManager.getInstance().setScore(150, null);
		awaitPopup("You passed " + bob.nickname);
		// the next login brings the waiting challenge: an overlay message (command 5)
		standIns.login();
		awaitPopup(bob.nickname + ": beat 100");
		// under the server's title
		awaitPopup("Challenge");
	}

	@Test
	public void scalingAPhotoDownLeavesTheGivenBitmapUsable() {
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Bitmap small = ViewUtils.createScaledBitmap(photo, 400, 400);
		assertEquals(400, small.getWidth());
		assertEquals(300, small.getHeight());
		assertFalse(photo.isRecycled());
	}

	private void awaitPopup(final String text) throws Exception {
		SocialStandIns.await("the popup " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
					if (view instanceof MessagePopup && contains(view, text))
						return true;
				return false;
			}
		});
	}

	private static boolean contains(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (contains(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
