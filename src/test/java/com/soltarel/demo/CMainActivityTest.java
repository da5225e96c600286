package com.soltarel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miratia.R;

import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialWelcomeActivity;
import com.jalvedex.webview.SocialManager;
import com.jalvedex.webview.SocialStandIns;
import com.obmerel.facade.CMainApp;
import com.obmerel.facade.RemoteConfigStarts;
import com.soltarel.opensudoku.gui.SudokuPlayActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ConfigServer;
import standin.social.SocialServer;

/** The game centre through the social SDK, against the social stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CMainActivityTest {
	private SocialStandIns standIns;
	private ConfigServer configServer;

	@Before
	public void setUp() throws Exception {
		standIns = SocialStandIns.start();
	}

	@After
	public void tearDown() {
		configServer.stop();
		standIns.stop();
	}

	@Test
	public void gameCentreSubmitsTheTotalAndAWinRecordsItsAchievement() throws Exception {
		// two levels passed before; the ads config names a social type
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 2);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + 1, 9000);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + 2, 8000);
		configServer = RemoteConfigStarts.serve("{'app_ads': {'social_type': 'jalvedex'}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		// the next start applies the cached config
		MainActivity home = RemoteConfigStarts.start();
		View gameCentre = home.findViewById(R.id.gameCenter);
		assertEquals(View.VISIBLE, gameCentre.getVisibility());

		// the SDK started with the game's settings: the first start shows the welcome page
		assertEquals("miratia-sudoku", SocialManager.getInstance().getApiKey());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(PPYSocialWelcomeActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		standIns.login();
		final SocialServer.User me = standIns.social.findBySid(com.jalvedex.webview.FriendManager.getInstance().getSessionKey());

		gameCentre.performClick();
		Intent board = shadowOf(home).getNextStartedActivity();
		assertEquals(PPYSocialActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("static_leaderboard", board.getStringExtra("target_url"));
		awaitScore(me, 17000);

		// winning level 3 submits the new total and keeps the achievement it reaches
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 0);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, 3);
		SudokuPlayActivity play = Robolectric.buildActivity(SudokuPlayActivity.class).setup().get();
		int[] grid = readBoard(play);
		int[] solution = grid.clone();
		assertTrue(solve(solution, 0));
		for (int i = 0; i < 81; i++)
			if (grid[i] == 0) {
				cell(play, i).performClick();
				play.findViewById(NUMBER_BUTTONS[solution[i] - 1]).performClick();
			}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int total = (int) GameActivity.getTotalScore();
		assertTrue(total > 2 * (int) CONFIG_DATA.MAX_LEVEL_SCORE);
		awaitScore(me, total);
		assertEquals("[2]", SocialManager.getInstance().getAchievementDatabase().stringList());
	}

	private static void awaitScore(final SocialServer.User user, final int score) throws Exception {
		SocialStandIns.await("score " + score, new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(score).equals(user.scores.get(""));
			}
		});
	}

	private static final int[] NUMBER_BUTTONS = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
			R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

	private static TextView cell(SudokuPlayActivity play, int i) {
		LinearLayout board = (LinearLayout) play.findViewById(R.id.sudoku_board);
		return (TextView) ((ViewGroup) board.getChildAt(i / 9)).getChildAt(i % 9);
	}

	private static int[] readBoard(SudokuPlayActivity play) {
		int[] grid = new int[81];
		for (int i = 0; i < 81; i++) {
			String s = cell(play, i).getText().toString();
			grid[i] = s.length() == 0 ? 0 : Integer.parseInt(s);
		}
		return grid;
	}

	private static boolean solve(int[] g, int i) {
		if (i == 81)
			return true;
		if (g[i] != 0)
			return solve(g, i + 1);
		for (int v = 1; v <= 9; v++) {
			boolean fits = true;
			for (int k = 0; k < 9 && fits; k++) {
				int r = i / 9, c = i % 9;
				int box = (r / 3 * 3 + k / 3) * 9 + c / 3 * 3 + k % 3;
				fits = g[r * 9 + k] != v && g[k * 9 + c] != v && g[box] != v;
			}
			if (fits) {
				g[i] = v;
				if (solve(g, i + 1))
					return true;
			}
		}
		g[i] = 0;
		return false;
	}
}
