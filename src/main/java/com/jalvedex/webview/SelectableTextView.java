/*
 * TextView whose background switches to the selected drawable while pressed, or while its own
 * selected flag is set, by reporting that flag as the checked drawable state.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public final class SelectableTextView extends TextView {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean selected = false;

    public SelectableTextView(Context ctx, Drawable normalBg, Drawable selectedBg) {
        super(ctx);
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, selectedBg);
        sld.addState(new int[]{android.R.attr.state_checked}, selectedBg);
        // StateListDrawable uses the first matching entry, so the empty state set must come last
        // as the fallback.
        sld.addState(new int[]{}, normalBg);
        this.setBackgroundDrawable(sld);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that the checked state can be merged into the array.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (selected) mergeDrawableStates(states, CHECKED_STATE_SET);
        return states;
    }

    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            refreshDrawableState();
        }
    }
}
