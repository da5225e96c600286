package com.soltarel.demo;

import android.os.Bundle;
import android.view.View;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;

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
		AdWinDlg.showResultPage(this);
	}
	
	public void onClick(View v) {
		AdWinDlg.close(this, v);
	}
	
}
