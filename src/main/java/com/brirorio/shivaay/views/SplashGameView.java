/*
 * Shows the menu background bitmap full-screen on black for about two seconds, then hands control
 * to the activity through onIntroComplete. onDraw paces itself: the first frame records the start
 * time and asks for another frame at once, later frames repost every 500 ms, and a frame past the
 * 2000 ms mark calls the activity. A touch release can end the splash early once two frames have
 * drawn and the tutorial_1 preference is set. destroy shares the indraw and isdestroy flags with
 * onDraw, so a destroy that arrives during a draw is finished by that draw.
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

public class SplashGameView extends XView {
    private boolean drawn = false;
    private boolean redrawn = false;
    /**
     * Wall-clock millis of the first drawn frame; the 2000 ms splash timer counts from here.
     */
    private long start_time;
    private Bitmap bmp;
    private Paint paint;
    private MainActivity activity;
    /**
     * indraw is true while onDraw runs; isdestroy records a destroy that arrived during a draw, so
     * onDraw recycles the bitmap when it finishes.
     */
    private boolean indraw = false, isdestroy = false;

    public SplashGameView(MainActivity context) {
        super(context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Decoded once with the activity's shared options and reused for every frame until destroy
        // recycles it.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menu_background, MainActivity.bfo);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        // redrawn turns true on the second frame. Before that, each frame requests the next one at
        // once; afterwards frames come every 500 ms.
        if (drawn && !redrawn) {
            redrawn = true;
        }

        // background
        paint.setColor(Color.BLACK);
        canvas.drawPaint(paint);

        canvas.save();

        // Fits the bitmap height to the view height. E.g. view 1280x720, bitmap 1000x500: scale 1.44,
        // width 888.9, x -55.6, so both sides are cropped equally.
        float scale = ((float) getHeight()) / ((float) bmp.getHeight());
        float width = getWidth() / scale;

        canvas.scale(scale, scale);
        canvas.drawBitmap(bmp, (width - bmp.getWidth()) / 2, 0, paint);
        canvas.restore();

        // Only the first frame sets the start time, so every later frame measures elapsed time
        // against it.
        if (!drawn) {
            drawn = true;
            start_time = System.currentTimeMillis();
        }
        // No redraw is requested once the 2000 ms mark has passed, but any later frame, such as
        // one a touch triggers, calls onIntroComplete again.
        if (System.currentTimeMillis() > start_time + 2000) {
            activity.onIntroComplete();
        } else {
            if (redrawn) {
                postInvalidateDelayed(500);
            } else {
                invalidate();
            }
        }

        // Clearing indraw before checking isdestroy lets the destroy call below take the recycle
        // branch instead of setting the flag again.
        indraw = false;
        if (isdestroy) {
            destroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Every touch event, whatever its action, requests a redraw.
        invalidate();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                // Both flags set means at least two frames have drawn; a release before that is
                // ignored.
                if (drawn && redrawn) {
                    // touch released
                    if (activity.getSharedPref().getBoolean("tutorial_1", false)) {
                        activity.onIntroComplete();
                    }
                }
            }
            // ACTION_UP returns false and every other action returns true, so the view keeps
            // getting the later events of a gesture it accepted.
            return (false);
        }

        return (true);
    }

    public void destroy() {
        // Called while onDraw runs, this only sets isdestroy and waits 200 ms; onDraw then calls
        // destroy again after clearing indraw, which recycles the bitmap.
        if (indraw) {
            isdestroy = true;
            try {
                Thread.sleep(200);
            } catch (Exception g) {
            }
        } else {
            // A recycled bitmap can no longer be drawn, so no onDraw may run after this.
            bmp.recycle();
        }
    }


}
