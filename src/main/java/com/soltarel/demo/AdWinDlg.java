package com.soltarel.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

/*
 * 过关对话框: shows the score of the level just passed. Each button (android:onClick in ad_win_dlg)
 * stores its id under K_ADRESULTDLG_CLICK_ID and closes; GameActivity.onActivityResult reads it
 * (btn_win_ok: next level, any other: leave the level).
 * */
public class AdWinDlg extends CBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_win_dlg);
		showResultPage(this);
		int nLevel = CMainApp.mSetting.getValueInt(CONFIG_DATA.K_CUR_LEVEL, CONFIG_DATA.V_CUR_LEVEL_DEFAULT);
		int nLevelScore = CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_SCORE_BASE + nLevel, 0);
		((TextView)findViewById(R.id.tv_score)).setText(String.valueOf(nLevelScore));
	}
	
	public void onClick(View v) {
		close(this, v);
	}
	
	/** Shared by both result dialogs: no button chosen yet, and the result page's ad area. */
	static void showResultPage(Activity dlg) {
		//closed without a button: leave the level
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_ADRESULTDLG_CLICK_ID, 0);
		//结果页广告
		boolean enableAdview = CMainApp.mSetting.getValueBool(CONFIG_DATA.K_ENABLE_RESULT_PAGE_ADVIEW, 
				CONFIG_DATA.V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT);
		dlg.findViewById(R.id.ad_container).setVisibility(enableAdview ? View.VISIBLE : View.GONE);
		((TextView)dlg.findViewById(R.id.result_page_adview_tips)).setText(
				CMainApp.mSetting.getValueStr(CONFIG_DATA.K_ADVIEW_TIPS, CONFIG_DATA.V_ADVIEW_TIPS_DEFAULT));
	}
	
	/** Shared by both result dialogs: keeps the chosen button's id for GameActivity and closes. */
	static void close(Activity dlg, View v) {
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_ADRESULTDLG_CLICK_ID, v.getId());
		MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_CLICKED);
		dlg.finish();
	}
	
}
