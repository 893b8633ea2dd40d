/*
 * Builds one equal-width TextView per tab text inside this LinearLayout and keeps the chosen index
 * in selectedTab. setTabTexts() rebuilds every child and clamps the selection, markSelected()
 * paints it, and setSelectedTab() updates it and then tells the listener, for taps and for calls
 * from code alike.
 */
package com.allefen.view_commons.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is selected; picking a tab reports its position and text.
 */
public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private OnSwitchListener onSwitchListener;
    private int selectedTab = 0;

    public SwitchMultiButton(Context context) {
        super(context);
    }

    /** The first tabs may be given as android:entries. */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:entries from the XML attributes so tabs can be declared in a layout.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            String[] texts = new String[entries.length];
            for (int i = 0; i < entries.length; i++) texts[i] = entries[i].toString();
            setTabTexts(texts);
        }
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /** Replaces the tabs; the selection stays on its position when that still exists. */
    public void setTabTexts(String[] texts) {
        removeAllViews();
        // With tab 3 selected and two new texts, the selection falls back to 0; an empty array
        // also leaves 0, with no tabs.
        if (selectedTab >= texts.length) selectedTab = 0;
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setSelectedTab(position));
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        markSelected();
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * No range check: if a listener is set, an index with no tab makes getChildAt return null and
     * the listener call throws. Reselecting the current tab notifies again.
     */
    public void setSelectedTab(int position) {
        selectedTab = position;
        markSelected();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(position, ((TextView) getChildAt(position)).getText().toString());
        }
    }

    private void markSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == selectedTab);
            // Both the selected state and a light grey background mark the chosen tab; all others
            // go transparent.
            tab.setBackgroundColor(i == selectedTab ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
