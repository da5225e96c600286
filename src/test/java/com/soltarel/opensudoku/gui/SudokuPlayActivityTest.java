package com.soltarel.opensudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.facade.CMainApp;
import com.soltarel.demo.AboutActivity;
import com.soltarel.demo.AdLoseDlg;
import com.soltarel.demo.AdWinDlg;
import com.soltarel.demo.CONFIG_DATA;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Playing a level, its result dialogs and the rules under them (stars, level time). */
@RunWith(RobolectricTestRunner.class)
public class SudokuPlayActivityTest {

	private static final Duration TICK = Duration.ofMillis(200);

	@Test
	public void solvedGridWinsStoresResultAndOkDealsNextLevel() {
		SudokuPlayActivity play = startLevel(0, 1);
		int[] grid = readBoard(play);
		assertEquals(27, countBlanks(grid));	// easy page: 3 blanks a row
		assertEquals(600000, timeBar(play).getMax());
		// a given cell cannot be selected or changed
		int given = indexOf(grid, true);
		cell(play, given).performClick();
		play.findViewById(R.id.button_clear).performClick();
		assertEquals(String.valueOf(grid[given]), cell(play, given).getText().toString());

		int[] solution = solve(grid);
		int last = indexOf(grid, false);
		// everything filled, one cell wrong: no win
		fill(play, grid, solution);
		enter(play, last, solution[last] % 9 + 1);
		idle(TICK);
		assertNull(shadowOf(play).getNextStartedActivityForResult());
		// a cleared cell leaves the grid incomplete: no win
		play.findViewById(R.id.button_clear).performClick();
		assertEquals("", cell(play, last).getText().toString());
		idle(TICK);
		assertNull(shadowOf(play).getNextStartedActivityForResult());
		// solved: win
		enter(play, last, solution[last]);
		idle(TICK);
		Intent dlgIntent = shadowOf(play).getNextStartedActivityForResult().intent;
		assertEquals(AdWinDlg.class.getName(), dlgIntent.getComponent().getClassName());
		assertEquals(1, CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0));
		int score = CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + 1, 0);
		assertTrue(score > 9900);
		assertEquals(3, CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + 1, 0));

		Activity dlg = Robolectric.buildActivity(AdWinDlg.class, dlgIntent).setup().get();
		assertEquals(String.valueOf(score), ((TextView) dlg.findViewById(R.id.tv_score)).getText().toString());
		dlg.findViewById(R.id.btn_win_ok).performClick();
		assertTrue(dlg.isFinishing());
		shadowOf(play).receiveResult(dlgIntent, Activity.RESULT_CANCELED, null);

		assertFalse(play.isFinishing());
		assertEquals(2, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, 0));
		assertEquals("LEVEL: 2", ((Button) play.findViewById(R.id.btn_level)).getText().toString());
		assertEquals(27, countBlanks(readBoard(play)));
		assertEquals(timeBar(play).getMax(), timeBar(play).getProgress());
		assertEquals(599400, timeBar(play).getMax());
	}

	@Test
	public void timeOutLosesOkRetriesOtherButtonLeaves() {
		setLevelTimes(10000, 6000);	// as the remote config may: level 301 gets 7000 ms
		SudokuPlayActivity play = startLevel(3, 301);
		assertEquals(54, countBlanks(readBoard(play)));	// hard page: 6 blanks a row
		assertEquals(10000 - 300 * 10, timeBar(play).getMax());
		Intent dlgIntent = runOutOfTime(play);
		assertEquals(AdLoseDlg.class.getName(), dlgIntent.getComponent().getClassName());
		assertEquals(0, CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0));

		Activity dlg = Robolectric.buildActivity(AdLoseDlg.class, dlgIntent).setup().get();
		dlg.findViewById(R.id.btn_lose_ok).performClick();
		assertTrue(dlg.isFinishing());
		shadowOf(play).receiveResult(dlgIntent, Activity.RESULT_CANCELED, null);
		assertFalse(play.isFinishing());
		assertEquals(301, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, 0));
		assertEquals(timeBar(play).getMax(), timeBar(play).getProgress());
		assertEquals(54, countBlanks(readBoard(play)));

		dlgIntent = runOutOfTime(play);
		dlg = Robolectric.buildActivity(AdLoseDlg.class, dlgIntent).setup().get();
		ViewGroup buttons = (ViewGroup) dlg.findViewById(R.id.btn_lose_ok).getParent();
		buttons.getChildAt(1).performClick();	// Leave
		assertTrue(dlg.isFinishing());
		shadowOf(play).receiveResult(dlgIntent, Activity.RESULT_CANCELED, null);
		assertTrue(play.isFinishing());
	}

	@Test
	public void timeRunningOutWhilePausedShowsTheLossOnResume() {
		setLevelTimes(10000, 6000);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 3);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, 301);
		ActivityController<SudokuPlayActivity> controller = Robolectric.buildActivity(SudokuPlayActivity.class).setup();
		controller.pause();
		idle(Duration.ofMillis(timeBar(controller.get()).getMax()));
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		controller.resume();
		Intent dlgIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(AdLoseDlg.class.getName(), dlgIntent.getComponent().getClassName());
	}

	@Test
	public void aLevelLeftWithBackDoesNotTickTheNextOne() {
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 0);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, 1);
		ActivityController<SudokuPlayActivity> left = Robolectric.buildActivity(SudokuPlayActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		SudokuPlayActivity next = startLevel(0, 2);
		int start = timeBar(next).getProgress();
		idle(TICK.multipliedBy(5));
		assertEquals(start - 1000, timeBar(next).getProgress());
	}

	@Test
	public void starsFollowTheScoreThresholds() {
		// level 1 gets the longest time, here 60000 ms: the score is 10000 * remaining ms / 60000
		setLevelTimes(60000, 36000);
		assertEquals(3, playLevelOneLeaving(42000));	// 7000: three stars from 7000 on
		assertEquals(1, playLevelOneLeaving(30000));	// 5000: two stars need more than 5000
		assertEquals(2, playLevelOneLeaving(30200));	// 5033
		assertEquals(0, playLevelOneLeaving(6000));		// 1000: one star needs more than 1000
		assertEquals(1000, CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + 1, -1));
	}

	@Test
	public void lastLevelHasLeastTimeAndItsWinOpensTheAllPassedDialog() {
		SudokuPlayActivity play = startLevel(3, CONFIG_DATA.V_TOTAL_LEVEL);
		// (600000 - 360000) / 400 = 600 ms less per level
		assertEquals(600000 - 399 * 600, timeBar(play).getMax());
		int[] grid = readBoard(play);
		fill(play, grid, solve(grid));
		idle(TICK);
		Intent dlgIntent = shadowOf(play).getNextStartedActivityForResult().intent;
		Activity dlg = Robolectric.buildActivity(AdWinDlg.class, dlgIntent).setup().get();
		dlg.findViewById(R.id.btn_win_ok).performClick();
		shadowOf(play).receiveResult(dlgIntent, Activity.RESULT_CANCELED, null);

		assertEquals(CONFIG_DATA.V_TOTAL_LEVEL, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, 0));
		AlertDialog passAll = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(passAll);
		assertEquals(play.getString(R.string.msg_pass_all), shadowOf(passAll).getMessage().toString());
		passAll.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Stores page and level as PageSelectActivity and LevelSelectActivity do, then opens the level. */
	private static SudokuPlayActivity startLevel(int page, int level) {
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, page);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, level);
		return Robolectric.buildActivity(SudokuPlayActivity.class).setup().get();
	}

	private static void setLevelTimes(int maxMs, int minMs) {
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_MS_MAX_LEVEL_TICK, maxMs);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_MS_MIN_LEVEL_TICK, minMs);
	}

	private static int playLevelOneLeaving(int remainingMs) {
		ActivityController<SudokuPlayActivity> controller = Robolectric.buildActivity(SudokuPlayActivity.class);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 0);
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, 1);
		SudokuPlayActivity play = controller.setup().get();
		while (timeBar(play).getProgress() > remainingMs + 200) {
			idle(TICK);
		}
		int[] grid = readBoard(play);
		fill(play, grid, solve(grid));
		idle(TICK);
		assertEquals(remainingMs, timeBar(play).getProgress());
		assertNotNull(shadowOf(play).getNextStartedActivityForResult());
		controller.pause().stop().destroy();
		return CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + 1, -1);
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static Intent runOutOfTime(SudokuPlayActivity play) {
		idle(Duration.ofMillis(timeBar(play).getMax()));
		return shadowOf(play).getNextStartedActivityForResult().intent;
	}

	private static ProgressBar timeBar(Activity a) {
		return (ProgressBar) a.findViewById(R.id.pb_level_time);
	}

	private static TextView cell(Activity a, int i) {
		LinearLayout board = (LinearLayout) a.findViewById(R.id.sudoku_board);
		return (TextView) ((ViewGroup) board.getChildAt(i / 9)).getChildAt(i % 9);
	}

	private static int[] readBoard(Activity a) {
		int[] grid = new int[81];
		for (int i = 0; i < 81; i++) {
			String s = cell(a, i).getText().toString();
			grid[i] = s.length() == 0 ? 0 : Integer.parseInt(s);
		}
		return grid;
	}

	private static int countBlanks(int[] grid) {
		int n = 0;
		for (int v : grid) {
			if (v == 0) n++;
		}
		return n;
	}

	private static int indexOf(int[] grid, boolean given) {
		for (int i = 0; i < 81; i++) {
			if ((grid[i] != 0) == given) return i;
		}
		return -1;
	}

	private static final int[] NUMBER_BUTTONS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
		R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

	private static void enter(Activity a, int i, int value) {
		cell(a, i).performClick();
		a.findViewById(NUMBER_BUTTONS[value - 1]).performClick();
	}

	/** Fills the blank cells of the dealt grid with the solution through the number pad. */
	private static void fill(Activity a, int[] grid, int[] solution) {
		for (int i = 0; i < 81; i++) {
			if (grid[i] == 0) enter(a, i, solution[i]);
		}
	}

	private static int[] solve(int[] grid) {
		int[] g = grid.clone();
		assertTrue(solveFrom(g, 0));
		return g;
	}

	private static boolean solveFrom(int[] g, int i) {
		if (i == 81) return true;
		if (g[i] != 0) return solveFrom(g, i + 1);
		for (int v = 1; v <= 9; v++) {
			if (fits(g, i, v)) {
				g[i] = v;
				if (solveFrom(g, i + 1)) return true;
			}
		}
		g[i] = 0;
		return false;
	}

	private static boolean fits(int[] g, int i, int v) {
		int r = i / 9, c = i % 9, b = (r / 3 * 3) * 9 + c / 3 * 3;
		for (int k = 0; k < 9; k++) {
			if (g[r * 9 + k] == v || g[k * 9 + c] == v || g[b + k / 3 * 9 + k % 3] == v) return false;
		}
		return true;
	}
}
