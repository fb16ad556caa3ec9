/*
 * Simulates the run in fixed slices. refresh turns the wall time since the last call into model
 * milliseconds, capped at 100 ms and scaled by sim_speed, and feeds them to step at most 10 ms at
 * a time. Each step moves and drops the hero, runs down gadgets and the alien charge, fills track
 * ahead and resolves collisions. Input calls such as jump, endJump, swipe, activateOmnitrix and
 * activateGadget change the same fields between frames. A death leads to a continue countdown that
 * ends in useContinue or endGame, and endGame writes the run's results to shared preferences.
 */
package com.brirorio.shivaay.models;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.parameters.Params;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * One run, or the part of it in one world: the hero runs along position (units of the 1152-unit
 * space) on a model clock in ms that stands still while paused. Distance in metres counts from
 * PRE_RUN on, so right after start() the position passes a stretch where the distance is still 0.
 * The model needs the view's refresh every frame; refresh reads the clock itself.
 *
 * Constructor arguments carried from world to world (MainActivity.progressToWorld): factor is the
 * run speed (0 = starting speed), morph_factor the magnet time left in ms, continues those used,
 * crystals the run's own (credited at its end), costs the run's {coins, lives} (null on a fresh
 * run); start_cost and crashhopper_no_collide_max_log_count are handed on untouched. Counters: coinride_fourarms_jump_count jumps, swampfyre_fourarm_bash_count
 * obstacles smashed by an alien, cannonbolt_hit_obstacle_count hits taken,
 * crashhopper_no_collide_distance the distance where the current stretch without a hit began,
 * crashhop_max_no_collide_curr_run the longest such stretch, bloxx_stop_hit_count_on_ledge
 * enemies knocked out, heatblast_destroy_boxes_count boxes destroyed.
 */
public class GameModel {
    /**
     * Lives left: START_LIVES on a fresh run, otherwise the count carried in costs.
     */
    public int lives_left;

    /**
     * Example: position 2900 is (2900 - 2000) / 90 = 10 m, and every position up to 2000 is 0 m.
     */
    private static final float UNITS_PER_METRE = 90f, PRE_RUN = 2000f, SEGMENT = 1600f;
    /**
     * Speeds are in units per second. At 6 units/s² the run takes 100 s to go from 900 to 1500.
     */
    private static final float START_SPEED = 900f, MAX_SPEED = 1500f, ACCELERATION = 6f, TRUCK_FACTOR = 2.5f;
    /**
     * Without holding, a jump at 2000 units/s under 6000 units/s² peaks at about 333 units.
     * Holding multiplies gravity by 0.4 while rising.
     */
    private static final float GRAVITY = 6000f, JUMP_SPEED = 2000f, HOLD_GRAVITY = 0.4f, ENEMY_SPEED = 150f;
    private static final float HERO_HALF_WIDTH = 50f, HERO_HEIGHT = 200f, MAGNET_RANGE = 400f;
    private static final long HOLD_MS = 250, HURT_MS = 1500, DYING_MS = 1000, CONTINUE_MS = 5000,
            ACTIVATING_MS = 600, SMASH_MS = 400, ALIEN_MS = 8000, MAGNET_MS = 10000;
    private static final int START_LIVES = 3, MAX_LIVES = 6;
    /**
     * One row per world, indexed by sky - 1; the columns are attack, get-hit and knock-out sounds.
     */
    private static final int[][] ENEMY_SOUNDS = {
            {R.raw.violet_attack, R.raw.violet_gethit, R.raw.violet_ko},
            {R.raw.incursean_attack, R.raw.incursean_gethit, R.raw.incursean_ko},
            {R.raw.kraho_attack, R.raw.kraho_gethit, R.raw.kraho_ko},
            {R.raw.majorglorff_attack, R.raw.majorglorff_gethit, R.raw.majorglorff_ko},
            {R.raw.mechaneer_attack, R.raw.mechaneer_gethit, R.raw.mechaneer_ko},
            {R.raw.qwork_attack, R.raw.qwork_gethit, R.raw.qwork_ko},
            {R.raw.seebik_attack, R.raw.seebik_gethit, R.raw.seebik_ko},
            {R.raw.otto_attack, R.raw.otto_gethit, R.raw.otto_ko},
            {R.raw.ultipan_attack, R.raw.ultipan_gethit, R.raw.ultipan_ko},
            {R.raw.panuncian_attack, R.raw.panuncian_gethit, R.raw.panuncian_ko}};
    // jump sounds of the base hero (0) and the aliens 1..5
    private static final int[] JUMP_SOUNDS = {R.raw.jump, R.raw.fourarms_jump, R.raw.crashhopper_jump,
            R.raw.bloxx_jump, R.raw.heatblast_jump, R.raw.stinkfly_flapwings};

