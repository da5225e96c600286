package com.soltarel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import cc.miratia.R;

import com.obmerel.facade.CMainApp;
import com.soltarel.opensudoku.gui.SudokuPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Page select, level select, settings, about: the screens around a level. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

	@Test
	public void pageOpensOnlyWhenPassedLevelsAllowIt() {
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 100);
		PageSelectActivity pages = Robolectric.buildActivity(PageSelectActivity.class).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) pages.findViewById(R.id.gallery_pics);
		assertEquals(R.drawable.boxmedium, imageOf(gallery, 1));
		assertEquals(R.drawable.boxtrickylock, imageOf(gallery, 2));

		clickItem(gallery, 2);	// locked: stays
		assertNull(shadowOf(pages).getNextStartedActivity());
		assertEquals(7, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_MAIN_LEVEL, 7));

		clickItem(gallery, 1);
		assertEquals(1, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_MAIN_LEVEL, 7));
		assertEquals(LevelSelectActivity.class.getName(),
				shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageThresholdsAreHundredsOfPassedLevels() {
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 299);
		PageSelectActivity pages = Robolectric.buildActivity(PageSelectActivity.class).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) pages.findViewById(R.id.gallery_pics);
		assertEquals(R.drawable.boxeasy, imageOf(gallery, 0));
		assertEquals(R.drawable.boxtricky, imageOf(gallery, 2));
		assertEquals(R.drawable.boxhardlock, imageOf(gallery, 3));
		clickItem(gallery, 3);
		assertNull(shadowOf(pages).getNextStartedActivity());

		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 300);
		pages = Robolectric.buildActivity(PageSelectActivity.class).setup().get();
		gallery = (AdapterView<?>) pages.findViewById(R.id.gallery_pics);
		assertEquals(R.drawable.boxhard, imageOf(gallery, 3));
		clickItem(gallery, 3);
		assertEquals(3, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_MAIN_LEVEL, 7));
	}

	@Test
	public void levelsOpenUpToPassedPlusOneWithTheirStars() {
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 0);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 2);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + 1, 3);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + 2, 1);
		LevelSelectActivity levels = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) levels.findViewById(R.id.gv_levels);
		assertEquals(CONFIG_DATA.V_PAGE_LEVEL, grid.getAdapter().getCount());

		assertEquals("1", levelText(grid, 0));
		assertEquals(R.drawable.pass_star_3, starOf(grid, 0));
		assertEquals(R.drawable.pass_star_1, starOf(grid, 1));
		assertEquals("3", levelText(grid, 2));	// next level: open, no stars yet
		assertNull(((ImageView) cellOf(grid, 2).findViewById(R.id.iv_star)).getDrawable());
		assertEquals("", levelText(grid, 3));	// locked

		cellOf(grid, 3).performClick();
		assertNull(shadowOf(levels).getNextStartedActivity());
		cellOf(grid, 2).performClick();
		assertEquals(3, CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, 0));
		assertEquals(SudokuPlayActivity.class.getName(),
				shadowOf(levels).getNextStartedActivity().getComponent().getClassName());

		// the second page starts at level 101
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, 1);
		CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, 100);
		levels = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
		grid = (AdapterView<?>) levels.findViewById(R.id.gv_levels);
		assertEquals("101", levelText(grid, 0));
		assertEquals("", levelText(grid, 1));
	}

	@Test
	public void settingsTogglesFlipStatsLabelsAndMusicAndStay() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		final MediaPlayer[] music = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				music[0] = player;
			}
		});
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.config).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		Button sound = (Button) settings.findViewById(R.id.btn_sound);
		Button musicBtn = (Button) settings.findViewById(R.id.btn_music);
		assertEquals(settings.getString(R.string.menu_sound_on), sound.getText().toString());
		assertEquals(settings.getString(R.string.menu_music_on), musicBtn.getText().toString());
		assertTrue(music[0].isPlaying());

		sound.performClick();
		assertFalse(CMainApp.mStats.getValueBool(CONFIG_DATA.K_SETTING_SOUND, true));
		assertEquals(settings.getString(R.string.menu_sound_off), sound.getText().toString());
		musicBtn.performClick();
		assertFalse(CMainApp.mStats.getValueBool(CONFIG_DATA.K_SETTING_MUSIC, true));
		assertEquals(settings.getString(R.string.menu_music_off), musicBtn.getText().toString());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music[0]).getState());

		settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals(settings.getString(R.string.menu_sound_off),
				((Button) settings.findViewById(R.id.btn_sound)).getText().toString());
		assertEquals(settings.getString(R.string.menu_music_off),
				((Button) settings.findViewById(R.id.btn_music)).getText().toString());
		MediaPlayer stopped = music[0];
		settings.findViewById(R.id.btn_music).performClick();
		assertTrue(CMainApp.mStats.getValueBool(CONFIG_DATA.K_SETTING_MUSIC, false));
		assertTrue(music[0] != stopped && music[0].isPlaying());
	}

	@Test
	public void aboutShowsItsTitleAndPage() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.about).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(about.getString(R.string.about),
				((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
		WebView page = (WebView) about.findViewById(R.id.webview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		about.getAssets().open("about.html").close();
	}

	// ------------------------------------------------------------------ helpers

	private static View cellOf(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(cellOf(list, position), position, position);
	}

	private static int imageOf(AdapterView<?> list, int position) {
		return shadowOf(((ImageView) cellOf(list, position)).getDrawable()).getCreatedFromResId();
	}

	private static String levelText(AdapterView<?> grid, int position) {
		return ((TextView) cellOf(grid, position).findViewById(R.id.tv_level)).getText().toString();
	}

	private static int starOf(AdapterView<?> grid, int position) {
		ImageView iv = (ImageView) cellOf(grid, position).findViewById(R.id.iv_star);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}
}
