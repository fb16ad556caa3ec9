/*
 * Draws the missions screen in a fixed space 1152 units high, scaled to the canvas, and on the
 * first draw builds one unlock button per mission plus a back button. All timing counts from the
 * moment the assets finish loading: rows grow in, stay, and shrink away after closeScreen, and
 * then the menu opens. A touch picks an element on down, drops it if the finger slides off, and
 * acts on up. Back closes the screen; an unlock button stores the row in chosen and asks for a
 * rewarded video. OnVideoSuccess then saves "mission_" + row as done, so that row shows the done
 * mark and stops answering taps.
 */
package com.brirorio.shivaay.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.Toast;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;

import java.util.LinkedList;
import java.util.List;

/**
 * The missions, one row each: text with progress, the crystals it pays, and done or an unlock
 * button that plays a rewarded video.
 */
public class MissionView extends XView {
    /**
     * Only two pointer slots exist, so an event whose action index is 2 or more is ignored before
     * any slot is touched.
     */
    private static final int MAX_TOUCHES = 2;

    /**
     * Loaded with priority argument 1 in the constructor and unloaded in destroy; the background
     * bitmaps drawn here are not in this list and are not unloaded by this view.
     */
    private static int[] resources = {
        R.drawable.missionscreen_missiontab,
        R.drawable.missionscreen_tab_crystals,
        R.drawable.missions_done
    };

    private MainActivity activity;
    /**
     * Set for the length of onDraw so that destroy can wait 200 ms when it is called during a
     * draw.
     */
    private boolean indraw = false;
    /**
     * Once set, onDraw and onTouchEvent return at once; destroyed only keeps destroy from running
     * twice.
     */
    private boolean isdestroy = false;
    private boolean destroyed = false;
    /**
     * Milliseconds since start_time, which is reset when loading completes, so every animation
     * threshold below (200, 400, 500) counts from that moment.
     */
    private long time = 0;
    private long last_time = 0;
    private long start_time;
    private boolean loaded = false;
    private boolean initialized = false;
    /**
     * Canvas pixels per layout unit, stored by onDraw so that touch coordinates can be divided
     * back into layout units.
     */
    private float scale;
    /**
     * Set by closeScreen; while set, touches are ignored and frames keep being requested until the
     * screen leaves.
     */
    private boolean close_page = false;
    private long close_time = 0;
    /**
     * Chooses what happens once the close animation ends: when set, the menu is opened.
     */
    private boolean start_menu = false;
    // the mission whose video is playing; OnVideoSuccess takes no argument
    private int chosen = -1;

    private boolean[] swipe_active = new boolean[MAX_TOUCHES];
    /**
     * Maps each of the two slots to the pointer id it follows; -1 marks a slot as free, and up
     * events write -1 to release their slot.
     */
    private int[] touch_ptr = new int[MAX_TOUCHES];

    private List<AnimatedElement> aelist;
    /**
     * Indexed by 0-based mission, the same index used for "mission_" + i in preferences and for
     * the Params arrays.
     */
    public AnimatedElement[] unlock = new AnimatedElement[Params.TOTAL_MISSIONS];
    public AnimatedElement back;
    /**
     * The element currently pressed; it is drawn darkened and acted on only if the finger is
     * lifted while still on it.
     */
    public AnimatedElement focus = null;

    /**
     * Queues this screen's bitmaps for loading; the buttons themselves wait for the first onDraw,
     * which needs the canvas size.
     */
    public MissionView(MainActivity context) {
        super(context);
        activity = context;
        start_time = System.currentTimeMillis();
        aelist = new LinkedList<AnimatedElement>();

        for (int r : resources)
            activity.getAssetLoader().load(r, 1);
    }

    /**
     * Progress of the missions that count over all runs (7 and 8, 1-based), e.g. " (1,250/3,000)";
     * "" for the others.
     */
    public static String getMissionAppendage(MainActivity act, int mission) {
        // Only missions 7 and 8 map to a stored running total; every other number returns the
        // empty suffix straight away.
        String key;
        if (mission == 7)
            key = "total_distance";
        else if (mission == 8)
            key = "total_coins";
        else
            return "";

        // The mission is 1-based here, so its goal sits at index mission - 1.
        int goal = Params.MISSION_PARAMS[mission - 1];
        // A stored total above the goal is clamped: with total_distance at 5000 and a goal of
        // 3000, the result is " (3,000/3,000)".
        int done = Math.min(act.getSharedPref().getInt(key, 0), goal);
        return " (" + act.formatWithCommas(done) + "/" + act.formatWithCommas(goal) + ")";
    }

