/*
 * Builds a horizontally scrolling row of tab buttons from the "tabs" array of a JSON config and
 * tells a listener which tab was tapped. refreshWithCtx replaces the buttons, tagging each with
 * its array index, and onClick passes that index and the tab object to the weakly held listener.
 * Left and right arrows appear only while content lies beyond that edge; they are rechecked on
 * every layout and scroll. The first layout scrolls the first selected tab toward the middle.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TabBar extends RelativeLayout implements View.OnClickListener, ScrollView2.ScrollDelegate, Disposable2 {
   private ArrayList<SelectableTextView> tabButtons;
   private LinearLayout tabContainer;
   private String viewId;
   /**
    * Held weakly, so the bar does not keep its listener reachable.
    */
   private WeakReference<TabBar.TabBarListener> delegate;
   private ScrollView2 scrollView;
   private ImageButton leftArrow;
   private ImageButton rightArrow;
   /**
    * Last config given to refreshWithCtx; onClick reads tab objects from it.
    */
   private JsonObject config;
   /**
    * Set after the first layout centres the selected tab; nothing resets it, so later refreshes do
    * not recentre.
    */
   private boolean centered;

   public TabBar(Context context, AbsoluteLayout.LayoutParams params) {
      super(context);
      this.tabButtons = new ArrayList(10);
      this.centered = false;
      this.setLayoutParams(params);
      this.setupViews();
   }

   /**
    * Scrolls so the first selected tab sits mid-viewport, within the tabs' extent. Example: width
    * 300, scroll 0, a tab centred at 500 gives offset 350; if the last tab ends at 600, 600 − 350
    * < 300, so the offset becomes 300 and the last tab ends at the right edge. Moving left uses
    * the same target, but it goes to the first tab's left edge when the target is negative or
    * greater than that edge.
    */
   private void centerSelected() {
      int selected = -1;
      for(int i = 0; i < this.tabButtons.size(); ++i) {
         if(this.tabButtons.get(i).isSelected()) {
            selected = i;
            break;
         }
      }

      if(selected != -1) {
         SelectableTextView button = this.tabButtons.get(selected);
         float center = (float)button.getLeft() + (float)button.getWidth() / 2.0F;
         float firstLeft = (float)this.tabButtons.get(0).getLeft();
         float lastRight = (float)this.tabButtons.get(this.tabButtons.size() - 1).getRight();
         float scrollX = (float)this.scrollView.getScrollX();
         float width = (float)this.scrollView.getWidth();
         // A centre exactly mid-viewport needs no scroll.
         if(center - scrollX > width / 2.0F) {
            float offset = center - width / 2.0F;
            if(lastRight - offset < width) {
               offset = lastRight - width;
            }

            this.scrollView.smoothScrollTo((int)offset, 0);
         } else if(center - scrollX < width / 2.0F) {
            float offset = center - width / 2.0F;
            if(offset < 0.0F || firstLeft - offset < 0.0F) {
               offset = firstLeft;
            }

            this.scrollView.smoothScrollTo((int)offset, 0);
         }
      }

   }

   /**
    * Hides the left arrow at scroll 0 and shows the right one only while the last tab ends beyond
    * the viewport. Example: last right 500, scroll 100, width 300 gives 400 > 300, so it shows.
    */
   private void refreshArrows() {
      int scrollX = this.scrollView.getScrollX();
      if(scrollX == 0) {
         this.leftArrow.setVisibility(GONE);
      } else {
         this.leftArrow.setVisibility(VISIBLE);
      }

      if(!this.tabButtons.isEmpty()) {
         if(this.tabButtons.get(this.tabButtons.size() - 1).getRight() - scrollX > this.scrollView.getWidth()) {
            this.rightArrow.setVisibility(VISIBLE);
            return;
         }

         this.rightArrow.setVisibility(GONE);
      } else {
         this.rightArrow.setVisibility(GONE);
      }

   }

   /**
    * Creates the scroll view, tab row and arrows; the null check makes repeat calls do nothing.
    * The arrows are added after the scroll view, so they are drawn over its ends.
    */
   private void setupViews() {
      if(this.scrollView == null) {
         this.scrollView = new ScrollView2(this.getContext());
         this.scrollView.setDelegate(this);
         this.scrollView.setHorizontalScrollBarEnabled(false);
         this.scrollView.setFadingEdgeLength(10);
         this.scrollView.setHorizontalFadingEdgeEnabled(true);
         this.leftArrow = new ImageButton(this.getContext());
         this.rightArrow = new ImageButton(this.getContext());
         this.leftArrow.setImageDrawable(ResourceUtils.drawable(this.getContext(), "hori_arrow_l"));
         this.leftArrow.setBackgroundColor(0);
         this.rightArrow.setImageDrawable(ResourceUtils.drawable(this.getContext(), "hori_arrow_r"));
         this.rightArrow.setBackgroundColor(0);
         this.tabContainer = new LinearLayout(this.getContext());
         this.tabContainer.setBackgroundColor(0);
         this.scrollView.setLayoutParams(new LayoutParams(-1, -1));
         this.scrollView.addView(this.tabContainer);
         // Arrow sizes are raw pixel values, not passed through ViewUtils.rp.
         LayoutParams params = new LayoutParams(34, 36);
         params.addRule(ALIGN_PARENT_LEFT);
         params.addRule(CENTER_VERTICAL);
         this.leftArrow.setLayoutParams(params);
         this.leftArrow.setOnClickListener(this);
         params = new LayoutParams(34, 36);
         params.addRule(ALIGN_PARENT_RIGHT);
         params.addRule(CENTER_VERTICAL);
         this.rightArrow.setLayoutParams(params);
         this.rightArrow.setOnClickListener(this);
         this.addView(this.scrollView);
         this.addView(this.leftArrow);
         this.addView(this.rightArrow);
      }

   }

   public final TabBar.TabBarListener getDelegate() {
      return this.delegate != null?this.delegate.get():null;
   }

   public final String getViewId() {
      return this.viewId;
   }

   /**
    * Arrow taps scroll one step in their direction; a tab tap reaches the listener only while one
    * is set and still reachable.
    */
   @Override
   public final void onClick(View view) {
      if(view == this.leftArrow) {
         this.scrollView.arrowScroll(FOCUS_LEFT);
      } else if(view == this.rightArrow) {
         this.scrollView.arrowScroll(FOCUS_RIGHT);
      } else {
         TabBar.TabBarListener listener = this.getDelegate();
         if(listener != null) {
            // The button's tag holds its index in config.tabs, so a tab skipped by the catch below
            // does not shift the later ones.
            int index = ((Integer) view.getTag()).intValue();
            listener.barButtonClicked(this, index, JsonUtil.getJsonObject(JsonUtil.getJsonArray(this.config, "tabs"), index));
         }
      }

   }

   /**
    * Arrows are rechecked on every layout because button positions are known only then; centring
    * runs on the first layout only.
    */
   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      this.refreshArrows();
      if(!this.centered) {
         this.centerSelected();
         this.centered = true;
      }

   }

   /**
    * Replaces all tab buttons from config; old buttons lose their click listener and are removed.
    * Each tab object supplies "text" and "active", where 1 selects it. The first tab uses left
    * end-cap drawables, the last uses right ones and the rest use middle ones, so a single tab
    * gets the left style. A tab that throws while being built is skipped and gets no button.
    */
   @Override
   public final void refreshWithCtx(JsonObject config) {
      this.config = config;
      SelectableTextView button;
      for(int i = 0; i < this.tabButtons.size(); ++i) {
         button = this.tabButtons.get(i);
         button.setOnClickListener(null);
         ViewUtils.removeFromSuperView(button);
      }

      this.tabButtons.clear();
      JsonArray tabs = JsonUtil.getJsonArray(this.config, "tabs");
      if(tabs != null) {
         for(int i = 0; i < tabs.length(); ++i) {
            try {
               JsonObject tab = tabs.getJSONObject(i);
               if(i == 0) {
                  button = new SelectableTextView(this.getContext(), ResourceUtils.drawable(this.getContext(), "hori_btn_left"), ResourceUtils.drawable(this.getContext(), "hori_btn_hover_left"));
               } else if(i == tabs.length() - 1) {
                  button = new SelectableTextView(this.getContext(), ResourceUtils.drawable(this.getContext(), "hori_btn_right"), ResourceUtils.drawable(this.getContext(), "hori_btn_hover_right"));
               } else {
                  button = new SelectableTextView(this.getContext(), ResourceUtils.drawable(this.getContext(), "hori_btn"), ResourceUtils.drawable(this.getContext(), "hori_btn_hover"));
               }

               button.setText(JsonUtil.getJsonString(tab, "text"));
               button.setTextColor(Color.BLACK);
               button.setTypeface(Typeface.DEFAULT_BOLD);
               button.setGravity(Gravity.CENTER_VERTICAL);
               button.setPadding(10, 6, 10, 10);
               // Several tabs may be active; centerSelected uses the first.
               if(JsonUtil.getJsonInt(tab, "active") == 1) {
                  button.setSelected(true);
               }

               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
               params.rightMargin = 1;
               button.setLayoutParams(params);
               this.tabContainer.addView(button);
               button.setOnClickListener(this);
               button.setTag(Integer.valueOf(i));
               this.tabButtons.add(button);
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   /**
    * Called by the scroll view on each scroll so the arrows track the position.
    */
   @Override
   public final void scrollChanged(int left, int top, int oldLeft, int oldTop) {
      this.refreshArrows();
   }

   /**
    * Matches by the config index in each tag, so skipped tabs do not shift which button is chosen;
    * every other button is deselected.
    */
   public final void setActiveButton(int index) {
      for(int i = 0; i < this.tabButtons.size(); ++i) {
         this.tabButtons.get(i).setSelected(index == ((Integer) this.tabButtons.get(i).getTag()).intValue());
      }

   }

   /**
    * A null listener clears the reference.
    */
   public final void setDelegate(TabBar.TabBarListener listener) {
      if(listener == null) {
         this.delegate = null;
      } else {
         this.delegate = new WeakReference(listener);
      }

   }

   public final void setViewId(String viewId) {
      this.viewId = viewId;
   }

   public interface TabBarListener {
      void barButtonClicked(TabBar tabBar, int index, JsonObject tab);
   }
}
