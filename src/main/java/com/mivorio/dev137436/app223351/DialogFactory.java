/*
 * Builds an about dialog titled with the app name, showing the about text, with an OK button whose
 * null listener means a tap simply dismisses it.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0 of every screen: the about box.
 */
public final class DialogFactory {
    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * Alias of create; each call builds a new dialog.
     */
    public static Dialog createDialog(Activity activity) {
        return DialogFactory.create(activity);
    }
}
