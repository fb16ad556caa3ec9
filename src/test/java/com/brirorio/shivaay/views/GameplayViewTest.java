/*
 * Drives the run screen under Robolectric with dispatched touches and frames drawn into an
 * offscreen canvas, reading the run back from the static GameplayView.model. start() reaches the
 * menu and marks every tutorial seen, run() starts a level and waits for the model and its art,
 * and play() advances the model in 20 ms steps. Any distance in screen heights is divided by
 * aspect to become a fraction of the width.
 */
package com.brirorio.shivaay.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.graphics.AssetLoader;
import com.brirorio.shivaay.models.GameModel;
import com.brirorio.shivaay.models.Item;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The run screen as a player drives it: taps at GameplayView's layout positions and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayViewTest {
    /**
     * Activity under test; run() calls start() only while this is still null, so a test can call
     * start() first and change preferences before the run.
     */
    private MainActivity a;
    private Canvas canvas;
    /**
     * Screen width over height, fixed in start(); for example 0.3 screen heights at aspect 2
     * becomes a tap at 0.15 of the width.
     */
    private float aspect;

    /**
     * The first child of the content frame is whichever screen is showing, so tests compare it by
     * identity to spot a screen change.
     */
    private View screen() {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void frame() {
        // Advances the main looper by 20 ms of virtual time before drawing, so work posted on it
        // runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        screen().draw(canvas);
    }

    /** Frames until the asset loader holds everything asked for, then one more to draw it. */
    private void settle() throws Exception {
        frame();
        while (!a.getAssetLoader().isCurrent()) {
            Thread.sleep(5);
        }
        frame();
    }

    /** Launches the app and goes on as its launch does: the language screen (back picks English), then the menu. */
    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.openLanguage();
        shadowOf(Looper.getMainLooper()).idle();
        // Made only after the idle above has laid the screen out, so its width and height are set.
        canvas = new Canvas(Bitmap.createBitmap(screen().getWidth(), screen().getHeight(), Bitmap.Config.ARGB_8888));
        aspect = (float) screen().getWidth() / screen().getHeight();
        frame();
        back();
        // Tutorials 1 to 43 are marked seen so no tutorial dialog takes the taps aimed at the
        // game.
        for (int n = 1; n <= 43; n++) {
            a.getPrefEditor().putBoolean("tutorial_" + n, true);
        }
        a.getPrefEditor().commit();
    }

    /** Starts a run in world sky as the world select does, tutorials seen, and draws until it runs. */
    private GameModel run(int sky) throws Exception {
        if (a == null) {
            start();
        }
        a.startLevel(sky);
        // GameplayView.model is static and replaced by each new level, so it is read again here
        // and trusted only once hasStarted() is true.
        while (!GameplayView.model.hasStarted()) {
            frame();
            Thread.sleep(5);
        }
        settle();
        return GameplayView.model;
    }

    private void play(GameModel m, long ms, boolean keep_alive) {
        // Steps of 20 ms until ms is reached, so ms rounds up to a multiple of 20: 20 gives one
        // step, 200 gives ten.
        for (long t = 0; t < ms; t += 20) {
            if (keep_alive) {
                // Resetting lives before every step keeps hits from ending the run; die() passes
                // false.
                m.lives_left = 3;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            m.refresh(m.getTime());
        }
    }

    private void touch(int action, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        screen().dispatchTouchEvent(MotionEvent.obtain(t, t, action, fx * screen().getWidth(), fy * screen().getHeight(), 0));
    }

    private void tap(float fx, float fy) {
        touch(MotionEvent.ACTION_DOWN, fx, fy);
        touch(MotionEvent.ACTION_UP, fx, fy);
    }

    /** Taps a pause/continue/quit screen button and waits out the page's 500 ms close. */
    private void tapAndClose(float fx, float fy) throws Exception {
        tap(fx, fy);
        Thread.sleep(600);
        frame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void back() {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void die(GameModel m) throws Exception {
        // At most 3000 steps of 20 ms, one minute of play without kept lives, for the model to ask
        // for a continue.
        for (int i = 0; i < 3000 && !m.needsContinue(); i++) {
            play(m, 20, false);
        }
        assertTrue(m.needsContinue());
        while (m.getContinueProgress() == 1) {
            frame();
        }
        settle();
    }

    @Test
    public void prototrukThenOmnitrixTransformSmashAndTurnBack() throws Exception {
        start();
        a.getPrefEditor().putInt("gadgets_2", 1).commit();
        GameModel m = run(1);
        assertEquals(0, m.getDistance());
        tap(0.5f, 0.4f); // gadget row: only slot 2 shows, centred
        assertTrue(m.isPrototruk());
        // The stored count is left at 0, not removed; the default -1 would show a missing key.
        assertEquals(0, a.getSharedPref().getInt("gadgets_2", -1));

        // jump whenever on the ground: charge pickups float above obstacles
        int held = 0;
        for (int i = 0; m.getOmnitrixCharge() < 1; i++) {
            assertTrue(i < 20000);
            if (m.isOnGround()) {
                touch(MotionEvent.ACTION_DOWN, 0.75f, 0.6f);
                // The press is held for about five steps, 100 ms; after the release held goes
                // below zero and stays there until the next landing, so one release is sent per
                // jump.
                held = 5;
            } else if (--held == 0) {
                touch(MotionEvent.ACTION_UP, 0.75f, 0.6f);
            }
            play(m, 20, true);
        }
        touch(MotionEvent.ACTION_UP, 0.75f, 0.6f);
        assertFalse(m.isPrototruk());
        assertTrue(m.omnitrixReady());

        // 0.09 of the width at 16:9 is 0.16 screen heights, so omni_x keeps the button 0.16
        // heights from the left edge; at aspect 2 it is 0.08 of the width.
        float omni_x = 0.09f * (16.0f / 9.0f / aspect), omni_y = 0.85f;
        frame();
        tap(omni_x, omni_y);
        assertTrue(m.omnitrixActive() && m.isActivating(m.getTime()));
        while (m.isActivating(m.getTime())) {
            play(m, 20, true);
        }
        assertEquals(1, m.getHero());

        Item target = null;
        for (int i = 0; target == null; i++) {
            assertTrue(i < 200);
            play(m, 20, true);
            for (Item item : m.getItems()) {
                float ahead = item.getPosition() - m.getPosition();
                // Picks a hazard whose time stamp is still below zero and that lies 150 to 400
                // position units ahead; if several qualify, the last in the list wins.
                if (item.isHazard() && item.getTimeStamp() < 0 && ahead > 150 && ahead < 400) {
                    target = item;
                }
            }
        }
        tap(omni_x, omni_y);
        assertTrue(target.getTimeStamp() >= 0);
        assertTrue(m.isSmashing(m.getTime()));

        for (int i = 0; i < 1000 && m.omnitrixActive(); i++) {
            play(m, 20, true);
        }
        assertEquals(0, m.getHero());
        assertEquals(0f, m.getOmnitrixCharge(), 0);
    }

    @Test
    public void lifeBarDrawsWhileItsUnitsAreStillLoading() throws Exception {
        run(1);
        AssetLoader loader = a.getAssetLoader();
        // With the loader paused, the reload just asked for is not done, as the null check shows;
        // the frame below passes only if drawing the life bar copes with the missing bitmap.
        loader.pause();
        loader.unload(R.drawable.gameplay_lifeunit_full);
        loader.load(R.drawable.gameplay_lifeunit_full, 1);
        assertNull(loader.get(R.drawable.gameplay_lifeunit_full));
        frame();
    }

    @Test
    public void pauseResumeRetryMenuAndSwitches() throws Exception {
        GameModel m = run(1);
        GameplayView view = (GameplayView) screen();
        tap(0.5f, 0.07f); // pause button
        assertTrue(m.isPaused());
        settle();
        assertTrue(view.pause_loaded && view.to_menu != null);

        // side and the switch offset are distances in screen heights turned into width fractions;
        // the row holds play at centre, main menu to the left, retry to the right.
        float play_x = 0.5f, side = 0.30143228f / aspect, row = 0.7519531f;
        float switch_x = 0.5f + 0.068359375f / aspect;
        tap(switch_x, 0.41861978f);
        tap(switch_x, 0.55403644f);
        assertFalse(a.getSharedPref().getBoolean("sound_on", true));
        assertFalse(a.getSharedPref().getBoolean("music_on", true));

        tapAndClose(play_x, row);
        assertFalse(m.isPaused());
        long t = m.getTime();
        play(m, 200, true);
        assertTrue(m.getTime() > t);

        back();
        assertTrue(m.isPaused());
        settle();
        assertTrue(view.pause_loaded);
        back();
        Thread.sleep(600);
        frame();
        assertFalse(m.isPaused());

        // retry asks first: No stays paused, Yes starts a new run
        float yes_x = 0.5f - 0.1985677f / aspect, no_x = 0.5f + 0.1985677f / aspect, quit_y = 0.99479166f * 0.75f;
        back();
        settle();
        // Retry opens a question first; the run stays paused until Yes or No.
        tap(0.5f + side, row);
        assertTrue(view.is_restart);
        settle();
        tap(no_x, quit_y);
        assertFalse(view.is_restart);
        frame();
        assertTrue(m.isPaused() && screen() == view);
        tap(0.5f + side, row);
        settle();
        tapAndClose(yes_x, quit_y);
        assertTrue(screen() instanceof GameplayView);
        assertNotSame(view, screen());
        assertNotSame(m, GameplayView.model);

        // main menu asks first
        m = GameplayView.model;
        while (!m.hasStarted()) {
            frame();
            Thread.sleep(5);
        }
        settle();
        back();
        settle();
        tap(0.5f - side, row);
        assertTrue(((GameplayView) screen()).is_quit);
        settle();
        tapAndClose(yes_x, quit_y);
        assertTrue(screen() instanceof MenuView);
    }

    @Test
    public void continueWithTokensThenWithAVideo() throws Exception {
        GameModel m = run(1);
        float yes_x = 0.5f - 0.19791667f / aspect, yes_y = 0.7519531f;

        die(m);
        assertEquals(1, m.countContinues());
        tapAndClose(yes_x, yes_y);
        assertTrue(m.isHeroAlive() && !m.isPaused());
        assertEquals(0, a.getSharedPref().getInt("gadgets_1", -1));

        // Reports a connected Wi-Fi network through the connectivity shadow before the second
        // death, for the video path taken below.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        die(m);
        tap(yes_x, yes_y); // no tokens: the rewarded video, then its dialog
        assertEquals(2, a.viewIndexForAd);
        assertEquals(43, a.getTutorialIndex());
        settle();
        // dialog button (MainActivity.dialogInRange), in heights from the left edge
        float ok_x = (0.75390625f + (aspect - 1.7777778f) / 2 + 1.0234375f + aspect - 1.7777778f) / 2;
        tap(ok_x / aspect, (0.62890625f + 0.75846356f) / 2);
        assertEquals(0, a.getTutorialIndex());
        // The dialog stores as many tokens as the continue costs, rounded, and that cost is above
        // 1 by now; the next Yes spends them back to 0.
        assertEquals(Math.round(m.getContinueCost()), a.getSharedPref().getInt("gadgets_1", -1));
        assertTrue(m.getContinueCost() > 1);
        settle();
        tapAndClose(yes_x, yes_y);
        assertTrue(m.isHeroAlive() && !m.needsContinue());
        assertEquals(0, a.getSharedPref().getInt("gadgets_1", -1));
    }
}
