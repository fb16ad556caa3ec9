/*
 * Shows one logo bitmap centred on a black screen and calls the activity's onSplashOneComplete
 * about two seconds after the first frame. onDraw keeps itself going by asking for the next frame.
 * The first two frames come at once, then one every 500 ms, so the hand-off can come up to about
 * half a second after the two seconds. A tap ends the splash early only after two frames and once
 * the "tutorial_1" preference is set. destroy waits for a draw in progress, and that draw then
 * finishes the cleanup.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

/**
 * First splash: shows logo_cn centred on black for about two seconds, then calls
 * onSplashOneComplete.
 */
public class SplashCNView extends XView {
    /**
     * Set on the first frame, which also starts the clock; redrawn is set on the second, and
     * together they allow the early exit by tap.
     */
    private boolean drawn = false;
    private boolean redrawn = false;
    private long start_time;
    private Bitmap bmp;
    private Paint paint;
    private MainActivity activity;
    /**
     * indraw marks a draw in progress; isdestroy asks onDraw to call destroy again once it has
     * finished.
     */
    private boolean indraw = false, isdestroy = false;

    public SplashCNView(MainActivity context) {
        super(context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_cn, MainActivity.bfo);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        if (drawn && !redrawn) {
            redrawn = true;
        }

        paint.setColor(Color.BLACK);
        canvas.drawPaint(paint);
        // Halving the leftover space centres the bitmap, e.g. a 400-wide logo on an 800-wide view
        // is drawn from x = 200.
        canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) >> 1, (getHeight() - bmp.getHeight()) >> 1, null);

        if (!drawn) {
            drawn = true;
            start_time = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() > start_time + 2000) {
            activity.onSplashOneComplete();
        } else {
            // After the second frame the redraw is throttled to every 500 ms, which is how often
            // the two-second check runs.
            if (redrawn) {
                postInvalidateDelayed(500);
            } else {
                invalidate();
            }
        }

        indraw = false;
        // indraw is already false here, so this second call takes the recycle branch.
        if (isdestroy) {
            destroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        invalidate();

        // Returning true for the other actions keeps the gesture coming, so the ACTION_UP arrives
        // at all.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (drawn && redrawn && activity.getSharedPref().getBoolean("tutorial_1", false)) {
                activity.onSplashOneComplete();
            }
            return (false);
        }
        return (true);
    }

    public void destroy() {
        // While a draw is running the bitmap is not recycled here: the flag makes onDraw call
        // destroy again when it ends.
        if (indraw) {
            isdestroy = true;
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        } else {
            bmp.recycle();
        }
    }
}
