/*
 * Plays real runs to check the game model's rules: movement, jumps, hits, continues and what they
 * cost, game-over payouts, missions and the crate screen. run() starts level 0 on one shared
 * activity with the tutorials marked seen and draws frames until the model has started. play()
 * then moves time forward in 20 ms steps through the model's own refresh, without drawing. Prefs
 * persist between run() calls in the same test, so counts such as runs_count build up across runs.
 */
package com.brirorio.shivaay.models;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.parameters.Params;
import com.brirorio.shivaay.views.CrateView;
import com.brirorio.shivaay.views.GameplayView;
import com.brirorio.shivaay.views.MissionCompleteView;
import com.brirorio.shivaay.views.OverView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameModelTest {
    private MainActivity a;
    private Canvas canvas;

    private View screen() {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        screen().draw(canvas);
    }

    /** Starts a run from the world-select call with the tutorials already seen; draws until the scene has loaded. */
    private GameModel run() throws Exception {
        // Made once per test, so the runs of one test share preferences and counters.
        if (a == null) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int n = 1; n <= 40; n++) {
                a.getPrefEditor().putBoolean("tutorial_" + n, true);
            }
            a.getPrefEditor().commit();
        }
        a.startLevel(0);
        canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        while (!GameplayView.model.hasStarted()) {
            frame();
            Thread.sleep(5);
        }
        return GameplayView.model;
    }

    /** Lets model time pass through the model's own frame call, without drawing. */
    private void play(GameModel m, long ms) {
        // Each step idles the looper by 20 ms and refreshes at the model's current time; ms = 1500
        // gives 75 steps.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            m.refresh(m.getTime());
        }
    }

    private void die(GameModel m) {
        // Up to 3000 steps of 20 ms, so about 60 s of model time, to reach the continue prompt.
        for (int i = 0; i < 3000 && !m.needsContinue(); i++) {
            play(m, 20);
        }
        assertTrue(m.needsContinue());
    }

    /**
     * Coordinates are in pixels of the 800×480 view, not fractions.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        screen().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void runFromStartToGameOver() throws Exception {
        GameModel m = run();
        assertEquals(0, m.getDistance());
        play(m, 1500);
        // After 1.5 s the hero has moved over 500 in position, but the distance still reads 0.
        assertTrue(m.getPosition() > 500 && m.getDistance() == 0);

        // A touch down jumps, so after one frame the hero is off the ground.
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        frame();
        assertFalse(m.isOnGround());
        touch(MotionEvent.ACTION_UP, 600, 300);

        die(m);
        assertTrue(m.isPaused() && !m.isHeroAlive() && m.getLives() == 0);
        // start() keeps the model paused while it waits on a continue. The loop waits until the
        // loader is current and the continue progress has moved off 1.
        m.start();
        assertTrue(m.isPaused());
        while (!a.getAssetLoader().isCurrent() || m.getContinueProgress() == 1) {
            frame();
            Thread.sleep(5);
        }
        frame();

        // "No" on the continue screen
        float x = (0.5f + 0.19791667f * 480 / 800) * 800, y = 0.7519531f * 480;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        Thread.sleep(600);
        frame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof OverView || screen() instanceof MissionCompleteView);

        int coins = a.getSharedPref().getInt("coins", 0);
        // The payout is the coins collected plus one coin per 10 distance, using integer division:
        // distance 1234 with 5 coins gives 128.
        assertEquals(m.getCoinTotal() + m.getDistance() / 10, coins);
        assertEquals(m.getDistance(), a.getSharedPref().getInt("total_distance", 0));
        // Ending the game again by either call pays nothing more, and refresh then returns false.
        m.endGame();
        m.endGameIncomplete();
        assertFalse(m.refresh(m.getTime()));
        assertEquals(coins, a.getSharedPref().getInt("coins", 0));
    }

    @Test
    public void jumpHoldAndDoubleJump() throws Exception {
        GameModel m = run();
        assertTrue(m.jump());
        float high = 0;
        while (!m.isOnGround()) {
            play(m, 20);
            high = Math.max(high, m.getHeroHeight());
        }
        assertTrue(m.jump());
        // A jump released after 40 ms must peak below 80% of the full jump's peak.
        play(m, 40);
        m.endJump();
        float low = 0;
        while (!m.isOnGround()) {
            play(m, 20);
            low = Math.max(low, m.getHeroHeight());
        }
        assertTrue(low < high * 0.8f);

        assertTrue(m.jump());
        play(m, 100);
        // A second jump in the air is allowed, and a third is refused.
        assertTrue(m.jump());
        assertFalse(m.jump());
    }

    @Test
    public void hitsContinuesAndTheirCost() throws Exception {
        GameModel m = run();
        // Lives start at 3; the first hit drops them to 2 and leaves the hero hurt.
        while (m.getLives() == 3) {
            play(m, 20);
        }
        assertEquals(2, m.getLives());
        assertTrue(m.isHurt(m.getTime()));

        die(m);
        // Each continue doubles the cost: 1, then 2, then 4. The first uses the single gadgets_1
        // item, which defaults to 1, and leaves 0.
        assertEquals(1f, m.getContinueCost(), 0);
        assertTrue(m.hasContinue());
        m.useContinue();
        assertFalse(m.isPaused() || m.needsContinue());
        assertTrue(m.isHeroAlive());
        assertEquals(3, m.getLives());
        assertEquals(0, a.getSharedPref().getInt("gadgets_1", 1));
        assertEquals(2f, m.getContinueCost(), 0);

        die(m);
        assertFalse(m.hasContinue());
        // With 5 items, a continue costing 2 leaves 3.
        a.getPrefEditor().putInt("gadgets_1", 5).commit();
        m.useContinue();
        assertEquals(3, a.getSharedPref().getInt("gadgets_1", 0));
        assertEquals(4f, m.getContinueCost(), 0);

        die(m);
        // With no continue taken, refresh still returns true after 4 s and false after 1.2 s more,
        // when the run ends on a result screen.
        play(m, 4000);
        assertTrue(m.refresh(m.getTime()));
        play(m, 1200);
        assertFalse(m.refresh(m.getTime()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof OverView || screen() instanceof MissionCompleteView);
        assertEquals(1, a.getSharedPref().getInt("runs_count", 0));
    }

    @Test
    public void missionsAndCrateBash() throws Exception {
        GameModel m = run();
        // One short of mission 6's total distance, so one unit of distance completes it. Crystals
        // are set to 0 so that exactly the mission bonus is added.
        a.getPrefEditor().putInt("total_distance", Params.MISSION_PARAMS[6] - 1).putInt("crystals", 0).commit();
        while (m.getDistance() < 1) {
            play(m, 20);
        }
        m.endGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof MissionCompleteView);
        assertTrue(a.getSharedPref().getBoolean("mission_6", false));
        assertEquals("6", a.getSharedPref().getString("last_run_missions", null));
        assertEquals(Params.MISSION_BONUS[6], a.getSharedPref().getInt("crystals", 0));

        // A second run completes no mission, so the stored mission list is empty.
        run().endGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof OverView);
        assertEquals("", a.getSharedPref().getString("last_run_missions", null));

        // The third run brings runs_count up to the crate threshold, so the crate screen shows
        // instead.
        run().endGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof CrateView);
        assertEquals(Params.RUNS_BEFORE_CRATEBASH, a.getSharedPref().getInt("runs_count", 0));
    }
}
