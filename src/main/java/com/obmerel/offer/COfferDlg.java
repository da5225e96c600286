/*
 * Dialog whose content is built in code: a vertical LinearLayout with a centered title in the
 * custom font above a WebView that loads a fixed page. Every constructor calls initDialog, so all
 * of them produce the same content.
 */
package com.obmerel.offer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obmerel.facade.DZTextView;

public class COfferDlg extends Dialog {
	final private String baseUrl = "http://mobile.offers.example/about/ads.html";
	public COfferDlg(Context context) {
		super(context);
		initDialog();
	}
	public COfferDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}	
	protected COfferDlg(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}

	/**
	 * Runs from each constructor, so the content view is set before show is called. The title
	 * spans the full width; the WebView is added with the layout's default params.
	 */
	private void initDialog() {
		LinearLayout rootView = new LinearLayout(getContext());
		LayoutParams rootParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(rootParams);
		rootView.setOrientation(LinearLayout.VERTICAL);

		LayoutParams layoutFL = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		DZTextView tv = new DZTextView(getContext());
		tv.setText("Get \"coins\" free!");
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		// Sized in sp, so the title follows the user's font scale setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		rootView.addView(tv,layoutFL);

		WebView wv= new WebView(getContext());
	 	// JavaScript is enabled so scripts on the loaded page can run inside the dialog.
	 	wv.getSettings().setJavaScriptEnabled(true);
	 	wv.setScrollbarFadingEnabled(true);
	 	wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	 	wv.loadUrl(baseUrl);
		rootView.addView(wv);

		// Alpha 0x80 makes the background about half transparent over whatever lies behind the
		// dialog.
		rootView.setBackgroundColor(Color.argb(0x80, 0x80, 0x80, 0xFF));
		setContentView(rootView);
	}

}
