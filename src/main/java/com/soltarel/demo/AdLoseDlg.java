package com.soltarel.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

/*
 * 失败对话框: the level time ran out. Each button (android:onClick in ad_lose_dlg) stores its id
 * under K_ADRESULTDLG_CLICK_ID and closes; GameActivity.onActivityResult reads it (btn_lose_ok:
 * retry, any other: leave the level).
 * */
public class AdLoseDlg extends CBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_lose_dlg);
		//closed without a button: leave the level
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_ADRESULTDLG_CLICK_ID, 0);
		//结果页广告
		boolean enableAdview = CMainApp.mSetting.getValueBool(CONFIG_DATA.K_ENABLE_RESULT_PAGE_ADVIEW, 
				CONFIG_DATA.V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT);
		findViewById(R.id.ad_container).setVisibility(enableAdview ? View.VISIBLE : View.GONE);
		((TextView)findViewById(R.id.result_page_adview_tips)).setText(
				CMainApp.mSetting.getValueStr(CONFIG_DATA.K_ADVIEW_TIPS, CONFIG_DATA.V_ADVIEW_TIPS_DEFAULT));
	}
	
	public void onClick(View v) {
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_ADRESULTDLG_CLICK_ID, v.getId());
		MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_CLICKED);
		finish();
	}
	
}
