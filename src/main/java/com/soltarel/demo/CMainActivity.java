package com.soltarel.demo;

/**
 * The game's bridge to its social service (game centre button, score submit, achievements).
 * Placeholder until the social SDK (com.jalvedex) joins the build: the four calls do nothing yet.
 */
public class CMainActivity
{
	public static void gotoInitSocial()
	{
	}

	public static void gotoSubmitScore(int score)
	{
	}

	public static void gotoGameCenter(int score)
	{
	}

	public static void tryUnlockAchievement(int score)
	{
	}
}
