/*
 * A list view that renders JSON menu items as plain text rows inside an AbsoluteLayout and
 * forwards taps to the attached web view as JavaScript. refreshWithCtx replaces the config,
 * restores the layout params given at construction, and reloads row height, items and font size
 * before the adapter redraws. pack can then shrink the height to fit the rows. A tapped item runs
 * its own action, or else menutapped with the menu name and row position.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List view showing a menu described by JSON, attached to a web view.
 */
public final class MenuListView extends ListView {
  
  /** configurations */
  private JsonObject config;

  /** menu items(JSON) */
  private JsonArray items;

  /** reference to PapayaWebView */
  private PapayaWebView webView;

  /** menu list adapter */
  private MenuAdapter adapter;

  /** menu name */
  private String name;

  /** font size */
  private int fontSize;

  /** layout params */
  private AbsoluteLayout.LayoutParams layoutParams;

  /** row height */
  private int rowHeight;

  /**
   * Returns name
   */
  public final String getName() {
    return name;
  }

  /**
   * Returns assigned webView
   */
  public final PapayaWebView getWebView() {
    return webView;
  }

  /**
   * Pack list size. 
   */
  public final void pack() {
    // set layout params
    AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
    // Example: rowHeight 48, divider height 2 and 5 items give 250; pack only ever shrinks the
    // list, so one that is already 200 high stays at 200.
    int height = (rowHeight + getDividerHeight()) * adapter.getCount();
    if (absoluteLayoutParams.height > height) {
      setLayoutParams(new AbsoluteLayout.LayoutParams(absoluteLayoutParams.width, height, 
        absoluteLayoutParams.x, absoluteLayoutParams.y));
    }
  }

  /**
   * Refresh list with json ctx.
   */
  public final void refreshWithCtx(JsonObject context) {

    // The selection loop below reads items.length(), so the config is expected to carry an items
    // array.
    this.config = context;

    // refresh layout params
    setLayoutParams(layoutParams);

    // rowHeight defaults to 24 before it is scaled by ViewUtils.rp.
    rowHeight = ViewUtils.rp(JsonUtil.getJsonInt(config, "rowHeight", 24));
    items = JsonUtil.getJsonArray(config, "items");
    fontSize = JsonUtil.getJsonInt(config, "fontSize");

    // refresh data
    adapter.notifyDataSetChanged();

    // select those selected options
    for (int i = 0; i < items.length(); i++) {
      JsonObject item = JsonUtil.getJsonObject(items, i);
      int selected = JsonUtil.getJsonInt(item, "selected", 0);
      // When several items are marked selected, the last one wins, because each setSelection
      // replaces the one before.
      if (selected != 0) {
        setSelection(i);
      }
    }

    setBackgroundColor(JsonUtil.getJsonColor(config, "backgroundColor", Color.TRANSPARENT));

  }

  /**
   * Assigned name
   * 
   * @param name
   */
  public final void setName(String name) {
    this.name = name;
  }

  /**
   * Assigned web view attached
   * @param webView
   */
  public final void setWebView(PapayaWebView webView) {
    this.webView = webView;
  }

  /**
   *
   * @param context
   * @param name
   * @param layoutParams
   */
  public MenuListView(Context context, String name, AbsoluteLayout.LayoutParams layoutParams) {
    super(context, null, android.R.attr.listViewStyle);

    setClickable(true);
    setCacheColorHint(Color.TRANSPARENT);

    adapter = new MenuAdapter();
    this.name = name;

    setAdapter(adapter);

    // Kept so that every refreshWithCtx can reset the size and position to these values.
    this.layoutParams = layoutParams;
    setLayoutParams(layoutParams);
    final MenuListView menuList = this;
    setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (menuList.webView != null) {

          JsonObject item = JsonUtil.getJsonObject(items, position);
          String action = JsonUtil.getJsonString(item, "action");

          // Example: tapping the third row of a menu named "main" that has no action runs
          // menutapped('main', '2'); the position is zero-based and is sent quoted.
          if (action == null) {
            menuList.webView.callJS(StringUtils.format("menutapped('%s', '%d')", menuList.name, position));
          } else {
            menuList.webView.callJS(action);
          }
        }

        setSelection(position);

      }
    });
  }


  final class MenuAdapter extends BaseAdapter {
    @Override
    public final int getCount() {
      return items != null ? items.length() : 0;
    }

    @Override
    public final Object getItem(int position) {
      return JsonUtil.getJsonObject(items, position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;

      if (convertView == null) {
        textView = new TextView(parent.getContext());
        // Row height, padding and text color are set only when a row is first created; recycled
        // rows keep these values, so a later refresh affects only rows built after it.
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          rowHeight));

        // distance from left should be a fixed value
        textView.setPadding(ViewUtils.rp(5), textView.getPaddingTop(), textView.getPaddingRight(),
          textView.getPaddingBottom());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(JsonUtil.getJsonColor(config, "textColor", ColorRes.color(2)));
      } else {
        textView = (TextView) convertView;
      }
      JsonObject item = JsonUtil.getJsonObject(items, position);
      textView.setText(JsonUtil.getJsonString(item, "text"));
      // Text and font size are applied on every bind, so recycled rows follow the latest config.
      textView.setTextSize(fontSize);

      return textView;
    }
  }

}
