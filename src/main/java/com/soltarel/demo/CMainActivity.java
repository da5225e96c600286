package com.soltarel.demo;

import android.content.Context;

import com.jalvedex.social.PPYSocial;
import com.jalvedex.webview.SocialManager;
import com.obmerel.facade.CMainApp;

/**
 * The game's bridge to its social service, the social SDK (com.jalvedex): MainActivity starts it
 * and opens the game centre (the leaderboard), GameActivity submits the total score after a won
 * level and records the achievement it reaches. The API key and language come from the app's
 * settings (social_api_key, social_lang in config.properties).
 */
public class CMainActivity
{
	/** the game's scores go to the default leaderboard */
	private static final String SCORE_NAME = null;

	private static Context currentContext()
	{
		return (Context)CMainApp.getCurActivity();
	}

	public static void gotoInitSocial()
	{
		Context context = currentContext();
		if(context == null)
		{
			return;
		}
		SocialManager.getInstance().init(context, new PPYSocial.Config() {
			@Override
			public String getApiKey() {
				return CMainApp.mSetting.getValueStr("social_api_key", "");
			}

			@Override
			public String getPreferredLanguage() {
				return CMainApp.mSetting.getValueStr("social_lang", "auto");
			}
		});
	}

	public static void gotoSubmitScore(int score)
	{
		if(SocialManager.getInstance().isInitialized())
		{
			SocialManager.getInstance().setScore(score, SCORE_NAME);
		}
	}

	public static void gotoGameCenter(int score)
	{
		Context context = currentContext();
		if(context != null && SocialManager.getInstance().isInitialized())
		{
			SocialManager.getInstance().showLeaderboard(context, SCORE_NAME, true);
		}
	}

	/**
	 * Every full level score (CONFIG_DATA.MAX_LEVEL_SCORE points) of total score unlocks the next
	 * achievement: achievement n is reached at n * MAX_LEVEL_SCORE points. The one reached is kept
	 * in the SDK's local achievement store, which the achievement page takes from the device.
	 */
	public static void tryUnlockAchievement(int score)
	{
		int achievement = (int)(score / CONFIG_DATA.MAX_LEVEL_SCORE);
		if(achievement > 0 && SocialManager.getInstance().isInitialized())
		{
			SocialManager.getInstance().getAchievementDatabase().update(
					"INSERT OR IGNORE INTO achievement (id) VALUES (?)", achievement);
		}
	}
}
