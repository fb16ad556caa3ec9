/*
 * Shows the world select screen: a changing-worlds button, ten world tiles and a back button, with
 * worlds above the saved "max_world" drawn dark under a lock. The first onDraw lays out the
 * elements; later frames animate them, draw the title, the tutorial dimming and its dialog.
 * Touches either drive the tutorial dialog's button or pick an element; on release closeScreen
 * starts the out animations, and onDraw opens the menu or starts a level once 500 ms have passed.
 * destroy releases the elements and the lock bitmap.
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
 * World select: the changing-worlds run and one tile per world. World k is open once a run has
 * reached it (k <= "max_world").
 */
public class SelectView extends XView {
    private static final int MAX_TOUCHES = 2;
    private static final int WORLDS = 10;

    /**
     * The lock icon, loaded in the constructor and unloaded in destroy.
     */
    private static int[] resources = {
        R.drawable.select_lock
    };
    /**
     * Index k holds the tile of world k + 1.
     */
    private static final int[] world_tiles = {
        R.drawable.select_world_1, R.drawable.select_world_2, R.drawable.select_world_3, R.drawable.select_world_4,
        R.drawable.select_world_5, R.drawable.select_world_6, R.drawable.select_world_7, R.drawable.select_world_8,
        R.drawable.select_world_9, R.drawable.select_world_10
    };

    private MainActivity activity;
    private boolean indraw = false;
    private boolean isdestroy = false;
    private boolean destroyed = false;
    private long time = 0;
    /**
     * Copy of time from the end of the last finished frame.
     */
    private long last_time = 0;
    private long start_time;
    private boolean loaded = false;
    private boolean initialized = false;
    private float scale;
    private boolean close_page = false;
    private long close_time = 0;
    private boolean start_menu = false;
    /**
     * Level to start on exit: 0 is the changing-worlds run, 1 to 10 a single world; -1 means none
     * chosen.
     */
    private int start_sky = -1;
    /**
     * Read once in the constructor, so a change while the screen is shown does not unlock tiles.
     */
    private int max_world;

    /**
     * Per-slot state for up to two fingers; touch_ptr maps a slot to the pointer id using it, -1
     * marking a slot released.
     */
    private boolean[] swipe_active = new boolean[MAX_TOUCHES];
    private int[] touch_ptr = new int[MAX_TOUCHES];

    private List<AnimatedElement> aelist;
    public AnimatedElement all;
    public AnimatedElement[] worlds = new AnimatedElement[WORLDS];
    public AnimatedElement back;
    /**
     * Element under the current press; drawn darkened and acted on at release.
     */
    public AnimatedElement focus = null;

