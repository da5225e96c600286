/*
 * Shows one page of 100 level cells in a grid. The cells are inflated once in onCreate and handed
 * out by the adapter. The page offset is the main-level setting times 100. A cell gets its number
 * and click handling when its level is at most one past the passed level, and a star image when it
 * has been passed. A click stores the level under K_CUR_LEVEL and opens SudokuPlayActivity.
 * mLevelSelected blocks repeat launches until the next onResume.
 */
package com.soltarel.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miratia.R;

import com.soltarel.opensudoku.gui.SudokuPlayActivity;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

import java.util.ArrayList;
import java.util.List;

public class LevelSelectActivity extends CBaseActivity implements View.OnClickListener {
	private GridView  mGridViewLevels 		= null;								//关卡选择控件
	private ShowLevelAdapter mAdapter  		= null;								//适配器
	//
	private int mLevelCount		= CONFIG_DATA.V_PAGE_LEVEL;//每页显示多少关卡
	/**
	 * Views inflated ahead of time and returned as they are; getView never uses convertView.
	 */
	private List<View> mImages  = new ArrayList<View>();
	//由前一关卡进入到下一关卡界面 流程锁定！！！
	private boolean mLevelSelected = false;
	//
	private int mBaseLevel; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		setContentView(R.layout.level_select);

		for (int i=0; i<mLevelCount; ++i) {
			View ll = LayoutInflater.from(this).inflate(R.layout.level_select_item, null);
			mImages.add(ll);
		}
		
		mAdapter = new ShowLevelAdapter();  //适配器
		mGridViewLevels = (GridView) findViewById(R.id.gv_levels); 
		mGridViewLevels.setAdapter(mAdapter);

		// With the default main level of 1 this is 100, so the first cell shows level 101.
		mBaseLevel = CMainApp.mSetting.getValueInt(
				CONFIG_DATA.K_MAIN_LEVEL, CONFIG_DATA.V_MAIN_LEVEL_DEFAULT)*mLevelCount;
	}
	
	protected void gotoGameScene() {
		// Stops double taps from starting the play page twice; cleared in onResume.
		if (!mLevelSelected) {
			mLevelSelected = true;
			Intent i = new Intent(this, SudokuPlayActivity.class);
			startActivity(i);
		}
	}
	
	@Override
	protected void onResume() {
		mLevelSelected = false;
		// A new adapter makes the grid rebuild every cell, so progress made while away shows up.
		mAdapter = new ShowLevelAdapter();  //适配器
		mGridViewLevels.setAdapter(mAdapter);
		//关卡选择通道
		CMainApp.trackPageView("sublevel_page");
		//
		super.onResume();
	}
	
	private class ShowLevelAdapter extends BaseAdapter { 
		@Override  
		public int getCount() { 
			return mImages.size();
		}  
 
		@Override  
		public Object getItem(int position) {
			return mImages.get(position);
		}  
		
		@Override  
		public long getItemId(int position) {  
			return position;  
		} 
		
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			int nPassedLevel = CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0);

			View  ll 	= null; 
			if ( mImages != null && mImages.size() > position) {
				ll = mImages.get(position);
			}
			TextView  tv = (TextView)  ll.findViewById(R.id.tv_level);
			ImageView  iv = (ImageView)  ll.findViewById(R.id.iv_star);
			//
			if (mBaseLevel + position <= nPassedLevel) {
				int curLevel = mBaseLevel + position + 1;
				tv.setText(curLevel + "");    //显示编号
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.wy_badge);
				ll.setTag(new Integer(curLevel));
				ll.setOnClickListener(LevelSelectActivity.this);
				//
				if (curLevel <= nPassedLevel) {
					int nLevelStar = CMainApp.mStats.getValueInt(CONFIG_DATA.K_LEVEL_STAR_BASE + curLevel, 0);
					if (nLevelStar >= 3) {
						iv.setImageResource(R.drawable.pass_star_3);
					}
					else if (nLevelStar >= 2) {
						iv.setImageResource(R.drawable.pass_star_2);
					}
					else if (nLevelStar >= 1) {
						iv.setImageResource(R.drawable.pass_star_1);
					} 
					else {
						iv.setImageResource(R.drawable.pass_star_0);
					}
				}
			}
			else {
				// Locked cells get no tag or listener here, and their star image is left
				// unchanged.
				tv.setText("");    //显示编号
			}
			//
			return ll;  
		}  
		
	}

	@Override
	public void onClick(View v) {
		// The tag is the level number that getView set. It is stored before the play page starts,
		// so that page can read it.
		CMainApp.mSetting.setValueInt(CONFIG_DATA.K_CUR_LEVEL, (Integer)v.getTag());
		//跳转到下个场景--即游戏场景
		gotoGameScene();
		//播放音效
		MainActivity.gotoPlaySound(CONFIG_DATA.V_SND_CLICKED);
	}
	
}
