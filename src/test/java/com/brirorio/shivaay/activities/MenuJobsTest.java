/*
 * Starts each test at the main menu, past the language screen and with its tutorials marked seen,
 * then drives the menu's jobs by tapping at fractions of the view. It checks the screens each
 * button opens, the free-coins video reward and its network check, the interstitial and quit
 * dialog on back, the floating ad, and Play Games sign-in, sign-out, achievements and leaderboard.
 * Horizontal offsets measured against the height are divided by the screen's aspect ratio to turn
 * them into x fractions.
 */
package com.brirorio.shivaay.activities;

import static com.brirorio.shivaay.activities.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.google.android.gms.common.api.GoogleApiClient;

import com.brirorio.shivaay.views.AboutView;
import com.brirorio.shivaay.views.GpgsView;
import com.brirorio.shivaay.views.MenuView;
import com.brirorio.shivaay.views.MissionView;
import com.brirorio.shivaay.views.OptionsView;
import com.brirorio.shivaay.views.PlumberView;
import com.brirorio.shivaay.views.SelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {
    // MenuView's buttons: x and y fractions of the view (MenuView.loadMenu/loadResources)
    private static final float ROW = 0.9114583f;
    /**
     * The Play Games button sits at the left edge of the menu, above the bottom row.
     */
    private static final float GPGS_X = 0.06f, GPGS_Y = 0.7514583f;
    // GpgsView's buttons share one column
    private static final float ACHIEVEMENTS = 643f / 1536f, LEADERBOARD = 851f / 1536f, LOGOUT = 706f / 1024f;

    private MainActivity a;
    private float aspect;

    @Before
    public void toMenu() throws Exception {
        a = startAtMenu();
        // For an 800×480 screen this is 1.667, so an offset of 243/1536 ≈ 0.158 of the height
        // becomes about 0.095 of the width.
        aspect = (float) MainActivity.width / MainActivity.height;
    }

    @After
    public void clearOptionsFlag() {
        MainActivity.language_back_to_options = false;
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        // Each pair holds a bottom-row x fraction and the screen class that the tap must open.
        Object[][] routes = {{0.8f, SelectView.class}, {0.06f, PlumberView.class}, {0.16f, MissionView.class},
                {0.26f, OptionsView.class}, {0.36f, AboutView.class}};
        for (Object[] route : routes) {
            a.openMenu();
            // The menu is reopened and settled on every pass, so its buttons have their art before
            // the tap.
            settle(a);
            tap(a, (Float) route[0], ROW);
            await(a, (Class<?>) route[1]);
        }
    }

    @Test
    public void freeCoinsVideoPaysFiftyEachTimeAndNeedsTheNetwork() throws Exception {
        // At 800×480 this puts the free-coins button at x ≈ 0.093, near the top-left corner.
        float x = 0.15559895f / aspect, y = 0.055338542f;
        tap(a, x, y);
        assertEquals("You have earned 50 Coins successfully", ShadowToast.getTextOfLatestToast());
        tap(a, x, y);
        // Each watched video pays 50, so two taps give 100 coins.
        assertEquals(100, a.getSharedPref().getInt("coins", 0));

        // With no active network the third tap pays nothing, and a toast says why.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(a, x, y);
        assertEquals(100, a.getSharedPref().getInt("coins", 0));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsInterstitialThenAsksBeforeQuitting() throws Exception {
        assertTrue(a.isInterstitialAvailable);
        // The first back uses up the interstitial and then asks whether to quit. Choosing "no"
        // keeps the menu and makes the interstitial available again.
        back(a);
        assertFalse(a.isInterstitialAvailable);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertEquals(MenuView.class, screen(a).getClass());
        assertTrue(a.isInterstitialAvailable);

        back(a);
        // Choosing "yes" on the second quit dialog finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void floatAdJoinsTheWindow() {
        // Attaching the float ad places its layout in the window, so the layout has a parent; it
        // is removed afterwards.
        a.FetchFloatAd("float-unit");
        assertNotNull(a.floatUnitLayout.getParent());
        a.RemoveFloatAd();
    }

    @Test
    public void playGamesSignInOutAndAbout() throws Exception {
        // Column x for the Play Games screen, about 0.595 at 800×480.
        float x = 0.5f + (243f / 1536f) / aspect;
        tap(a, GPGS_X, GPGS_Y);
        await(a, GpgsView.class);
        tap(a, x, ACHIEVEMENTS);
        // Achievements and leaderboard both start an activity for a result with request code 5001.
        assertEquals(5001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        tap(a, x, LEADERBOARD);
        assertEquals(5001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // Logout signs the player out and goes back to the menu.
        tap(a, x, LOGOUT);
        assertFalse(a.isSignedIn());
        await(a, MenuView.class);

        // While signed out, the same button signs in and stays on the menu; a second tap once
        // signed in opens the Play Games screen.
        tap(a, GPGS_X, GPGS_Y);
        assertTrue(until(a, a::isSignedIn, 3000));
        await(a, MenuView.class);
        tap(a, GPGS_X, GPGS_Y);
        await(a, GpgsView.class);
        back(a);
        await(a, MenuView.class);

        tap(a, 0.36f, ROW);
        await(a, AboutView.class);
        // Close button of the about screen, left of centre; at 800×480 x ≈ 0.360.
        tap(a, 0.5f - 0.23307292f / aspect, 0.80195314f);
        await(a, MenuView.class);
    }

    @Test
    public void backWhileHoldingTheLeaderboardReopensThePlayGamesScreen() throws Exception {
        float x = 0.5f + (243f / 1536f) / aspect;
        tap(a, GPGS_X, GPGS_Y);
        await(a, GpgsView.class);
        // A press left down, with no release, is interrupted by back, and the Play Games screen
        // opens again.
        touch(a, MotionEvent.ACTION_DOWN, x, LEADERBOARD);
        back(a);
        await(a, GpgsView.class);
        tap(a, x, LEADERBOARD);
        assertEquals(5001, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // the connection dropped: the back key signs in again from the menu
        Field client = MainActivity.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        ((GoogleApiClient) client.get(a)).disconnect();
        touch(a, MotionEvent.ACTION_DOWN, x, LEADERBOARD);
        back(a);
        // With the client disconnected, the same back goes to the menu and starts a new sign-in.
        await(a, MenuView.class);
        assertTrue(until(a, a::isSignedIn, 3000));
    }
}
