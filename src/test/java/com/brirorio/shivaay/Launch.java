/*
 * Runs the whole app under Robolectric in an 800x480dp landscape window with native drawing. The
 * "steps" system property holds the script, default "run:9000". Each comma-separated step is run,
 * tap:fx:fy, back, yes, no, allow, deny or home:ms. Every step ends by passing clock time through
 * run, which draws the window into screen. After each step that bitmap is saved and a line reports
 * the content view's class, any showing dialog, a new toast and an unanswered permission request.
 * The answered field links the permission steps to pending, so a request is reported only until it
 * is answered.
 */
package com.brirorio.shivaay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreStandIn;
import com.brirorio.shivaay.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the device does and plays the steps of -Dsteps (see README, "Start the app"),
 * writing target/screens/NN-step.png after each step. Not a test: Surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Milliseconds of clock per frame, and the minimum each step of run advances.
     */
    private static final long FRAME = 20;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The request the last allow or deny step answered, so pending does not report it again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Redrawn on every frame of run and reallocated only when the window size changes.
     */
    private Bitmap screen;

    @Test
    public void start() throws Exception {
        // ten minutes: a looping player's events double on every loop in the shadow's queue
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A bind to this billing intent is answered with a StoreStandIn as the bound service, so
        // the connection is made inside the test.
        Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        store.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(store,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new StoreStandIn());

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        File dir = new File("target/screens");
        dir.mkdirs();
        // E.g. "tap:0.5:0.4,run:2000" is two steps: a tap at the middle, 40% down, then two
        // seconds of frames.
        String[] steps = System.getProperty("steps", "run:9000").split(",");
        for (int n = 0; n < steps.length; n++) {
            String step = steps[n].trim();
            String[] s = step.split(":");
            // Counted before the step, so only a toast the step itself showed is reported.
            int toasts = ShadowToast.shownToastCount();
            if (s[0].equals("run")) {
                run(Long.parseLong(s[1]));
            } else if (s[0].equals("tap")) {
                tap(Float.parseFloat(s[1]), Float.parseFloat(s[2]));
            } else if (s[0].equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                run(FRAME);
            } else if (s[0].equals("yes") || s[0].equals("no")) {
                AlertDialog d = (AlertDialog) Objects.requireNonNull(dialog(), "no dialog is showing");
                // Clicks the positive or the negative button of the newest showing AlertDialog,
                // and fails if none is showing.
                d.getButton(s[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                run(FRAME);
            } else if (s[0].equals("allow") || s[0].equals("deny")) {
                answered = Objects.requireNonNull(pending(), "no permission request is waiting");
                int[] results = new int[answered.requestedPermissions.length];
                if (s[0].equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(answered.requestedPermissions);
                } else {
                    // Deny reports -1, which is PERMISSION_DENIED, for each permission; allow
                    // leaves 0, PERMISSION_GRANTED, and grants them in the shadow too.
                    Arrays.fill(results, -1);
                }
                activity.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
                run(FRAME);
            } else if (s[0].equals("home")) {
                // The activity is stopped while the given milliseconds pass, then brought back as
                // from the launcher.
                controller.pause().stop();
                run(Long.parseLong(s[1]));
                controller.restart().resume();
                run(FRAME);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // The third step "tap:0.5:0.4" is saved as 03-tap-0.5-0.4.png.
            File png = new File(dir, String.format("%02d-%s.png", n + 1, step.replace(':', '-')));
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String line = "screen " + png + ": " + (content == null ? "none" : content.getClass().getSimpleName());
            Dialog shown = dialog();
            if (shown instanceof AlertDialog) {
                line += ", dialog \"" + shadowOf((AlertDialog) shown).getMessage().toString().replace('\n', ' ') + "\"";
            }
            if (ShadowToast.shownToastCount() > toasts) {
                line += ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"";
            }
            ShadowActivity.PermissionsRequest waiting = pending();
            if (waiting != null) {
                line += ", asks for " + String.join(" ", waiting.requestedPermissions) + " (code " + waiting.requestCode + ")";
            }
            System.out.println(line + (activity.isFinishing() ? ", activity finishing" : ""));
        }
    }

    /** The newest dialog still showing, or null. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the end so the most recently shown dialog that is still open wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The permission request not answered yet, or null. */
    private ShadowActivity.PermissionsRequest pending() {
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // Compared by identity: the same request object counts as answered.
        return last == answered ? null : last;
    }

    private View window() {
        View decor = activity.getWindow().getDecorView();
        // The decor view is drawn once it has a size; before that the content view stands in.
        return decor.getWidth() > 0 ? decor : activity.findViewById(android.R.id.content);
    }

    // A frame every FRAME ms of clock, or less often when drawing is slower: the clock is kept
    // level with real time, since the screens time themselves with System.currentTimeMillis and
    // the asset loader decodes on its own thread.
    private void run(long ms) throws InterruptedException {
        long clock = SystemClock.uptimeMillis(), real = System.currentTimeMillis();
        for (long t = 0; t < ms; ) {
            View root = window();
            if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
                // createBitmap rejects zero sizes, hence the floor of 1 before layout.
                screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(screen));
            // E.g. a first draw taking 50 ms of real time makes step 50, so the looper's clock
            // catches up instead of lagging.
            long step = Math.min(ms - t, Math.max(FRAME, System.currentTimeMillis() - real - t));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            t = SystemClock.uptimeMillis() - clock;
            // If the looper's clock has run ahead of real time, the thread sleeps until they are
            // level again.
            long ahead = t - (System.currentTimeMillis() - real);
            if (ahead > 0) {
                Thread.sleep(ahead);
            }
        }
    }

    private void tap(float fx, float fy) throws InterruptedException {
        View root = window();
        // The tap is given as fractions of the window, e.g. 0.5 and 0.4 on 800x480 pixels is 400,
        // 192.
        float x = fx * root.getWidth(), y = fy * root.getHeight();
        long down = SystemClock.uptimeMillis();
        // The press is held for three frames so the screen can draw its pressed state before the
        // release at the same point.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(3 * FRAME);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(FRAME);
    }
}
