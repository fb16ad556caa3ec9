/*
 * Draws the options screen on the pause frame and builds five elements on the first draw: two
 * switches, plus back, language and credits. Timing counts from the end of loading: the frame
 * grows in, and after closeScreen it shrinks away and the screen leaves at close_time + 500,
 * opening either the menu or the language screen depending on which flag was set. Releasing on a
 * switch flips "sound_on" or "music_on" in preferences, and music starts or stops at once. Credits
 * sets show_credits: the switches and the other buttons are then hidden, the title and body change
 * to the credits, and only back answers, returning to the options.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

/**
 * Sound and music switches, the language screen and the credits page, on the pause page's frame.
 * While the credits page is shown focus stays on credits, which the back key reads.
 */
public class OptionsView extends XView {
    /**
     * Only two pointer slots exist, so an event whose action index is 2 or more is ignored.
     */
    private static final int MAX_TOUCHES = 2;

    /**
     * The icons, sliders and frame are loaded in the constructor and unloaded in destroy; the
     * switch bases and buttons come from the elements themselves.
     */
    private static int[] resources = {R.drawable.continue_canvas, R.drawable.icon_music, R.drawable.icon_sound,
            R.drawable.soundmusic_slider, R.drawable.soundmusic_slider_off};

    private MainActivity activity;
    private float scale;
    private long start_time;
    /**
     * indraw lets destroy wait 200 ms during a draw; isdestroy makes both onDraw and onTouchEvent
     * return immediately.
     */
    private boolean indraw = false, isdestroy = false;
    private long time = 0, last_time = 0;
    private boolean loaded = false, initialized = false;
    private boolean[] swipe_active = new boolean[MAX_TOUCHES];
    /**
     * Slot-to-pointer-id map; up events write -1 to free a slot.
     */
    private int[] touch_ptr = new int[MAX_TOUCHES];

    private List<AnimatedElement> aelist;
    public AnimatedElement back, sound, music, language, credits;

    /**
     * Pressed state of back on the credits page, which is tracked apart from focus.
     */
    private boolean back_tapped = false;
    /**
     * Only stops destroy from releasing the resources twice.
     */
    private boolean destroyed = false;
    private boolean close_page = false;
    private long close_time = 0;
    /**
     * While set, only back is drawn and hit-tested, and the credits text and title replace the
     * switches.
     */
    private boolean show_credits = false;

    private boolean start_menu = false;
    /**
     * Set when language is released, so the language screen opens after the exit animation in
     * place of the menu.
     */
    private boolean start_language = false;
    public AnimatedElement focus = null;

    /**
     * Queues this screen's bitmaps; the elements wait for the first onDraw, which knows the canvas
     * size.
     */
    public OptionsView(MainActivity context) {
        super(context);
        activity = context;
        start_time = System.currentTimeMillis();
        aelist = new LinkedList<AnimatedElement>();
        for (int r : resources)
            activity.getAssetLoader().load(r, 1);
    }

    @Override
    public void destroy() {
        // Only the first call releases anything; back being non-null shows that loadMenu filled
        // aelist.
        if (!destroyed) {
            destroyed = true;
            isdestroy = true;
            if (indraw)
                try { Thread.sleep(200); } catch (Exception e) { }
            if (back != null)
                for (AnimatedElement ae : aelist)
                    ae.unload();
            for (int r : resources)
                activity.getAssetLoader().unload(r);
        }
    }

    @Override
    public boolean onBack() {
        // Further back presses during the exit are ignored, so close_time stays fixed.
        if (!close_page) {
            closeScreen();
            start_menu = true;
        }
        return false;
    }

    /**
     * Builds every element with a start delay of 200 ms.
     */
    public void loadResources(Canvas canvas, float scale) {
        loadMenu(canvas, scale, 200);
    }

