/*
 * Toggles the sound-effect and music settings kept in CMainApp.mStats, with button labels showing
 * each value; an unset value counts as on. Music is started on resume when enabled and stopped on
 * pause, so it plays only while this screen is in front.
 */
package com.soltarel.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

public class SettingActivity extends CBaseActivity implements View.OnClickListener
{
	private Button	mBtnSound = null;
	private Button	mBtnMusic = null;
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.setting);
        
        mBtnSound = (Button)findViewById(R.id.btn_sound);
        mBtnMusic = (Button)findViewById(R.id.btn_music);
        
        if(CMainApp.mStats.getValueBool("K_SOUND_ON", true))
        	mBtnSound.setText(R.string.menu_sound_on);
        else mBtnSound.setText(R.string.menu_sound_off);
        
        if(CMainApp.mStats.getValueBool("K_SETTING_MUSIC", true))
        	mBtnMusic.setText(R.string.menu_music_on);
        else mBtnMusic.setText(R.string.menu_music_off);
        
		mBtnSound.setOnClickListener(this);
        mBtnMusic.setOnClickListener(this);
        
    }

	/**
	 * The click sound plays before the toggle is written. Each button reads its stored flag and
	 * writes the opposite; for music, a flag that was off starts playback and one that was on
	 * stops it. Both labels are then reread from storage so they match what was saved.
	 */
	public void onClick(View v) {
		MainActivity.gotoPlaySound("snd_clicked.ogg");
		if(v.equals(mBtnSound)){
			boolean bSound = CMainApp.mStats.getValueBool("K_SOUND_ON", true);
			CMainApp.mStats.setValueBool("K_SOUND_ON", !bSound);
		}else if(v.equals(mBtnMusic)){
			boolean bMusic = CMainApp.mStats.getValueBool("K_SETTING_MUSIC", true);
			CMainApp.mStats.setValueBool("K_SETTING_MUSIC", !bMusic);
			if(!bMusic)
				MainActivity.gotoPlayMusic();
			else MainActivity.gotoStopMusic();
		}
		
		if(CMainApp.mStats.getValueBool("K_SOUND_ON", true))
        	mBtnSound.setText(R.string.menu_sound_on);
        else mBtnSound.setText(R.string.menu_sound_off);
        
        if(CMainApp.mStats.getValueBool("K_SETTING_MUSIC", true))
        	mBtnMusic.setText(R.string.menu_music_on);
        else mBtnMusic.setText(R.string.menu_music_off);
	}
    
    @Override
    protected void onResume() 
    {
    	// Music is restarted here because onPause always stops it.
    	boolean bMusic = CMainApp.mStats.getValueBool("K_SETTING_MUSIC", true);
		if(bMusic)
			MainActivity.gotoPlayMusic();
		
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	
    	MainActivity.gotoStopMusic();
        
    	super.onPause();
    }
}
