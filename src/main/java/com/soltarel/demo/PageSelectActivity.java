/*
 * Shows four difficulty pages as images in a horizontal gallery, each locked or unlocked by the
 * stored count of passed levels. Tapping an unlocked page stores its position as the main level
 * and opens the level selection screen. resetPageRes rebuilds the shared image list on create and
 * on every resume, and the adapter reads that list directly. mPageSelected stops the level screen
 * from being started twice until the activity resumes again.
 */
package com.soltarel.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

import java.util.ArrayList;
import java.util.List;

public class PageSelectActivity extends CBaseActivity 
{
	private Gallery	mGalleryPics = null;
	private ShowImageAdapter	mAdapter = null;
	private List<ImageView>		mImages = new ArrayList<ImageView>();
	private boolean				mPageSelected = false;	
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.page_select);
        mGalleryPics = (Gallery)findViewById(R.id.gallery_pics);
        
        mAdapter = new ShowImageAdapter(this);
        mGalleryPics.setAdapter(mAdapter);
        
        resetPageRes();
        
        mGalleryPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL", 0);
				// every main level covers 100 passed levels
				int nMainLevel = nPassedLevel/CONFIG_DATA.V_PAGE_LEVEL;
				// Only positions up to the reached main level open; if V_PAGE_LEVEL is 100, then
				// 250 passed levels gives 250/100 = 2, so positions 0 to 2 open and position 3
				// only plays the click sound.
				if(nMainLevel >= position){
					CMainApp.mSetting.setValueInt("K_MAIN_LEVEL", position);
					gotoSubLevelScene();
				}
				MainActivity.gotoPlaySound("snd_clicked.ogg");
			}
		});

        mGalleryPics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				MainActivity.gotoPlaySound("snd_refresh.ogg");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
    }
    
    /**
     * The flag is set before the launch and cleared only in onResume, so quick repeated taps start
     * a single LevelSelectActivity.
     */
    protected void gotoSubLevelScene(){
    	if(!mPageSelected){
    		mPageSelected = true;
    		Intent intent = new Intent();
            intent.setClass(this, LevelSelectActivity.class);
            this.startActivity(intent);
    	}
    }
    
    /**
     * List order must match gallery positions 0 to 3, because the click handler stores the
     * position as the main level.
     */
    private void resetPageRes(){
    	mImages.clear();
    	
    	int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL", 0);

    	ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.boxeasy);
        
        mImages.add(iv);
    	
        iv = new ImageView(this);
        // The lock thresholds are fixed here: with 250 passed levels, medium (under 100) and
        // tricky (under 200) show unlocked, and hard (under 300) stays locked.
        iv.setImageResource((nPassedLevel < 100) ? R.drawable.boxmediumlock : R.drawable.boxmedium);
        
        mImages.add(iv);
        
        iv = new ImageView(this);
        iv.setImageResource((nPassedLevel < 200) ? R.drawable.boxtrickylock : R.drawable.boxtricky);
        
        mImages.add(iv);
    	
        iv = new ImageView(this);
        iv.setImageResource((nPassedLevel < 300) ? R.drawable.boxhardlock : R.drawable.boxhard);
        
        mImages.add(iv);

        // The adapter holds no copy of mImages, so the gallery must be told whenever the list is
        // rebuilt.
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResume() 
    {   
    	// Returning from level selection allows a new pick, and the images are rebuilt because
    	// more levels may have been passed meanwhile.
    	mPageSelected = false;
    	resetPageRes();

    	CMainApp.trackPageView("mainlevel_page");
		
        super.onResume();
    }
    
    private class ShowImageAdapter extends BaseAdapter {    
    	
        public ShowImageAdapter(Context c) { 
        } 
     
        public int getCount() { 
            return mImages.size(); 
        } 

        
        public Object getItem(int position) { 
            return position; 
        } 

        public long getItemId(int position) { 
            return position; 
        } 

        /**
         * Returns the stored ImageView itself and ignores convertView, setting its scale type and
         * full-size gallery layout each time.
         */
        public View getView(int position, View convertView, ViewGroup parent) { 
        	ImageView iv = null; 
            if (mImages != null && mImages.size() > position) { 
                iv = mImages.get(position); 
            } 

            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
            iv.setLayoutParams(new Gallery.LayoutParams( 
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 

            return iv; 
        } 
     
    }
    
}
