/*
 * Keeps a waiting list of art ids and hands them to the loader, with at most AT_ONCE requested ids
 * undecoded at a time. requested and ready record what was asked for and what has arrived. create
 * queues the shared art and then the current world's pair; transitionOut swaps that pair, and
 * unloadBackground, also reached through kill on the live scene, releases every reference. render
 * and getLaunchProgress both recount progress, and render also asks for more art, so loading moves
 * on as frames are drawn.
 */
package com.brirorio.shivaay.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.models.GameModel;
import com.brirorio.shivaay.models.Item;
import com.brirorio.shivaay.parameters.Params;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Draws the model's world in the 1152-unit space: the world's background, the ground, the items
 * and the hero. Its art is asked of the AssetLoader a few ids at a time, so pauseLoad can hold
 * the loading back; render draws nothing until all of it is in.
 */
public class Scene {
    /**
     * Indexed by world number minus one, so world 1 uses the first entry and only worlds 1 to 10
     * are valid.
     */
    private static final int[] BACKGROUNDS = {R.drawable.scene_bg_1, R.drawable.scene_bg_2, R.drawable.scene_bg_3,
            R.drawable.scene_bg_4, R.drawable.scene_bg_5, R.drawable.scene_bg_6, R.drawable.scene_bg_7,
            R.drawable.scene_bg_8, R.drawable.scene_bg_9, R.drawable.scene_bg_10};
    /**
     * Art used in every world, queued once on create ahead of the world's own pair.
     */
    private static final int[] COMMON = {R.drawable.scene_ground, R.drawable.scene_hero, R.drawable.scene_hero_jump,
            R.drawable.scene_hero_hurt, R.drawable.scene_alien, R.drawable.scene_alien_smash,
            R.drawable.scene_transform, R.drawable.scene_coin, R.drawable.scene_charge, R.drawable.scene_box,
            R.drawable.scene_enemy, R.drawable.scene_prototruk, R.drawable.scene_hoverboard, R.drawable.scene_smoke};
    // the track lies this far above the bottom edge; backgrounds are 2048 wide, ground tiles 512
    private static final float GROUND = 150f, BACKGROUND_WIDTH = 2048f, GROUND_WIDTH = 512f;
    /**
     * Most ids that may be requested but not yet decoded at the same time.
     */
    private static final int AT_ONCE = 4;
    /**
     * The most recently created scene, which kill releases; it is cleared only by that scene's own
     * unloadBackground.
     */
    private static Scene live;

    private GameModel model;
    private AssetLoader loader;
    private int world;
    /**
     * Ids not yet handed to the loader, in the order they will be requested.
     */
    private LinkedList<Integer> waiting = new LinkedList<Integer>();
    private List<Integer> requested = new ArrayList<Integer>();
    /**
     * Requested ids already seen decoded; an id leaves this set only through unloadWorld or
     * unloadBackground.
     */
    private Set<Integer> ready = new HashSet<Integer>();
    private boolean load_paused = false;

    public static Scene create(GameModel model) {
        Scene s = new Scene();
        s.model = model;
        s.loader = MainActivity.current_activity.getAssetLoader();
        for (int id : COMMON) {
            s.waiting.add(id);
        }
        s.loadWorld(model.getCurrentBackground());
        live = s;
        return s;
    }

    public static void kill() {
        if (live != null) {
            live.unloadBackground();
        }
    }

    private void loadWorld(int k) {
        world = k;
        // k is 1-based, so world 0 or a world above 10 would index out of range here.
        waiting.add(BACKGROUNDS[k - 1]);
        waiting.add(Item.OBSTACLE_ART[k - 1]);
        requestMore();
    }

    private void unloadWorld() {
        for (int id : new int[]{BACKGROUNDS[world - 1], Item.OBSTACLE_ART[world - 1]}) {
            // Only ids that were actually requested hold a loader reference, so only those are
            // unloaded; remove((Integer) id) removes by value, not by index.
            if (requested.remove((Integer) id)) {
                loader.unload(id);
            }
            waiting.remove((Integer) id);
            ready.remove(id);
        }
    }

    private void requestMore() {
        // For example, with 6 requested and 3 ready, 3 are in flight and one more may be
        // requested. While paused, no new requests are made, but those already made go on loading.
        while (!load_paused && !waiting.isEmpty() && requested.size() - countReady() < AT_ONCE) {
            int id = waiting.removeFirst();
            loader.load(id, 1);
            requested.add(id);
        }
    }

    private int countReady() {
        for (int id : requested) {
            // loader.get gives null only while the id is still queued; otherwise it returns the
            // bitmap, decoding it on this thread if needed.
            if (!ready.contains(id) && loader.get(id) != null) {
                ready.add(id);
            }
        }
        return ready.size();
    }

    public float getLaunchProgress() {
        int total = requested.size() + waiting.size();
        // Example: 4 ready out of 12 requested plus 4 waiting gives 0.25; with nothing to load the
        // progress is 1.
        return total == 0 ? 1 : countReady() / (float) total;
    }

