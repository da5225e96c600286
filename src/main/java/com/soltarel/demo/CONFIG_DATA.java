/*
 * Holds the string keys the game uses to read and write values in the app's setting and stats
 * stores, the defaults returned when a key is missing, and fixed gameplay numbers. GameActivity
 * reads the level time bounds, the current level and the ad options through these keys. It writes
 * score and star entries for each level by appending the level number to the *_BASE prefixes.
 * LevelSelectActivity reads the same passed-level and star entries to draw its grid. All values
 * are compile-time constants, so changing one needs a rebuild of every class that uses it.
 */
package com.soltarel.demo;

public class CONFIG_DATA {
	//-------------------------------------
	//静态数据
	//-------------------------------------
	public static final String K_FORCE_UN_LINK = "K_FORCE_UN_LINK";
	public static final String K_FORCE_UN_DELAYED = "K_FORCE_UN_DELAYED";
	public static final String K_FORCE_UN_TIPS = "K_FORCE_UN_TIPS";
	public static final String K_FORCE_UN_VERSION = "K_FORCE_UN_VERSION";
	public static final String K_SOCIAL_TYPE = "social_type";
	public static final String K_CUR_LEVEL = "K_CUR_LEVEL";
	public static final String K_MAIN_LEVEL = "K_MAIN_LEVEL";
	/**
	 * The stored key string ("K_SOUND_ON") differs from the constant name, and lookups go by the
	 * string, so changing the string would stop finding sound settings saved under the old key.
	 */
	public static final String K_SETTING_SOUND = "K_SOUND_ON";//设置
	public static final String K_SETTING_MUSIC = "K_SETTING_MUSIC";//设置
	public static final String K_IS_CONTINUE = "K_IS_CONTINUE";//设置
	public static final String K_PASSED_LEVEL = "K_PASSED_LEVEL";//通过的关卡
	/**
	 * Prefix only: the level number is appended, so level 12's star count (0 to 3) is stored under
	 * "K_LEVEL_STAR_12". GameActivity writes it and LevelSelectActivity reads it.
	 */
	public static final String K_LEVEL_STAR_BASE = "K_LEVEL_STAR_";//关卡星级
	/**
	 * Same scheme for scores. GameActivity stores each one in the range 0 to 10000 and adds up
	 * levels 1 through the passed level to get the total score.
	 */
	public static final String K_LEVEL_SCORE_BASE = "K_LEVEL_SCORE_";//关卡得分
	public static final String K_ADVIEW_EX_NODES = "adview_ex_nodes";//adview扩展数据
	public static final String K_ADVIEW_HIDE_TICK = "adview_hide_tick";//adview间隔时间
	public static final String K_ADVIEW_HIDE_INTERVAL = "adview_hide_interval";//adview间隔时间
	public static final String K_ADVIEW_NODES = "adview_nodes";//adview节点名称
	public static final String K_ADVIEW_TIPS = "adview_tips";//adview tips
	public static final String K_AD_PUSH_NODES = "ad_push_nodes";//广告推送节点
	public static final String K_ENABLE_PUSH = "enable_push";//enable ad push
	public static final String K_ENABLE_DOOZII_JCTJ = "enable_doozii_jctj";//enable doozii jctj
	public static final String K_ENABLE_DOOZII_ADS = "enable_doozii_ads";//enable doozii ads
	public static final String K_ENABLE_GAME_PAGE_ADVIEW = "enable_game_page_adview";//enable page adview
	public static final String K_ENABLE_RESULT_PAGE_ADVIEW = "enable_result_page_adview";//enable page adview
	public static final String K_ADRESULTDLG_AD_HIDE_TICK = "ad_result_dlg_hide_tick";//结果对话框广告显示间隔时间
	public static final String K_ADRESULTDLG_AD_CLICKABLE = "K_ADRESULTDLG_AD_CLICKABLE";//结果对话框广告是否可点击
	/**
	 * Holds the resource id of the button pressed in a result dialog.
	 * GameActivity.onActivityResult compares it with btn_win_ok and btn_lose_ok, and any other
	 * value closes the game page.
	 */
	public static final String K_ADRESULTDLG_CLICK_ID = "K_ADRESULTDLG_CLICK_ID";//点击哪个按钮了
	/**
	 * Stats keys read in GameActivity.onCreate, giving the shortest and longest level time limits
	 * in milliseconds.
	 */
	public static final String K_MS_MIN_LEVEL_TICK = "ms_min_level_tick";//最小关卡时间
	public static final String K_MS_MAX_LEVEL_TICK = "ms_max_level_tick";//最大关卡时间
	//是否显示views 左侧 英文 内容 广告
	public static final String K_ENABLE_VIEWS_ON_AD = "enable_views_on_ad";
	public static final boolean V_ENABLE_VIEWS_ON_AD_DEFAULT = false;
	//
	public static final int V_ADRESULTDLG_AD_HIDE_TICK_DEFAULT = -1;
	public static final boolean V_ADRESULTDLG_AD_CLICKABLE_DEFAULT = false;
	//
	public static final int V_ADVIEW_HIDE_TICK_DEFAULT = 5*60*1000;
	public static final int V_ADVIEW_HIDE_INTERVAL_DEFAULT = 5;
	public static final String V_ADVIEW_TIPS_DEFAULT = "";
	//
	public static final int V_CUR_LEVEL_DEFAULT = 1;
	public static final int V_MAIN_LEVEL_DEFAULT = 1;
	public static final boolean V_SETTING_SOUND_DEFAULT = true;//设置
	public static final boolean V_SETTING_MUSIC_DEFAULT = true;//设置
	//
	public static final String V_SOCIAL_TYPE_DEFAULT = "wiyun";
	public static final boolean V_ENABLE_DOOZII_JCTJ_DEFAULT = false;
	public static final boolean V_ENABLE_DOOZII_ADS_DEFAULT = true;//enable doozii ads
	public static final boolean V_ENABLE_PUSH_DEFAULT = true;
	//
	public static final boolean V_ENABLE_GAME_PAGE_ADVIEW_DEFAULT = false;//enable page adview
	public static final boolean V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT = false;//enable page adview
	//最小关卡时间
	public static final int V_MS_MIN_LEVEL_TICK_DEFAULT = 6*60*1000;
	//最大关卡时间
	public static final int V_MS_MAX_LEVEL_TICK_DEFAULT = 10*60*1000;
	
