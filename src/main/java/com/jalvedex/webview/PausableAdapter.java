/*
 * Adapter base that suppresses change notifications while paused. Unpausing sends a single
 * notification so attached views catch up with changes made in the meantime.
 */
package com.jalvedex.webview;

import android.widget.BaseAdapter;

public abstract class PausableAdapter extends BaseAdapter {
  /** 为true时不刷新数据（忽略notifyDataSetChanged） */
  private boolean paused;

  public boolean isPaused() {
    return paused;
  }

  @Override
  public void notifyDataSetChanged() {
    if (!paused) {
      super.notifyDataSetChanged();
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
    if (!paused) {
      notifyDataSetChanged();
    }
  }
}
