/*
 * Covers the storage permission flow at first launch and the reusable permission dialog. Each test
 * starts with the static storage flag cleared, so onStart shows the explanation dialog, and its OK
 * requests both storage permissions. The tests then feed onRequestPermissionsResult by hand: a
 * grant moves on to a coarse-location request, a denial with a rationale explains and exits on
 * "no", and a denial without one offers the app's settings page. The dialog tests check that it
 * appears only for a permission not yet granted, and that it asks again after a denial.
 */
package com.brirorio.shivaay.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.brirorio.shivaay.activities.Drive.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionsTest {
    /**
     * Same order as the request makes, which assertArrayEquals checks.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED for each of the two permissions; 0 is
     * PERMISSION_GRANTED.
     */
    private static final int[] DENIED = {-1, -1};

    private MainActivity a;

    /** First launch, storage not granted: onStart explains, and its OK asks for storage. */
    @Before
    public void firstLaunch() {
        // The flag is static, so it is reset before each launch; otherwise onStart would show no
        // storage dialog.
        MainActivity.bStoragePermhack = false;
        a = start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("storage permissions"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_ID_STORAGE_PERMISSIONS, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
    }

    @Test
    public void grantedStorageGoesOnToLocation() {
        // The shadow grant must match the reported results, so a permission check made after the
        // callback also sees it.
        shadowOf(a).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(MainActivity.REQUEST_ID_STORAGE_PERMISSIONS, STORAGE, new int[]{0, 0});
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_ID_LOCATION_PERMISSION, asked.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
    }

    @Test
    public void deniedWithRationaleExplainsAndNoLeaves() {
        // A rationale for the write permission sends the denial down the explain-and-ask path.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        a.onRequestPermissionsResult(MainActivity.REQUEST_ID_STORAGE_PERMISSIONS, STORAGE, DENIED);
        assertTrue(shadowOf(myCustomAlertDialog.alertDialog).getMessage().toString().startsWith("Without read and write storage"));
        click(myCustomAlertDialog.alertDialog, DialogInterface.BUTTON_NEGATIVE);
        // "No" stores false under the controller key and finishes the activity.
        assertFalse(ProfilePreferences.getBoolean(a, "controller"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void neverAskAgainOffersTheSettings() {
        // With no rationale set, the denial is handled as "never ask again", and the dialog offers
        // the settings page.
        a.onRequestPermissionsResult(MainActivity.REQUEST_ID_STORAGE_PERMISSIONS, STORAGE, DENIED);
        assertTrue(shadowOf(myCustomAlertDialog.alertDialog).getMessage().toString().startsWith("This permission has been marked"));
        click(myCustomAlertDialog.alertDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
    }

    @Test
    public void permissionDialogShowsOnlyWhenNotGranted() {
        shadowOf(a).grantPermissions(READ_PHONE_STATE);
        PermissionDialog.requestForPermission(a, READ_PHONE_STATE, "Phone", "NEXT", "EXIT", "");
        // Idling the main looper commits any pending fragment transaction before the lookup.
        screen(a);
        assertNull(a.getFragmentManager().findFragmentByTag("PermissionDialog"));

        PermissionDialog.requestForPermission(a, WRITE_EXTERNAL_STORAGE, "Storage", "NEXT", "EXIT", "");
        screen(a);
        assertNotNull(a.getFragmentManager().findFragmentByTag("PermissionDialog"));
    }

    @Test
    public void permissionDialogAsksAgainForItsOwnPermissionAfterADenial() {
        // The rationale makes the dialog show its message ("Phone") before asking.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        PermissionDialog.requestForPermission(a, READ_PHONE_STATE, "Phone", "NEXT", "EXIT", "");
        screen(a);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Phone", shadowOf(first).getMessage().toString());
        click(first, DialogInterface.BUTTON_POSITIVE);

        PermissionDialog asking = (PermissionDialog) a.getFragmentManager().findFragmentByTag("PermissionDialog");
        // Delivers a denial for the dialog's own permission under request code 12324. A new dialog
        // with the same message must appear.
        asking.onRequestPermissionsResult(12324, new String[]{READ_PHONE_STATE}, new int[]{-1});
        screen(a);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertEquals("Phone", shadowOf(again).getMessage().toString());
    }
}
