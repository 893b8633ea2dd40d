package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.allefen.core_commons.base.model.RaceInfoItem;

/**
 * Base of the race-information widgets: a vertical block that binds its views in init() and is
 * filled by setData(); "more" taps reach the host through the OnExpandListener.
 */
public abstract class RaceInfoExpandable<T> extends LinearLayout {

    public interface OnExpandListener<T> {
        void onExpand(View source, String title, T data);
    }

    private OnExpandListener<T> onExpandListener;

    public RaceInfoExpandable(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // init() runs inside the superclass constructor, before subclass field initializers run.
        // Any value those initializers set is not yet there.
        init();
    }

    public RaceInfoExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init();
    }

    protected abstract void init();

    public abstract void setData(RaceInfoItem item);

    public void setOnExpandListener(OnExpandListener<T> onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    protected void onExpand(View source, String title, T data) {
        // With no listener set, or after destroyView(), taps go nowhere.
        if (onExpandListener != null) {
            onExpandListener.onExpand(source, title, data);
        }
    }

    /** Releases what the widget holds; the host calls it when the widget goes away. */
    public void destroyView() {
        // After this, onExpand() reaches no one until a listener is set again.
        onExpandListener = null;
    }
}
