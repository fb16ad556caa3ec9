/*
 * A frameless, translucent DialogFragment that hosts a runtime permission request. The static
 * requestForPermission packs the permission name and button texts into the fragment's arguments
 * and shows it, but only on API 23 or later and only while the permission is not granted. onCreate
 * reads the arguments back, and onShow starts the instance flow. That flow either asks the system
 * directly or first shows a rationale AlertDialog, recording under the permission's name in the
 * "RG_Push_Data" preferences that the rationale was shown. onRequestPermissionsResult dismisses
 * the fragment, and on denial either opens a new dialog or finishes the activity and exits the
 * process.
 */
package com.brirorio.shivaay.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The API 23 calls used here are reached only through the static entry point, which checks SDK_INT
 * before creating the fragment.
 */
@SuppressLint("NewApi")
public class PermissionDialog extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Argument keys written by the static requestForPermission and read back in onCreate; both
     * sides must use the same constants.
     */
    private static final String KEY_TEXT_POSITIVE_BUTTON = "positiveBtnText";
    private static final String KEY_TEXT_NEUTRAL_BUTTON = "neutralButtonText";
    private static final String KEY_TEXT_NEGATIVE_BUTTON = "negativeButtonText";
    private static final String KEY_RATIONAL_MSG = "rational_Msg";
    private static final String KEY_PERMISSION_REQUESTED = "askedPermission";
    private static final String DIALOG_TAG = "PermissionDialog";
    /**
     * onRequestPermissionsResult ignores any result whose request code differs from this value.
     */
    private static final int REQUEST_CODE = 12324;
    private int grantResult = -1;
    /**
     * Inside the anonymous click listeners `this` is the listener, so this field is how they reach
     * the fragment.
     */
    private PermissionDialog instance = this;
    private String requestedPermission;
    private String msgRational;
    private String txtPositiveBtn;
    private String txtNegativeBtn;
    private String txtNeutralBtn;

    //for storing sharedPrference data
    public static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences("RG_Push_Data", Context.MODE_PRIVATE);
    }

    public static int getIntFromSharedPref(Context context, String key) {
        return getSharedPref(context).getInt(key, 0); //0 when nothing was stored for this permission
    }

    /**
     * commit() writes synchronously, so the flag is stored before the rationale dialog appears.
     */
    public static void putIntInSharedPref(Context context, String key, int value) {
        SharedPreferences.Editor mEditor = getSharedPref(context).edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    //Ends sharedPrference data
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's own dialog has no frame and a transparent theme, so the only visible UI
        // is the system prompt or the rationale AlertDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // Arguments are set only by the static requestForPermission; a fragment created without
        // them gets null from getArguments() and throws here.
        this.requestedPermission = getArguments().getString(KEY_PERMISSION_REQUESTED);
        this.msgRational = getArguments().getString(KEY_RATIONAL_MSG);
        this.txtPositiveBtn = getArguments().getString(KEY_TEXT_POSITIVE_BUTTON);
        this.txtNegativeBtn = getArguments().getString(KEY_TEXT_NEGATIVE_BUTTON);
        this.txtNeutralBtn = getArguments().getString(KEY_TEXT_NEUTRAL_BUTTON);  //Neutral button is not shown
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Starting the request from onShow means it runs only once the host dialog is actually
        // displayed, not while it is being built.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        requestForPermission();
    }

    private void requestForPermission() {
        // Cases: on the first request the flag is 0 and no rationale is expected, so the inner
        // else asks directly. After one denial the system expects a rationale, so the flag becomes
        // 1 and the AlertDialog is shown. With the flag at 1 and no rationale expected, the first
        // branch asks directly.
        boolean isRationalDialogAsked = getIntFromSharedPref(getContext(), requestedPermission) > 0;
        if (isRationalDialogAsked && !(shouldShowRequestPermissionRationale(this.requestedPermission))) {
            String[] permissions = {this.requestedPermission};
            requestPermissions(permissions, REQUEST_CODE); //direct request for permission
            System.out.println("#### requestPermissions(permissions, REQUEST_CODE);");
        } else {
            if (shouldShowRequestPermissionRationale(this.requestedPermission)) {     //shouldUserExpect Rational
                putIntInSharedPref(getContext(), this.requestedPermission, 1);      //updating shared prefrances
                showRationalDialog(getContext(), this.msgRational, txtPositiveBtn, txtNegativeBtn, txtNeutralBtn);
                System.out.println("#### showRationalDialog(getContext(), msgRational, txtPositiveBtn, txtNegativeBtn, txtNeutralBtn);");
            } else {
                String[] permissions = {this.requestedPermission};
                requestPermissions(permissions, REQUEST_CODE);     //all other conditions
                System.out.println("#### else requestPermissions(permissions, REQUEST_CODE);");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        try {
            // The invisible host is dismissed before the result is examined, whatever that result
            // is.
            this.getDialog().dismiss();
            if (requestCode != REQUEST_CODE) {
                System.out.println("#### request code does not match, Request Code: " + requestCode);
            } else { //request code is matching
                if (permissions != null && permissions.length > 0) {
                    if (grantResult != null && grantResult.length > 0) {
                        // Every requestPermissions call in this class passes a one-element array,
                        // so for its own requests this loop runs once. The checks inside use
                        // requestedPermission rather than permissions[i].
                        for (int i = 0; i < permissions.length; i++) {
                            this.grantResult = grantResult[i];
                            System.out.println("#### Permission: " + permissions[i] + ", Granted: " + grantResult[i]);
                            boolean isRationalDialogAsked = getIntFromSharedPref(getContext(), this.requestedPermission) > 0;

                            boolean canShowRationalDialog = shouldShowRequestPermissionRationale(this.requestedPermission);

                            if (grantResult[i] == PackageManager.PERMISSION_DENIED) {           // permission is denied. Request again
                                if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                                } else if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                                    if (canShowRationalDialog) {
                                        // After a denial the system can still show a rationale, so
                                        // a new dialog asks again for the same permission with the
                                        // same texts.
                                        instance.requestForPermission(
                                                instance.getContext(),
                                                this.requestedPermission,
                                                this.msgRational,
                                                this.txtPositiveBtn, this.txtNegativeBtn, this.txtNeutralBtn);
                                    } else {
                                        // When no rationale can be shown after a denial, the
                                        // activity is finished and the process ends, so the app
                                        // does not keep running without the permission.
                                        getActivity().finish();
                                        System.exit(0);
                                    }
                                }

                                System.out.println("#### grantResult[i] == -1 -Permission: " + permissions[i] + ", Granted: " + grantResult[i]);
                            } else if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {   //permission is granted
                                System.out.println("#### grantResult[i] == 0 -Permission: " + permissions[i] + ", Granted: " + grantResult[i]);
                            }
                        } //End of for loop
                    }
                }
            } //End of Else Block which is executed if request code matches
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-cancelable AlertDialog, so back and outside taps do not close it. A button is
     * added only when its text is non-null and non-empty, and the neutral text is accepted but
     * never used. With both texts empty the dialog has no buttons and stays open.
     */
    public void showRationalDialog(final Context context, String msg, String okBtn, String cancelBtn, String neutralBtn) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        builder.setCancelable(false);
        builder.setMessage(msg);
        if (cancelBtn != null && !cancelBtn.isEmpty()) {
            builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean isRationalDialogAsked = getIntFromSharedPref(context, requestedPermission) > 0;
                    boolean canShowRationalDialog = shouldShowRequestPermissionRationale(requestedPermission);
                    System.out.println("#### Dialog Cancel Button Pressed");

                    // The cancel button closes the host fragment's dialog, finishes the activity
                    // and terminates the process.
                    instance.getDialog().cancel();
                    getActivity().finish();
                    System.exit(0);
                }
            });
        }
        if (okBtn != null && !okBtn.isEmpty()) {
            builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.out.println("#### Dialog Positive Button Pressed");
                    String[] permissions = {requestedPermission};
                    // The result of this request comes back to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(permissions, REQUEST_CODE); //direct request for permission
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Entry point for callers. checkSelfPermission returns PERMISSION_DENIED (-1) when the
     * permission is missing and PERMISSION_GRANTED (0) when it is held, so the fragment is shown
     * only if the permission is missing. Below API 23 nothing happens. The context is cast to
     * Activity, so any other context type throws ClassCastException.
     */
    public static void requestForPermission(Context context, String permissionName, String msg, String okBtn, String cancelBtn, String neutralBtn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permissionName) < 0) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_PERMISSION_REQUESTED, permissionName);
                bundle.putString(KEY_RATIONAL_MSG, msg);
                bundle.putString(KEY_TEXT_NEGATIVE_BUTTON, cancelBtn);
                bundle.putString(KEY_TEXT_POSITIVE_BUTTON, okBtn);
                bundle.putString(KEY_TEXT_NEUTRAL_BUTTON, neutralBtn);
                PermissionDialog dialog = new PermissionDialog();
                dialog.setArguments(bundle);
                System.out.println("#### Show Called");
                dialog.show(((Activity) context).getFragmentManager(), DIALOG_TAG);
            }
        }
    }
}