    /**
     * Saves the done flag for the row held in chosen and commits it, then resets chosen to -1 so
     * that a repeated call does nothing; postInvalidate lets this be called off the UI thread.
     */
    public void OnVideoSuccess() {
        if (chosen >= 0) {
            activity.getPrefEditor().putBoolean("mission_" + chosen, true);
            activity.getPrefEditor().commit();
            chosen = -1;
            postInvalidate();
        }
    }

    @Override
    public void destroy() {
        // Safe to call more than once; only the first call releases the elements and bitmaps.
        if (!destroyed) {
            isdestroy = true;
            destroyed = true;

            if (indraw)
                try { Thread.sleep(200); } catch (Exception e) { }

            // Tutorial steps 35 and 36 are this screen's dialogs, so any still open is removed
            // together with the screen.
            if (activity.getTutorialIndex() == 35 || activity.getTutorialIndex() == 36)
                activity.unloadDialog();

            // back is only set after loadMenu has filled aelist, so this skips unloading when the
            // first draw never happened.
            if (back != null)
                for (AnimatedElement ae : aelist)
                    ae.unload();

            for (int r : resources)
                activity.getAssetLoader().unload(r);
        }
    }

    @Override
    public boolean onBack() {
        // A second back press while the close animation runs is ignored, so close_time is not
        // pushed forward.
        if (!close_page) {
            closeScreen();
            start_menu = true;
        }
        return false;
    }

    /**
     * Builds every element with a base delay of 200 ms, so buttons appear after the rows have
     * grown in.
     */
    public void loadResources(Canvas canvas, float scale) {
        loadMenu(canvas, scale, 200);
    }

    /**
     * Rows 90 units apart from 225 down in the 1152-unit space; the unlock buttons stand right of
     * the tabs.
     */
    public void loadMenu(Canvas canvas, float scale, long load_time) {
        // Each x is a fraction of the width: 0.5 plus an offset divided by aspect, so the offset
        // stays the same distance in height units whatever the screen width. Row i's button starts
        // 30 ms after row i - 1's, and back starts last at load_time + 400.
        float aspect = (float) canvas.getWidth() / canvas.getHeight();

        for (int i = 0; i < Params.TOTAL_MISSIONS; i++) {
            unlock[i] = new AnimatedElement(activity.getAssetLoader(), R.drawable.missions_button_unlock,
                    0.5f + 0.2864583f / aspect, rowY(i),
                    canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time + 30 * i);
            aelist.add(unlock[i]);
        }

        back = new AnimatedElement(activity.getAssetLoader(), R.drawable.opening_button_back, (82.5f / 768) / aspect, 699f / 768,
                canvas.getWidth() / scale, canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time + 400);
        aelist.add(back);
    }

    /**
     * Row centre as a fraction of height; for example, row 2 gives 0.1953125 + 0.15625 =
     * 0.3515625, which is 405 of 1152 units.
     */
    private static float rowY(int i) {
        return 0.1953125f + i * 0.078125f;
    }

    /**
     * Missing flags read as not done.
     */
    private boolean isDone(int i) {
        return activity.getSharedPref().getBoolean("mission_" + i, false);
    }

    /** Mission i's text (0-based) with its numbers filled in, as the loading screen shows it. */
    public static String getMissionText(MainActivity activity, int i) {
        // X_X becomes the mission's parameter and Y_Y that value plus 100, so a parameter of 500
        // yields "500" and "600"; the suffix is called with i + 1 because getMissionAppendage
        // counts from 1.
        return activity.getResources().getString(Params.MISSION_TEXT[i]).replace("X_X", activity.formatWithCommas(Params.MISSION_PARAMS[i]))
                .replace("Y_Y", activity.formatWithCommas(Params.MISSION_PARAMS[i] + 100)) + getMissionAppendage(activity, i + 1);
    }

    /**
     * close_time marks the start of the exit: onDraw shrinks rows and slides the title away from
     * close_time + 200 to + 400, and leaves the screen after + 500.
     */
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

        // Nothing is drawn while the view is taller than it is wide; it keeps invalidating until a
        // landscape size arrives.
        if (getWidth() < getHeight()) {
            invalidate();
            return;
        }

        boolean animating = false;
        Paint paint = activity.getPaint();

        canvas.save();

        // With a canvas 1080 pixels high and an inSampleSize of 2, scale is 1.875 and h is 576, so
        // drawing in bitmap units of h fills the canvas height.
        scale = canvas.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        float aspect = (float) canvas.getWidth() / canvas.getHeight();
        float w = 1152f * aspect / MainActivity.bfo.inSampleSize;
        float h = 1152f / MainActivity.bfo.inSampleSize;

        canvas.scale(scale, scale);

