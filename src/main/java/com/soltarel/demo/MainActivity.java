/*
 * Runs a game's home screen. It wires four menu buttons to other screens and plays click sounds
 * from a shared cache. On start it either shows a blocking update dialog built from a stored
 * forced-update record, or loads remote ad and update configuration. loadRemoteConfig sends an
 * HTTP request whose success handler only parses and stores the reply, while any reply cached by
 * an earlier launch is parsed at once and, being marked local, is applied to the screen through
 * applyRemoteConfig. mHandler serializes sound loading, config loading, quitting and a
 * self-rescheduling ad reset timer on the main thread, and the static goto* methods share sound,
 * music and interstitial state with other screens.
 */
package com.soltarel.demo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import cc.miratia.R;

import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.common.RokonAudio;
import com.obmerel.core.common.RokonMusic;
import com.obmerel.core.common.SoundFile;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.AD_NODE;
import com.obmerel.facade.AD_NODE_EX;
import com.obmerel.facade.AdInterstitial;
import com.obmerel.facade.AdLayout;
import com.obmerel.facade.AdLayoutEx;
import com.obmerel.facade.AdPusher;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CCommonDlg;
import com.obmerel.facade.CMainApp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CBaseActivity implements View.OnClickListener{
	
	protected static final String TAG = "MainActivity";
	//消息的声音instance
	public static RokonAudio mAudio = new RokonAudio();
    /**
     * Sound objects keyed by asset file name, shared through the static play and stop methods. A
     * key may map to null if createSoundFile returned null, and gotoPlaySound then skips playback
     * without trying to create it again.
     */
    public static HashMap<String, SoundFile> mSounds = new HashMap<String, SoundFile>();
    
    /**
     * Message codes handled by mHandler below.
     */
    private static final int MSG_LOAD_SOUND = 1000;
    private static final int MSG_LOAD_REMOTE_CONFIG = 1001;
    private static final int MSG_RESET_ADRESULT_AD = 1002;
    private static final int MSG_QUIT = 2000;
    /**
     * Multiplier doubled on every MSG_RESET_ADRESULT_AD before the next delay is drawn. Being
     * static, it keeps growing across instances of this activity within one process.
     */
    private static int S_RESET_POWER = 1;
    
    private Button goPlay = null;
    private Button config = null;
    private Button gameCenter = null;
    private Button about = null;
    
	private static final String K_RESP_CONTENT_ADS = "K_RESP_CONTENT_ADS";
	/**
	 * Stays -1 until applyRemoteConfig sets it, and gotoShowInterstitial does nothing while it is
	 * not positive.
	 */
	private static int S_ADVIEW_HIDE_INTERVAL = -1;
	/**
	 * Counts gotoShowInterstitial runs. With an interval of 10, index 0 shows an ad and resets to
	 * 0, then increments to 1, and the next ad comes when the index is back at 10. Ads therefore
	 * appear on calls 1, 11, 21 and so on.
	 */
	private static int mShowInterstitialIndex = 0;
	
    /**
     * Rebuilt from the config reply on each parse and passed to AdLayout and AdLayoutEx.
     */
    ArrayList<AD_NODE> mAdviewNodes = new ArrayList<AD_NODE>();
    ArrayList<AD_NODE> mAdviewExNodes = new ArrayList<AD_NODE>();
	
    
    /**
     * Update prompt filled from the config reply or from the stored forced-update keys. un_version
     * is compared with CMainApp.getVersionCode, and un_delayed is used as a millisecond delay
     * before the link opens.
     */
    private class UPDATE_NODE
    {
    	private int un_code = 0;//升级码：1（可选升级）、2（强制升级）
    	private String un_tips = "";
    	private String un_link = "";
    	private int un_delayed = 0;//延时打开时间
    	private int un_version = 0;//可更新的版本号
    }
    
    private UPDATE_NODE mUpdateNode = new UPDATE_NODE();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.home);
        
        // gameCenter and about start invisible. applyRemoteConfig shows them depending on the
        // stored social type and flags.
        goPlay = (Button)findViewById(R.id.goPlay);
		gameCenter = (Button)findViewById(R.id.gameCenter);
		config = (Button)findViewById(R.id.config);
		about = (Button)findViewById(R.id.about);
		
		goPlay.setOnClickListener(this);
		config.setOnClickListener(this);
		gameCenter.setOnClickListener(this);
		about.setOnClickListener(this);

		gameCenter.setVisibility(View.INVISIBLE);
		about.setVisibility(View.INVISIBLE);
		
		//先隐藏doozii的广告界面
		findViewById(R.id.wv_doozii_ads).setVisibility(View.INVISIBLE);

        //如果存在强制更新的标识，且升级码要高于现版本的，则马上强制处理升级操作
		if(CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0) > CMainApp.getVersionCode())
		{
			// Only tips, link and delay are restored, because doForceUpdate does not read the
			// version. Remote config is skipped in this branch, so the stored prompt stays until
			// the app is updated. For example, a stored version of 12 against an installed 11
			// shows the dialog, and after 12 is installed the check fails and config loads
			// normally.
			mUpdateNode.un_tips = CMainApp.mStats.getValueStr("K_FORCE_UN_TIPS", "");
			mUpdateNode.un_link = CMainApp.mStats.getValueStr("K_FORCE_UN_LINK", "");
			mUpdateNode.un_delayed = 
				CMainApp.mStats.getValueInt("K_FORCE_UN_DELAYED", 0);
			doForceUpdate(mUpdateNode);
		}
		else
		{
			mHandler.sendEmptyMessage(MSG_LOAD_REMOTE_CONFIG);
		}
        
		// Queued in both branches. In the else branch it is queued after the config message, so
		// loadRemoteConfig runs first.
		mHandler.sendEmptyMessage(MSG_LOAD_SOUND);
		
    }
    
    /**
     * Shows a non-cancelable dialog in which both buttons end in MSG_QUIT, so the user cannot stay
     * in the app. Confirm opens un_link with a VIEW intent after un_delayed ms and then quits,
     * while cancel quits at once.
     */
    private void doForceUpdate(final UPDATE_NODE updateNode)
    {
    	final CCommonDlg dlg = new CCommonDlg(MainActivity.this, true, true);
		dlg.setMessage(updateNode.un_tips);
		dlg.setPositiveButton(
				R.string.update_confirm, 
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Created inside the click callback on the main thread, so it runs on the
						// main looper. A delay of 0 runs it on the next loop pass.
						Handler h = new Handler()
						{
							@Override
					    	public void handleMessage(Message msg) 
					    	{
					    		Intent intent = new Intent("android.intent.action.VIEW");
						    	intent.setData(Uri.parse(updateNode.un_link));
						    	MainActivity.this.startActivity(intent);
						    	
						    	// Sent only after startActivity, so the link target is launched
						    	// before this activity finishes.
						    	mHandler.sendEmptyMessage(MSG_QUIT);
					    	}
						};
						h.sendEmptyMessageDelayed(0, updateNode.un_delayed);
						
						dlg.hide();

					}
				});
		dlg.setNegativeButton(
				R.string.update_cancel, 
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						mHandler.sendEmptyMessage(MSG_QUIT);
						dlg.hide();

					}
				});
		dlg.setCancelable(false);
		dlg.show();
    }
    
    @Override
    public void onClick(View v)
    {
    	// Buttons are matched by reference. Any other view matches no branch and only gets the
    	// click sound.
    	if(v.equals(config)  )
    	{
    		Intent i = new Intent();
    		i.setClass(MainActivity.this, SettingActivity.class);
    		this.startActivity(i);
    	}
    	else if( v.equals(goPlay) )
    	{
    		Intent intent = new Intent();
    		intent.setClass(MainActivity.this, PageSelectActivity.class);
    		this.startActivity(intent);
    	}
    	else if( v.equals(gameCenter) )
    	{
    		// The total score is truncated to int before it is submitted and passed to the game
    		// center.
    		int nScore = (int)GameActivity.getTotalScore();
    		CMainActivity.gotoSubmitScore(nScore);
    		CMainActivity.gotoGameCenter(nScore);
    	}
    	else if( v.equals(about) )
    	{
    		Intent intent = new Intent();
    		intent.setClass(MainActivity.this, AboutActivity.class);
    		this.startActivity(intent); 
    	}
    	gotoPlaySound("snd_clicked.ogg");
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back is consumed by returning true and opens an exit dialog in which only the positive
    	// button sends MSG_QUIT. All other keys go to the superclass.
    	boolean ret = true;
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    		{
    			final CCommonDlg dlg = new CCommonDlg(this, true, true);
    			dlg.setPositiveButton(this.getResources().getString(R.string.exit_confirm), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					mHandler.sendEmptyMessage(MSG_QUIT);
    				}
    			});
    			dlg.setNegativeButton(this.getResources().getString(R.string.exit_cancel), null);
    			dlg.setMessage(this.getResources().getString(R.string.exit_msg));
    			dlg.show();
    			break;
    		}
    		default:
    		{
    			ret = super.onKeyDown(keyCode, event);
    			break;
    		}
    	}
    	return ret;
    }
    
    
    /**
     * Creates and caches a sound on first use. When K_SOUND_ON is false, nothing is created,
     * cached or played.
     */
    public static void gotoPlaySound(String sndFile)
    {
    	boolean bSoundOn = CMainApp.mStats.getValueBool("K_SOUND_ON", true);
    	if(bSoundOn)
    	{
			if(!mSounds.containsKey(sndFile)) 
			{ 
				SoundFile sf = mAudio.createSoundFile(sndFile);
				mSounds.put(sndFile, sf); 
			}  
			if(mSounds.get(sndFile) != null) 
			{
				mSounds.get(sndFile).play();
			}
        }    	
    }
    
    /**
     * Ignores the sound setting and only stops sounds already cached, using the stream id from the
     * sound's audio stream.
     */
    public static void gotoStopSound(String sndFile)
    {
    	if(mSounds.containsKey(sndFile)) 
		{
			SoundFile sf = mSounds.get(sndFile);
			if(sf != null && sf.getAudioStream() != null)
			{
				mAudio.getSoundPool().stop(sf.getAudioStream().getId());
			}
		}
    }
    
    
    /**
     * Starts the looping background track only when K_SETTING_MUSIC is on. gotoStopMusic stops it
     * regardless of the setting.
     */
    public static void gotoPlayMusic()
    {
    	boolean bMusicOn = CMainApp.mStats.getValueBool("K_SETTING_MUSIC", true);
    	if(bMusicOn)
    	{
    		RokonMusic.play("music_bg.ogg", true);
    	}
    }
    
    public static void gotoStopMusic()
    {
    	RokonMusic.stop();
    }
    
    
    @Override
    protected void onDestroy() {
    	//ends the result dialog ad reset chain with the screen
    	mHandler.removeMessages(MSG_RESET_ADRESULT_AD);
    	super.onDestroy();
    }
    
    /**
     * Created as a field while the activity is constructed on the main thread, so every message
     * here runs on the UI thread in the order it was queued.
     */
    private Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		switch(msg.what)
        	{
    			case MSG_LOAD_SOUND:
    			{
    				loadSoundFile();
    				break;
    			}
    			case MSG_LOAD_REMOTE_CONFIG:
    			{
    				loadRemoteConfig();
    				break;
    			}
    			case MSG_QUIT:
    			{
    				// finish() only schedules teardown, so MainActivity.this is still usable as
    				// the context for the push request that follows.
    				MainActivity.this.finish();
    				//Push ads only appear when the game quits
    				if( CMainApp.mSetting.getValueBool("enable_push", true) )
    				{
    					AdPusher.requestFreshPush(MainActivity.this);
    				}
    				break;
    			}
    			case MSG_RESET_ADRESULT_AD:
    			{
    				// The first reset after applyRemoteConfig doubles 1 to 2, and later resets use
    				// 4, 8 and so on, widening each delay.
    				S_RESET_POWER *= 2;//指数扩展
    				int hideTick = CMainApp.mSetting.getValueInt("ad_result_dlg_hide_tick", -1);
    				//当大于0，即可启动
    				if(hideTick > 0)
    				{
    					// Each reset makes the result dialog ad clickable again. If the stored
    					// tick is not positive, the chain stops because nothing is rescheduled.
    					CMainApp.mSetting.setValueBool("K_ADRESULTDLG_AD_CLICKABLE", true);
    					
			        	Random r= new Random();
			        	//使用指数扩展
			        	hideTick = r.nextInt(S_RESET_POWER * hideTick) + 
			        		S_RESET_POWER * hideTick / 2;
			        	
			            // With hideTick 1000 and power 2, the delay is nextInt(2000) + 1000, so
			            // between 1000 and 2999 ms.
			            mHandler.sendEmptyMessageDelayed(MSG_RESET_ADRESULT_AD, hideTick);
    				}
    				
    				break;
    			}
    			default:
    			{
    				break;
    			}
        	}
    	}
    };
    
    /**
     * Preloads eight effects so their first play skips creation. Any entries already cached under
     * these names are replaced.
     */
    private void loadSoundFile()
    {
    	SoundFile sf = null;
		sf = mAudio.createSoundFile("snd_clicked.ogg");
		mSounds.put("snd_clicked.ogg", sf);
		
		sf = mAudio.createSoundFile("snd_passed_star_1.ogg");
		mSounds.put("snd_passed_star_1.ogg", sf);
		
		sf = mAudio.createSoundFile("snd_passed_star_2.ogg");
		mSounds.put("snd_passed_star_2.ogg", sf);
		
		sf = mAudio.createSoundFile("snd_passed_star_3.ogg");
		mSounds.put("snd_passed_star_3.ogg", sf);
		
		sf = mAudio.createSoundFile("snd_failed.ogg");
		mSounds.put("snd_failed.ogg", sf);
		
    	sf = mAudio.createSoundFile("snd_refresh.ogg");
		mSounds.put("snd_refresh.ogg", sf);

		sf = mAudio.createSoundFile("snd_exchange.ogg");
		mSounds.put("snd_exchange.ogg", sf);
		
		sf = mAudio.createSoundFile("snd_tickcount.ogg");
		mSounds.put("snd_tickcount.ogg", sf);
    }
    
    /**
     * Decodes the reply from URL encoding as GBK, passes it through CUtility.fromHex and parses it
     * as JSON. Each known key is then written to mSetting or mStats, with defaults for missing
     * keys. Any exception stops the parse partway, so keys already written stay written, later
     * ones do not, and a remote reply is not cached.
     */
    private void processRespContentAds(String respContent, boolean isLocal)
    {
		try 
		{
			String content = CUtility.fromHex(URLDecoder.decode(respContent,"gbk"));	
			
			JSONObject jsonObj = new JSONObject(content);
			CMainApp.mSetting.setValueBool(
	        		"enable_game_page_adview", jsonObj.optBoolean("enable_game_page_adview", false));
			CMainApp.mSetting.setValueBool(
	        		"enable_result_page_adview", jsonObj.optBoolean("enable_result_page_adview", false));
			CMainApp.mSetting.setValueInt(
	        		"adview_hide_tick", jsonObj.optInt("adview_hide_tick", CONFIG_DATA.V_ADVIEW_HIDE_TICK_DEFAULT));
			CMainApp.mSetting.setValueInt(
	        		"adview_hide_interval", jsonObj.optInt("adview_hide_interval", 5));
			CMainApp.mSetting.setValueStr(
	        		"adview_tips", URLDecoder.decode(jsonObj.optString("adview_tips", ""), "gbk") );
			
			CMainApp.mSetting.setValueBool(
	        		"enable_views_on_ad", jsonObj.optBoolean("enable_views_on_ad", false));
			CMainApp.mSetting.setValueBool(
	        		"enable_doozii_ads", jsonObj.optBoolean("enable_doozii_ads", true));
			CMainApp.mSetting.setValueInt(
	        		"ad_result_dlg_hide_tick", jsonObj.optInt("ad_result_dlg_hide_tick", -1));
			CMainApp.mSetting.setValueBool(
	        		"enable_doozii_jctj", jsonObj.optBoolean("enable_doozii_jctj", false));
	        
	        
	        // Cleared before refilling, so a reply without adview_nodes passes an empty list to
	        // AdLayout.
	        JSONArray jsonAdNodes = jsonObj.optJSONArray("adview_nodes");
	        mAdviewNodes.clear();
	        if(jsonAdNodes != null)
	        {
	        	for(int i=0; i < jsonAdNodes.length(); i++)
	        	{
	        		JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
	        		
	        		AD_NODE adNode = new AD_NODE();
	        		adNode.ad_type = tmpJsonObj.optString("ad_type", "");
	        		adNode.ad_id = tmpJsonObj.optString("ad_id", "");
	        		adNode.ad_sec = tmpJsonObj.optString("ad_sec", "");
	        		adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
	        		adNode.ad_virtual_clickable = tmpJsonObj.optBoolean("ad_virtual_clickable", false);
	        		mAdviewNodes.add(adNode);
	        	}
	        }
	        AdLayout.resetConfig(mAdviewNodes);
	        
	        JSONArray jsonAdExNodes = jsonObj.optJSONArray("adview_ex_nodes");
	        mAdviewExNodes.clear();
	        if(jsonAdExNodes != null)
	        {
	        	for(int i=0; i < jsonAdExNodes.length(); i++)
	        	{
	        		JSONObject tmpJsonObj = jsonAdExNodes.getJSONObject(i);
	        		
	        		AD_NODE adNode = new AD_NODE();
	        		adNode.ad_type = tmpJsonObj.optString("ad_type", "");
	        		adNode.ad_id = tmpJsonObj.optString("ad_id", "");
	        		adNode.ad_sec = tmpJsonObj.optString("ad_sec", "");
	        		adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
	        		adNode.ad_virtual_clickable = tmpJsonObj.optBoolean("ad_virtual_clickable", false);
	        		mAdviewExNodes.add(adNode);
	        	}
	        }
	        AdLayoutEx.resetConfig(mAdviewExNodes);
	        
	        ArrayList<AD_NODE_EX> adPushNodes = new ArrayList<AD_NODE_EX>();
	        jsonAdNodes = jsonObj.optJSONArray("ad_push_nodes");
	        adPushNodes.clear();
	        if(jsonAdNodes != null)
	        {
	        	for(int i=0; i < jsonAdNodes.length(); i++)
	        	{
	        		JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
	        		
	        		AD_NODE_EX adNode = new AD_NODE_EX();
	        		adNode.ad_type = tmpJsonObj.optString("ad_type", "");
	        		adNode.ad_param1 = tmpJsonObj.optString("ad_param1", "");
	        		adNode.ad_param2 = tmpJsonObj.optString("ad_param2", "");
	        		adNode.ad_param3 = tmpJsonObj.optString("ad_param3", "");
	        		adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
	        		adPushNodes.add(adNode);
	        	}
	        }
	        AdPusher.resetConfig(adPushNodes);

	        CMainApp.mSetting.setValueBool(
	        		"enable_push", jsonObj.optBoolean("enable_push", true));
	        
	        
	        // If update_node is absent, mUpdateNode keeps its previous contents.
	        JSONObject jsonUpdateCode = jsonObj.optJSONObject("update_node");
	        if(jsonUpdateCode != null)
	        {
	        	mUpdateNode.un_code = jsonUpdateCode.optInt("un_code", 0);
	        	mUpdateNode.un_tips = jsonUpdateCode.optString("un_tips", "");
	        	// Only non-empty strings are URL-decoded. An empty tips or link string stays
	        	// empty.
	        	if(mUpdateNode.un_tips.length() > 0)
        		{
	        		mUpdateNode.un_tips = URLDecoder.decode(mUpdateNode.un_tips, "gbk");
        		}
	        	mUpdateNode.un_link = jsonUpdateCode.optString("un_link", "");
	        	if(mUpdateNode.un_link.length() > 0)
        		{
	        		mUpdateNode.un_link = URLDecoder.decode(mUpdateNode.un_link, "gbk");
        		}
	        	mUpdateNode.un_delayed = jsonUpdateCode.optInt("un_delayed", 0);
	        	mUpdateNode.un_version = jsonUpdateCode.optInt("un_version", 0);
	        }
	        
	        CMainApp.mStats.setValueInt(
	        		"ms_max_level_tick", jsonObj.optInt("ms_max_level_tick", CONFIG_DATA.V_MS_MAX_LEVEL_TICK_DEFAULT));
	        CMainApp.mStats.setValueInt(
	        		"ms_min_level_tick", jsonObj.optInt("ms_min_level_tick", CONFIG_DATA.V_MS_MIN_LEVEL_TICK_DEFAULT));
	        
	        CMainApp.mStats.setValueStr(
	        		"social_type", jsonObj.optString("social_type", "wiyun"));
	        
	        MyLog.i(TAG, "The respContent has been parsed successfully");
	        
	        // The reply is cached only after the whole parse succeeded, and only when it came from
	        // the network. Replaying the local copy never rewrites it.
	        if(respContent != null && respContent.length() > 0)
	        {
		        if(!isLocal)
		        {
		        	//远程，则更新到本地
			        CMainApp.mStats.setValueStr(K_RESP_CONTENT_ADS, respContent);
		        }
	        }
	       
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the cached reply is applied to the screen, even if its parse threw. A fresh network
		// reply takes effect on the next launch, when it is read back from mStats.
		if(isLocal)
		{
			applyRemoteConfig();
		}
    }
    
    
	/**
	 * Requests the config with fixed device, package and version parameters, then parses the reply
	 * cached by an earlier launch. On a first launch there is no cache, so applyRemoteConfig does
	 * not run and the hidden buttons and ad panel stay hidden.
	 */
	private void loadRemoteConfig()
	{
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("iprefix", 	CMainApp.getIMSIPrefix());
		ihr.addFixedParam("ipackage", 	CMainApp.getPackageId());
		ihr.addFixedParam("iversion", 	""+CMainApp.getVersionCode());
		
		String url = CMainApp.getRemoteConfigUrl(CMainApp.RCU_ADS);
        ihr.requestUrl(url, "", 0, new IHttpService.IHttpRequestEvent() {
			
			@Override
			public void onHttpRequestSucc(String respContent) {
				processRespContentAds(respContent, false);
			}
			
			@Override
			public void onHttpRequestFail(int errorCode) {
				
				Log.i(TAG, "onHttpRequestFail, errorCode= " + errorCode);
			}
		}); 
		
		// An empty string means no earlier network reply was parsed and stored successfully.
		String strRespContent = CMainApp.mStats.getValueStr(K_RESP_CONTENT_ADS, "");
		if(strRespContent.length() > 0)
		{
			processRespContentAds(strRespContent, true);
		}
	}
	
	/**
	 * Drives the screen from the values stored by processRespContentAds: the WebView ad panel, the
	 * ad reset timer, button visibility, update prompts, social setup and the interstitial
	 * interval.
	 */
	private void applyRemoteConfig()
	{
		//加载doozii的广告界面
		boolean bEnableDooziiAds = CMainApp.mSetting.getValueBool("enable_doozii_ads", true);
    	if(bEnableDooziiAds)
    	{
    		// JavaScript is enabled before loadUrl so the loaded page can run its scripts.
    		WebView wvDooziiAds = (WebView)MainActivity.this.findViewById(R.id.wv_doozii_ads);
    		wvDooziiAds.setVisibility(View.VISIBLE);
    		
    		//启用WebView的JavaScript功能
    		wvDooziiAds.getSettings().setJavaScriptEnabled(true);
    		String baseUrl = CMainApp.getRemoteConfigUrl(CMainApp.RCU_MAIN_HEADER);
    		wvDooziiAds.loadUrl(baseUrl); 
    	}
    	
    	int hideTick = CMainApp.mSetting.getValueInt("ad_result_dlg_hide_tick", -1);
    	//当大于0，即可启动
		if(hideTick > 0)
		{
        	// With hideTick 500 and power 1, the first delay is nextInt(500) + 250, so between 250
        	// and 749 ms.
        	Random r= new Random();
        	//使用指数扩展
        	hideTick = r.nextInt(S_RESET_POWER * hideTick) + 
        		S_RESET_POWER * hideTick / 2;
        	
            mHandler.sendEmptyMessageDelayed(MSG_RESET_ADRESULT_AD, hideTick);
		}
		
		boolean bShowJctj = CMainApp.mSetting.getValueBool("enable_doozii_jctj", false);
		if(bShowJctj)
		{
			about.setVisibility(View.VISIBLE);
		}
		else
		{
			about.setVisibility(View.INVISIBLE);
		}
		
		// Prompts only when the offered version is newer than the installed one. Code 1 asks
		// optionally, code 2 forces the update, and any other code does nothing.
		if(mUpdateNode.un_version > CMainApp.getVersionCode())
		{
			
			if(mUpdateNode.un_code == 1)
			{
				// In the optional dialog, cancel just closes it. Confirm opens the link after
				// un_delayed ms but does not quit.
				final CCommonDlg dlg = new CCommonDlg(MainActivity.this, true, true);
				dlg.setMessage(mUpdateNode.un_tips);
				dlg.setPositiveButton(
						R.string.update_confirm, 
						new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Handler h = new Handler()
								{
									@Override
							    	public void handleMessage(Message msg) 
							    	{
							    		Intent intent = new Intent("android.intent.action.VIEW");
								    	intent.setData(Uri.parse(mUpdateNode.un_link));
								    	MainActivity.this.startActivity(intent);
							    	}
								};
								h.sendEmptyMessageDelayed(0, mUpdateNode.un_delayed);
								
								dlg.hide();
							}
						});
				dlg.setNegativeButton(R.string.update_cancel, null);
				dlg.setCancelable(false);
				dlg.show();
			}
			else if(mUpdateNode.un_code == 2)
			{
				//将强制升级的节点，存入本地，下次加载时，优先进行判断
				CMainApp.mStats.setValueStr(
		        		"K_FORCE_UN_TIPS", mUpdateNode.un_tips);
				CMainApp.mStats.setValueStr(
		        		"K_FORCE_UN_LINK", mUpdateNode.un_link);
				CMainApp.mStats.setValueInt(
		        		"K_FORCE_UN_DELAYED", mUpdateNode.un_delayed);
				CMainApp.mStats.setValueInt(
						"K_FORCE_UN_VERSION", mUpdateNode.un_version);
				
				// The dialog does not block, so the rest of this method, including social setup
				// and the interstitial, still runs behind it.
				doForceUpdate(mUpdateNode);
			}
		}
	
		// An empty social type hides the game center button, and any other value shows it.
		String strType = CMainApp.mStats.getValueStr("social_type", "wiyun");
		if(strType.length() <= 0)
		{
			gameCenter.setVisibility(View.INVISIBLE);
		}
		else
		{
			gameCenter.setVisibility(View.VISIBLE);
		}
		
		CMainActivity.gotoInitSocial();
		
		
		// A negative interval disables interstitials. Values from 0 to 9 are raised to 10, so the
		// default of 5 becomes 10.
		S_ADVIEW_HIDE_INTERVAL = CMainApp.mSetting.getValueInt("adview_hide_interval", 5);
		if(S_ADVIEW_HIDE_INTERVAL >= 0)
		{
			if(S_ADVIEW_HIDE_INTERVAL < 10)
			{
				S_ADVIEW_HIDE_INTERVAL = 10;//最小为10
			}
			
			if(S_ADVIEW_HIDE_INTERVAL > 0)
			{
				// Since the index starts at 0 in a fresh process, the first call here shows an
				// interstitial at once.
				gotoShowInterstitial();
			}
		}
		
	}
	
	/**
	 * Posts to the current activity's UI thread, so the counter is only changed on the main
	 * thread. Nothing happens when there is no current activity.
	 */
	public static void gotoShowInterstitial()
	{
		if(S_ADVIEW_HIDE_INTERVAL > 0)
		{
			Activity act = (Activity)CMainApp.getCurActivity();
			if(act != null)
			{
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if( mShowInterstitialIndex % S_ADVIEW_HIDE_INTERVAL == 0)
						{
							AdInterstitial.make();
							mShowInterstitialIndex = 0;
						}
						++mShowInterstitialIndex;
					}
				});
			}
		}
	}
	
}