    MainActivity activity;
    private final int background_type, sky;
    private final boolean fresh, first_run;
    private long seed;
    /**
     * The -10000 starts make isHurt, isSmashing and the coin timer read as long past at time 0.
     */
    private long time = 0, last_wall, coin_time = -10000, hurt_time = -10000, smash_time = -10000,
            activate_time = -10000, death_time, jump_time, safe_until;
    /**
     * pending holds model milliseconds not yet stepped; continue_left is the countdown in ms.
     */
    private float pending = 0, sim_speed = 1, continue_left;
    private boolean started = false, paused = false, alive = true, needs_continue = false, ended = false;
    /**
     * generated_to is the position up to which segments have been filled with items.
     */
    private float position, speed, hero_y = 0, hero_vy = 0, generated_to;
    private boolean holding = false, double_jumped = false;
    private float charge, cost_continue, magnet_ms;
    private int hero, coins, continues, crystals, start_cost, max_log_count;
    private boolean earned_magnet, activated_duplicator, earned_hoverboard, earned_prototruk,
            used_hoverboard, used_prototruk;
    private int jumps, smashed, hits, no_hit_start, no_hit_max, knocked_out, boxes;
    private final List<Item> items = new ArrayList<Item>();

    public GameModel(MainActivity activity, int background_type, int sky, int distance, float energy, int start_hero, float factor, float morph_factor, long seed, int continues, int crystals, int[] costs, int start_cost, float cost_continue, boolean earned_magnet, boolean activated_duplicator, boolean earned_hoverboard, boolean earned_prototruk, int coinride_fourarms_jump_count, int swampfyre_fourarm_bash_count, int cannonbolt_hit_obstacle_count, int crashhopper_no_collide_distance, int crashhop_max_no_collide_curr_run, int bloxx_stop_hit_count_on_ledge, boolean alreadyused_hoverboard_this_mission, boolean alreadyused_prototruk_this_mission, int heatblast_destroy_boxes_count, int crashhopper_no_collide_max_log_count) {
        this.activity = activity;
        this.background_type = background_type;
        // Clamped to at least 1 because sky - 1 indexes the sound and art tables.
        this.sky = Math.max(1, sky);
        fresh = costs == null;
        first_run = !activity.getSharedPref().getBoolean("tutorial_5", false);
        // Distance 0 starts at position 0, before the pre-run. Otherwise the run resumes at that
        // metre: 100 m gives 2000 + 9000 = 11000.
        position = distance > 0 ? PRE_RUN + distance * UNITS_PER_METRE : 0;
        // Rounds up to a segment boundary, so the segment already under way is not filled again:
        // 11000 / 1600 = 6.875, which gives 7 * 1600 = 11200.
        generated_to = (float) Math.ceil(position / SEGMENT) * SEGMENT;
        charge = energy;
        hero = start_hero;
        speed = factor > 0 ? factor : START_SPEED;
        magnet_ms = morph_factor;
        // seeded from the clock when none is given, so each run differs and a test run repeats
        this.seed = seed != 0 ? seed : SystemClock.uptimeMillis() * 6364136223846793005L + 1442695040888963407L;
        this.continues = continues;
        this.crystals = crystals;
        coins = fresh ? 0 : costs[0];
        lives_left = fresh ? START_LIVES : costs[1];
        this.start_cost = start_cost;
        this.cost_continue = cost_continue;
        this.earned_magnet = earned_magnet;
        this.activated_duplicator = activated_duplicator;
        this.earned_hoverboard = earned_hoverboard;
        this.earned_prototruk = earned_prototruk;
        jumps = coinride_fourarms_jump_count;
        smashed = swampfyre_fourarm_bash_count;
        hits = cannonbolt_hit_obstacle_count;
        no_hit_start = crashhopper_no_collide_distance;
        no_hit_max = crashhop_max_no_collide_curr_run;
        knocked_out = bloxx_stop_hit_count_on_ledge;
        used_hoverboard = alreadyused_hoverboard_this_mission;
        used_prototruk = alreadyused_prototruk_this_mission;
        boxes = heatblast_destroy_boxes_count;
        max_log_count = crashhopper_no_collide_max_log_count;
    }