        // The first draw is the first point where the canvas size is known, which the button
        // positions depend on.
        if (!initialized) {
            loadResources(canvas, scale);
            initialized = true;
        }

        // start_time is reset once the asset loader reports it is current, so the grow-in begins
        // after loading rather than at construction.
        if (!loaded && activity.getAssetLoader().isCurrent()) {
            loaded = true;
            start_time = System.currentTimeMillis();
        }

        time = System.currentTimeMillis() - start_time;

        // first visit: 35 (Next), which MainActivity chains to 36 (OK)
        if (!activity.getSharedPref().getBoolean("tutorial_35", false))
            activity.loadDialog(35, 1152f / MainActivity.bfo.inSampleSize * canvas.getWidth() / canvas.getHeight(), 1152f / MainActivity.bfo.inSampleSize, paint);

        Bitmap bg = activity.getAssetLoader().get(R.drawable.opening_background);
        Bitmap toppat = activity.getAssetLoader().get(R.drawable.opening_toppattern);
        Bitmap botbub = activity.getAssetLoader().get(R.drawable.opening_bubbles);

        if (bg != null && toppat != null && botbub != null) {
            canvas.drawBitmap(bg, 0, 0, paint);
            canvas.drawBitmap(toppat, w - toppat.getWidth(), 0, paint);
            canvas.drawBitmap(botbub, w - botbub.getWidth(), h - botbub.getHeight(), paint);
        }

        // Until loading completes only the background is shown, and it is re-polled every 50 ms.
        if (!loaded) {
            canvas.restore();
            indraw = false;
            postInvalidateDelayed(50);
            return;
        }

        Bitmap tab = activity.getAssetLoader().get(R.drawable.missionscreen_missiontab);
        Bitmap crystal = activity.getAssetLoader().get(R.drawable.missionscreen_tab_crystals);
        Bitmap done = activity.getAssetLoader().get(R.drawable.missions_done);

        // the tabs are shrunk to 650 x 84 units at most; one text size fits every mission
        float tab_scale = Math.min(650 / 1152f * h / tab.getWidth(), 84 / 1152f * h / tab.getHeight());