    /**
     * The switches stand where the pause page has them; back, language and credits share the
     * bottom row of the frame.
     */
    public void loadMenu(Canvas canvas, float scale, long load_time) {
        float aspect = (float) canvas.getWidth() / canvas.getHeight();
        // scdown is 0 at an aspect of 1.7777778 and 1 at 1.3333334. The scale applied below is
        // therefore 1 on the wider screen and 0.88 on the narrower one, shrinking the buttons as
        // the width narrows.
        float scdown = (1.7777778f - aspect) / 0.44444442f;

        // The switches use the NONE animation, so they sit still while the other three buttons
        // scale up.
        sound = new AnimatedElement(activity.getAssetLoader(), R.drawable.soundmusic_sliderbase, 0.5f + 0.068359375f / aspect, 0.41861978f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, load_time);
        music = new AnimatedElement(activity.getAssetLoader(), R.drawable.soundmusic_sliderbase, 0.5f + 0.068359375f / aspect, 0.55403644f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.NONE, load_time);
        // The x values are a fraction of the width, with offsets divided by aspect so that back
        // and credits stay the same distance from the centre in height units on any width.
        back = new AnimatedElement(activity.getAssetLoader(), R.drawable.buttons_414_back, 0.5f - 0.30143228f / aspect, 0.7519531f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);
        language = new AnimatedElement(activity.getAssetLoader(), R.drawable.options_button_language, 0.5f, 0.7519531f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);
        credits = new AnimatedElement(activity.getAssetLoader(), R.drawable.options_button_credits, 0.5f + 0.30143228f / aspect, 0.7519531f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);

        for (AnimatedElement ae : new AnimatedElement[]{sound, music, back, language, credits}) {
            ae.setScale(1 - 0.12f * scdown);
            aelist.add(ae);
        }
    }

    public void closeScreen() {
        close_time = time;
        close_page = true;
        if (back != null)
            for (AnimatedElement ae : aelist)
                if (!ae.isAnimatingOut())
                    ae.animateOut(time);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indraw = true;
        if (isdestroy)
            return;

        // Nothing is drawn while the view is taller than wide; invalidating repeats until a
        // landscape size arrives.
        if (getWidth() < getHeight()) {
            invalidate();
            return;
        }

        boolean animating = false;
        Paint paint = activity.getPaint();
        canvas.save();

        // Same scaling as the other screens: h is 1152 / inSampleSize units, and scale maps those
        // units to the canvas height.
        scale = canvas.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        float aspect = (float) canvas.getWidth() / canvas.getHeight();
        float width = 1152f * aspect / MainActivity.bfo.inSampleSize;
        float height = 1152f / MainActivity.bfo.inSampleSize;
        canvas.scale(scale, scale);

        // The first draw is the first point where the canvas size exists, which loadMenu's
        // positions need.
        if (!initialized) {
            loadResources(canvas, scale);
            initialized = true;
        }

        // start_time restarts when loading completes, so the 200 ms grow-in and the 500 ms text
        // delay count from then.
        if (!loaded && activity.getAssetLoader().isCurrent()) {
            loaded = true;
            start_time = System.currentTimeMillis();
        }

        time = System.currentTimeMillis() - start_time;

        Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
        Bitmap topbmp = activity.getAssetLoader().get(R.drawable.opening_toppattern);
        Bitmap bottombmp = activity.getAssetLoader().get(R.drawable.opening_bubbles);
        if (bg != null && topbmp != null && bottombmp != null) {
            canvas.drawBitmap(bg, 0, 0, paint);
            canvas.drawBitmap(topbmp, width - topbmp.getWidth(), 0, paint);
            canvas.drawBitmap(bottombmp, width - bottombmp.getWidth(), height - bottombmp.getHeight(), paint);
        }

        // Only the background is shown until loading completes, re-polled every 50 ms.
        if (!loaded) {
            canvas.restore();
            indraw = false;
            postInvalidateDelayed(50);
            return;
        }

        // the frame grows in over 200 ms and shrinks away from close_time+200 to +400
        Bitmap menu = activity.getAssetLoader().get(R.drawable.continue_canvas);
        canvas.save();
        // The frame is centred at 0.544 of the height; the icons below are placed relative to that
        // centre.
        canvas.translate(width / 2, 0.544f * height);
        if (close_page && time > close_time + 200)
            canvas.scale(1, Math.max(close_time + 400 - time, 0) / 200f);
        else if (time < 200)
            canvas.scale(1, time / 200f);
        canvas.drawBitmap(menu, -menu.getWidth() / 2, -menu.getHeight() / 2, paint);

        if (!show_credits) {
            Bitmap icon_s = activity.getAssetLoader().get(R.drawable.icon_sound);
            Bitmap icon_m = activity.getAssetLoader().get(R.drawable.icon_music);
            // The icons are drawn to the left of the frame centre, one near each switch's row, and
            // are scaled with the frame.
            canvas.translate(-0.23632812f * height, 0);
            canvas.drawBitmap(icon_s, -icon_s.getWidth() / 2, -0.12538025f * height - icon_s.getHeight() / 2, paint);
            canvas.drawBitmap(icon_m, -icon_m.getWidth() / 2, -0.00038021803f * height - icon_m.getHeight() / 2, paint);
        }
        canvas.restore();

        paint.setColor(Color.WHITE);
        for (AnimatedElement ae : aelist) {
            // On the credits page every element except back is skipped, so it is neither drawn nor
            // counted as animating.
            if (show_credits && ae != back)
                continue;

            // Darkening applies to the focused element, or to back while it is pressed on the
            // credits page; the filter is cleared after every render.
            if (ae == focus || (ae == back && back_tapped))
                ae.setFilter(Params.filter_dark);

            if (!ae.render(canvas, paint, time))
                animating = true;

            ae.setFilter(null);
        }

        // an off switch shows its slider shifted right by one slider width
        if (!show_credits && sound.getElapsed(time) > 0) {
            Bitmap slider = activity.getAssetLoader().get(R.drawable.soundmusic_slider);
            Bitmap slider_off = activity.getAssetLoader().get(R.drawable.soundmusic_slider_off);

            for (AnimatedElement ae : new AnimatedElement[]{sound, music}) {
                canvas.save();
                if (!activity.getSharedPref().getBoolean(ae == sound ? "sound_on" : "music_on", true)) {
                    canvas.translate(slider.getWidth(), 0);
                    canvas.drawBitmap(slider_off, ae.getX(time) - ae.getWidth() / 2, ae.getY(time) - slider.getHeight() / 2, paint);
                } else
                    canvas.drawBitmap(slider, ae.getX(time) - ae.getWidth() / 2, ae.getY(time) - slider.getHeight() / 2, paint);
                canvas.restore();
            }
        }

        // Labels and credits text show only from 500 ms after loading, and vanish at close_time +
        // 200 as the frame starts shrinking.
        boolean text_shown = time > 500 && (!close_page || time < close_time + 200);

        if (show_credits && text_shown) {
            // The text is wrapped to the frame width less 80 and to 55% of its height. Line i's
            // baseline sits 40 units below the frame top plus (i + 0.61) text heights.
            String[] lines = activity.fitTextToBox(activity.getResources().getString(R.string.credits_text), menu.getWidth() - 80, menu.getHeight() * 0.55f, paint);
            paint.setColor(Color.WHITE);
            paint.setTypeface(activity.getEarthman());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < lines.length; i++)
                canvas.drawText(lines[i], width / 2, 0.544f * height - menu.getHeight() / 2 + 40 + paint.getTextSize() * (i + 0.61f), paint);
        }

