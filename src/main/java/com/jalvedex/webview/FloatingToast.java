/*
 * Shows a short text in a toast-styled overlay window, added directly through the activity's
 * WindowManager, and removes it after a delay. The activity is held weakly, so show does nothing
 * once the activity is gone. The layout and text view are built on the first show and reused until
 * cancel drops them. Each show restarts a HideTask, and cancelHideTask marks any earlier task as
 * cancelled, so a stale delayed run cannot remove a newer window.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class FloatingToast
{
  private WeakReference<Activity> activityRef;
  
  private TextView textView;
  private LinearLayout layout;
  private String text;
  /**
   * Delay handed to ViewUtils.postDelayed before hiding; zero or less schedules no hide, so the
   * toast stays until cancel is called.
   */
  private int duration;
  private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
  
  private HideTask hideTask;
  
  public FloatingToast(Activity activity, String text, int duration) {
    activityRef = new WeakReference<Activity>(activity);
    this.text = text;
    this.duration = duration;
  }
  
  public final void cancel() {
    cancelHideTask();
    if (layout != null) {
      if (layout.getParent() != null) {
        // The layout was built with the activity as its context, so the cast recovers the activity
        // whose WindowManager added it.
        Activity activity = (Activity) layout.getContext();
        activity.getWindowManager().removeView(layout);
      }
    }
    layout = null;
    textView = null;
  }
  
  final void cancelHideTask() {
    if (hideTask != null) {
      // The task is already posted and is not withdrawn here, so the flag turns its later run into
      // a no-op.
      hideTask.cancelled = true;
      hideTask = null;
    }
  }
  
  public final void setText(String text) {
    this.text = text;
    if (textView != null) {
      textView.setText(text);
    }
  }

  /**
   * Shows the text in a toast-like window with a fading animation
   * and hides it again after the duration.
   */
  public final void show() {
    Activity cur = activityRef.get();
    if (cur != null) {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
      WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
      params.format = PixelFormat.TRANSLUCENT;
      params.windowAnimations = android.R.style.Animation_Toast;
      params.type = WindowManager.LayoutParams.TYPE_TOAST;
      params.gravity = gravity;
      // A fill gravity on an axis gets a weight of 1 on that axis; other gravities leave the
      // weights unset.
      if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
        params.horizontalWeight = 1.0f;
      }
      if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
        params.verticalWeight = 1.0f;
      }
      params.y = ViewUtils.rp(64);

      if (layout == null) {
        layout = new LinearLayout(cur);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(android.R.drawable.toast_frame);
        textView = new TextView(cur, null, android.R.style.TextAppearance_Small);
        textView.setShadowLayer(2.75f, 0, 0, Color.argb(187, 0, 0, 0));
        layout.addView(textView, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      }

      textView.setText(text);
      
      WindowManager wm = cur.getWindowManager();
      // A window still attached from an earlier show is removed first, because adding a view that
      // is already attached to a window fails.
      if (layout.getParent() != null) {
        wm.removeView(layout);
      }
      wm.addView(layout, params);
      
      startHideTask();
    }
  }
  
  final void startHideTask() {
    cancelHideTask();
    // Replaces any pending hide, so repeated shows measure the delay from the most recent one.
    if (duration > 0) {
      hideTask = new HideTask();
      ViewUtils.postDelayed(hideTask, duration);
    }
  }
  
  final class HideTask implements Runnable {
    boolean cancelled = false;
    
    @Override
    public final void run() {
      if (!cancelled) {
        // cancel also clears hideTask, so the same task cannot run twice.
        cancel();
      }
    }
    
  }
}
