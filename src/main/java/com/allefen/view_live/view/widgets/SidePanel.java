/*
 * Uses visibility as the open state, VISIBLE meaning open and GONE meaning closed; open and close
 * pass each real change to one optional listener.
 */
package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel over the right side of the map, opened from the right menu; tells when it opens or
 * closes.
 */
public class SidePanel extends LinearLayout {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean isOpen);
    }

    private OnVisibilityChangedListener onVisibilityChangedListener;

    public SidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        onVisibilityChangedListener = listener;
    }

    public boolean isOpen() {
        // Any visibility other than VISIBLE, INVISIBLE included, counts as closed.
        return getVisibility() == View.VISIBLE;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        // Opening an open panel or closing a closed one does nothing and notifies nobody, so the
        // listener sees only real changes.
        if (open == isOpen()) {
            return;
        }
        setVisibility(open ? View.VISIBLE : View.GONE);
        if (onVisibilityChangedListener != null) {
            onVisibilityChangedListener.onVisibilityChanged(open);
        }
    }
}
