// Stand-in for the Play games samples' BaseGameUtils helper: messages are shown as plain AlertDialogs.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Shows each error in an AlertDialog with an OK button.
 */
public class BaseGameUtils {

    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (!result.hasResolution()) {
            makeSimpleDialog(activity, fallbackErrorMessage).show();
            return false;
        }
        // Starts no resolution, unlike the samples' helper.
        return true;
    }

    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }
}
