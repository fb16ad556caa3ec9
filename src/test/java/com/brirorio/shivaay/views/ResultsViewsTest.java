/*
 * Checks the screens after a run, game over, crate and mission complete, with the store they lead
 * to, by opening them straight from the activity and tapping at fractions of the screen. frames()
 * draws every 20 ms of real and looper time and keeps the last frame's texts, which tap() and
 * back() refresh by drawing 700 ms afterwards. Coins start at 1000, so each credit is read as the
 * change from that.
 */
package com.brirorio.shivaay.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.parameters.Params;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ResultsViewsTest {

    private MainActivity a;
    /**
     * Cleared at each frame, so it holds only the most recent frame's texts, untrimmed.
     */
    private final List<String> texts = new ArrayList<>();

    private View screen() {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    // draws a frame every 20 ms, once the art is decoded; the screens animate on the wall clock
    private void frames(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            while (!a.getAssetLoader().isCurrent()) Thread.sleep(5);
            // Sleeps in real time and also advances the looper by the same 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View v = screen();
            texts.clear();
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override public void drawText(String s, float x, float y, Paint p) {
                    texts.add(s);
                    super.drawText(s, x, y, p);
                }
            });
        }
    }

    // taps at a fraction of the screen
    private void tap(float fx, float fy) throws InterruptedException {
        View v = screen();
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fx * v.getWidth(), fy * v.getHeight(), 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, fx * v.getWidth(), fy * v.getHeight(), 0));
        frames(700);
    }

    private void back() throws InterruptedException {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(700);
    }

    private float aspect() {
        return (float) screen().getWidth() / screen().getHeight();
    }

    private void start(boolean store_tutorial_done) throws InterruptedException {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tutorials 17 to 28 are marked seen only when asked; the store tutorial test leaves them
        // unset.
        if (store_tutorial_done)
            for (int i = 17; i <= 28; i++)
                a.getPrefEditor().putBoolean("tutorial_" + i, true);
        a.getPrefEditor().putInt("coins", 1000).commit();
        a.startLevel(0);
    }

    @Test
    public void gameOverStoreComesBackWithoutCreditAndRetryKeepsSky() throws Exception {
        start(true);
        // The retry check below expects the new run's background type to equal this last argument,
        // 3.
        a.openGameOver(1234, 56, 7, 8, 3);
        frames(1000);
        assertTrue(screen() instanceof OverView);
        assertTrue(texts.contains("1,234 m"));

        tap(0.5f, 0.9f);
        assertTrue(screen() instanceof PlumberView);
        frames(600);
        back();
        assertTrue(screen() instanceof OverView);
        frames(600);
        assertTrue(texts.contains("1,234 m"));
        assertTrue(texts.contains("+8"));
        // Coming back from the store credits nothing: coins stay at the 1000 set in start().
        assertEquals(1000, a.getSharedPref().getInt("coins", 0));

        // Retry sits 450/1152 screen heights left of centre, divided by aspect to get a width
        // fraction; at aspect 2 that is about 0.195 of the width.
        tap(0.5f - 450 / 1152f / aspect(), 0.9f);
        assertTrue(screen() instanceof GameplayView);
        assertEquals(3, GameplayView.model.getBackgroundType());
    }

    @Test
    public void firstGameOverLeadsIntoTheStoreTutorial() throws Exception {
        start(false);
        a.openGameOver(100, 10, 0, 0, 0);
        frames(1000);
        assertEquals(17, a.getTutorialIndex());

        // The right-hand button does not leave game over while the tutorial is up.
        tap(0.5f + 450 / 1152f / aspect(), 0.9f);
        assertTrue(screen() instanceof OverView);

        tap(0.5f, 0.9f);
        assertTrue(screen() instanceof PlumberView);
        assertTrue(a.getSharedPref().getBoolean("tutorial_17", false));
        frames(100);
        assertEquals(18, a.getTutorialIndex());
    }

    @Test
    public void crateCreditsOnceAndGoesOnByTheMissionsMet() throws Exception {
        start(true);
        // Missions 0 and 2 count as met in the last run, so the mission complete screen follows
        // the crate.
        a.getPrefEditor().putString("last_run_missions", "0,2").commit();
        a.openCrateView(700, 20, 0, 0);
        frames(1000);
        assertTrue(screen() instanceof CrateView);

        tap(0.5f, 0.55f);
        // Back after the tap does not credit the crate a second time.
        back();
        assertEquals(1000 + Params.COIN_CRATE_REWARD, a.getSharedPref().getInt("coins", 0));
        assertTrue(screen() instanceof MissionCompleteView);

        frames(1000);
        assertTrue(texts.contains("Run 500 m in one run"));
        assertTrue(texts.contains("Jump 30 times in one run"));
        assertTrue(texts.contains("+" + Params.MISSION_BONUS[2]));
        assertFalse(texts.contains("Collect 100 coins in one run"));
        back();
        assertTrue(screen() instanceof OverView);
        assertEquals(1000 + Params.COIN_CRATE_REWARD, a.getSharedPref().getInt("coins", 0));

        a.getPrefEditor().putString("last_run_missions", "").commit();
        a.startLevel(0);
        a.openCrateView(700, 20, 0, 0);
        frames(1000);
        // This crate is left by back alone and is still credited: 1000 plus two rewards in all.
        back();
        assertTrue(screen() instanceof OverView);
        assertEquals(1000 + 2 * Params.COIN_CRATE_REWARD, a.getSharedPref().getInt("coins", 0));
    }
}
