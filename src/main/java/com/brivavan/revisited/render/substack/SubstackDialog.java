/*
 * Dialog subclass with no state or behaviour of its own; each constructor hands its arguments
 * unchanged to the matching Dialog constructor.
 */
package com.brivavan.revisited.render.substack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain dialog subclass exposing the standard {@link Dialog} constructors.
 */
public class SubstackDialog extends Dialog {
    public SubstackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * theme is a style resource id passed straight to Dialog.
     */
    public SubstackDialog(Context context, int theme) {
        super(context, theme);
    }

    public SubstackDialog(Context context) {
        super(context);
    }
}
