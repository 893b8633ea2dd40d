/*
 * Builds the modal's view once in the constructor, attaches it to the parent only in show() and
 * detaches it in dismiss(); the same instance can be shown again afterwards. Every setter returns
 * this, so a dialog can be configured in one chain ending in show(). Clicks on all three buttons
 * go through buttonClicked(), which closes the modal only when dismissOnClickButton was set, while
 * the positive button first runs its listener.
 */
package com.allefen.view_commons.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allefen.view_commons.R;

/**
 * A modal question drawn over a host view group: title, message and up to three buttons. It
 * covers the whole host until dismissed.
 */
public class ModalAsk {

    public interface OnPositiveClickedListener {
        void onClick();
    }

    private final ViewGroup parent;
    private final View view;
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;
    private final Button neutral;
    /**
     * False by default: without setDismissOnClickButton(true) the buttons never close the modal
     * and the caller must call dismiss().
     */
    private boolean dismissOnClickButton = false;
    private OnPositiveClickedListener onPositiveClickedListener;

    public ModalAsk(Context context, ViewGroup parent) {
        this.parent = parent;
        // Inflating against the parent without attaching gives the view the parent's layout
        // parameters while leaving the attach to show().
        view = LayoutInflater.from(context).inflate(R.layout.vc_modal_ask, parent, false);
        title = view.findViewById(R.id.modal_ask_title);
        message = view.findViewById(R.id.modal_ask_message);
        positive = view.findViewById(R.id.modal_ask_positive);
        negative = view.findViewById(R.id.modal_ask_negative);
        neutral = view.findViewById(R.id.modal_ask_neutral);
        positive.setOnClickListener(v -> {
            // The listener runs before a possible dismiss, so it still sees the modal attached.
            if (onPositiveClickedListener != null) onPositiveClickedListener.onClick();
            buttonClicked();
        });
        negative.setOnClickListener(v -> buttonClicked());
        neutral.setOnClickListener(v -> buttonClicked());
    }

    private void buttonClicked() {
        if (dismissOnClickButton) dismiss();
    }

    public ModalAsk setDismissOnClickButton(boolean dismissOnClickButton) {
        this.dismissOnClickButton = dismissOnClickButton;
        return this;
    }

    public ModalAsk setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ModalAsk setMessage(String text) {
        message.setText(text);
        return this;
    }

    public ModalAsk setPositiveMessage(String text) {
        positive.setText(text);
        return this;
    }

    public ModalAsk setOnPositiveClickedListener(OnPositiveClickedListener listener) {
        onPositiveClickedListener = listener;
        return this;
    }

    public ModalAsk setPositiveVisible(boolean visible) {
        positive.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ModalAsk setNegativeVisible(boolean visible) {
        negative.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ModalAsk setNeutralVisible(boolean visible) {
        neutral.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ModalAsk show() {
        // Skipping a view that already has a parent avoids ViewGroup's exception for adding a
        // child twice, so calling show() twice adds it once.
        if (view.getParent() == null) parent.addView(view);
        return this;
    }

    public void dismiss() {
        parent.removeView(view);
    }
}
