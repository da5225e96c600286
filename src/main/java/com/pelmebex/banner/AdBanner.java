package com.pelmebex.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmebex.banner.animation.BannerHelper;
import com.pelmebex.banner.configs.ScreenConfig;
import com.pelmebex.banner.entity.AdInfo;
import com.pelmebex.banner.utils.AdSdk;

import java.util.Random;

public final class AdBanner extends RelativeLayout {

    public static final int NOTIFICATION_ID = 12312;

    private static String version = "2.0";
    private Context context;
    private Handler connectHandler;
    private Handler adRefreshHandler;
    private boolean isLive = false;
    private boolean isPause = false;
    private boolean isShowNotification = true;
    private AdView2 display;
    private AdInfo currentAd = null;
    private String appKey;
    private boolean isAutoRefreshAd = false;
    private int refreshTime = 60;
    

    private ReceiveAdListener adListener;

    public AdBanner(Context context) {
        this(context, null);
    }

    public AdBanner(Context context, boolean isShowNotification) {
        this(context);
        this.isShowNotification = isShowNotification;
    }

    public AdBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBanner(Context context, AttributeSet attrs, boolean isShowNotification) {
        this(context, attrs);
        this.isShowNotification = isShowNotification;
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle, boolean isShowNotification) {
        this(context, attrs, defStyle);
        this.isShowNotification = isShowNotification;
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.currentAd = null;
        this.context = context;
        connectHandler = new Handler();


        AdSdk.init(context, 3);
    }

    public final void destroy() {
        this.context = null;
        this.connectHandler = null;
        this.currentAd = null;
        this.adListener = null;
        this.display = null;
        if(adRefreshHandler!=null&&adRefreshCount!=null)
        	adRefreshHandler.removeCallbacks(adRefreshCount);
        adRefreshHandler = null;
        adRefreshCount = null;
    }

    public static String getVersion() {
        return version;
    }

    public final void setAppKey(String appKey) {
        setAppKey(appKey, true);
    }

    private void setAppKey(String appKey, boolean isAutoRefreshAd) {
        this.isAutoRefreshAd = isAutoRefreshAd;
        this.appKey = appKey;
        AdManager.getInstance(context).loadAd(this, this.connectHandler);
        if (adRefreshHandler == null) {
            adRefreshHandler = new Handler();
            adRefreshHandler.post(adRefreshCount);
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        ScreenConfig.width = dm.widthPixels;

    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final void setShowNotification(boolean isShowNotification) {
        this.isShowNotification = isShowNotification;
    }

    public final boolean getShowNotification() {
        return isShowNotification;
    }

    /**
     * 手动加载广告
     */
    public final void refreshAd() {
        this.isAutoRefreshAd = false;
        AdManager.getInstance(context).loadAd(this, this.connectHandler);
    }

    /**
     * 若启动了自动刷新广告，调用此方法暂停自动刷新广告
     */
    public final void pauseAdAutoRefresh() {
        this.isPause = true;
    }

    /**
     * 重启自动刷新广告
     * <p/>
     * 如果启动专门刷新广告，调用此方法将重新自动刷新广告
     */
    public final void restartAdAutoRefresh() {
        if (this.isAutoRefreshAd) {
            this.isPause = false;
        }
    }

    final void reportClick(int type, AdInfo adInfo, String clickUrl) {
        AdManager.getInstance(context).addClickResp(this, type, currentAd, clickUrl);
    }

    final void displayNextAd(AdInfo adinfo) {
        if (adinfo == null) {
            if (adListener != null) {
                adListener.onFailedToReceiveAd(this);
            }
            return;
        }
        this.currentAd = adinfo;
        try {
            if (display != null) {
                removeView(display);
                display.clearFocus();
            }

            if (context == null) {
                if (adListener != null) {
                    adListener.onFailedToReceiveAd(this);
                }
                return;
            }
            
            display = AdView2.create(context);
            display.bind(this, adinfo);
            addView(this.display);

        	int r = new Random().nextInt(3);
        	switch(r){
        	case 0:
        		BannerHelper.startFadeInAnimation(this);
        		break;
        	case 1:
                BannerHelper.startScaleIn(this);
        		break;
        	case 2:
        		BannerHelper.startScaleAlphaAnimation(this);
        		break;
        	default:
        		BannerHelper.startScaleAlphaAnimation(this);
        		break;
        	}


            if (adListener != null) {
                adListener.onSucceededToReceiveAd(this);
            }
        } catch (IllegalStateException ex) {
            removeAllViews();
            display.release();
            display = null;
        }

    }

    private Runnable adRefreshCount = new Runnable() {
        public final void run() {
            if (!isLive && display != null) {
                removeAllViews();
                display.release();
                display = null;
            } else if (isLive) {
                if (display == null) {
                    display = AdView2.create(context);
                }
                if (display != null && indexOfChild(display) == -1 && currentAd != null) {
                    try {
                        display.bind(AdBanner.this, currentAd);
                        addView(display);
                    } catch (IllegalStateException e) {
                        removeAllViews();
                        adRefreshHandler.removeCallbacks(this);
                    }
                }

            }

            if (isAutoRefreshAd && !isPause && isLive && currentAd != null && (currentAd.getRefreshCount() > 0)) {
                int temp = currentAd.getRefreshCount();
                temp--;
                currentAd.setRefreshCount(temp);
                if (temp == 0) {
                    AdManager.getInstance(context).loadAd(AdBanner.this, connectHandler);
                }
            } else if (isAutoRefreshAd && !isPause && isLive) {
                refreshTime--;
                if (refreshTime == 0) {
                    AdManager.getInstance(context).loadAd(AdBanner.this, connectHandler);
                    refreshTime = 60;
                }
            }
            if (adRefreshHandler != null) {
                adRefreshHandler.postDelayed(adRefreshCount, 1000);
            }
        }
    };


    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        switch (visibility) {
            case View.INVISIBLE:
                this.isLive = false;
                removeAllViews();
                this.display = null;
                break;
            case View.GONE:
                this.isLive = false;
                removeAllViews();
                this.display = null;
                break;
            case View.VISIBLE:
                this.isLive = true;
                break;
        }
    }

    public final void setReceiveAdListener(ReceiveAdListener rev) {
        this.adListener = rev;
    }

}