        paint.setTypeface(activity.getEarthman());
        // The loop starts at half the tab height and shrinks the size so each text is at most 0.75
        // of the tab width. The size never grows back, so the final value fits the widest text.
        // Example: at size 40, a text measuring 600 against a tab 640 wide has a limit of 480, so
        // the size becomes 32.
        paint.setTextSize(tab.getHeight() / 2);
        for (int i = 0; i < Params.TOTAL_MISSIONS; i++) {
            String txt = getMissionText(activity, i);
            paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(txt), tab.getWidth() * 0.75f) / paint.measureText(txt));
        }
        float mission_size = paint.getTextSize();

        // Vertical scale of the rows: at time 100 it is 0.5 during the grow-in, and at close_time
        // + 300 it is 0.5 during the exit, reaching 0 at + 400.
        float grow = 1;
        if (close_page && time > close_time + 200)
            grow = Math.max(close_time + 400 - time, 0) / 200f;
        else if (time < 200)
            grow = time / 200f;

        for (int i = 0; i < Params.TOTAL_MISSIONS; i++) {
            canvas.save();
            // Rows are centred 130 units left of the screen centre, leaving room for the buttons
            // on the right; the text is then drawn in the tab's own bitmap units.
            canvas.translate(w / 2 - 130 / 1152f * h, rowY(i) * h);
            canvas.scale(tab_scale, tab_scale * grow);

            canvas.drawBitmap(tab, -tab.getWidth() / 2, -tab.getHeight() / 2, paint);
            canvas.drawBitmap(crystal, tab.getWidth() / 2 - crystal.getWidth(), -crystal.getHeight() / 2, paint);

            paint.setColor(Color.WHITE);
            paint.setTypeface(activity.getEarthman());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(mission_size);
            // Text is shifted 5% of the tab width left of centre to clear the crystal panel, and
            // lowered by 0.24 of its size to sit near the vertical centre.
            canvas.drawText(getMissionText(activity, i), -tab.getWidth() * 0.05f, paint.getTextSize() * 0.24f, paint);

            paint.setColor(0xFF004C8D);
            paint.setTypeface(activity.getPiekos());
            paint.setTextSize(crystal.getHeight() * 0.5f);
            canvas.drawText("" + Params.MISSION_BONUS[i], tab.getWidth() / 2 - crystal.getWidth() / 2, paint.getTextSize() * 0.28f, paint);

            canvas.restore();
        }

        paint.setColor(Color.WHITE);
        // The loop finds which mission an element belongs to, if any; back keeps i at -1 and is
        // always rendered normally.
        for (AnimatedElement ae : aelist) {
            int i = -1;
            for (int m = 0; m < Params.TOTAL_MISSIONS; m++)
                if (ae == unlock[m])
                    i = m;

            // a mission done shows the done mark in place of its unlock button
            if (i >= 0 && isDone(i)) {
                // The done mark waits for the button's own start delay and then grows vertically
                // over SCALE_TIME; done rows never count as animating.
                if (ae.getElapsed(time) > 0) {
                    canvas.save();
                    canvas.translate(ae.getX(time), ae.getY(time));
                    canvas.scale(1, Math.min(1, ae.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));
                    canvas.drawBitmap(done, -done.getWidth() / 2, -done.getHeight() / 2, paint);
                    canvas.restore();
                }
                continue;
            }

            // The darkening filter is set only for this render and then cleared, so no other
            // element inherits it.
            if (ae == focus)
                ae.setFilter(Params.filter_dark);

            // render returning false marks the element as still moving, which keeps frames coming
            // without delay.
            if (!ae.render(canvas, paint, time))
                animating = true;

            if (ae == focus)
                ae.setFilter(null);
        }

        // title

        String title_text = activity.getResources().getString(R.string.missions_title);

        paint.setColor(0xFF004C8D);
        paint.setTypeface(activity.getPiekos());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(256 * h / 1536f * 0.7f);
        // The title starts at 0.7 of 256/1536 of the height and is shrunk only if its width would
        // exceed 1200/1536 of the height.
        paint.setTextSize(paint.getTextSize() * Math.min(paint.measureText(title_text), 1200 * h / 1536f) / paint.measureText(title_text));

        canvas.save();
        // The title slides down from a quarter height above over the first 200 ms, and slides back
        // up during the exit phase.
        if (close_page && time > close_time + 200)
            canvas.translate(0, -h / 4f * (time - close_time - 200) / 200f);
        else if (time < 200)
            canvas.translate(0, -h / 4f * (200 - time) / 200f);
        canvas.drawText(title_text, (aspect - 650 / 1536f) * h, 65 * h / 1536f + paint.getTextSize() * 0.5f, paint);
        canvas.restore();

        // During any tutorial step the screen is dimmed with half-transparent black before the
        // dialog is drawn over it.
        if (activity.getTutorialIndex() > 0) {
            paint.setColor(0x80000000);
            canvas.drawPaint(paint);
            paint.setColor(Color.WHITE);
        }

        activity.drawDialog(canvas, paint);

        canvas.restore();

        last_time = time;
        indraw = false;

        // After the exit completes no further frame is requested; the menu is opened only when
        // back asked for it.
        if (close_page && close_time + 500 < time) {
            if (start_menu)
                activity.openMenu();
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
        // Touches are refused until the buttons exist and assets are loaded, and also during the
        // exit.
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
        // Reuses the slot already following this pointer id, or else claims the first free one;
        // index becomes that slot number for swipe_active and touch_ptr.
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

        // While dialog 35 or 36 is up, every touch goes to the dialog's button and none reach the
        // screen.
        boolean in_dialog = activity.getTutorialIndex() == 35 || activity.getTutorialIndex() == 36;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                swipe_active[index] = false;

                if (in_dialog) {
                    if (activity.dialogInRange(x / scale, y / scale))
                        activity.pressDialogButton();
                } else if (focus == null) {
                    // Hit testing converts the event position to layout units by dividing by the
                    // scale stored in the last draw.
                    focus = AnimatedElement.findCollision(aelist, event.getX() / scale, event.getY() / scale);

                    // A done mission's button is not pressable, so a tap on it selects nothing and
                    // plays no click.
                    for (int i = 0; i < Params.TOTAL_MISSIONS; i++)
                        if (focus == unlock[i] && isDone(i))
                            focus = null;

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
                } else if (focus != null) {
                    // The row is kept in chosen before the video is requested, since
                    // OnVideoSuccess has no other way of knowing which mission to mark done.
                    for (int i = 0; i < Params.TOTAL_MISSIONS; i++)
                        if (focus == unlock[i]) {
                            if (CheckNetwork.isInternetAvailable(activity)) {
                                if (activity.isVideoAvailable) {
                                    chosen = i;
                                    activity.viewIndexForAd = 1;
                                    activity.ShowRewardedVideo("YOUR_REWARDED_VIDEO_ID");
                                } else
                                    Toast.makeText(activity, "Video Not Available. Please Try Again Later", 1000).show();
                            } else
                                Toast.makeText(activity, "No Internet Connection", 1000).show();
                        }
                }

                // Every release clears focus and frees the pointer's slot, whatever it acted on.
                focus = null;
                swipe_active[index] = false;
                touch_ptr[index] = -1;
                return false;
        }

        return true;
    }
}
