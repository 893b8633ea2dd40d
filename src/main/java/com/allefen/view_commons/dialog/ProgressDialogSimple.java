package com.allefen.view_commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A bare spinner dialog, shown while a long operation runs.
 */
public class ProgressDialogSimple extends Dialog {

    public ProgressDialogSimple(Context context) {
        super(context);
        // Must come before setContentView, which otherwise makes the feature request throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
