/*
 * Wraps an AlertDialog.Builder so callers set title, message, icon, cancelability and buttons,
 * then call show, which builds the dialog once and reuses it until hide or a default button click
 * dismisses it and clears it. The constructor's optional OK and CANCEL buttons use this object as
 * their listener. Setters only change the builder, so changes made after show appear only once the
 * dialog is dismissed and shown again.
 */
package com.obmerel.facade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CCommonDlg implements DialogInterface.OnClickListener {
	
	private Context mContext = null;
	private AlertDialog mDlg = null;
	private AlertDialog.Builder mBuilder = null;
	/**
	 * bOk and bCancel choose whether the default buttons exist; a later setPositiveButton or
	 * setNegativeButton call replaces that button and its dismissing listener.
	 */
	public CCommonDlg(Context context,boolean bOk,boolean bCancel) {
		mContext = context;
		mBuilder = new AlertDialog.Builder(mContext);
		if (bOk) {
			mBuilder.setPositiveButton("OK", this);
		}
		if (bCancel) {
			mBuilder.setNegativeButton("CANCEL", this);
		}
	}
	public void setIcon(int iconId) {
		mBuilder.setIcon(iconId);
	}
	/**
	 * Downloads and decodes the image synchronously on the calling thread; on an IOException the
	 * trace is printed and the builder keeps its previous icon.
	 */
	public void setIcon(String iconUrl) {
	    try {

	        URL url = new URL(iconUrl);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.connect();
	        InputStream inputStream = urlConnection.getInputStream();
	        Bitmap icon = BitmapFactory.decodeStream(inputStream);
	        mBuilder.setIcon(new BitmapDrawable(icon));
	        inputStream.close();
	        urlConnection.disconnect();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		
	}
	public void setMessage(String msg) {
		mBuilder.setMessage(msg);
	}
	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}
	public void setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
	}
	public void setPositiveButton(String text,DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}
	public void setNegativeButton(String text,DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
	}
	public void setNeutralButton(String text,DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(text, listener);
	}
	
	public void setPositiveButton(int textId,DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(textId, listener);
	}
	public void setNegativeButton(int textId,DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(textId, listener);
	}
	public void setNeutralButton(int textId,DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(textId, listener);
	}
	
	
	
	/**
	 * After a hide, the next call builds a fresh dialog from the builder's current settings.
	 */
	public void show() {
		if (mDlg == null)
			mDlg = mBuilder.create();
		mDlg.show();
	}
	public void hide() {
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mDlg.dismiss();
		mDlg = null;
	}
}
