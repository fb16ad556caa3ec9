/*
 * Static helpers for the menu tests: startToMenu() launches the activity and reaches the menu,
 * settle() waits for the current screen's art, frame() draws once and returns the texts, tap()
 * presses where an AnimatedElement sits, and next() waits for a closing screen to hand over. Sound
 * objects are read from the activity's sound holder by reflection.
 */
package com.brirorio.shivaay.views;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Drives the menu screens for SelectViewTest, MissionViewTest and OptionsViewTest. */
final class MenusTestSupport {
    private MenusTestSupport() { }

    /** Starts the app and goes the launch path's way to the menu: language screen, then the menu. */
    static MainActivity startToMenu() {
        // Every media source is reported as 600000 ms long with no preparation delay, so the
        // shadow player can prepare and play the menu music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.openLanguage();
        shadowOf(Looper.getMainLooper()).idle();
        frame(screen(a));
        a.onSplashFourComplete();
        return a;
    }

    static View screen(MainActivity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lays out the current screen and draws it until its art is loaded; returns it. */
    static View settle(MainActivity a) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        View v = screen(a);
        frame(v);
        while (!a.getAssetLoader().isCurrent())
            Thread.sleep(5);
        frame(v);
        frame(v);
        return v;
    }

    /** Draws one frame and returns the texts drawn. */
    static List<String> frame(View v) {
        final List<String> texts = new ArrayList<String>();
        // Only the drawText(String, float, float, Paint) overload is caught; text drawn through
        // other overloads is not listed.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text.trim());
                super.drawText(text, x, y, paint);
            }
        };
        v.draw(c);
        return texts;
    }

    static void tap(View v, AnimatedElement e) {
        // Element positions live in art space 1152 pixels high over inSampleSize; a 960-pixel view
        // with inSampleSize 2 gives s = 1.67, so x = 300 lands at 500 px.
        float s = v.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, e.getX(0) * s, e.getY(0) * s, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, e.getX(0) * s, e.getY(0) * s, 0));
    }

    /** Draws frames until the screen after v is up (its close animation takes 500 ms). */
    static View next(MainActivity a, View v) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Gives up after 3 s of wall-clock time and returns v itself, which tests use to check
        // that a screen stayed.
        while (screen(a) == v && System.currentTimeMillis() < end) {
            frame(v);
            Thread.sleep(20);
        }
        return screen(a);
    }

    static ShadowSoundPool effects(MainActivity a) throws Exception {
        return shadowOf((SoundPool) field(a.getSounds(), "soundpool"));
    }

    static MediaPlayer music(MainActivity a) throws Exception {
        return (MediaPlayer) field(a.getSounds(), "current_player");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there under exactly this name.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
