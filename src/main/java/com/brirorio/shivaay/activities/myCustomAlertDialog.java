/*
 * Shows a yes/no dialog as soon as the object is constructed and sends each button press to the
 * listener. The dialog can only be closed through its two buttons. Each construction overwrites
 * the static alertDialog, so it refers only to the most recent dialog.
 */
package com.brirorio.shivaay.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a message with a yes and a no button at once; alertDialog is the one shown.
 */
public class myCustomAlertDialog {
    public static AlertDialog alertDialog;

    public interface OnYesListener {
        void yesClicked();

        void noClicked();
    }

    public myCustomAlertDialog(Context context, String message, final OnYesListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The listener is final so the anonymous button handlers can call it; a null listener
        // would only fail when a button is pressed.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.yesClicked();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.noClicked();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
