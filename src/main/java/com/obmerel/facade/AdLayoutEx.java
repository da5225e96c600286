/*
 * Offers the same public members as AdLayout but does no ad work. The constructors schedule a
 * runnable whose run is empty, isVirtualClickable always returns false, and requestFreshAd, uninit
 * and resetConfig have empty bodies.
 */
package com.obmerel.facade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

 public class AdLayoutEx extends LinearLayout 
 {
 	/**
 	 * Nothing in this class assigns it, so it stays 0 unless set from outside.
 	 */
 	public static int MAX_REQUEST_INDEX = 0;
 	
 	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
     
 	public AdLayoutEx(Context context) {
 		super(context);
 		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
 	}
 	public AdLayoutEx(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
 	}
 	
 	private static class InitRunnable implements Runnable {
 		public InitRunnable(AdLayoutEx ref) {

 		}
 		public void run() {
 		}
 	}
 	 
 	public final boolean isVirtualClickable() {
 		return false;
 	}
 	
 	public void requestFreshAd() {
 	}
 	
	 public static void uninit() {
	}
	
	public static void resetConfig(ArrayList<AD_NODE> adNodes) {
	}
	
 }
