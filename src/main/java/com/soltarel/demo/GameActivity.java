/*
 * Runs the countdown for the current level on an abstract game page whose subclasses supply
 * checkWin. onCreate reads the time bounds and the level, builds the layout, then resetGame fills
 * the progress bar with the level's time and posts the first loop message. Each loop message takes
 * 200 off the bar, then either ends the game on a win or when time runs out, or posts itself
 * again. onGameOver saves the passed level, score and stars and opens a win or lose dialog.
 * onActivityResult reads the pressed button from settings and then advances, replays or finishes.
 * A result reached while paused is held and shown in onResume.
 */
package com.soltarel.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.core.common.MyLog;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CCommonDlg;
import com.obmerel.facade.CMainApp;

/*
 * 游戏场景
 * */
public abstract class GameActivity extends CBaseActivity implements android.view.View.OnClickListener {
	
	private static final String TAG = "GameActivity";
	//handler message
	private static final int MSG_GAME_LOOP = 1001;
	/**
	 * Used both as the message delay and as the amount taken off the bar each tick, so the bar
	 * loses 200 per tick whatever time really passed.
	 */
	private static final int GAME_LOOP_DELAY = 200;
	//
	private Handler mHandler = null;
	//
	private View mAdContainer = null;
	private TextView mAdViewTips = null;
	/**
	 * Milliseconds to keep the ad container hidden after returning to this page; resetLayout loads
	 * it from settings.
	 */
	private int mAdviewHideTick = 0;
	/**
	 * Counts pauses since the ad was last shown again; onResume hides the ad only when this is
	 * above zero, so the first resume after creation leaves it alone.
	 */
	private int mResumeCount = 0;
	//
	private int mLevel = 1;	
	//是否已获得焦点 
	private boolean mIsActive = false;
	//result of a level that ended while paused, shown on resume
	private Boolean mPendingResult = null;
	
	private Button mBtnLevel = null;
	private TextView mTvTitle = null;
	//
	private ProgressBar mPbLevelTime = null;
	
	/**
	 * Gives the level's time limit in ms, falling linearly from MS_MAX at level 1 toward MS_MIN.
	 * With the defaults 600000 and 360000 the step is 240000/400 = 600, so level 1 gets 600000 and
	 * level 400 gets 600000 - 399*600 = 360600. Levels at or below 0 get MS_MAX and levels above
	 * 400 get MS_MIN. Integer division drops any remainder of the step.
	 */
	private int getLevelTick(int nLevel) {
		int ms;
		if (nLevel <= 0) {
			//最大关卡时间
			ms = MS_MAX;
		} 
		else if (nLevel > CONFIG_DATA.V_TOTAL_LEVEL) {
			//最小关卡时间
			ms = MS_MIN;
		} 
		else {
			//(max - min) / total_level = step;
			//step * (nLevel - 1);
			int nStep = (MS_MAX - MS_MIN)/CONFIG_DATA.V_TOTAL_LEVEL; 
			ms = MS_MAX - (nLevel-1)*nStep;
		}
		//
		return ms;
	}	
	
