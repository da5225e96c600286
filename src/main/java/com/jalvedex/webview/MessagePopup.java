/*
 * Shows a short-lived popup by adding itself to the WindowManager as a toast-type window around a
 * given content view. Each show detaches any earlier window, adds a new one, and schedules a
 * HideTask through ViewUtils.postDelayed so the popup removes itself after hideTimeout. A tap
 * hides the popup at once and then forwards to the stored click listener. The static showMessage
 * and showTitleMessage build content from ImageTextRow or TitledMessageView with a
 * NetworkImageView, using the application context from SocialManager; a non-empty URL makes the
 * accessory arrow visible and makes a tap open that URL. After attachment, onAttachedToWindow
 * applies non-focusable, not-touch-modal window params and slides the content in from the side
 * given by gravity.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

public final class MessagePopup extends FrameLayout implements OnClickListener {

  /**
   * Holds the outer popup explicitly so runTask can hide it once the delay passes.
   */
  final class HideTask extends DelayedTask {

    private MessagePopup owner;

    HideTask() {
      owner = MessagePopup.this;
    }

    protected final void runTask() {
      owner.hide();
    }
  }

  private OnClickListener clickListener;
  private HideTask hideTask;
  /**
   * Delay handed to ViewUtils.postDelayed before the popup hides itself.
   */
  private int hideTimeout = 5000;

  private WindowManager windowManager;
  private View contentView;
  private int gravity = Gravity.TOP;
  private float alpha = 0.95f;

  public MessagePopup(Context context, View content) {
    super(context);
    try {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    } catch (Exception e) {}
    contentView = content;
    addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Registers the popup as its own view click listener through super, because the overridden
    // setOnClickListener only stores the caller's listener for onClick to forward to.
    super.setOnClickListener(this);
  }

  public static void showMessage(String imageUrl, String text, final String url, int hideTimeout, int gravity, int scale) {
    try {
      final Context context = SocialManager.getInstance().getApplicationContext();
      if (context != null) {
        final ImageTextRow<NetworkImageView> contentView = new ImageTextRow(context, new NetworkImageView(context));
        contentView.getImageView().setImageUrl(imageUrl);
        contentView.getTextView().setText(text);

        final MessagePopup popup = new MessagePopup(context, contentView);
        popup.setGravity(gravity);
        // The scale argument is a percentage, so 80 becomes a window alpha of 0.8.
        popup.alpha = scale / 100f;
        popup.setHideTimeout(hideTimeout);
        if (!StringUtils.isEmpty(url)) {
          contentView.getAccessoryView().setVisibility(View.VISIBLE);
          popup.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
              SocialManager.getInstance().showURL(context, url);
            }
          });
        } else {
          contentView.getAccessoryView().setVisibility(View.GONE);
        }
        popup.show(null);
      }
    } catch (Exception e) {}
  }

  /**
   * Same as showMessage, but the content has a title bar; an empty title shows the app name.
   */
  public static void showTitleMessage(String title, String imageUrl, String text, final String url, int hideTimeout, int gravity, int scale) {
    try {
      final Context context = SocialManager.getInstance().getApplicationContext();
      if (context != null) {
        final TitledMessageView<NetworkImageView> contentView = new TitledMessageView(context, new NetworkImageView(context));
        title = StringUtils.isEmpty(title) ? SocialManager.getInstance().appName : title;
        contentView.getTitleView().setText(title);
        contentView.getImageView().setImageUrl(imageUrl);
        contentView.getTextView().setText(text);

        final MessagePopup popup = new MessagePopup(context, contentView);
        popup.setGravity(gravity);
        popup.alpha = scale / 100f;
        popup.setHideTimeout(hideTimeout);
        if (!StringUtils.isEmpty(url)) {
          contentView.getAccessoryView().setVisibility(View.VISIBLE);
          popup.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
              SocialManager.getInstance().showURL(context, url);
            }
          });
        } else {
          contentView.getAccessoryView().setVisibility(View.GONE);
        }
        popup.show(null);
      }
    } catch (Exception e) {}
  }

  public final int getGravity() {
    return gravity;
  }

  public final int getHideTimeout() {
    return hideTimeout;
  }

  /**
   * Cancelling the pending task first stops a later timeout from acting on a popup that was
   * already hidden by a tap.
   */
  public final void hide() {
    DelayedTask.cancelTask(hideTask);
    try {
      if (windowManager != null && getParent() != null)
        windowManager.removeView(this);
    } catch (Exception e) {}
  }

  /**
   * Uses wrap-content size with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL so touches outside the
   * popup still reach the windows underneath. Then it starts a 667 ms slide-in layout animation
   * that ViewUtils builds from the gravity.
   */
  protected final void onAttachedToWindow() {
    try {
      super.onAttachedToWindow();
      if (contentView != null && windowManager != null) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        lp.windowAnimations = android.R.style.Animation_Toast;
        lp.verticalMargin = 0.08f;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.alpha = alpha;
        windowManager.updateViewLayout(this, lp);
        Animation ta = ViewUtils.makeSlideAnimation(gravity);
        ta.setDuration(667L);
        setLayoutAnimation(new LayoutAnimationController(ta));
        startLayoutAnimation();
      }
    } catch (Exception e) {}
  }

  /**
   * Hides before forwarding, so the listener runs with the popup already removed.
   */
  public final void onClick(View v) {
    try {
      hide();
      if (clickListener != null)
        clickListener.onClick(this);
    } catch (Exception e) {}
  }

  public final void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public final void setHideTimeout(int hideTimeout) {
    this.hideTimeout = hideTimeout;
  }

  /**
   * Replaces the view's click listener behaviour: the listener is only stored and is invoked from
   * onClick after hide.
   */
  public final void setOnClickListener(View.OnClickListener l) {
    clickListener = l;
  }

  public final void show() {
    show(null);
  }

  /**
   * The context is optional and, when given, replaces the stored window manager. Any previous
   * attachment is removed first, and a pending hide task is cancelled before a new one is
   * scheduled, so calling show again restarts the timeout.
   */
  public final void show(Context context) {
    try {
      if (getParent() != null)
        windowManager.removeView(this);
    } catch (Exception e) {}

    if (context != null) {
      try {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      } catch (Exception e) {}
    }
    try {
      if (windowManager != null) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.verticalMargin = 0.08f;
        lp.alpha = alpha;
        lp.gravity = gravity;
        lp.windowAnimations = android.R.style.Animation_Toast;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(this, lp);
      }
    } catch (Exception e) {}
    // hide the popup automatically after the timeout
    DelayedTask.cancelTask(hideTask);
    hideTask = new HideTask();
    ViewUtils.postDelayed(hideTask, hideTimeout);
  }
}
