package com.allefen.core_commons.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class CustomDialog {

    /** Shows the dialog over a transparent window background and returns it. */
    public static Dialog showDialogTransparent(Dialog dialog, Context context) {
        // getWindow can return null; the dialog is then still shown, with its theme's own
        // background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }
}