    /**
     * The next world's model, made by MainActivity.progressToWorld with this run's whole state; its
     * clock goes on from this one's, or from time if that is later.
     */
    public GameModel moveToWorld(int next_sky, long time) {
        GameModel next = activity.progressToWorld(next_sky, getDistance(), charge, hero, speed, magnet_ms, seed,
                continues, crystals, new int[]{coins, lives_left}, start_cost, cost_continue, earned_magnet,
                activated_duplicator, earned_hoverboard, earned_prototruk, jumps, smashed, hits, no_hit_start,
                no_hit_max, knocked_out, used_hoverboard, used_prototruk, boxes, max_log_count);
        // The next model takes over the clock, and activate_time goes with it so an activation
        // animation already playing carries on.
        next.time = Math.max(time, this.time);
        next.activate_time = activate_time;
        return next;
    }

    public boolean refresh(long view_time) {
        if (ended) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // The wall delta is clamped to 0..100 ms, so a long stall or a pause simulates at most 100
        // ms in one frame.
        long wall = Math.max(0, Math.min(100, now - last_wall));
        last_wall = now;
        if (needs_continue) {
            // the timer waits while a dialog (the continue tutorial, the video offer) is up
            if (activity.getTutorialIndex() == 0) {
                continue_left -= wall;
            }
            // When the countdown reaches zero, the run ends without a continue.
            if (continue_left <= 0) {
                endGame();
                return false;
            }
            return true;
        }
        if (started && !paused) {
            pending += wall * sim_speed;
            // Steps in slices of at most 10 ms, so 25 ms pending runs as 10, 10 and 5. The loop
            // stops at once if a step starts the continue wait, and less than 1 ms stays pending.
            while (pending >= 1 && !paused && !needs_continue) {
                long ms = Math.min(10, (long) pending);
                pending -= ms;
                step(ms);
            }
        }
        return true;
    }

    private void step(long ms) {
        float s = ms / 1000f;
        time += ms;
        // A dead hero keeps falling; after DYING_MS the model pauses and starts the continue
        // countdown.
        if (!alive) {
            fall(s);
            if (time - death_time >= DYING_MS) {
                needs_continue = true;
                paused = true;
                continue_left = CONTINUE_MS;
            }
            return;
        }
        if (hero != 0 && !isActivating(time)) {
            // A full charge drains in 8000 ms at upgrade level 1, plus 2000 ms per extra level:
            // level 3 gives 12000 ms. The charge does not drain during the activation animation.
            charge -= ms / (float) (ALIEN_MS + 2000 * (level(0) - 1));
            if (charge <= 0) {
                revert();
            }
        }
        if (earned_magnet) {
            magnet_ms -= ms;
            // The magnet switches off once its time has run out.
            earned_magnet = magnet_ms > 0;
        }
        speed = Math.min(MAX_SPEED, speed + ACCELERATION * s);
        position += (earned_prototruk ? speed * TRUCK_FACTOR : speed) * s;
        // The height before this step's fall is what collide uses to tell a stomp from a hit.
        float was_y = hero_y;
        fall(s);
        if (earned_prototruk && getDistance() >= Params.PROTOTRUK_DISTANCE) {
            earned_prototruk = false;
            // When the prototruk ends, a grace period of HURT_MS keeps the hero from being hurt.
            safe_until = time + HURT_MS;
            sound(R.raw.jeepexplode);
        }
        // The hoverboard lasts 50 m longer for each level of upgrade 5 above 1.
        if (earned_hoverboard && getDistance() >= Params.HOVERBOARD_DISTANCE + 50 * (level(5) - 1)) {
            earned_hoverboard = false;
        }
        generate();
        collide(was_y, s);
        tutorials();
    }

