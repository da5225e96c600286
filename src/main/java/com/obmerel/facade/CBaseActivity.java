/*
 * Base activity that stores itself in the shared settings as the current activity on create and on
 * resume. The ad classes read that entry to reach a UI thread.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.os.Bundle;

public class CBaseActivity extends Activity {
    @Override
    protected void onResume() {
    	
		CMainApp.mSetting.setObject(Constant.K_CUR_ACTIVITY, this);
		super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		CMainApp.mSetting.setObject(Constant.K_CUR_ACTIVITY, this);
        super.onCreate(savedInstanceState);
    }
}
