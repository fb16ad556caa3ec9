/*
 * Shows the logo_reliance bitmap unscaled and centred on black for about two seconds, then calls
 * the activity's onSplashThreeComplete. onMeasure stores the view size and onDraw centres the
 * bitmap from those stored values. Pacing follows the same flags as the other splash views: an
 * immediate second frame, then reposts every 500 ms until the 2000 ms mark. A touch release after
 * two frames, with tutorial_1 set, skips ahead, and destroy defers recycling while a draw is in
 * progress.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

public class SplashRelianceView extends XView {
    private boolean drawn = false;
    private boolean redrawn = false;
    private long start_time;
    private Bitmap bmp;
    private Paint paint;
    private MainActivity activity;
    /**
     * indraw marks a running onDraw; isdestroy tells that draw to recycle the bitmap when it ends.
     */
    private boolean indraw = false, isdestroy = false;

    /**
     * View size from the last measure pass, used to centre the bitmap; both stay 0 until onMeasure
     * runs.
     */
    private int mWidth;
    private int mHeight;

    public SplashRelianceView(MainActivity context) {
        super(context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_reliance, MainActivity.bfo);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the sizes in the specs under any spec mode, so the view claims the full size its
        // parent passes in.
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        // redrawn turns true on the second frame, which switches pacing from immediate redraws to
        // 500 ms reposts.
        if (drawn && !redrawn) {
            redrawn = true;
        }

        // background
        paint.setColor(Color.BLACK);
        canvas.drawPaint(paint);

        canvas.save();

        // The shift halves the spare space to centre the bitmap; e.g. width 720, bitmap 400: cx =
        // 320 >> 1 = 160. A bitmap wider than the view gives a negative offset, e.g. -100 >> 1 =
        // -50, cropping both sides equally.
        int cx = (mWidth - bmp.getWidth()) >> 1;
        int cy = (mHeight - bmp.getHeight()) >> 1;

        // Drawn at its native pixel size with no Paint, so the flags set on paint in the
        // constructor don't apply to the logo.
        canvas.drawBitmap(bmp, cx, cy, null);
        canvas.restore();

        // The first frame starts the timer.
        if (!drawn) {
            drawn = true;
            start_time = System.currentTimeMillis();
        }
        // No redraw is requested after the 2000 ms mark, but any frame drawn later calls the
        // activity again.
        if (System.currentTimeMillis() > start_time + 2000) {
            activity.onSplashThreeComplete();
        } else {
            if (redrawn) {
                postInvalidateDelayed(500);
            } else {
                invalidate();
            }
        }

        indraw = false;
        if (isdestroy) {
            destroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Any touch action requests a redraw.
        invalidate();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (drawn && redrawn) {
                    // touch released
                    if (activity.getSharedPref().getBoolean("tutorial_1", false)) {
                        activity.onSplashThreeComplete();
                    }
                }
            }
            // false on ACTION_UP and true otherwise keeps the later events of an accepted gesture
            // coming to this view.
            return (false);
        }

        return (true);
    }

    public void destroy() {
        // During a draw this only flags isdestroy and waits 200 ms; onDraw then calls destroy
        // again with indraw cleared, which recycles.
        if (indraw) {
            isdestroy = true;
            try {
                Thread.sleep(200);
            } catch (Exception g) {
            }
        } else {
            bmp.recycle();
        }
    }

}
