/*
 * Builds a dialog from a named layout, with a title and icon, a message or custom view, an
 * optional list and up to three buttons. Builder gathers the settings, and create() builds a
 * BaseDialog and copies them onto it. The constructor finds each child view by resource name. All
 * three buttons report to the dialog's own onClick, which dismisses the dialog before calling the
 * stored listener. show() first works out which sections and buttons are visible from the current
 * texts, custom view and list, then shows the window and sets its background.
 */
package com.jalvedex.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class BaseDialog extends Dialog implements DialogInterface, View.OnClickListener {

  /**
   * Holds settings only; nothing reaches a dialog until create(). Every setter returns this for
   * chaining, and calling a setter again overwrites the earlier value.
   */
  public static final class Builder {

    private DialogInterface.OnClickListener itemClickListener;
    private ListAdapter listAdapter;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    /**
     * Defaults to true, so dialogs can be cancelled unless setCancelable(false) is called.
     */
    private boolean cancelable = true;
    private DialogInterface.OnCancelListener cancelListener;
    private Context context;
    private Drawable iconDrawable;
    /**
     * Zero means no resource icon, and create() skips it.
     */
    private int iconResId;
    private CharSequence items[];
    private DialogInterface.OnKeyListener keyListener;
    private CharSequence message;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence positiveText;
    private CharSequence title;
    private View view;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Each call builds a new dialog from the current fields, so one Builder can produce several
     * dialogs.
     */
    public final BaseDialog create() {
      BaseDialog dialog = new BaseDialog(context);
      // Writes straight to titleView, so Dialog.setTitle and the window's own title are not
      // touched here.
      dialog.titleView.setText(title);
      if (iconResId != 0) {
        dialog.setIcon(iconResId);
      }
      // When both icon forms are given, the drawable is applied second and wins.
      if (iconDrawable != null) {
        dialog.setIcon(iconDrawable);
      }
      // Also called with a null view, which just empties the custom content frame.
      dialog.setView(view);
      dialog.setMessage(message);
      if (positiveText != "") {
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
      } else {
        dialog.positiveButton.setVisibility(View.GONE);
      }
      if (negativeText != "") {
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
      } else {
        dialog.negativeButton.setVisibility(View.GONE);
      }
      if (neutralText != "") {
        dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
      } else {
        dialog.neutralButton.setVisibility(View.GONE);
      }
      dialog.setCancelable(cancelable);
      dialog.setOnCancelListener(cancelListener);
      if (keyListener != null) {
        dialog.setOnKeyListener(keyListener);
      }
      // An explicit adapter takes precedence over items. Items are wrapped in an ArrayAdapter that
      // uses the platform select_dialog_item layout, with text1 as the text view.
      ListAdapter adapter = listAdapter;
      if (adapter == null && items != null) {
        adapter = new ArrayAdapter<CharSequence>(context,
            android.R.layout.select_dialog_item, android.R.id.text1, items);
      }
      // With neither an adapter nor items, no list is built and getListView() returns null.
      if (adapter != null) {
        dialog.initListView(adapter, itemClickListener, itemSelectedListener);
      }
      return dialog;
    }

    /** 设置点击listView回调事件 */
    public final Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
      // setAdapter and both setItems overloads write the same itemClickListener, so whichever is
      // called last supplies the click handler.
      listAdapter = adapter;
      itemClickListener = listener;
      return this;
    }

    /** 设置是否可以取消对话框*/
    public final Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public final Builder setIcon(int icon) {
      iconResId = icon;
      return this;
    }

    public final Builder setIcon(Drawable icon) {
      iconDrawable = icon;
      return this;
    }

    public final Builder setItems(int id, DialogInterface.OnClickListener listener) {
      // The text array is resolved immediately through the builder's context, not at create().
      items = context.getResources().getTextArray(id);
      itemClickListener = listener;
      return this;
    }

    public final Builder setItems(CharSequence items[], DialogInterface.OnClickListener listener) {
      this.items = items;
      itemClickListener = listener;
      return this;
    }

    public final Builder setMessage(int resId) {
      // Uses getText rather than getString, so styled text in the resource keeps its spans.
      message = context.getText(resId);
      return this;
    }

    public final Builder setMessage(CharSequence value) {
      message = value;
      return this;
    }

    public final Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
      negativeText = context.getText(resId);
      negativeListener = listener;
      return this;
    }

    public final Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    public final Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
      neutralText = context.getText(resId);
      neutralListener = listener;
      return this;
    }

    public final Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
      neutralText = text;
      neutralListener = listener;
      return this;
    }

    public final Builder setOnCancelListener(android.content.DialogInterface.OnCancelListener listener) {
      cancelListener = listener;
      return this;
    }

    public final Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
      itemSelectedListener = listener;
      return this;
    }

    public final Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
      keyListener = listener;
      return this;
    }

    public final Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
      positiveText = context.getText(resId);
      positiveListener = listener;
      return this;
    }

    public final Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public final Builder setTitle(int titleId) {
      title = context.getText(titleId);
      return this;
    }

    public final Builder setTitle(CharSequence text) {
      title = text;
      return this;
    }

    public final Builder setView(View view) {
      this.view = view;
      return this;
    }

    /**
     * Returns the shown dialog so the caller can later dismiss it or reach its buttons.
     */
    public final BaseDialog show() {
      BaseDialog dialog = create();
      dialog.show();
      return dialog;
    }
  }

  /**
   * The constructor fills every view field through findView. A lookup that fails leaves that field
   * null.
   */
  private ImageView iconView;
  private TextView messageView;
  private LinearLayout contentLayout;
  private LinearLayout buttonContainer;
  /**
   * Package-private so Builder.create can write the title and hide buttons directly.
   */
  Button negativeButton;
  Button neutralButton;
  Button positiveButton;
  private ScrollView scrollView;

  TextView titleView;
  private LinearLayout titleContainer;

  /**
   * Set by setButton and read by onClick. A null listener means the button only dismisses.
   */
  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener neutralListener;
  private DialogInterface.OnClickListener positiveListener;

  private FrameLayout customContent;
  /**
   * A non-null value makes updateVisibility show the custom frame and hide the message/list area.
   */
  private View contentView;

  /**
   * Null until initListView runs. updateVisibility treats a non-null list as content to show.
   */
  private ListView listView;
  /**
   * Loaded once here and applied to the window in show(), after super.show().
   */
  private Drawable background;

  public BaseDialog(Context context) {
    super(context);
    // Window features must be requested before setContentView, so this call has to stay first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    background = ResourceUtils.drawable("dialog_bg");
    // The layout and every id below are resolved by name through ResourceUtils, so they must match
    // names in the layout resource.
    setContentView(ResourceUtils.layout(getContext(), "custom_dialog"));
    titleContainer = this.<LinearLayout>findView("dialog_title_content");
    iconView = this.<ImageView>findView("dialog_icon");
    titleView = this.<TextView>findView("dialog_title");
    contentLayout = this.<LinearLayout>findView("dialog_content");
    messageView = this.<TextView>findView("dialog_message");
    scrollView = this.<ScrollView>findView("dialog_scroll");
    scrollView.setFocusable(false);
    customContent = this.<FrameLayout>findView("dialog_custom_content");
    buttonContainer = this.<LinearLayout>findView("dialog_button_content");
    positiveButton = this.<Button>findView("dialog_button_positive");
    neutralButton = this.<Button>findView("dialog_button_neutral");
    negativeButton = this.<Button>findView("dialog_button_negative");
    // All three buttons share this listener, and onClick tells them apart by reference.
    positiveButton.setOnClickListener(this);
    neutralButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);
  }

  /**
   * Unchecked cast to the caller's target type, so a wrong type fails at the assignment with a
   * ClassCastException. A missing id is only logged and comes back as null.
   */
  private <T> T findView(String name) {
    View view = findViewById(ResourceUtils.id(name));
    if (view == null) {
      Codec.Logger.w("can't find view with id %s", name);
    }
    return (T) view;
  }

  /**
   * Builds a standalone bold, single-line button. StateListDrawable uses the first state set that
   * matches, so pressed beats focused, and the empty set must stay last as the fallback.
   */
  public static Button newButton(Context context, String id) {
    Button button = new Button(context);
    button.setId(ResourceUtils.myId(id, true));
    button.setTextColor(Color.argb(255, 0, 0, 0));
    button.setTextSize(14.0f);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(
        new int[] { android.R.attr.state_pressed },
        ResourceUtils.drawable("alert_button_pressed"));
    drawable.addState(
        new int[] { android.R.attr.state_focused },
        ResourceUtils.drawable("alert_button_selected"));
    drawable.addState(
        new int[] { },
        ResourceUtils.drawable("alert_button"));
    button.setBackgroundDrawable(drawable);
    button.setSelected(true);
    button.setSingleLine(true);
    return button;
  }

  /** 获取对话框按钮 */
  public Button getButton(int flag) {
    // Maps the three DialogInterface button constants to their views. Any other value yields null,
    // which setButton relies on to ignore unknown flags.
    Button button = null;
    switch (flag) {
      case BaseDialog.BUTTON_POSITIVE:
        button = positiveButton;
        break;
      case BaseDialog.BUTTON_NEGATIVE:
        button = negativeButton;
        break;
      case BaseDialog.BUTTON_NEUTRAL:
        button = neutralButton;
        break;
    }
    return button;
  }

  public ListView getListView() {
    return listView;
  }

  /** 初始化ListView */
  void initListView(ListAdapter adapter, final DialogInterface.OnClickListener itemClickListener, final AdapterView.OnItemSelectedListener itemSelectedListener) {
    listView = new ListView(getContext());
    listView.setId(ResourceUtils.myId("list_dialog_listview", true));
    listView.setDividerHeight(ViewUtils.rp(1));
    listView.setHorizontalScrollBarEnabled(true);
    // Three equal colours give a solid divider, ViewUtils.rp(1) high.
    int[] colors = new int[]{
        Color.parseColor("#fff0b8"), Color.parseColor("#fff0b8"),Color.parseColor("#fff0b8")};
    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    listView.setDivider(gradientDrawable);
    listView.setCacheColorHint(Color.TRANSPARENT);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    params.topMargin = ViewUtils.rp(5);
    params.leftMargin = ViewUtils.rp(5);
    params.rightMargin = ViewUtils.rp(5);
    listView.setLayoutParams(params);
    listView.setAdapter(adapter);
    // A selection listener takes precedence. When one is given, the click listener is not attached
    // at all.
    if (itemSelectedListener != null) {
      listView.setOnItemSelectedListener(itemSelectedListener);
    } else if (itemClickListener != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The dialog is dismissed first, then the listener gets the row position as its which
          // argument.
          dismiss();
          itemClickListener.onClick(BaseDialog.this, position);
        }
      });
    }
    contentLayout.removeAllViews();
    contentLayout.addView(listView);
  }

  @Override
  public void onClick(View v) {
    // Dismisses for every click on a wired view, even when no listener is stored for that button.
    dismiss();
    if (v == positiveButton) {
      if (positiveListener != null) {
        positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      }
    } else if (v == negativeButton) {
      if (negativeListener != null) {
        negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      }
    } else if (v == neutralButton) {
      if (neutralListener != null) {
        neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
      }
    }
  }

  /** 设置对话框按钮 */
  public void setButton(int flag, CharSequence text, DialogInterface.OnClickListener listener) {
    // An unknown flag gives a null button, so neither the text nor a listener is stored.
    Button button = getButton(flag);
    if (button != null) {
      button.setText(text);
      switch (flag) {
        case BaseDialog.BUTTON_POSITIVE:
          positiveListener = listener;
          break;
        case BaseDialog.BUTTON_NEGATIVE:
          negativeListener = listener;
          break;
        case BaseDialog.BUTTON_NEUTRAL:
          neutralListener = listener;
          break;
      }
    }
  }

  /** 设置图标 */
  public void setIcon(int iconId) {
    iconView.setImageResource(iconId);
  }

  /** 设置图标 */
  public void setIcon(Drawable drawable) {
    iconView.setImageDrawable(drawable);
  }

  public void setMessage(CharSequence message) {
    // Whether the message area is visible is settled at the next show(), not here.
    messageView.setText(message);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Updates both the Dialog's own title and the visible title view.
    super.setTitle(title);
    titleView.setText(title);
  }

  /** 设置标题背景Resource */
  public void setTitleBgRes(int resId) {
    titleContainer.setBackgroundResource(resId);
  }

  /** 设置标题字体颜色 */
  public void setTitleColor(int color) {
    titleView.setTextColor(color);
  }

  public void setView(View view) {
    // Replaces any earlier custom view. Null leaves the frame empty, and updateVisibility then
    // falls back to the message/list area.
    contentView = view;
    customContent.removeAllViews();
    if (contentView != null) {
      customContent.addView(contentView);
    }
  }

  @Override
  public void show() {
    // Visibility is computed only here, so content changed after the dialog is showing is not
    // reflected until show() runs again.
    updateVisibility();
    super.show();
    // The background is set after super.show(). The null check covers a dialog that has no window.
    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawable(background);
    }
  }

  /** 根据不同内容重新设置可见性 */
  void updateVisibility() {
    // A custom view always wins over the message and list. Otherwise the content area shows when
    // there is a non-empty message or a list.
    if (contentView != null) {
      customContent.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
    } else {
      customContent.setVisibility(View.GONE);
      if (StringUtils.isEmpty(messageView.getText()) && listView == null) {
        contentLayout.setVisibility(View.GONE);
      } else {
        contentLayout.setVisibility(View.VISIBLE);
      }
    }
    // The button bar hides only when all three texts are empty. Otherwise each button shows only
    // if it has text. For example, with only "OK" as positive text, the bar and the positive
    // button are visible, and the negative and neutral buttons are gone.
    if (StringUtils.isEmpty(positiveButton.getText()) && StringUtils.isEmpty(neutralButton.getText())
        && StringUtils.isEmpty(negativeButton.getText())) {
      buttonContainer.setVisibility(View.GONE);
    } else {
      buttonContainer.setVisibility(View.VISIBLE);
      positiveButton.setVisibility(StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
      negativeButton.setVisibility(StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
      neutralButton.setVisibility(StringUtils.isEmpty(neutralButton.getText()) ? View.GONE : View.VISIBLE);
    }
  }

}