	/**
	 * Stay zero until onCreate loads them from stats, so getLevelTick is only meaningful after
	 * that.
	 */
	private int MS_MAX = 0;
	private int MS_MIN = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.game_panel);
		//
		MS_MAX = CMainApp.mStats.getValueInt(CONFIG_DATA.K_MS_MAX_LEVEL_TICK, CONFIG_DATA.V_MS_MAX_LEVEL_TICK_DEFAULT);
		MS_MIN = CMainApp.mStats.getValueInt(CONFIG_DATA.K_MS_MIN_LEVEL_TICK, CONFIG_DATA.V_MS_MIN_LEVEL_TICK_DEFAULT);
		//
		mLevel = CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, CONFIG_DATA.V_CUR_LEVEL_DEFAULT);
		//
		mHandler = new GameHandler();
		//
		resetLayout();
		//
		resetGame();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Also called from onActivityResult for the next level or a retry. The previous loop has
	 * already stopped by then, because onGameOver is only reached on a tick that does not post
	 * again.
	 */
	protected void resetGame() {
		//
		int nLevelTm = getLevelTick(mLevel);
		mPbLevelTime.setMax(nLevelTm);
		mPbLevelTime.setProgress(nLevelTm);
		//
		mHandler.sendEmptyMessage(MSG_GAME_LOOP);
	}
	
	//---------------------------------------游戏主循环--------------------------------------------
	public void onGameLoop() {
		//
		mPbLevelTime.incrementProgressBy(-GAME_LOOP_DELAY);
		//check win
		if (checkWin()) {
			// The win is checked before the time, so a puzzle solved on the tick that empties the
			// bar still counts as a win.
			onGameOver(true);
		} 
		else {
			if (mPbLevelTime.getProgress() <= 0) {
				onGameOver(false);
			}
			else {
				// Only this branch keeps the loop going; both game-over branches let it stop.
				mHandler.sendEmptyMessageDelayed(MSG_GAME_LOOP, GAME_LOOP_DELAY);
			}
		}
	}
	
	/**
	 * Whether the level's puzzle is solved; checked on each tick of the game loop.
	 */
	protected abstract boolean checkWin();
	
	private void resetLayout() {
		//读取adview配置数据
		boolean enableGamePageAdview = CMainApp.mSetting.getValueBool(CONFIG_DATA.K_ENABLE_GAME_PAGE_ADVIEW, 
				CONFIG_DATA.V_ENABLE_GAME_PAGE_ADVIEW_DEFAULT);
		mAdviewHideTick = CMainApp.mSetting.getValueInt(CONFIG_DATA.K_ADVIEW_HIDE_TICK, CONFIG_DATA.V_ADVIEW_HIDE_TICK_DEFAULT);
		String adviewTips = CMainApp.mSetting.getValueStr(CONFIG_DATA.K_ADVIEW_TIPS, CONFIG_DATA.V_ADVIEW_TIPS_DEFAULT);
		//
		CMainApp.trackPageView("game_page");
		//
		mAdContainer = findViewById(R.id.ad_container);
		mAdViewTips = (TextView)findViewById(R.id.game_page_adview_tips);
		mAdViewTips.setText(adviewTips);
		mResumeCount = 0;
		//设置 公共adview
		if (CMainApp.mSetting.getObject("adview", null)==null) {
			CMainApp.mSetting.setObject("adview_container", findViewById(R.id.ad_container2));
			CMainApp.mSetting.setObject("adview", findViewById(R.id.adview));
		}
		//设置 adview 是否可见
		if (enableGamePageAdview) {
			mAdContainer.setVisibility(View.VISIBLE);
		} 
		else {
			mAdContainer.setVisibility(View.INVISIBLE);
		}
		//
		mPbLevelTime = (ProgressBar)findViewById(R.id.pb_level_time);
		//
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("SCORE: " + getTotalScore());
		//
		mBtnLevel = (Button)findViewById(R.id.btn_level);
		mBtnLevel.setText("LEVEL: " + mLevel);
		mBtnLevel.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		//
		MainActivity.gotoStopMusic();
		//
		mIsActive = false;
		// Makes the next onResume treat the page as returning from a pause.
		mResumeCount++;
		super.onPause();
	}
	
	@Override //当前界面 获得焦点
	protected void onResume() {
		MyLog.i(TAG, "onResume: n =" + mResumeCount); 
		//
		MainActivity.gotoPlayMusic();
		//
		mIsActive = true;
		// When returning after at least one pause with the ad showing, hides the ad, then a
		// one-shot handler shows it again after mAdviewHideTick ms and zeroes the count.
		if (mResumeCount > 0 && mAdContainer.getVisibility()==View.VISIBLE) {
			mAdContainer.setVisibility(View.INVISIBLE);
			Handler h = new Handler() {
				public void handleMessage(Message msg) {
					mAdContainer.setVisibility(View.VISIBLE);
					mResumeCount = 0;
				};
			};
			h.sendEmptyMessageDelayed(0, mAdviewHideTick);
		}
		super.onResume();
		//页面跟踪 当前关卡
		CMainApp.trackPageView("game_page_" + mLevel);
		// Runs after mIsActive is set and super.onResume, so the replayed onGameOver takes its
		// active branch. The field is cleared first so the result is replayed once.
		if (mPendingResult != null) {
			boolean isWin = mPendingResult;
			mPendingResult = null;
			onGameOver(isWin);
		}
	}
	//
	public static void refreshPublicAdview() {
		// Detaches the shared ad view from its stored container; does nothing while no container
		// has been stored.
		ViewGroup vg = (ViewGroup)CMainApp.mSetting.getObject("adview_container", null);
		View v = (View)CMainApp.mSetting.getObject("adview", null);
		if (vg != null) {
			vg.removeView(v);
		}
	}
	//获取总积分
	public static long getTotalScore() {
		// Adds the stored scores of levels 1 through the highest passed level; levels never won
		// read as 0. Passed level 3 with scores 8000, 0 and 4500 gives 12500.
		int nPassedLevel = CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0);
		long sum = 0;
		for (int i=1; i<=nPassedLevel; ++i) {
			//0~10000
			long nLevelScore = CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + i, 0);
			sum += nLevelScore;
		}
		//
		return sum;
	}
	
	//-------------------------------------游戏结束------------------------------------------
	private void onGameOver(boolean isWin) {
		// Results are shown only while the page has focus; a game ending while paused shows its
		// result when the page resumes.
		if (mIsActive) {
			MainActivity.gotoStopMusic();
			//显示一个统计界面
			if (isWin) {
				//关卡编号
				int nPassedLevel = CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0);
				// Only raises the passed level, so replaying an earlier level never lowers it.
				if (nPassedLevel < mLevel) {
					//需要重新设置关卡
					CMainApp.mStats.setValueInt(CONFIG_DATA.K_PASSED_LEVEL, mLevel);
				}
				//
				long nTotalTime = mPbLevelTime.getMax();
				long nLeftTime = mPbLevelTime.getProgress();
				if (nLeftTime < 0) {
					nLeftTime = 0;
				}
				//level 得分 0~10000
				long nLevelScore = CONFIG_DATA.MAX_LEVEL_SCORE*nLeftTime / nTotalTime;
				// The score is the share of time left, scaled to 10000: 180000 left of 600000
				// gives 10000*180000/600000 = 3000, which earns one star. It is multiplied before
				// dividing, in long. It overwrites this level's earlier score, even a higher one.
				CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + mLevel, (int)nLevelScore);
				//
				int nLevelStar = 0;
				//0~10000
				if (nLevelScore >= CONFIG_DATA.THREE_STAR_SCORE) {
					nLevelStar = 3;
					MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_PASSED_STAR_3);
				}
				else if (nLevelScore > CONFIG_DATA.TWO_STAR_SCORE) {
					nLevelStar = 2;
					MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_PASSED_STAR_2);
				}
				else if (nLevelScore > CONFIG_DATA.ONE_STAR_SCORE) {
					nLevelStar = 1;
					MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_PASSED_STAR_1);
				} 
				else {
					nLevelStar = 0;
					MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_PASSED_STAR_1);
				}

				CMainApp.mStats.setValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + mLevel, nLevelStar);
				
				//更新积分
				long totalScore = getTotalScore();
				// The total already includes this level's new score, so the title shows the total
				// without this level, plus this level's score.
				mTvTitle.setText((totalScore-nLevelScore) + " + " + nLevelScore);
				//提交分数 到 排行榜
				CMainActivity.gotoSubmitScore((int)(totalScore));
				//Unlocking An Achievement
				CMainActivity.tryUnlockAchievement((int)(totalScore));
				//
				Intent intent = new Intent(GameActivity.this, AdWinDlg.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The dialog's choice comes back through onActivityResult; SINGLE_TOP keeps an
				// instance already on top from being started again.
				startActivityForResult(intent, 0);
			} 
			else {
				MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_FAILED);
				//
				Intent intent = new Intent(GameActivity.this, AdLoseDlg.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 0);
			}
		}
		else {
			// The page is not in focus, so the result is kept for onResume to show.
			mPendingResult = isWin;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//
		int resId = CMainApp.mSetting.getValueInt(CONFIG_DATA.K_ADRESULTDLG_CLICK_ID, 0);
		if (resId == R.id.btn_win_ok) {
			mLevel++;
			// Past level 400 the level is not saved; the page ends through the dialog below
			// instead of a new round.
			if (mLevel <= CONFIG_DATA.V_TOTAL_LEVEL) {
				CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, mLevel);
				mBtnLevel.setText("LEVEL: " + mLevel);
				//重新开始
				resetGame();
			} 
			else {
				//通过所有关卡
				CCommonDlg dlg = new CCommonDlg(this, true, false);
				dlg.setMessage(getResources().getString(R.string.msg_pass_all));
				dlg.setPositiveButton(getResources().getString(R.string.about), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(GameActivity.this, AboutActivity.class);
						startActivity(intent);
						//
						finish();
					}
				});
				dlg.show();
				// The dialog can't be cancelled, so the only way out is its button, which opens
				// the About page and finishes this one.
				dlg.setCancelable(false);
			}
			mTvTitle.setText("SCORE: " + getTotalScore());
		}
		else if (resId == R.id.btn_lose_ok) {
			resetGame();
		}
		else {
			finish();
		}
		// onActivityResult runs before the onResume that follows the dialog, so zeroing here keeps
		// that resume from hiding the ad.
		mResumeCount = 0;
	}
	
	//游戏主循环
	private class GameHandler extends Handler {
		/**
		 * Runs on the thread that created the handler; any message other than MSG_GAME_LOOP is
		 * ignored.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GAME_LOOP:
				onGameLoop();
				break;
			}
		}
	};
	
}