    public SelectView(MainActivity context) {
        super(context);
        activity = context;
        start_time = System.currentTimeMillis();
        aelist = new LinkedList<AnimatedElement>();
        max_world = activity.getSharedPref().getInt("max_world", 0);

        for (int r : resources)
            activity.getAssetLoader().load(r, 1);
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            isdestroy = true;
            destroyed = true;

            // a frame still drawing gets 200 ms before its bitmaps go
            if (indraw)
                try { Thread.sleep(200); } catch (Exception e) { }

            // back is null when loadMenu never ran, so there are no elements to unload.
            if (back != null)
                for (AnimatedElement ae : aelist)
                    ae.unload();

            for (int r : resources)
                activity.getAssetLoader().unload(r);
        }
    }

    @Override
    public boolean onBack() {
        // A second back press while closing does nothing.
        if (!close_page) {
            closeScreen();
            start_menu = true;
        }
        return false;
    }

    public void loadResources(Canvas canvas, float scale) {
        loadMenu(canvas, scale, 200);
    }

    /**
     * Two rows of five world tiles under the changing-worlds button, 280 units apart in the
     * 1152-unit space; the back button sits bottom left as in the store.
     */
    public void loadMenu(Canvas canvas, float scale, long load_time) {
        float aspect = (float) canvas.getWidth() / canvas.getHeight();

        all = new AnimatedElement(activity.getAssetLoader(), R.drawable.select_world_all, 0.5f, 0.2473958f,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);
        aelist.add(all);

        // k % 5 - 2 gives columns -2 to 2 for both rows; at 16:9 world 1 sits at x 0.5 - 2 *
        // 0.2431 / 1.7778 = 0.2266. Tiles pop in 40 ms apart, from 300 to 660 ms for load_time
        // 200, before back at 700.
        for (int k = 0; k < WORLDS; k++) {
            worlds[k] = new AnimatedElement(activity.getAssetLoader(), world_tiles[k],
                    0.5f + ((k % 5 - 2) * 280f / 1152f) / aspect, k < 5 ? 0.4765625f : 0.7083333f,
                    canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time + 100 + 40 * k);
            aelist.add(worlds[k]);
        }

        // 82.5/768 of the height, divided by aspect to become a width fraction, near the left
        // edge.
        back = new AnimatedElement(activity.getAssetLoader(), R.drawable.opening_button_back, (82.5f / 768) / aspect, 699f / 768,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time + 500);
        aelist.add(back);
    }

    public void closeScreen() {
        close_time = time;
        close_page = true;
        // Elements already animating out are skipped so their animation is not restarted.
        if (back != null)
            for (AnimatedElement ae : aelist)
                if (!ae.isAnimatingOut())
                    ae.animateOut(time);
    }

    /**
     * k is a world number from 1 to 10; with max_world 0 only the changing-worlds button is
     * usable.
     */
    private boolean isOpen(int k) {
        return k <= max_world;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indraw = true;

        if (isdestroy)
            return;

        // In portrait nothing is drawn; the view keeps invalidating until it is wider than tall.
        if (getWidth() < getHeight()) {
            invalidate();
            return;
        }

        boolean animating = false;
        Paint paint = activity.getPaint();

        canvas.save();

        // Same 1152-unit space as the other screens: 1080 pixels at inSampleSize 1 gives scale
        // 0.9375, w 2048 and h 1152 at 16:9.
        scale = canvas.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        float aspect = (float) canvas.getWidth() / canvas.getHeight();
        float w = 1152f * aspect / MainActivity.bfo.inSampleSize;
        float h = 1152f / MainActivity.bfo.inSampleSize;

        canvas.scale(scale, scale);

        if (!initialized) {
            loadResources(canvas, scale);
            initialized = true;
        }

        if (!loaded && activity.getAssetLoader().isCurrent()) {
            loaded = true;
            // Animation time restarts at 0 once the asset loader reports current.
            start_time = System.currentTimeMillis();
        }

        time = System.currentTimeMillis() - start_time;

        // first visit: 33 (Next), which MainActivity chains to 34 (OK)
        if (!activity.getSharedPref().getBoolean("tutorial_33", false))
            activity.loadDialog(33, 1152f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152f / MainActivity.bfo.inSampleSize, paint);

        Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
        Bitmap toppat = activity.getAssetLoader().get(R.drawable.opening_toppattern);
        Bitmap botbub = activity.getAssetLoader().get(R.drawable.opening_bubbles);

        if (bg != null && toppat != null && botbub != null) {
            canvas.drawBitmap(bg, 0, 0, paint);
            canvas.drawBitmap(toppat, w - toppat.getWidth(), 0, paint);
            canvas.drawBitmap(botbub, w - botbub.getWidth(), h - botbub.getHeight(), paint);
        }

        // Until assets are ready only the background shows, retried every 50 ms.
        if (!loaded) {
            canvas.restore();
            indraw = false;
            postInvalidateDelayed(50);
            return;
        }

        Bitmap lock = activity.getAssetLoader().get(R.drawable.select_lock);

        paint.setColor(Color.WHITE);
        for (AnimatedElement ae : aelist) {
            // k becomes the world number of this element, or stays -1 for the changing-worlds and
            // back buttons.
            int k = -1;
            for (int i = 0; i < WORLDS; i++)
                if (ae == worlds[i])
                    k = i + 1;

            // locked worlds are drawn dark with the lock on top
            if (ae == focus || (k > 0 && !isOpen(k)))
                ae.setFilter(Params.filter_dark);

            if (!ae.render(canvas, paint, time))
                animating = true;

            // Cleared after every render so the dark filter never carries over to the next
            // element.
            ae.setFilter(null);

            // The lock appears only once the tile's delay has elapsed and grows vertically with
            // the tile's scale-up; it covers the point (width/2, height/2) from the tile origin
            // with three quarters of the lock before it and one quarter past it.
            if (k > 0 && !isOpen(k) && lock != null && ae.getElapsed(time) > 0) {
                canvas.save();
                canvas.translate(ae.getX(time), ae.getY(time));
                canvas.scale(1, Math.min(1, ae.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));
                canvas.drawBitmap(lock, ae.getWidth() / 2 - lock.getWidth() * 0.75f, ae.getHeight() / 2 - lock.getHeight() * 0.75f, paint);
                canvas.restore();
            }
        }

        // title

        String title_text = activity.getResources().getString(R.string.select_title);

        paint.setColor(0xFF004C8D);
        paint.setTypeface(activity.getPiekos());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(256 * h / 1536f * 0.7f);
        // Shrinks the title only when wider than 1200/1536 of h, 900 units at h 1152; it never
        // grows.
        paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

        canvas.save();
        // Slides the title in over the first 200 ms and out from 200 ms after closing, by up to
        // h/4.
        if (close_page && time > close_time + 200)
            canvas.translate(0, -h / 4f * (time - close_time - 200) / 200f);
        else if (time < 200)
            canvas.translate(0, -h / 4f * (200 - time) / 200f);
        canvas.drawText(title_text, (aspect - 650 / 1536f) * h, 65 * h / 1536f + paint.getTextSize() * 0.5f, paint);
        canvas.restore();

        // tutorial: darken the screen, pulse the changing-worlds button, then the dialog

        if (activity.getTutorialIndex() > 0) {
            paint.setColor(0x80000000);
            canvas.drawPaint(paint);

            paint.setColor(Color.WHITE);
            // Alpha runs 255 to 0 and back each second, from |500 - ms % 1000|, so the
            // changing-worlds button pulses above the dimming.
            paint.setAlpha((int) (255L * Math.abs(500L - System.currentTimeMillis() % 1000) / 500));
            all.render(canvas, paint, time);
            paint.setAlpha(255);
        }

        // Drawn after the dimming so the dialog stays on top.
        activity.drawDialog(canvas, paint);

        canvas.restore();

        last_time = time;
        indraw = false;

        // Exit waits 500 ms after closing for the out animations; the menu wins over a chosen
        // level.
        if (close_page && close_time + 500 < time) {
            if (start_menu)
                activity.openMenu();
            else if (start_sky >= 0)
                activity.startLevel(start_sky);
            return;
        }

        if (isdestroy) {
            destroy();
            return;
        }

        // Immediate redraws while animating or closing; otherwise every 50 ms only when
        // getDelays() returns 0.
        if (animating || close_page)
            callInvalidate();
        else if (getDelays() == 0)
            postInvalidateDelayed(50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored before the elements and assets are ready and once a close has
        // started.
        if (isdestroy || !loaded || !initialized || close_page)
            return false;

        int index = MotionEventCompat.getActionIndex(event);
        int ptr = event.getPointerId(index);

        if (index >= MAX_TOUCHES)
            return false;

        callInvalidate();

        float x = MotionEventCompat.getX(event, index);
        float y = MotionEventCompat.getY(event, index);

        boolean found = false;
        // index is reused as the slot: the slot already holding this pointer id, else the first
        // free one, which is then claimed.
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

        // While dialog 33 or 34 shows, touches go only to its button and never to the tiles.
        boolean in_dialog = activity.getTutorialIndex() == 33 || activity.getTutorialIndex() == 34;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                swipe_active[index] = false;

                if (in_dialog) {
                    // Pressing inside the dialog presses its button; moving out turns it off and
                    // lifting releases it.
                    if (activity.dialogInRange(x / scale, y / scale))
                        activity.pressDialogButton();
                } else if (focus == null) {
                    focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);

                    // A locked tile plays the refusal sound and clears focus, so it neither clicks
                    // nor opens.
                    for (int k = 0; k < WORLDS; k++)
                        if (focus == worlds[k] && !isOpen(k + 1)) {
                            activity.getSounds().playEffect(R.raw.nomoney);
                            focus = null;
                        }

                    if (focus != null)
                        activity.getSounds().playEffect(R.raw.standard_click);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (in_dialog) {
                    if (!activity.dialogInRange(x / scale, y / scale))
                        activity.offDialogButton();
                } else if (focus != null && focus != AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale))
                    focus = null;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (in_dialog)
                    activity.releaseDialogButton();
                else if (focus == back) {
                    closeScreen();
                    start_menu = true;
                } else if (focus == all) {
                    closeScreen();
                    start_sky = 0;
                } else if (focus != null) {
                    for (int k = 0; k < WORLDS; k++)
                        if (focus == worlds[k]) {
                            closeScreen();
                            start_sky = k + 1;
                        }
                }

                // Clearing focus and freeing the slot on every release leaves the next press
                // starting fresh.
                focus = null;
                swipe_active[index] = false;
                touch_ptr[index] = -1;
                return false;
        }

        return true;
    }
}