	//------------------------------------------------
	//固定常量
	//------------------------------------------------
	public static final long ONE_STAR_SCORE = 1000;
	/**
	 * GameActivity compares the level score with these: at least 7000 gives 3 stars, above 5000
	 * gives 2, above 1000 gives 1, otherwise 0. So a score of exactly 5000 earns one star and
	 * exactly 1000 earns none.
	 */
	public static final long TWO_STAR_SCORE = 5000;
	public static final long THREE_STAR_SCORE = 7000;	
	//
	public static final long MAX_LEVEL_SCORE = 10000;
	public static final int BASE_LEVEL_SCORE = 500;
	public static final int STEP_LEVEL_SCORE = 150;
	//
	public static final int BASE_LEVEL_TIME = 60;
	public static final int STEP_LEVEL_TIME = 5;
	public static final int MIN_LEVEL_TIME = 30;
	//总关卡数
	public static final int V_TOTAL_LEVEL = 400;
	public static final int REFRESH_TIMES = 3;
	//关卡数据页面
	public static final int V_PAGE_LEVEL = 100;
	//
	public static final String V_MUSIC_BG = "music_bg.ogg";
	public static final String V_SND_REFRESH = "snd_refresh.ogg";
	public static final String V_SND_TICKCOUNT = "snd_tickcount.ogg";
	public static final String V_SND_FAILED = "snd_failed.ogg";
	public static final String V_SND_PASSED_STAR_0 = "snd_passed_star_1.ogg";
	public static final String V_SND_PASSED_STAR_1 = "snd_passed_star_1.ogg";
	public static final String V_SND_PASSED_STAR_2 = "snd_passed_star_2.ogg";
	public static final String V_SND_PASSED_STAR_3 = "snd_passed_star_3.ogg";
	public static final String V_SND_CLICKED = "snd_clicked.ogg";
	public static final String V_SND_EXCHANGE = "snd_exchange.ogg";
	//
	public static final int TIME_BONUS_CLEAR = 350;
	public static final int BEGIN_SND_TICKCOUNT = 10*1000;
	public static final int TIME_BONUS_AD = 1500;

}
