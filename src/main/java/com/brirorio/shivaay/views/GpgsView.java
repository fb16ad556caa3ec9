/*
 * Draws a landscape menu screen with achievements, leaderboard, logout and back buttons, and turns
 * taps on them into calls on MainActivity. On its first landscape frame, onDraw builds the buttons
 * through loadResources. It then waits for the asset loader to be current and runs a millisecond
 * timeline from start_time that animates the panel, title and buttons in. Touches set focus on
 * press and act on release. Both the back button and onBack go through closeScreen, which records
 * close_time so that onDraw can play the exit animation and open the menu about 500 ms later.
 * Because destroy may run while a frame is drawing, it checks indraw before unloading.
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

// google play game services
public class GpgsView extends XView {
    /**
     * Drawables queued on the asset loader in the constructor and released in destroy; onDraw
     * reads continue_canvas from this set and fetches its other bitmaps directly.
     */
    private static int[] resources = { R.drawable.continue_canvas,
            R.drawable.icon_music, R.drawable.icon_sound, R.drawable.soundmusic_slider };

    private MainActivity activity;
    private float scale;
    private long start_time;
    private boolean indraw = false, isdestroy = false;
    private long time=0, last_time=0;
    private boolean loaded = false, initialized=false;
    /**
     * onTouchEvent ignores pointer action indices at or above this count.
     */
    private static final int MAX_TOUCHES = 2;
    private boolean[] pause_tapped = new boolean[MAX_TOUCHES];
    private float[] mousex = new float[MAX_TOUCHES];
    private float[] mousey = new float[MAX_TOUCHES];
    private boolean[] swipe_active = new boolean[MAX_TOUCHES];
    private long swipe_time = -10000;
    /**
     * Maps each tracking slot to a pointer id, with -1 marking a free slot; the array starts at
     * zero, so pointer id 0 matches slot 0 before any slot has been freed.
     */
    private int[] touch_ptr = new int[MAX_TOUCHES];

    /**
     * Buttons in render order; onDraw renders each entry, closeScreen animates each one out, and
     * findCollision hit-tests against the list.
     */
    private List<AnimatedElement> aelist;
    /**
     * Null until the first landscape frame runs loadMenu, and null again after unloadMenu.
     */
    public AnimatedElement leaderboard, logout, achievements;
    private AnimatedElement back;

    // flags
    private boolean back_tapped=false;
    private boolean destroyed = false;
    /**
     * Set once by closeScreen; from then on touches are ignored and onBack does nothing.
     */
    private boolean close_page = false;
    /**
     * Value of time when closing began; the exit animations of the panel, title and menu hand-off
     * are measured from it.
     */
    private long close_time = 0;

    // saved_selections
    private boolean start_menu = false;
    /**
     * Button under the current press: it is drawn darkened, acted on at release, and cleared if
     * the finger slides off it.
     */
    public AnimatedElement focus = null;

    /**
     * start_time is set here only provisionally, because onDraw resets it once the asset loader is
     * current.
     */
    public GpgsView(MainActivity context) {
        super(context);
        activity = context;
        start_time = System.currentTimeMillis();
        aelist = new LinkedList<AnimatedElement>();
        for (int resource : resources) activity.getAssetLoader().load(resource, 1);
    }

    /**
     * The destroyed guard turns repeat calls into no-ops. Setting isdestroy first makes onDraw and
     * onTouchEvent return early, and if a frame is mid-draw, a 200 ms sleep lets it finish before
     * buttons and resources are unloaded.
     */
    public void destroy() {
        if (destroyed == false) {
            destroyed = true;
            isdestroy = true;
            if (indraw) {
                try{Thread.sleep(200);}catch(Exception e){};
            }
            // Buttons exist only after loadMenu has run, so a null back means there are no buttons
            // to unload.
            if (back != null) {
                for (AnimatedElement ae : new AnimatedElement[]{back, achievements, leaderboard, logout}) {
                    ae.unload();
                }
            }
            for (int r : resources) {
                activity.getAssetLoader().unload(r);
            }
        }
    }

    /**
     * Always returns false. The first call starts the exit animation and sets start_menu, so
     * onDraw opens the menu once the animation ends; later calls change nothing.
     */
    public boolean onBack() {
        if (!close_page) {
            closeScreen();
            start_menu = true;
        }
        return false;
    }

    public void loadResources(Canvas canvas, float scale) {
        loadMenu(canvas, scale, 200);
    }

    public void loadMenu(Canvas canvas, float scale, long load_time) {
        float aspect = (float)canvas.getWidth() / (float)canvas.getHeight();
        // scdown is 0 at a 16:9 aspect and about 1 at 4:3. For example, aspect 1.3333 gives
        // (1.7778−1.3333)/0.4444 ≈ 1, so buttons get setScale(0.88) on 4:3 screens and 1.0 on
        // 16:9.
        float scdown = (1.7777778f - aspect)/0.44444442f;

        // Each horizontal argument is 0.5 plus an offset in 1536ths divided by aspect, so the
        // offset follows height rather than width: back sits left of centre and the other three
        // sit right of it.
        back = new AnimatedElement(activity.getAssetLoader(), R.drawable.buttons_414_back, 0.5f+(-358.f/1536.f)/aspect, 0.7519531f, (float)canvas.getWidth() / scale, (float)canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);

        achievements = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_641_blank, 0.5f+(243/1536.f)/aspect, 643.f/1536.f, (float)canvas.getWidth() / scale, (float)canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);

        leaderboard = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_641_blank, 0.5f+(243/1536.f)/aspect, 851.f/1536.f, (float)canvas.getWidth() / scale, (float)canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);

        logout = new AnimatedElement(activity.getAssetLoader(), R.drawable.button_641_blank, 0.5f+(243/1536.f)/aspect, 706.f/1024.f, (float)canvas.getWidth() / scale, (float)canvas.getHeight() / scale, AnimatedElement.Animation.SCALE_UP, load_time);

        // This array fixes the order of aelist, which is also the order in which the buttons are
        // drawn.
        for (AnimatedElement ae : new AnimatedElement[]{back, achievements, leaderboard, logout}) {
            ae.setScale((1-0.12f*scdown));
            aelist.add(ae);
        }
    }

    /**
     * Requires loadMenu to have run, since each of the four buttons is dereferenced.
     */
    public void unloadMenu() {
        for (AnimatedElement ae : new AnimatedElement[]{back, achievements, leaderboard, logout}) {
            aelist.remove(ae);
            ae.unload();
        }
        back = null;
        achievements = null;
        leaderboard = null;
        logout = null;
    }

    /**
     * Starts the out-animation of every button not already leaving. Before loadMenu only the flag
     * and close_time are set, and onDraw still plays the panel and title exit.
     */
    public void closeScreen() {
        close_time = time;
        close_page = true;
        if (back != null) {
            for (AnimatedElement ae : aelist) {
                if (ae.isAnimatingOut() == false) ae.animateOut(time);
            }
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indraw = true;
        if (isdestroy) return;
        // In portrait nothing is drawn and the view keeps invalidating until it is landscape.
        if (getWidth() < getHeight()) {
            invalidate();
        } else {

            boolean animating = false;
            Paint paint = activity.getPaint();
            canvas.save();

            // The canvas is scaled so that 1152 units divided by MainActivity.bfo.inSampleSize
            // fill the screen height; width and height are then the visible size in those units,
            // with width = aspect × height.
            scale = (float) (canvas.getHeight() * MainActivity.bfo.inSampleSize) / 1152f;
            float aspect = (float)canvas.getWidth() / (float)canvas.getHeight();
            float width = 1152f * aspect / (float) MainActivity.bfo.inSampleSize;
            float height = 1152f / (float) MainActivity.bfo.inSampleSize;
            float scdown = (1.7777778f - aspect)/0.44444442f;
            canvas.scale(scale, scale);

            // Buttons are built once, on the first landscape frame, because their layout needs the
            // canvas size.
            if (initialized == false) {
                loadResources(canvas, scale);
                initialized = true;
            }

            // When the loader first reports current, start_time restarts so every timed animation
            // begins at zero with its assets present.
            if (loaded == false && activity.getAssetLoader().isCurrent()) {
                loaded = true;
                start_time = System.currentTimeMillis();
            }

            time = System.currentTimeMillis() - start_time;

            canvas.drawBitmap(activity.getAssetLoader().get(R.drawable.opening_background), 0f, 0f, paint);

            // background decorations
            Bitmap topbmp = activity.getAssetLoader().get(R.drawable.opening_toppattern);
            Bitmap bottombmp = activity.getAssetLoader().get(R.drawable.opening_bubbles);
            canvas.drawBitmap(topbmp, width - topbmp.getWidth(), 0f, paint);
            canvas.drawBitmap(bottombmp, width - bottombmp.getWidth(), height - bottombmp.getHeight(), paint);


            if (loaded) {
                Bitmap menu,  icon_leaderboard, icon_achievements;
                // draw menu box
                menu = activity.getAssetLoader().get(R.drawable.continue_canvas);
                icon_achievements = activity.getAssetLoader().get(R.drawable.achievment);
                icon_leaderboard = activity.getAssetLoader().get(R.drawable.leaderboard);
                canvas.save();
                canvas.translate(width/2f, height * 0.544f);
                // The panel height opens from 0 to 1 over the first 200 ms and closes over the 200
                // ms that start 200 ms after close_time. For example, close_time 1000 and time
                // 1300 give (1400−1300)/200 = 0.5, and past 1400 the scale stays 0.
                if (close_page && time > close_time+200) {
                    canvas.scale(1f, (float) (Math.max(close_time+400-time, 0)) / 200f);
                } else if (time < 200) {
                    canvas.scale(1f, (float) time / 200f);
                }
                canvas.drawBitmap(menu, -menu.getWidth()/2, -menu.getHeight()/2, paint);

                // draw achievement and leaderboard icons
                canvas.drawBitmap(icon_achievements, -363f / 1536f * height - icon_achievements.getWidth()/2, -0.12538025f*height - icon_achievements.getHeight()/2, paint);
                canvas.drawBitmap(icon_leaderboard, -363f / 1536f * height - icon_leaderboard.getWidth()/2, -0.00038021803f*height - icon_leaderboard.getHeight()/2, paint);

                canvas.restore();

                paint.setColor(Color.WHITE);

                for (AnimatedElement ae : aelist) {
                    // The dark filter applies only while the focused element renders and is
                    // removed at the end of this loop body. A false return from render marks the
                    // frame as animating, so the next frame is requested at once.
                    if (ae == focus) ae.setFilter(Params.filter_dark);
                    if (ae.render(canvas, paint, time) == false) animating = true;

                    // A label appears once its button's elapsed time is positive. Text is sized at
                    // 80% of button height, then shrunk so its width fits 70% of the button: a
                    // 500-wide text on a 600-wide button gets factor 420/500 = 0.84. Its vertical
                    // scale follows the button's growth over SCALE_TIME.
                    if (ae == achievements && achievements.getElapsed(time)>0) {
                        String btn_text = activity.getResources().getString(R.string.achievements);
                        paint.setTypeface(activity.getPiekos());
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(achievements.getHeight() * 0.8f);
                        paint.setTextSize(paint.getTextSize()
                                * Math.min(paint.measureText(btn_text), achievements.getWidth() * 0.7f) / paint.measureText(btn_text));
                        canvas.save();
                        canvas.translate(achievements.getX(time), achievements.getY(time));
                        canvas.scale(1f, Math.min(1, (float) achievements.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));
                        canvas.drawText(btn_text, 0f, paint.getTextSize() * 0.28f, paint);
                        canvas.restore();
                    }
                    if (ae == leaderboard && leaderboard.getElapsed(time)>0) {
                        String btn_text = activity.getResources().getString(R.string.leaderboard);
                        paint.setTypeface(activity.getPiekos());
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(leaderboard.getHeight() * 0.8f);
                        paint.setTextSize(paint.getTextSize()
                                * Math.min(paint.measureText(btn_text), leaderboard.getWidth() * 0.7f) / paint.measureText(btn_text));
                        canvas.save();
                        canvas.translate(leaderboard.getX(time), leaderboard.getY(time));
                        canvas.scale(1f, Math.min(1, (float) leaderboard.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));
                        canvas.drawText(btn_text, 0f, paint.getTextSize() * 0.28f, paint);
                        canvas.restore();
                    }
                    if (ae == logout && logout.getElapsed(time)>0) {
                        String btn_text = activity.getResources().getString(R.string.logout);
                        paint.setTypeface(activity.getPiekos());
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(logout.getHeight() * 0.8f);
                        paint.setTextSize(paint.getTextSize()
                                * Math.min(paint.measureText(btn_text), logout.getWidth() * 0.7f) / paint.measureText(btn_text));
                        canvas.save();
                        canvas.translate(logout.getX(time), logout.getY(time));
                        canvas.scale(1f, Math.min(1, (float) logout.getElapsed(time) / (float) AnimatedElement.SCALE_TIME));
                        canvas.drawText(btn_text, 0f, paint.getTextSize() * 0.28f, paint);
                        canvas.restore();
                    }


                    if (ae == focus) ae.setFilter(null);
                }
                // draw title
                String gpgs_text = activity.getResources().getString(R.string.gpgstext);
                paint.setTypeface(activity.getPiekos());
                paint.setTextAlign(Paint.Align.CENTER);
                // The title starts at 70% of 256/1536 of height and is shrunk if wider than
                // 1200/1536 of height.
                paint.setTextSize(256f * height / 1536f * 0.7f);
                paint.setTextSize(paint.getTextSize()
                        * Math.min(paint.measureText(gpgs_text), 1200f * height / 1536f) / paint.measureText(gpgs_text));
                canvas.save();
                // The title slides down from a quarter height above during the first 200 ms and
                // back up after close_time+200; at time 100 the offset is −height/8.
                if (close_page && time > close_time+200) {
                    canvas.translate(0, -height / 4f * (float) (time - close_time - 200) / 200f);
                } else if (time < 200) {
                    canvas.translate(0, -height / 4f * (float) (200-time) / 200f);
                }
                paint.setColor(0xFF004C8D);

                // Since width = aspect × height, this x equals width − 650/1536 × height, keeping
                // the centred title a fixed height-relative distance from the right edge.
                canvas.drawText(gpgs_text, (aspect-650.f/1536.f)*height, height * 65f / 1536f + paint.getTextSize() * 0.5f, paint);
                canvas.restore();

                // sound on/off label sizing
                paint.setColor(Color.WHITE);
                if (time > 500 && (!close_page || time < close_time+200)) {
                    String on_text = activity.getResources().getString(R.string.On);
                    String off_text = activity.getResources().getString(R.string.Off);
                    paint.setTypeface(activity.getEarthman());
                    paint.setTextSize(height * 180f / 1536f);
                    paint.setTextSize(paint.getTextSize()
                            * Math.min(paint.measureText(on_text), height * 140f / 1536f) / paint.measureText(on_text));
                    paint.setTextSize(paint.getTextSize()
                            * Math.min(paint.measureText(off_text), height * 140f / 1536f) / paint.measureText(off_text));

                    canvas.save();
                    paint.setTextAlign(Paint.Align.RIGHT);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.restore();
                }


                canvas.restore();
                last_time = time;
                indraw = false;

                // 500 ms after closing began, the menu opens if start_menu is set, and no further
                // redraw is scheduled.
                if (close_page && close_time + 500 < time) {
                    if (start_menu) activity.openMenu();
                } else {
                    // While buttons animate or the screen closes, the next frame is requested
                    // immediately; when idle, a 50 ms delayed redraw is posted only when
                    // getDelays() reports zero.
                    if (isdestroy) {
                        destroy();
                    } else {
                        if (animating || close_page) {
                            callInvalidate();
                        } else {
                            if (getDelays() == 0) postInvalidateDelayed(50);
                        }
                    }
                }
            } else {
                // Until assets are current, only the background and decorations draw, and a redraw
                // is polled every 50 ms.
                canvas.restore();
                indraw = false;
                postInvalidateDelayed(50);
            }
        }
    }

    /**
     * Touches are ignored until the buttons exist and the assets are loaded, and again once
     * closing begins. Hit tests divide the first pointer's coordinates by scale to reach canvas
     * units. Down and move return true, while up returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (isdestroy) return false;
        if (loaded == false || initialized== false) return false;
        if (close_page) return false;

        int index = MotionEventCompat.getActionIndex(event);
        final int ptr = event.getPointerId(index);
        if (index >= MAX_TOUCHES) return false;
        callInvalidate();
        final float x = MotionEventCompat.getX(event, index);
        final float y = MotionEventCompat.getY(event, index);
        boolean found = false;

        // Reuses the slot already holding this pointer id, or else claims the first free (-1)
        // slot; if neither exists, index keeps the action index.
        for (int i = 0; i < touch_ptr.length; i++) {
            if (touch_ptr[i] == ptr) {
                found = true;
                index = i;
                break;
            }
        }
        if (!found) {
            for (int i = 0; i < touch_ptr.length; i++) {
                if (touch_ptr[i] == -1) {
                    touch_ptr[index = i] = ptr;
                    break;
                }
            }
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                swipe_active[index] = false;
                if (focus == null && !close_page) {
                    // Only a press made while nothing is focused chooses focus, so a second finger
                    // cannot take it over.
                    focus = AnimatedElement.findCollision(aelist, event.getX()/scale, event.getY()/scale);
                }
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (focus != null) {
                    // Sliding off the focused button cancels it, so a release elsewhere triggers
                    // nothing.
                    if (focus != AnimatedElement.findCollision(aelist, event.getX()/scale, event.getY()/scale)) focus = null;
                }
                result = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (focus == back) {
                    closeScreen();
                    start_menu = true;
                } else if (focus == achievements) {
                    // Before showing achievements, each mission whose "mission_i" flag is true
                    // (false when absent) may unlock one; only i+1 from 2 to 6 maps to an
                    // achievement.
                    for(int i=0;i<Params.TOTAL_MISSIONS;i++){
                        if(activity.getSharedPref().getBoolean("mission_"+i, false)){
                            switch (i+1){
                                case 2: activity.unlockAchievement(R.string.achievement_really_start);break;
                                case 3: activity.unlockAchievement(R.string.achievement_really_bored);break;
                                case 4: activity.unlockAchievement(R.string.achievement_bored);break;
                                case 5: activity.unlockAchievement(R.string.achievement_humble);break;
                                case 6: activity.unlockAchievement(R.string.achievement_arrogant);break;
                            }
                        }
                    }
                    activity.onShowAchievementsRequested();
                } else if (focus == leaderboard) {
                    activity.onShowLeaderboardsRequested();
                } else if (focus == logout) {
                    // Both branches return to the menu and set MainActivity.language_back_to_options; sign-out happens
                    // only when signed in.
                    if(activity.isSignedIn()){
                        activity.onSignOutButtonClicked();
                        activity.openMenu();
                        MainActivity.language_back_to_options = true;
                    }else{
                        activity.openMenu();
                        MainActivity.language_back_to_options = true;
                    }
                }
                // Focus and the pointer's slot are cleared on every release, whether or not a
                // button acted.
                focus = null;
                swipe_active[index] = false;
                touch_ptr[index] = -1;

                break;
            default:
                result = true;
                break;
        }
        return result;

    }


}
