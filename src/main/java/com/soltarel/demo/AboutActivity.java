package com.soltarel.demo;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.facade.CBaseActivity;

/*
 * 关于: the about title and the app's about page (assets/about.html).
 * */
public class AboutActivity extends CBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		//
		((TextView)findViewById(R.id.tv_about_title)).setText(R.string.about);
		((WebView)findViewById(R.id.webview)).loadUrl("file:///android_asset/about.html");
	}
	
}
