package com.brirorio.shivaay.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives MainActivity's screens in tests: frames drawn in real time, taps at fractions of the view. */
public final class Drive {
    private Drive() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Started, through the language screen (back picks English), at the main menu with its tutorial done. */
    public static MainActivity startAtMenu() throws InterruptedException {
        MainActivity a = start();
        a.getPrefEditor().putBoolean("tutorial_5", true).putBoolean("tutorial_28", true).commit();
        a.openLanguage();
        settle(a);
        back(a);
        settle(a);
        return a;
    }

    public static View screen(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap target;
    private static MainActivity owner;

    public static void frame(MainActivity a) {
        View v = screen(a);
        if (v.getWidth() > 0) {
            if (owner != a || target.getWidth() != v.getWidth() || target.getHeight() != v.getHeight()) {
                owner = a;
                target = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            }
            v.draw(new Canvas(target));
        }
    }

    /** Draws frames of the current screen every 20 ms until done holds or ms have passed. */
    public static boolean until(MainActivity a, BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            frame(a);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Until the loader holds the screen's art, then one frame more so its buttons take it. */
    public static void settle(MainActivity a) throws InterruptedException {
        assertTrue(until(a, () -> a.getAssetLoader().isCurrent(), 3000));
        frame(a);
    }

    public static <T> T await(MainActivity a, Class<T> screen) throws InterruptedException {
        assertTrue(screen.getSimpleName(), until(a, () -> screen.isInstance(screen(a)), 3000));
        settle(a);
        return screen.cast(screen(a));
    }

    public static void touch(MainActivity a, int action, float fx, float fy) {
        View v = screen(a);
        MotionEvent e = MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public static void tap(MainActivity a, float fx, float fy) {
        touch(a, MotionEvent.ACTION_DOWN, fx, fy);
        touch(a, MotionEvent.ACTION_UP, fx, fy);
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
