/*
 * Shows five stacked language buttons over the opening background and saves the one tapped. The
 * first onDraw builds the buttons and starts the clock, and every frame renders them with labels
 * and then posts another redraw 50 ms later. A release over a button stores its index plus one as
 * the "language" preference, switches the default locale and resource configuration, and continues
 * through onSplashFourComplete. Touches wait for a second frame, and destroy defers unloading when
 * called mid-draw.
 */
package com.brirorio.shivaay.views;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LanguageView extends XView {
    /**
     * drawn means the buttons exist; redrawn means at least one more frame has started since, and
     * it gates touches.
     */
    private boolean drawn = false, redrawn=false;
    private MainActivity activity;
    private List<AnimatedElement> lang;
    private AnimatedElement focus = null;
    private Paint paint;
    private boolean indraw = false, isdestroy = false;
    /**
     * Touch-mapping scale from canvas height and inSampleSize; drawing in onDraw uses a separate
     * local scale taken from the background bitmap.
     */
    private float scale;

    // animation
    private long start_time, time;


    public LanguageView(MainActivity context) {
        super(context);
        activity = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * If called during a draw, it sets isdestroy and sleeps 200 ms; onDraw then sees the flag at
     * its end and calls destroy again, which with indraw false unloads the buttons.
     */
    public void destroy() {
        if (indraw) {
            isdestroy = true;
            try{Thread.sleep(200);}catch(Exception e){};
        } else {
            for (AnimatedElement ae : lang) ae.unload();
        }
    }

    /**
     * Returns true only when no language is stored (0 or absent), leaving back handling to the
     * caller; otherwise it proceeds as a selection would.
     */
    public boolean onBack() {
        boolean pass = false;
        int language = activity.getSharedPref().getInt("language", 0);
        if (language > 0) {
            activity.onSplashFourComplete();
        } else {
            pass = true;
        }
        return pass;
    }

    public void onDraw(Canvas canvas) {
        indraw = true;
        scale = (float) (canvas.getHeight() * MainActivity.bfo.inSampleSize) / 1152f;
        // redrawn turns true from the second frame, after lang exists; touches are ignored until
        // then.
        if (drawn && redrawn == false) {
            redrawn = true;
        }

        Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);

        // This local scale fits the background bitmap's height to the view, so width and height
        // are the view size in bitmap pixels, and the background is centred horizontally.
        float scale = (float)getHeight() / (float)bg.getHeight();
        float width = (float)getWidth() / scale;
        float height = (float)getHeight() / scale;

        canvas.scale(scale, scale);
        canvas.drawBitmap(bg, (width - bg.getWidth())/2f, 0, paint);

        if (drawn == false) {
            drawn = true;

            lang = new LinkedList<AnimatedElement>();
            // Buttons are centred horizontally and spaced 240/1536 apart from 368/1536, so i = 4
            // sits at 1328/1536 with no entry animation.
            for (int i=0;i<5;i++) {
                lang.add(new AnimatedElement(activity.getAssetLoader(), R.drawable.storemenu_button_upgrade_notext, 0.5f, 368f/1536f+((float)i*240f)/1536f, (float)canvas.getWidth() / scale, (float)canvas.getHeight() / scale, AnimatedElement.Animation.NONE, 0));
            }
            start_time = System.currentTimeMillis();
            time = 0;
        } else {
            time = System.currentTimeMillis() - start_time;
        }
        canvas.save();
        String btn_text = activity.getResources().getString(R.string.language_ka);
        // One text size serves all labels: it is fitted to the language_ka string at 60% of button
        // 2's height and 55% of its width.
        if (lang.get(2).isLoaded()  && lang.get(0).isLoaded()) {
            paint.setTypeface(activity.getPiekos());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(lang.get(2).getHeight() * 0.6f);
            paint.setTextSize(paint.getTextSize()
                    * Math.min(paint.measureText(btn_text), lang.get(2).getWidth() * 0.55f) / paint.measureText(btn_text));
            paint.setColor(Color.WHITE);
            // The heading sits two button heights above the first button.
            canvas.drawText(activity.getResources().getString(R.string.select_language), lang.get(0).getX(time), lang.get(0).getY(time)-lang.get(0).getHeight()*2, paint);

            for (int i =0; i<lang.size();i++) {
                if (lang.get(i).isLoaded()) {
                    if (focus == lang.get(i)) lang.get(i).setFilter(Params.filter_dark);
                    lang.get(i).render(canvas, paint, time);
                    // The button index picks the label, and the same order picks the locale on
                    // release.
                    if (i == 0) {
                        btn_text = activity.getResources().getString(R.string.language_en);
                    } else if (i == 1) {
                        btn_text = activity.getResources().getString(R.string.language_hi);
                    } else if (i == 2) {
                        btn_text = activity.getResources().getString(R.string.language_ka);
                    } else if (i == 3) {
                        btn_text = activity.getResources().getString(R.string.language_ta);
                    } else if (i == 4) {
                        btn_text = activity.getResources().getString(R.string.language_te);
                    }
                    canvas.save();
                    canvas.translate(lang.get(i).getX(time), lang.get(i).getY(time));
                    // Each label stretches vertically with its button over the first 200 ms of
                    // elapsed time.
                    canvas.scale(1f, Math.min(1, (float)lang.get(i).getElapsed(time) / 200f));
                    canvas.drawText(btn_text, 0f, paint.getTextSize() * 0.28f+3, paint);
                    canvas.restore();

                    if (focus == lang.get(i)) lang.get(i).setFilter(null);
                }
            }
        }
        canvas.restore();

        // A redraw is posted every frame, so the screen keeps refreshing at about 50 ms intervals.
        postInvalidateDelayed(50);
        indraw = false;
        // Finishes a destroy that arrived while this frame was drawing.
        if (isdestroy) destroy();

    }

    /**
     * Touches are ignored until redrawn and after destroy. Down focuses the button under the
     * pointer and clicks, move drops focus when the pointer leaves it, and up applies the choice;
     * up returns false, all other actions true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (redrawn&& isdestroy == false) {
            final int action = event.getAction();
            invalidate();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    focus = AnimatedElement.findCollision(lang, event.getX()/scale, event.getY()/scale);
                    if (focus != null) activity.getSounds().playEffect(R.raw.standard_click);

                    result = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (focus != null) {
                        if (focus != AnimatedElement.findCollision(lang, event.getX()/scale, event.getY()/scale)) focus = null;
                    }
                    result = true;

                    break;
                case MotionEvent.ACTION_UP:
                    if (focus != null) {
                        for (int i=0;i<lang.size();i++) {
                            if (focus == lang.get(i)) {
                                // The stored value is i+1 (1 to 5), so 0 keeps meaning unset for
                                // onBack.
                                activity.getPrefEditor().putInt("language", i+1);
                                activity.getPrefEditor().commit();
                                // Index 0 falls to "en"; the chosen locale becomes the default and
                                // is pushed into the base context's resources before moving on.
                                Locale locale;
                                if (i == 1) {
                                    locale = new Locale("xh");
                                } else if (i ==2 ) {
                                    locale = new Locale("xk");
                                } else if (i ==3) {
                                    locale = new Locale("xt");
                                } else if (i==4) {
                                    locale = new Locale("xe");
                                } else {
                                    locale = new Locale("en");
                                }
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                activity.getBaseContext().getResources().updateConfiguration(config,
                                        activity.getBaseContext().getResources().getDisplayMetrics());
                                activity.onSplashFourComplete();
                            }
                        }
                    }
                    break;
                default:
                    result = true;
                    break;
            }

        }
        return result;
    }

}
