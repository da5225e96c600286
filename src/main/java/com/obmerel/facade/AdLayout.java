/*
 * A banner container that fills itself with one ad view taken from a shared, weighted list of ad
 * sources, and rotates it over time. resetConfig loads the list for every instance. Each
 * construction schedules importAdView, which picks the next source by weighted round-robin, builds
 * a web, admob or doumob banner and schedules the next refresh. Refreshes come five minutes after
 * an import, or after a doubling back-off when a network reports failure. All view work runs on
 * the UI thread of the activity stored in the settings.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelmebex.banner.AdBanner;
import com.pelmebex.banner.ReceiveAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdLayout extends LinearLayout {
	
	/**
	 * Copied from the chosen node on each import; callers read it through isVirtualClickable.
	 */
	private boolean mVirtualClickable = false;
	public final boolean isVirtualClickable() {
		return mVirtualClickable;
	}
	
	/**
	 * Minimum gap between accepted refreshes. A call exactly 30000 ms after the last one is still
	 * rejected, because the check uses <=.
	 */
	private static final long MIN_REQUEST_INTERVAL = 30 * 1000L;
	
	/**
	 * The node list, the rotation counter and its bound are static, so all layouts advance one
	 * shared rotation.
	 */
	private static ArrayList<AD_NODE> mAdNodes = new ArrayList<AD_NODE>();
	private static int mRequestIndex = 0;
	/**
	 * Length of one rotation cycle: node count times the largest weight. Zero disables loading.
	 */
	public static int MAX_REQUEST_INDEX = 0;
	
	private String mCurType = "";
	private View mAdView = null;
	/**
	 * Starts at 0, so the first requestFreshAd call always passes the interval check.
	 */
	private long mLastRequestTick = 0;
	/**
	 * Back-off in ms for failure-triggered refreshes. It doubles on each use and is not reset, for
	 * example 10 s, then 20 s, then 40 s.
	 */
	private int mDelayTime = 10 * 1000;
	
	/**
	 * One thread shared by all layouts; its tasks only forward work to the UI thread.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    
	public AdLayout(Context context) {
		super(context);
		// Loading is posted to the layouts' shared background thread, which then hops to the UI thread.
		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
	}
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
	}
	
	static class InitRunnable implements Runnable {
		WeakReference<AdLayout> initRef;
		public InitRunnable(AdLayout ref) {
			initRef = new WeakReference<AdLayout>(ref);
		}
		public void run() {
			// The activity is the one CBaseActivity last stored on create or resume. If none is
			// stored, the load is skipped.
			final Activity act = (Activity)CMainApp.mSetting.getObject(Constant.K_CUR_ACTIVITY, null);
	    	if (null != act) {
				act.runOnUiThread(new Runnable() { 
					public void run() { 
						// The weak reference keeps the layout collectable; get() returns null
						// once it is collected, and then there is nothing to load.
						AdLayout layout = initRef.get();
						if (null != layout) {
							layout.importAdView();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Clears the current ad and imports a new one. A call within MIN_REQUEST_INTERVAL of the last
	 * accepted one changes nothing and schedules nothing.
	 */
	public void requestFreshAd() {
		long tick = System.currentTimeMillis();
		if (tick - mLastRequestTick <= MIN_REQUEST_INTERVAL) {
			return;
		}
		mLastRequestTick = tick;
		// The old view is removed and the fields are reset before importing, so an import that
		// adds nothing leaves the layout empty.
		this.removeAllViews();
		mCurType = "";
		mAdView = null;
		this.importAdView();
	}
	
	/**
	 * Creates views, so it must run on the UI thread. It returns without scheduling a refresh when
	 * there is no node, the node's ad_id is empty, or no activity is stored.
	 */
	final void importAdView() {
		AD_NODE adNode = requestPreparedAdNode();
		if (null == adNode || adNode.ad_id.length() <= 0) {
			return;
		}
		final Activity act = (Activity)CMainApp.mSetting.getObject(Constant.K_CUR_ACTIVITY, null);
		if (null == act) {
			return;
		}
		
		mCurType = adNode.ad_type;
		mVirtualClickable = adNode.ad_virtual_clickable;
		
		// For dooziiad, ad_id is a page URL shown in an AdWebView 48 dp tall with 5 px margins.
		if (mCurType.equalsIgnoreCase("dooziiad")) {
			LinearLayout ll = new LinearLayout(act);
			AdWebView v = new AdWebView(act);
			// Converts 48 dp to pixels for this screen, for example 96 px at a density of 2.0.
			float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, act.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams vlp =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
																		   Math.round(fPx));
			vlp.setMargins(5, 5, 5, 5);
			ll.addView(v, vlp);
			
			
			v.setScrollbarFadingEnabled(true);
			v.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			WebSettings settings = v.getSettings();
			settings.setJavaScriptEnabled(true);
			
			v.loadUrl(adNode.ad_id);

			mAdView = ll;
		}
		else if (mCurType.equalsIgnoreCase("admob")) {
			// If the ad library is missing, mAdView stays null and the layout stays empty instead
			// of crashing.
			try {
				AdView v = new AdView(act, AdSize.BANNER, adNode.ad_id);
				AdRequest adRequest = new AdRequest();
				v.loadAd(adRequest);
				
				v.setAdListener(new AdListener() {
					@Override
					public void onDismissScreen(Ad arg0) {
					}
					@Override
					public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
						// A failed AdMob load schedules a refresh after the current back-off
						// delay.
						tryRequestFreshAd(true);
					}
					@Override
					public void onLeaveApplication(Ad arg0) {
					}
					@Override
					public void onPresentScreen(Ad arg0) {
					}
					@Override
					public void onReceiveAd(Ad arg0) {
					}
				});
				
				LinearLayout ll = new LinearLayout(act);
				ll.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				mAdView = ll;
			} catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("doumob")) {
			try {
				AdBanner v = new AdBanner(act);
				// Trimmed because the id is passed as the app key.
				v.setAppKey(adNode.ad_id.trim());
				v.setReceiveAdListener(new ReceiveAdListener() {
					@Override
					public void onFailedToReceiveAd(AdBanner arg0) {
						tryRequestFreshAd(true);
					}
					@Override
					public void onSucceededToReceiveAd(AdBanner arg0) {
					}
				});
				LinearLayout ll = new LinearLayout(act);
				ll.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				mAdView = ll;
			} catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		
		// mAdView is still null for an unknown type or when a library class was missing.
		if (mAdView != null) {
			mAdView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			this.addView(mAdView);
		}
		
		// Schedules the regular five-minute refresh on every pass that gets here, even when
		// mAdView is null. A failure callback can add a second, backed-off refresh, and
		// requestFreshAd drops whichever lands within 30 s of the other.
		tryRequestFreshAd(false);
	}
	
	/**
	 * Posts one delayed message to a new Handler created on the UI thread. When the delay ends,
	 * the handler calls requestFreshAd.
	 */
	private void tryRequestFreshAd(final boolean isFailed) {
		final Activity act = (Activity)CMainApp.mSetting.getObject(Constant.K_CUR_ACTIVITY, null);
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A Handler needs a thread with a Looper, which is why it is created
						// inside runOnUiThread.
						Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								requestFreshAd();
								removeMessages(0);
							}
						};
						if (isFailed) {
							h.sendEmptyMessageDelayed(0, mDelayTime);
							// The doubling happens on the UI thread, after the current delay is
							// already used.
							mDelayTime = mDelayTime * 2;
						}
						else {
							h.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	// Weighted round-robin: each node is picked as often as its ad_weight per cycle.
	private AD_NODE requestPreparedAdNode() {
		// Returns null when no usable config is loaded, so importAdView shows nothing.
		if ((null == mAdNodes) || 
			(mAdNodes.isEmpty()) ||
			(0 >= MAX_REQUEST_INDEX)) {
			return null;
		}
		
		// The counter encodes a position: index is the node slot and times is the pass within the
		// cycle. For example, with 3 nodes, counter 7 means slot 1 on pass 2.
		int index = mRequestIndex % mAdNodes.size();
		int times = mRequestIndex / mAdNodes.size();
		
		// Skips slots whose weight is used up for this pass. With weights {2,1} the cycle is 4
		// long: counters 0, 1 and 2 give node 0, node 1 and node 0. At counter 3 the scan runs
		// past 4, wraps to 0 and picks node 0.
		while (mAdNodes.get(index).ad_weight <= times) {
			// After the wrap the scan restarts at slot 0, pass 0. A bound above 0 means some
			// weight is at least 1, so the scan reaches a pickable slot.
			if (mRequestIndex > MAX_REQUEST_INDEX) {
				mRequestIndex = 0;
				index = 0;
				times = 0;
			}
			else {
				mRequestIndex ++;
				index = mRequestIndex % mAdNodes.size();
				times = mRequestIndex / mAdNodes.size();
			}
		}
		AD_NODE adNode = mAdNodes.get(index);
		// Advances past the chosen slot, so the next call continues from there.
		mRequestIndex ++;
		return adNode;
	}
	
	public static void uninit() {
		if (mAdNodes != null) {
			if (mAdNodes.size() > 0) {
			}
		}
	}
	
	/**
	 * Replaces the shared node list for all layouts. A null argument only zeroes
	 * MAX_REQUEST_INDEX, which disables loading but leaves the old list in place.
	 */
	public static void resetConfig(ArrayList<AD_NODE> adNodes) {
		if (adNodes == null) {
			MAX_REQUEST_INDEX = 0;
		}
		else {
			if (mAdNodes != null) {
				mAdNodes.clear();
			}
			else {
				mAdNodes = new ArrayList<AD_NODE>();
			}
			for (int i = 0; i < adNodes.size(); ++ i) {
				String type = adNodes.get(i).ad_type;
				// Keeps only the types importAdView can build; other types are dropped and don't
				// count toward the cycle.
				if (type.equalsIgnoreCase("dooziiad") || 
					type.equalsIgnoreCase("admob") || 
					type.equalsIgnoreCase("doumob")) {
					
					mAdNodes.add(adNodes.get(i));
				}
			}
			
			int maxWeight = 0;
			for (int i = 0; i < mAdNodes.size(); ++ i) {
				if (mAdNodes.get(i).ad_weight > maxWeight) {
					maxWeight = mAdNodes.get(i).ad_weight;
				}
			}
			// For example, 3 nodes with a largest weight of 4 give a cycle of 12 counter values.
			MAX_REQUEST_INDEX = mAdNodes.size() * maxWeight;
			if (MAX_REQUEST_INDEX > 0) {
				Random r = new Random();
				// Starts the rotation at a random point in [0, MAX_REQUEST_INDEX), so runs don't
				// all begin with the first node.
				mRequestIndex = r.nextInt(MAX_REQUEST_INDEX);
			}
		}
	}
}