    private void fall(float s) {
        // Nothing to do while the hero is on the ground and not rising.
        if (hero_y <= 0 && hero_vy <= 0) {
            return;
        }
        float g = GRAVITY;
        // Holding lowers gravity only while rising, and only for HOLD_MS after the jump, or for
        // the whole rise on a hoverboard.
        if (holding && hero_vy > 0 && (earned_hoverboard || time - jump_time < HOLD_MS)) {
            g *= HOLD_GRAVITY;
        }
        hero_vy -= g * s;
        if (holding && earned_hoverboard) {
            // While held on a hoverboard, the fall speed is capped at 400 units/s, which gives a
            // glide.
            hero_vy = Math.max(hero_vy, -400f);
        }
        hero_y += hero_vy * s;
        // Landing clamps the hero to the track and restores the double jump.
        if (hero_y <= 0) {
            hero_y = 0;
            hero_vy = 0;
            double_jumped = false;
            holding = false;
            if (alive) {
                sound(hero == 2 ? R.raw.crashhopper_land : R.raw.land);
            }
        }
    }

    private void generate() {
        // Keeps track filled 3000 units ahead. Segments that begin before PRE_RUN + 1200 = 3200
        // stay empty, so the opening stretch has no items.
        while (generated_to < position + 3000) {
            int segment = (int) (generated_to / SEGMENT);
            if (generated_to >= PRE_RUN + 1200) {
                fill(segment, generated_to);
            }
            // Moves on to the next segment boundary even when generated_to started partway through
            // a segment.
            generated_to = (segment + 1) * SEGMENT;
        }
    }

    /** A segment's items come from the seed and the segment alone, so a world change keeps the track. */
    private void fill(int segment, float start) {
        // The same seed and segment always give the same random sequence, so the layout depends on
        // nothing else.
        Random r = new Random(seed + segment * 0x9E3779B97F4A7C15L);
        // The pattern starts between 300 and 899 units into the segment.
        float x = start + 300 + r.nextInt(600);
        // Seven patterns with equal odds, except that obstacle-with-charge covers cases 4 and 5
        // and so comes up twice as often.
        switch (r.nextInt(7)) {
            case 0:
                for (int i = 0; i < 6; i++) {
                    add(Item.COIN, x + i * 100, 20);
                }
                break;
            case 1:
                add(Item.OBSTACLE, x, 0);
                for (int i = -1; i <= 1; i++) {
                    add(Item.COIN, x + i * 150, 300 - 60 * Math.abs(i));
                }
                break;
            case 2:
                add(Item.BOX, x, 0);
                add(Item.COIN, x, 220);
                break;
            case 3:
                add(Item.ENEMY, x, 0);
                break;
            case 4:
            case 5:
                add(Item.OBSTACLE, x, 0);
                add(Item.CHARGE, x, 300);
                break;
            default:
                add(Item.OBSTACLE, x, 0);
                add(Item.OBSTACLE, x + 650, 0);
                for (int i = 0; i < 3; i++) {
                    add(Item.COIN, x + 250 + i * 75, 20);
                }
                break;
        }
    }

    private void add(int type, float x, float y) {
        // Each item is tagged with the world it was made in.
        items.add(new Item(this, type, x, y, getCurrentBackground()));
    }

