package com.allefen.view_live.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loader: a spinner alone in a dialog.
 */
public class ProgressDialogSimple extends Dialog {

    public ProgressDialogSimple(Context context) {
        super(context);
        // The spinner is the whole content, with no text or buttons. The caller shows and
        // dismisses it.
        setContentView(new ProgressBar(context));
    }
}
