package com.pelmebex.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelmebex.banner.entity.AppInfo;
import com.pelmebex.banner.entity.DeviceMetrics;
import com.pelmebex.banner.tools.FileDownloader;
import com.pelmebex.banner.tools.FileManager;
import com.pelmebex.banner.tools.NotificationHelper;

public class WebViewActivity extends Activity implements View.OnClickListener {

    int buttonSize = 60;
    private WebView webView;
    private RelativeLayout mainLayout;
    private Context context = this;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = new RelativeLayout(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        try {
            Intent intent = getIntent();
            try {
                webView = new WebView(this);
            } catch (Exception e) {
                webView = null;
                webView = new WebView(this);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            webView.getSettings().setBlockNetworkImage(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.addJavascriptInterface(new LocalMethod(), "android");
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);


            String url = intent.getExtras().getString("url");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {


                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.getSettings().setBlockNetworkImage(false);
                    super.onPageFinished(view, url);
                }
            });

            try {
                webView.loadUrl(url);
            } catch (Exception ex) {
                finish();
            }

            RelativeLayout.LayoutParams params = null;
            if (DeviceMetrics.from(this).getWidth() > 480)
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 40);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            webviewParams.addRule(RelativeLayout.ABOVE, 100);
            mainLayout.addView(webView, webviewParams);
        } catch (Exception e) {
            finish();
        }
        setContentView(mainLayout);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                webView.clearView();
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
        }
        webView = null;
        mainLayout = null;

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case 991:
                if (webView != null) {
                    webView.clearView();
                }
                finish();
                break;
            case 992:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 993:
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case 994:
                if (webView.getUrl() != null
                        && !webView.getUrl().equals("")) {
                    try {
                        Uri uri = Uri.parse(webView.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    public class LocalMethod {

        FileManager fileManager = FileManager.getInstance(context);

        @JavascriptInterface
        public boolean isInstall(String packagename) {
            boolean hasInstalled = false;
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename,
                        PackageManager.GET_ACTIVITIES);

                hasInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                System.out.println("" + e.getMessage());
                hasInstalled = false;
            }
            return hasInstalled;
        }

        @JavascriptInterface
        public void closeWindow() {
            finish();
        }

        @JavascriptInterface
        public void downloadApk(int id, String iconUrl, String apkName, String apkUrl) {
            final AppInfo ad = new AppInfo(id, iconUrl, apkName,
                    apkUrl);
            FileDownloader  download = FileDownloader.getInstance(context);
            FileDownloader.DownloadTask downloadTask = new FileDownloader.DownloadTask();
            String filePath  = FileManager.getInstance(context).getDir("/mango/apk/");
            downloadTask.setSource(apkUrl, filePath + FileManager.getFileName(apkUrl));
            
            downloadTask.setCallBack(new FileDownloader.DownloadListener2() {
                public void onProgress(int progress) {
                    handle.sendMessage(handle.obtainMessage(2000, progress,
                            progress, ad));
                }

                public void onFinished() {
                    handle.sendMessage(handle.obtainMessage(2001, ad));

                }

                public void onFailed() {
                    handle.sendMessage(handle.obtainMessage(2002, ad));
                }
            });

            download.enqueue(downloadTask);
        }


        public Handler handle = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 2000) {
                    AppInfo ad = (AppInfo) msg.obj;

                    Intent i = new Intent();
                    NotificationHelper.getInstance(context).show(
                            ad.getId(), ad.getApkName(), ad.getApkName(),
                            "已经完成下载" + (msg.arg1 + 1) + "%", i, msg.arg1);

                } else if (msg.what == 2001) {
                    AppInfo ad = (AppInfo) msg.obj;
                    NotificationHelper.getInstance(context).cancel(
                            ad.getId());
                    String path = fileManager.getDir("/mango/apk/") + FileManager.getFileName(ad.getApkUrl());
                    Uri uri = Uri.parse(path);

                    Intent t = new Intent();
                    t.setAction("android.intent.action.VIEW");
                    t.setData(uri);
                    t.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    t.setClassName("com.android.packageinstaller",
                            "com.android.packageinstaller.PackageInstallerActivity");
                    startActivity(t);

                } else if (msg.what == 2002) {
                    NotificationHelper.getInstance(context).cancel(
                            ((AppInfo) msg.obj).getId());
                }
            }
        };
    }
}