    private void collide(float was_y, float s) {
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            float rel = item.x - position;
            // Items already taken stay for FADE_MS after their time stamp and are then dropped.
            // The others are dropped once they are 800 units behind; removing through the iterator
            // is allowed while looping.
            if (item.gone ? time - item.getTimeStamp() > Item.FADE_MS : rel < -800) {
                it.remove();
                continue;
            }
            if (item.gone) {
                continue;
            }
            // Enemies within 1500 units ahead walk toward the hero.
            if (item.type == Item.ENEMY && rel < 1500) {
                item.x -= ENEMY_SPEED * s;
            }
            // Overlap test: the hero's box is 100 units wide and 200 tall, starting at hero_y, and
            // is checked against the item's box from item.y to item.y + height.
            boolean touch = Math.abs(rel) < item.width / 2 + HERO_HALF_WIDTH
                    && hero_y < item.y + item.height && hero_y + HERO_HEIGHT > item.y;
            // With the magnet on, coins within 400 units on either side are collected without
            // touching.
            if (item.type == Item.COIN && (touch || (earned_magnet && Math.abs(rel) < MAGNET_RANGE))) {
                take(item);
                coins++;
                coin_time = time;
                sound(R.raw.pickup_plumbercoin);
            } else if (item.type == Item.CHARGE && touch) {
                take(item);
                // A charge adds 0.25, raised by 20% for each level of upgrade 1 above 1 (level 2
                // gives 0.3), up to a cap of 1.
                charge = Math.min(1, charge + 0.25f * (1 + 0.2f * (level(1) - 1)));
                sound(R.raw.pickup_omni_charge);
            } else if (item.isHazard() && touch && !item.spent) {
                if (earned_prototruk) {
                    destroy(item, false, false);
                } else if (item.type != Item.OBSTACLE && hero_vy < 0 && was_y >= item.y + item.height - 30) {
                    destroy(item, true, false);
                    hero_vy = JUMP_SPEED * 0.6f;
                    double_jumped = false;
                } else {
                    item.spent = true;
                    hit(item);
                }
            }
        }
    }

    private void take(Item item) {
        item.gone = true;
        item.stampTime(time);
    }

    private void destroy(Item item, boolean counts, boolean by_alien) {
        take(item);
        if (item.type == Item.ENEMY) {
            sound(ENEMY_SOUNDS[getCurrentBackground() - 1][1]);
            sound(ENEMY_SOUNDS[getCurrentBackground() - 1][2]);
            // A prototruk crush passes counts = false, so only stomps and swipes add to the
            // counters.
            knocked_out += counts ? 1 : 0;
        } else {
            item.smokeTop();
            if (item.type == Item.BOX) {
                sound(R.raw.destroyobstacle2);
                boxes += counts ? 1 : 0;
            } else {
                sound(getCurrentBackground() == 3 ? R.raw.bg3_obstacle1cactus_destroyed : R.raw.destroyobstacle1);
                // Only swipes, which pass by_alien = true, count as obstacles smashed.
                smashed += by_alien ? 1 : 0;
            }
        }
    }

    private void hit(Item item) {
        // Inside the grace period a hit does nothing at all, not even a sound.
        if (time < safe_until) {
            return;
        }
        sound(item.type == Item.ENEMY ? ENEMY_SOUNDS[getCurrentBackground() - 1][0] : R.raw.wallsplat);
        safe_until = time + HURT_MS;
        // The hoverboard absorbs the hit and is lost, and no life is taken.
        if (earned_hoverboard) {
            earned_hoverboard = false;
            return;
        }
        // An alien with upgrade 3 at level 3 or higher reverts to the base hero instead of losing
        // a life.
        if (hero != 0 && level(3) >= 3) {
            revert();
            return;
        }
        sound(R.raw.ouch);
        hurt_time = time;
        hits++;
        lives_left--;
        // Closes the stretch without a hit: one that began at 100 m and ends at 350 m records 250.
        no_hit_max = Math.max(no_hit_max, getDistance() - no_hit_start);
        no_hit_start = getDistance();
        // At zero lives the hero dies and changes back to the base form; step then runs the dying
        // fall.
        if (lives_left <= 0) {
            lives_left = 0;
            alive = false;
            death_time = time;
            holding = false;
            hero = 0;
        }
    }

    private void revert() {
        hero = 0;
        charge = 0;
        sound(R.raw.blink);
    }

    private void tutorials() {
        // Tutorials are checked only while the run is going and no tutorial dialog is up.
        if (paused || activity.getTutorialIndex() != 0) {
            return;
        }
        boolean ahead = false, charge_ahead = false;
        for (Item item : items) {
            float rel = item.x - position;
            if (!item.gone && item.type == Item.CHARGE && rel > 0 && rel < 1200) {
                charge_ahead = true;
            }
            if (!item.gone && item.isHazard() && rel > 0 && rel < smashReach()) {
                ahead = true;
            }
        }
        // The checks short-circuit: tutorial returns true when it opens a dialog, so at most one
        // opens per step, in the order 2, 4, 12, 39.
        if (!tutorial(2, charge_ahead)
                && !tutorial(4, first_run && !isOnGround() && !double_jumped && hero_vy <= 0
                        && activity.getSharedPref().getBoolean("tutorial_1", false))
                && !tutorial(12, (hero == 1 || hero == 4) && ahead && !isActivating(time))) {
            tutorial(39, earned_hoverboard && !isOnGround());
        }
    }

    private boolean tutorial(int n, boolean when) {
        // A tutorial whose flag is already stored as true does not open again.
        if (!when || activity.getSharedPref().getBoolean("tutorial_" + n, false)) {
            return false;
        }
        View view = activity.findViewById(android.R.id.content);
        // The dialog is sized in the same decode-scaled 1152-unit frame as the scene.
        float h = 1152f / MainActivity.bfo.inSampleSize;
        return activity.loadDialog(n, h * view.getWidth() / view.getHeight(), h, activity.getPaint());
    }

    private float smashReach() {
        return 500 + 100 * (level(2) - 1);
    }

    private int level(int upgrade) {
        // An upgrade never stored, or one stored below 1, counts as level 1.
        return Math.max(1, activity.getSharedPref().getInt("upgrade_" + upgrade, 1));
    }

    private void sound(int id) {
        activity.getSounds().playEffect(id);
    }

    private boolean takeGadget(int i) {
        // Gadget stock is kept in preferences, and each successful call uses up one.
        int n = activity.getSharedPref().getInt("gadgets_" + i, 0);
        if (n <= 0) {
            return false;
        }
        activity.getPrefEditor().putInt("gadgets_" + i, n - 1);
        activity.getPrefEditor().commit();
        return true;
    }

    public long getTime() {
        return time;
    }

    public void start() {
        if (needs_continue || ended) {
            return;
        }
        // Gadgets are used only at the first start of a fresh run; later worlds get these flags
        // from the constructor.
        if (!started && fresh) {
            if (takeGadget(0)) {
                earned_magnet = true;
                // The magnet lasts 10000 ms plus 2500 ms for each level of upgrade 4 above 1.
                magnet_ms = MAGNET_MS + 2500 * (level(4) - 1);
            }
            activated_duplicator = takeGadget(3);
            if (takeGadget(4)) {
                earned_hoverboard = true;
                used_hoverboard = true;
            }
            if (takeGadget(5)) {
                // The extra-life gadget cannot raise lives above MAX_LIVES.
                lives_left = Math.min(MAX_LIVES, lives_left + 1);
            }
        }
        started = true;
        paused = false;
        // Resetting the wall reference keeps the time spent paused from being simulated.
        last_wall = SystemClock.uptimeMillis();
    }

    public void pause() {
        paused = true;
        // Leftover milliseconds are dropped so they do not run after a resume.
        pending = 0;
    }

    public void togglePause() {
        if (paused) {
            start();
        } else {
            pause();
        }
    }

    public boolean isPaused() {
        // Waiting for a continue also counts as paused for input and display.
        return paused || needs_continue;
    }

    public boolean hasStarted() {
        return started;
    }

    public int getBackgroundType() {
        return background_type;
    }

    public int getDistance() {
        return (int) getDistanceFractional();
    }

    public double getDistanceFractional() {
        // Clamped to 0 during the pre-run, where the position is still below PRE_RUN.
        return Math.max(0, (position - PRE_RUN) / UNITS_PER_METRE);
    }

    public int getCurrentBackground() {
        return sky;
    }

    public int getLives() {
        return lives_left;
    }

    public int getCoinTotal() {
        return coins;
    }

    public long getCoinsTime(long time) {
        return time - coin_time;
    }

    public float getOmnitrixCharge() {
        return charge;
    }

    public boolean omnitrixReady() {
        return charge >= 1 && hero == 0 && alive;
    }

    public boolean omnitrixActive() {
        return hero != 0;
    }

    public boolean isActivating(long time) {
        // The time >= activate_time check matters because activate_time can be carried over from
        // the previous world's model.
        return hero != 0 && time >= activate_time && time - activate_time < ACTIVATING_MS;
    }

    public void activateOmnitrix(int alien) {
        if (alien <= 0 || !omnitrixReady()) {
            return;
        }
        hero = alien;
        activate_time = time;
        // The hero cannot be hurt during the activation animation.
        safe_until = Math.max(safe_until, time + ACTIVATING_MS);
        sound(R.raw.activate);
    }

    public void setSimSpeed(float speed) {
        sim_speed = speed;
    }

    /** Jumps from the ground, or once more in the air; false when neither is possible. */
    public boolean jump() {
        // No jumping in the prototruk; in the air, only one more jump is allowed before landing.
        if (!started || isPaused() || !alive || earned_prototruk || (!isOnGround() && double_jumped)) {
            return false;
        }
        if (!isOnGround()) {
            double_jumped = true;
        }
        hero_vy = JUMP_SPEED;
        // Lifts the hero just above 0 so isOnGround is false and fall runs on the next step.
        hero_y = Math.max(hero_y, 0.01f);
        holding = true;
        jump_time = time;
        jumps++;
        // Hero ids past the table use the base jump sound.
        sound(JUMP_SOUNDS[hero < JUMP_SOUNDS.length ? hero : 0]);
        return true;
    }

    public void endJump() {
        if (holding && !earned_hoverboard) {
            // Letting go early cuts the rise to at most half the jump speed; on a hoverboard the
            // rise is left as it is.
            hero_vy = Math.min(hero_vy, JUMP_SPEED * 0.5f);
        }
        holding = false;
    }

    /** Heroes 1 and 4 smash every obstacle, box and enemy within reach ahead. */
    public void swipe() {
        // Only heroes 1 and 4 can swipe, with at least SMASH_MS between swipes.
        if ((hero != 1 && hero != 4) || isPaused() || !alive || isActivating(time) || time - smash_time < SMASH_MS) {
            return;
        }
        smash_time = time;
        sound(hero == 1 ? R.raw.fourarms_ram : R.raw.heatblast_throwfireball);
        for (Item item : items) {
            float rel = item.x - position;
            // The reach runs from just behind the hero to smashReach ahead: 500 units at level 1
            // and 100 more for each level of upgrade 2.
            if (!item.gone && item.isHazard() && rel > -HERO_HALF_WIDTH && rel < smashReach()) {
                if (hero == 4 && item.type == Item.ENEMY) {
                    sound(R.raw.heatblast_projectile_hitenemy);
                }
                destroy(item, true, true);
            }
        }
    }

    public int getHero() {
        return hero;
    }

    public boolean isOnGround() {
        return hero_y <= 0;
    }

    public float getPosition() {
        return position;
    }

    public boolean isPrototruk() {
        return earned_prototruk;
    }

    public boolean isHoverboard() {
        return earned_hoverboard;
    }

    public float getHeroHeight() {
        return hero_y;
    }

    public boolean isHurt(long time) {
        return !alive || time - hurt_time < HURT_MS;
    }

    public boolean isSmashing(long time) {
        return time - smash_time < SMASH_MS;
    }

    public List<Item> getItems() {
        return items;
    }

    /** Gadget 2, the prototruk, before the run has covered any distance; it uses up one "gadgets_2". */
    public boolean activateGadget(int i) {
        // takeGadget comes last in the condition, so stock is used up only when every other check
        // has passed.
        if (i != 2 || getDistance() > 0 || earned_prototruk || used_prototruk || ended || !takeGadget(2)) {
            return false;
        }
        earned_prototruk = true;
        used_prototruk = true;
        sound(R.raw.launch);
        return true;
    }

    public boolean needsContinue() {
        return needs_continue;
    }

    public boolean hasContinue() {
        // The cost is rounded, so 1.5 needs 2 revive tokens.
        return countContinues() >= Math.round(cost_continue);
    }

    public int countContinues() {
        // A count never stored reads as 1.
        return activity.getSharedPref().getInt("gadgets_1", 1);
    }

    public float getContinueCost() {
        return cost_continue;
    }

    public float getContinueProgress() {
        // The fraction of the countdown still left, for example 2500 of 5000 ms gives 0.5, clamped
        // at 0.
        return Math.max(0, continue_left / CONTINUE_MS);
    }

    /** Pays the continue in revive tokens, revives the hero with the hazards just ahead cleared, and raises the price. */
    public void useContinue() {
        if (!needs_continue) {
            return;
        }
        // Clamped so the stored count never goes below 0.
        activity.getPrefEditor().putInt("gadgets_1", Math.max(0, countContinues() - Math.round(cost_continue)));
        activity.getPrefEditor().commit();
        cost_continue *= Params.INSTANT_REVIVE_FACTOR;
        continues++;
        lives_left = START_LIVES;
        alive = true;
        needs_continue = false;
        safe_until = time + 2 * HURT_MS;
        for (Item item : items) {
            // Clears every hazard less than 1500 units ahead, including those behind the hero.
            if (item.isHazard() && item.x - position < 1500) {
                take(item);
            }
        }
        // start resumes the run because needs_continue is now false; started is already true, so
        // no gadgets are used again.
        start();
    }

    /**
     * Ends the run: credits coins and crystals, records the missions met, the run count and the
     * leaderboard score, then opens the next screen from the main looper.
     */
    public void endGame() {
        // The ended guard means results are written at most once, however endGame is reached.
        if (ended) {
            return;
        }
        ended = true;
        needs_continue = false;
        paused = true;
        final int distance = getDistance();
        // One bonus coin per 10 m: 734 m gives 73.
        final int coin_bonus = distance / 10;
        // The duplicator doubles the coins collected.
        final int coin_gadget_bonus = activated_duplicator ? coins : 0;
        SharedPreferences pref = activity.getSharedPref();
        SharedPreferences.Editor edit = activity.getPrefEditor();
        int total_distance = pref.getInt("total_distance", 0) + distance;
        int total_coins = pref.getInt("total_coins", 0) + coins;
        // Entry i is checked against MISSION_PARAMS[i]. The sixth entry is the longest stretch
        // without a hit, including the one still running at the end.
        int[] run = {distance, coins, jumps, smashed, boxes, Math.max(no_hit_max, distance - no_hit_start),
                total_distance, total_coins, knocked_out};
        int earned = crystals;
        String met = "";
        for (int i = 0; i < Params.TOTAL_MISSIONS; i++) {
            // Missions past the run entries require the distance to land within 100 m above the
            // target: a target of 500 accepts 500 to 600.
            boolean done = i < run.length ? run[i] >= Params.MISSION_PARAMS[i]
                    : distance >= Params.MISSION_PARAMS[i] && distance <= Params.MISSION_PARAMS[i] + 100;
            // Each mission is credited only the first time it is met.
            if (done && !pref.getBoolean("mission_" + i, false)) {
                edit.putBoolean("mission_" + i, true);
                earned += Params.MISSION_BONUS[i];
                met += (met.length() > 0 ? "," : "") + i;
            }
        }
        int[] ends = Params.BACKGROUND_TRANSITION_DISTANCES;
        // A type-0 run past the last transition distance records the number of worlds; any other
        // run records its current world.
        int reached = background_type == 0 && distance >= ends[ends.length - 1] ? ends.length : sky;
        final int runs = pref.getInt("runs_count", 0) + 1;
        edit.putInt("coins", pref.getInt("coins", 0) + coins + coin_bonus + coin_gadget_bonus);
        edit.putInt("crystals", pref.getInt("crystals", 0) + earned);
        edit.putInt("max_world", Math.max(pref.getInt("max_world", 0), reached));
        edit.putInt("total_distance", total_distance);
        edit.putInt("total_coins", total_coins);
        edit.putString("last_run_missions", met);
        edit.putInt("runs_count", runs);
        edit.commit();
        activity.SubmitLeaderBoard(activity.getString(R.string.leaderboard_distance), distance);
        final boolean mission = met.length() > 0;
        // Posting to the main looper opens the next screen on the main thread, whichever thread
        // ended the run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every RUNS_BEFORE_CRATEBASH-th run shows the crate screen instead of the mission
                // or game-over screen.
                if (runs % Params.RUNS_BEFORE_CRATEBASH == 0) {
                    activity.openCrateView(distance, coins, coin_bonus, coin_gadget_bonus);
                } else if (mission) {
                    activity.openMissionComplete(distance, coins, coin_bonus, coin_gadget_bonus, background_type);
                } else {
                    activity.openGameOver(distance, coins, coin_bonus, coin_gadget_bonus, background_type);
                }
            }
        });
    }

    /** A run left from the pause screen (quit or retry): nothing is credited. */
    public void endGameIncomplete() {
        // Setting ended stops refresh and makes a later endGame do nothing, so nothing is written.
        ended = true;
    }

    public boolean isHeroAlive() {
        return alive;
    }
}