        // title

        String title_text = activity.getResources().getString(show_credits ? R.string.credits_title : R.string.options);
        paint.setTypeface(activity.getPiekos());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(256f * height / 1536f * 0.7f);
        // The title is shrunk only if it would be wider than 1200/1536 of the height; it then
        // slides in from above and slides out during the exit, as the frame does.
        paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200f * height / 1536f) / paint.measureText(title_text));
        canvas.save();
        if (close_page && time > close_time + 200)
            canvas.translate(0, -height / 4f * (time - close_time - 200) / 200f);
        else if (time < 200)
            canvas.translate(0, -height / 4f * (200 - time) / 200f);
        paint.setColor(0xFF004C8D);
        canvas.drawText(title_text, (aspect - 650f / 1536f) * height, height * 65f / 1536f + paint.getTextSize() * 0.5f, paint);
        canvas.restore();

        // on/off labels either side of the switches

        paint.setColor(Color.WHITE);
        if (!show_credits && text_shown) {
            String on_text = activity.getResources().getString(R.string.On);
            String off_text = activity.getResources().getString(R.string.Off);
            paint.setTypeface(activity.getEarthman());
            // One size serves both labels: starting at 180/1536 of the height, it is shrunk so
            // "on" fits in 140/1536, then again for "off". The result is the smaller of the two
            // fits.
            paint.setTextSize(180f * height / 1536f);
            paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(on_text), 140f * height / 1536f) / paint.measureText(on_text));
            paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(off_text), 140f * height / 1536f) / paint.measureText(off_text));

            for (AnimatedElement ae : new AnimatedElement[]{sound, music}) {
                paint.setTextAlign(Paint.Align.RIGHT);
                // "On" is right-aligned to the switch's left edge and "off" left-aligned to its
                // right edge, both lowered 0.28 of the text size to centre them on the switch.
                canvas.drawText(on_text, ae.getX(time) - ae.getWidth() / 2, ae.getY(time) + paint.getTextSize() * 0.28f, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(off_text, ae.getX(time) + ae.getWidth() / 2, ae.getY(time) + paint.getTextSize() * 0.28f, paint);
            }
        }

        canvas.restore();
        last_time = time;
        indraw = false;

        // After the exit, no further frame is requested; the flag set at release decides which
        // screen opens next.
        if (close_page && close_time + 500 < time) {
            if (start_menu)
                activity.openMenu();
            else if (start_language) {
                // tells LanguageView's back to return here
                MainActivity.language_back_to_options = true;
                activity.openLanguage();
            }
            return;
        }

        if (isdestroy) {
            destroy();
            return;
        }

        // Fast redraws while anything moves or the screen is closing; otherwise a 50 ms poll, only
        // when getDelays() reports 0.
        if (animating || close_page)
            callInvalidate();
        else if (getDelays() == 0)
            postInvalidateDelayed(50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused until elements exist and assets are loaded, and during the exit.
        if (isdestroy || !loaded || !initialized || close_page)
            return false;

        int index = MotionEventCompat.getActionIndex(event);
        int ptr = event.getPointerId(index);
        if (index >= MAX_TOUCHES)
            return false;
        callInvalidate();

        boolean found = false;
        // Reuses this pointer's slot or claims the first free one; index becomes the slot number
        // used to clear it on release.
        for (int i = 0; i < touch_ptr.length; i++)
            if (touch_ptr[i] == ptr) {
                index = i;
                found = true;
                break;
            }
        if (!found)
            for (int i = 0; i < touch_ptr.length; i++)
                if (touch_ptr[i] == -1) {
                    index = i;
                    touch_ptr[i] = ptr;
                    break;
                }

        // Converted into layout units with the scale stored by the last draw, matching the
        // elements' coordinates.
        float x = event.getX() / scale;
        float y = event.getY() / scale;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                swipe_active[index] = false;
                // on the credits page only its back button answers
                if (show_credits) {
                    if (back.inRange(x, y)) {
                        back_tapped = true;
                        activity.getSounds().playEffect(R.raw.standard_click);
                    }
                } else if (focus == null) {
                    focus = AnimatedElement.findCollision(aelist, x, y);
                    if (focus != null)
                        activity.getSounds().playEffect(R.raw.standard_click);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (show_credits) {
                    // Sliding off back on the credits page unpresses it, so lifting elsewhere
                    // stays on the credits.
                    if (back_tapped && !back.inRange(x, y))
                        back_tapped = false;
                } else if (focus != null && focus != AnimatedElement.findCollision(aelist, x, y))
                    focus = null;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Releasing on back leaves the credits for the switches; any other release there
                // only clears the pressed state.
                if (show_credits) {
                    if (back_tapped) {
                        show_credits = false;
                        focus = null;
                    }
                    back_tapped = false;
                } else {
                    if (focus == back) {
                        closeScreen();
                        start_menu = true;
                    } else if (focus == language) {
                        closeScreen();
                        start_language = true;
                    } else if (focus == credits) {
                        // Only the page changes here; focus is kept set to credits, because the
                        // clearing below is skipped once show_credits is set.
                        show_credits = true;
                    } else if (focus == sound) {
                        // The stored value is read with the same default of true used in drawing,
                        // negated and committed, so the first tap on an unset switch turns it off.
                        activity.getPrefEditor().putBoolean("sound_on", !activity.getSharedPref().getBoolean("sound_on", true));
                        activity.getPrefEditor().commit();
                    } else if (focus == music) {
                        activity.getPrefEditor().putBoolean("music_on", !activity.getSharedPref().getBoolean("music_on", true));
                        activity.getPrefEditor().commit();
                        // Music follows the value just committed, so the player stays in step with
                        // the switch shown.
                        if (activity.getSharedPref().getBoolean("music_on", true))
                            activity.getSounds().startMusic();
                        else
                            activity.getSounds().stopMusic();
                    }

                    if (!show_credits)
                        focus = null;
                }

                // Every release frees the pointer's slot whatever it acted on; false is returned
                // for up events.
                swipe_active[index] = false;
                touch_ptr[index] = -1;
                return false;
        }

        return true;
    }
}
