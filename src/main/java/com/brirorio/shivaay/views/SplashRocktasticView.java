/*
 * Shows the logo_reliance bitmap scaled to fit and centred on black for about two seconds, then
 * calls the activity's onSplashThreeComplete. onDraw drives the timing: the first frame records
 * the start time, the second is requested at once, and later frames repost every 500 ms until 2000
 * ms have passed. A touch release after two frames, with the tutorial_1 preference set, skips
 * ahead early. destroy and onDraw share the indraw and isdestroy flags so a destroy during a draw
 * is finished when the draw ends.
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

public class SplashRocktasticView extends XView {
    private boolean drawn = false;
    private boolean redrawn = false;
    private long start_time;
    private Bitmap bmp;
    private Paint paint;
    private MainActivity activity;
    /**
     * indraw is true during onDraw; isdestroy holds a destroy that came in mid-draw.
     */
    private boolean indraw = false, isdestroy = false;

    public SplashRocktasticView(MainActivity context) {
        super(context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Decoded once with the activity's shared options; destroy recycles it.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_reliance, MainActivity.bfo);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        indraw = true;
        // redrawn is set on the second frame. The first frame redraws at once, and later frames come
        // every 500 ms.
        if (drawn && !redrawn) {
            redrawn = true;
        }

        // background
        paint.setColor(Color.BLACK);
        canvas.drawPaint(paint);

        canvas.save();
        // Moving the origin to the view centre lets the bitmap be drawn around (0,0), so scaling
        // grows it evenly in every direction.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Fits the whole bitmap with a 5% margin on the tighter axis; e.g. view 1080x1920, bitmap
        // 500x250: min(2.16, 7.68) = 2.16, times 0.95 = 2.052, so the logo shows at about
        // 1026x513.
        final float scaleFactor = Math.min(((float) getWidth()) / bmp.getWidth(), ((float) getHeight()) / bmp.getHeight()) * 0.95f;
        canvas.scale(scaleFactor, scaleFactor);
        // Negative half sizes put the bitmap's centre on the translated origin; integer halving
        // can leave it half a pixel off for odd sizes.
        canvas.drawBitmap(bmp, -(bmp.getWidth() / 2), -(bmp.getHeight() / 2), paint);
        canvas.restore();

        if (!drawn) {
            drawn = true;
            start_time = System.currentTimeMillis();
        }
        // No redraw is requested after the 2000 ms mark, but any later frame calls the activity
        // again.
        if (System.currentTimeMillis() > start_time + 2000) {
            activity.onSplashThreeComplete();
        } else {
            if (redrawn) {
                postInvalidateDelayed(500);
            } else {
                invalidate();
            }
        }

        // Clearing indraw first makes the destroy call below recycle instead of flagging.
        indraw = false;
        if (isdestroy) {
            destroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        invalidate();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                // Both flags set means at least two frames have drawn.
                if (drawn && redrawn) {
                    // touch released
                    if (activity.getSharedPref().getBoolean("tutorial_1", false)) {
                        activity.onSplashThreeComplete();
                    }
                }
            }
            // ACTION_UP returns false and all other actions true, so the view keeps getting the
            // rest of an accepted gesture.
            return (false);
        }

        return (true);
    }

    public void destroy() {
        // Mid-draw this only sets isdestroy and sleeps 200 ms; onDraw recycles when it finishes.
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
