/*
 * Builds a dialog-like panel from the "custom_dialog" layout resource and shows it by adding
 * itself straight to the WindowManager as a toast-type window instead of going through a Dialog.
 * Callers set the title, message, buttons, a custom view or a list, then call show, which first
 * runs updateVisibility to hide empty sections and detaches any earlier window. Once attached,
 * onAttachedToWindow swaps the window params for wrap-content ones that dim what is behind. A
 * loading overlay centred over the content is shared state: while it is visible the buttons are
 * disabled and button clicks, list taps and the back key are ignored. Button listeners receive the
 * dialog and a DialogInterface button constant.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomDialog extends RelativeLayout implements OnClickListener {

  public static interface ButtonListener {

    public void onClick(CustomDialog d, int which);
  }

  private LinearLayout titleContainer;
  private LinearLayout contentContainer;
  private LinearLayout buttonContainer;

  private ImageView iconView;
  private TextView titleView;
  private TextView messageView;
  private ScrollView scrollView;
  private ListView listView;
  private FrameLayout customContainer;
  private Button positiveButton;
  private Button neutralButton;
  private Button negativeButton;

  private ButtonListener positiveListener;
  private ButtonListener negativeListener;
  private ButtonListener neutralListener;

  private Drawable background;

  /**
   * Window alpha applied both when the window is added and when it is re-laid out on attach.
   */
  private float alpha = 0.95f;
  private int gravity = Gravity.CENTER;

  private WindowManager windowManager;
  private View contentView;
  private View customView;
  private LoadingToast loadingView;

  /**
   * The window manager may stay null here; show(Context) can supply one later, and without one
   * show adds nothing.
   */
  public CustomDialog(Context context) {
    super(context);
    try {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    } catch (Exception e) {}
    background = ResourceUtils.drawable("dialog_bg");
    setBackgroundDrawable(background);

    contentView = ResourceUtils.layout(context, "custom_dialog");
    addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    loadingView = new LoadingToast(context);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(loadingView, lp);
    loadingView.setVisibility(View.GONE);

    // Every id below must exist in the "custom_dialog" layout, because several results are used
    // right away and a missing one returns null.
    titleContainer = findView("dialog_title_content");
    iconView = findView("dialog_icon");
    titleView = findView("dialog_title");
    contentContainer = findView("dialog_content");
    messageView = findView("dialog_message");
    scrollView = findView("dialog_scroll");
    scrollView.setFocusable(false);
    customContainer = findView("dialog_custom_content");
    buttonContainer = findView("dialog_button_content");
    positiveButton = findView("dialog_button_positive");
    neutralButton = findView("dialog_button_neutral");
    negativeButton = findView("dialog_button_negative");

    positiveButton.setOnClickListener(this);
    neutralButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);
  }

  /**
   * Looks up an id by resource name and casts to whatever type the caller assigns, so a wrong
   * target type only fails where it is assigned; a missing id logs a warning and yields null.
   */
  @SuppressWarnings({ "unchecked" })
  private <T> T findView(String name) {
    T view = (T) findViewById(ResourceUtils.id(name));
    if (view == null) {
      Codec.Logger.w("can't find view with id %s", name);
    }
    return view;
  }

  /**
   * When no child consumes the key, event.dispatch(this) routes it to this view's own
   * onKeyDown/onKeyUp, which is how the back key reaches onKeyDown.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (super.dispatchKeyEvent(event))
      return true;
    return event.dispatch(this);
  }

  /**
   * Any value other than the three DialogInterface button constants yields null.
   */
  public Button getButton(int whichButton) {
    Button btn = null;
    switch (whichButton) {
    case DialogInterface.BUTTON_POSITIVE:
      btn = positiveButton;
      break;
    case DialogInterface.BUTTON_NEGATIVE:
      btn = negativeButton;
      break;
    case DialogInterface.BUTTON_NEUTRAL:
      btn = neutralButton;
      break;
    }
    return btn;
  }

  public ListView getListView() {
    return listView;
  }

  /**
   * Removes the window only while attached; errors from the window manager are swallowed.
   */
  public void hide() {
    try {
      if (windowManager != null && getParent() != null)
        windowManager.removeView(this);
    } catch (Exception e) {}
  }

  public void hideLoading() {
    loadingView.setVisibility(View.GONE);
    positiveButton.setEnabled(true);
    neutralButton.setEnabled(true);
    negativeButton.setEnabled(true);
  }

  /**
   * Installs a fresh list that replaces everything in the content container. A selection listener
   * takes precedence, so when both listeners are given the click listener is never installed. The
   * list id comes from ResourceUtils.myId.
   */
  void initListView(ListAdapter adapter, final ButtonListener clickListener, OnItemSelectedListener selectedListener) {
    listView = new ListView(getContext());
    listView.setId(ResourceUtils.myId("list_dialog_listview", true));
    listView.setDividerHeight(ViewUtils.rp(1));
    listView.setHorizontalScrollBarEnabled(true);
    // All three gradient stops share one colour, so each one-unit divider is drawn as a solid
    // line.
    GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
        Color.parseColor("#fff0b8"),
        Color.parseColor("#fff0b8"),
        Color.parseColor("#fff0b8") });
    listView.setDivider(gd);
    listView.setCacheColorHint(Color.TRANSPARENT);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    lp.topMargin = ViewUtils.rp(5);
    lp.leftMargin = ViewUtils.rp(5);
    lp.rightMargin = ViewUtils.rp(5);
    listView.setLayoutParams(lp);
    listView.setAdapter(adapter);
    if (selectedListener != null) {
      listView.setOnItemSelectedListener(selectedListener);
    } else if (clickListener != null) {
      final CustomDialog dialog = this;
      listView.setOnItemClickListener(new OnItemClickListener() {

        // Taps are ignored while loading; otherwise the dialog hides before the callback, which
        // receives the row position as its which argument.
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (!dialog.isLoading()) {
            dialog.hide();
            clickListener.onClick(dialog, position);
          }
        }
      });
    }
    contentContainer.removeAllViews();
    contentContainer.addView(listView);
  }

  public boolean isLoading() {
    return loadingView.getVisibility() == View.VISIBLE;
  }

  /**
   * Runs once the window from show exists and replaces its fill-parent params with wrap-content
   * ones at the stored gravity and alpha, dimming the screen behind by 0.4.
   */
  protected void onAttachedToWindow() {
    try {
      super.onAttachedToWindow();
      if (contentView != null && windowManager != null) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.4f;
        lp.alpha = alpha;
        windowManager.updateViewLayout(this, lp);
      }
    } catch (Exception e) {}
  }

  /**
   * Button clicks do not hide the dialog; a listener that wants it closed must call hide itself.
   * All clicks are dropped while loading.
   */
  public void onClick(View v) {
    if (!isLoading()) {
      if (v == positiveButton) {
        if (positiveListener != null)
          positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      } else if (v == negativeButton) {
        if (negativeListener != null)
          negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      } else if (v == neutralButton) {
        if (neutralListener != null)
          neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
      }
    }
  }

  /**
   * Back while not loading counts as the negative button: that listener runs first, then the
   * dialog hides and the key is consumed. While loading, the key falls through to the default
   * handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && !isLoading()) {
      if (negativeListener != null)
        negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      hide();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * An unknown button constant is ignored entirely. The text set here also decides visibility at
   * the next show, where an empty text hides the button.
   */
  public void setButton(int whichButton, CharSequence text, ButtonListener listener) {
    Button b = getButton(whichButton);
    if (b != null) {
      b.setText(text);
      switch (whichButton) {
      case DialogInterface.BUTTON_POSITIVE:
        positiveListener = listener;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        negativeListener = listener;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        neutralListener = listener;
        break;
      }
    }
  }

  public void setIcon(int resId) {
    iconView.setImageResource(resId);
  }

  public void setIcon(Drawable icon) {
    iconView.setImageDrawable(icon);
  }

  public void setMessage(CharSequence message) {
    messageView.setText(message);
  }

  public void setOnCancelListener(OnCancelListener listener) {

  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public void setTitleBgRes(int resId) {
    titleContainer.setBackgroundResource(resId);
  }

  public void setTitleColor(int textColor) {
    titleView.setTextColor(textColor);
  }

  /**
   * Passing null clears the custom view, so the next show falls back to the message or list
   * content.
   */
  public void setView(View view) {
    customView = view;
    customContainer.removeAllViews();
    if (customView != null) {
      customContainer.addView(customView);
    }
  }

  public void show() {
    show(null);
  }

  /**
   * The context is optional; when given it replaces the window manager used here and by hide. Any
   * existing attachment is removed first so the view is never added twice.
   */
  public void show(Context context) {
    updateVisibility();
    try {
      if (getParent() != null)
        windowManager.removeView(this);
    } catch (Exception e) {}

    if (context != null) {
      try {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      } catch (Exception e) {
        Codec.Logger.dw("Failed to get WindowManager from context parameter");
      }
    }
    try {
      if (windowManager != null) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.FILL_PARENT;
        // Places the window 8% of the screen height away from the edge its gravity points at.
        lp.verticalMargin = 0.08f;
        lp.alpha = alpha;
        lp.gravity = gravity;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(this, lp);
      }
    } catch (Exception e) {}
  }

  public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    positiveButton.setEnabled(false);
    neutralButton.setEnabled(false);
    negativeButton.setEnabled(false);
  }

  /**
   * A custom view takes precedence over the message/list area. That area is hidden only when the
   * message is empty and no list was installed, and the button bar disappears only when all three
   * button texts are empty.
   */
  void updateVisibility() {
    if (customView != null) {
      customContainer.setVisibility(View.VISIBLE);
      contentContainer.setVisibility(View.GONE);
    } else {
      customContainer.setVisibility(View.GONE);
      if (StringUtils.isEmpty(messageView.getText()) && listView == null)
        contentContainer.setVisibility(View.GONE);
      else
        contentContainer.setVisibility(View.VISIBLE);
    }
    if (StringUtils.isEmpty(positiveButton.getText()) && StringUtils.isEmpty(neutralButton.getText()) && StringUtils.isEmpty(negativeButton.getText()))
      buttonContainer.setVisibility(View.GONE);
    else {
      buttonContainer.setVisibility(View.VISIBLE);
      positiveButton.setVisibility(StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
      negativeButton.setVisibility(StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
      neutralButton.setVisibility(StringUtils.isEmpty(neutralButton.getText()) ? View.GONE : View.VISIBLE);
    }
  }
}