    public boolean render(Canvas c, Paint p) {
        requestMore();
        // Draws nothing until every id has been requested and decoded, shared and world art alike.
        if (!waiting.isEmpty() || countReady() < requested.size()) {
            return false;
        }
        // Width of the view in units when its height is 1152: a 1920 x 1080 canvas gives 2048.
        float units = 1152f * c.getWidth() / c.getHeight();
        // The hero, at x = 0, sits a fifth of the way across the view.
        float left = -0.2f * units, right = 0.8f * units;
        c.save();
        c.scale(1f / MainActivity.bfo.inSampleSize, 1f / MainActivity.bfo.inSampleSize);

        Bitmap bg = loader.get(BACKGROUNDS[world - 1]);
        // The background scrolls at 0.3 times the run's speed. The modulo keeps the first tile
        // within one width of left: at position 10000, 3000 % 2048 = 952, so tiling starts at left
        // - 952.
        for (float x = left - (model.getPosition() * 0.3f) % BACKGROUND_WIDTH; x < right; x += BACKGROUND_WIDTH) {
            c.drawBitmap(bg, null, new RectF(x, -1152f, x + BACKGROUND_WIDTH, 0), p);
        }
        // Moves the origin up to the track line. The ground strip fills 0 to GROUND below it, and
        // items and the hero are drawn upward, at negative y.
        c.translate(0, -GROUND);
        Bitmap ground = loader.get(R.drawable.scene_ground);
        for (float x = left - model.getPosition() % GROUND_WIDTH; x < right; x += GROUND_WIDTH) {
            c.drawBitmap(ground, null, new RectF(x, 0, x + GROUND_WIDTH, GROUND), p);
        }

        for (Item item : model.getItems()) {
            float x = item.getPosition() - model.getPosition();
            // A 300-unit margin keeps items that are partly on screen from popping in or out.
            if (x > left - 300 && x < right + 300) {
                item.renderAtPosition(c, p, x, -item.getBottom() - item.getHeight());
            }
        }
        drawHeroAt(c, p, model.getTime());
        c.restore();
        // Items and the hero can change the paint's alpha or filter, so these are reset for
        // whoever draws next.
        p.setAlpha(0xFF);
        p.setColorFilter(null);
        return true;
    }

    /** The hero alone, on a canvas in screen pixels (over the teleport cone). */
    public void drawHero(Canvas c, Paint p, long time, boolean standalone) {
        c.save();
        if (standalone) {
            // Puts the origin on the bottom edge at 20% of the width and scales so the canvas
            // height spans 1152 units, the same frame that render uses.
            c.translate(c.getWidth() * 0.2f, c.getHeight());
            c.scale(c.getHeight() / 1152f, c.getHeight() / 1152f);
            c.translate(0, -GROUND);
        }
        drawHeroAt(c, p, time);
        c.restore();
        p.setAlpha(0xFF);
    }

    private void drawHeroAt(Canvas c, Paint p, long time) {
        // y is the bottom edge of each drawing; more negative is higher above the track.
        float y = -model.getHeroHeight();
        if (model.isPrototruk()) {
            draw(c, p, R.drawable.scene_prototruk, 360, 200, y);
            // On a prototruk or hoverboard, the hero is drawn standing on top of it.
            y -= 120;
        } else if (model.isHoverboard()) {
            draw(c, p, R.drawable.scene_hoverboard, 220, 40, y);
            y -= 40;
        }
        // While hurt, the hero blinks: half alpha during every other 100 ms.
        if (model.isHurt(time) && model.isHeroAlive() && (time / 100) % 2 == 0) {
            p.setAlpha(0x80);
        }
        if (model.isActivating(time)) {
            draw(c, p, R.drawable.scene_transform, 260, 260, y);
        } else if (model.isHurt(time)) {
            draw(c, p, R.drawable.scene_hero_hurt, 160, 220, y);
        } else if (model.getHero() != 0) {
            draw(c, p, model.isSmashing(time) ? R.drawable.scene_alien_smash : R.drawable.scene_alien, 220, 260, y);
        } else if (!model.isOnGround()) {
            draw(c, p, R.drawable.scene_hero_jump, 160, 220, y);
        } else {
            // Idle bob: |time % 300 - 150| runs from 0 to 150, and dividing by 15 lifts the hero
            // up to 10 units over a 300 ms cycle.
            draw(c, p, R.drawable.scene_hero, 160, 220, y - Math.abs((time % 300) - 150) / 15f);
        }
        p.setAlpha(0xFF);
    }

    private void draw(Canvas c, Paint p, int id, float w, float h, float bottom) {
        Bitmap bmp = loader.get(id);
        // Art not yet decoded is simply skipped.
        if (bmp != null) {
            c.drawBitmap(bmp, null, new RectF(-w / 2, bottom - h, w / 2, bottom), p);
        }
    }

    /**
     * Moves the run on to the next world (as GameplayView's test expects it): the model that
     * MainActivity.progressToWorld makes is drawn from now on and returned; the old world's art
     * is let go and the new world's loaded.
     */
    public GameModel transitionOut(long time) {
        int[] ends = Params.BACKGROUND_TRANSITION_DISTANCES;
        int last = ends[ends.length - 1];
        // After the last transition distance, worlds cycle. For example, with last = 5000, a
        // repeat distance of 1000 and ten ends, 7500 m gives (2500 / 1000) % 10 + 1 = 3.
        int next = model.getDistance() > last
                ? ((model.getDistance() - last) / Params.BACKGROUND_REPEAT_DISTANCE) % ends.length + 1
                : model.getCurrentBackground() + 1;
        model = model.moveToWorld(next, time);
        // The old pair is released before the new one is queued. If next equals the current world,
        // the pair is dropped and then requested again.
        unloadWorld();
        loadWorld(next);
        return model;
    }

    public void unloadBackground() {
        // Drops one reference per requested id, matching the single load(id, 1) each one received.
        for (int id : requested) {
            loader.unload(id);
        }
        requested.clear();
        waiting.clear();
        ready.clear();
        // Clears live only when it points at this scene, so an older scene cannot clear a newer
        // one.
        if (live == this) {
            live = null;
        }
    }

    public void pauseLoad() {
        // Only stops new requests; ids already requested go on loading.
        load_paused = true;
    }

    public void resumeLoad() {
        load_paused = false;
        requestMore();
    }
}
