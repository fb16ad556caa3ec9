package com.brirorio.shivaay.parameters;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.brirorio.shivaay.R;

/**
 * The game's tables and prices. Fields that the remote price loader in MainActivity.onCreate
 * overwrites are not final.
 */
public class Params {

    // world k (1-based) ends at BACKGROUND_TRANSITION_DISTANCES[k-1]; past the last one the
    // worlds cycle every BACKGROUND_REPEAT_DISTANCE
    public static final int[] BACKGROUND_TRANSITION_DISTANCES = {300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000};
    public static final int BACKGROUND_REPEAT_DISTANCE = 300;

    public static final ColorMatrixColorFilter filter_dark = new ColorMatrixColorFilter(new ColorMatrix(new float[]{
            0.6f, 0, 0, 0, 0,
            0, 0.6f, 0, 0, 0,
            0, 0, 0.6f, 0, 0,
            0, 0, 0, 1, 0}));

    public static final int[] NUMBERS = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
            R.drawable.number_3, R.drawable.number_4, R.drawable.number_5, R.drawable.number_6,
            R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};

    // missions 7 and 8 (1-based) count over all runs; the others within one run
    public static final int TOTAL_MISSIONS = 10;
    public static final int[] MISSION_TEXT = {R.string.mission_1, R.string.mission_2, R.string.mission_3,
            R.string.mission_4, R.string.mission_5, R.string.mission_6, R.string.mission_7,
            R.string.mission_8, R.string.mission_9, R.string.mission_10};
    public static final int[] MISSION_PARAMS = {500, 100, 30, 5, 5, 300, 3000, 1000, 3, 400};
    // crystals paid for each mission met
    public static int[] MISSION_BONUS = new int[100];

    static {
        for (int i = 0; i < MISSION_BONUS.length; i++) {
            MISSION_BONUS[i] = 5 * (i + 1);
        }
    }

    // store price labels of the crystal packs 0, 1, 4, 5; 2 and 3 are exchanged in the game
    public static String[] IAP_PRICES = {"", "", "", "", "", ""};
    // crystals per gadget: 0 magnet, 1 revive token, 2 prototruk, 3 duplicator, 4 hoverboard, 5 life
    public static int[] GADGET_PRICE = {5, 5, 10, 8, 12, 6};
    public static int[] CRYSTAL_SCREEN_QUANTITIES = {60, 150, 5, 12, 10, 25};
    // coins asked for the exchanged packs 2 and 3
    public static int[] CRYSTAL_SCREEN_PRICES = {0, 0, 500, 1000, 0, 0};
    // coins to raise upgrade_i from level l to l+1 are UPGRADE_PRICES[i][l]; the top level is the row length
    public static int[][] UPGRADE_PRICES = {
            {0, 200, 400, 800, 1600},
            {0, 200, 400, 800, 1600},
            {0, 250, 500, 1000, 2000},
            {0, 250, 500, 1000, 2000},
            {0, 300, 600, 1200, 2400},
            {0, 300, 600, 1200, 2400}};
    // each continue costs this many times the one before
    public static float INSTANT_REVIVE_FACTOR = 2f;
    // the store tutorial's gift: pays for the 500-coin exchange at 21 and the cheapest upgrade at 25
    public static int COIN_BONUS = 700;
    public static int CRYSTAL_BONUS = 10;
    public static int RUNS_BEFORE_CRATEBASH = 3;
    public static int COIN_CRATE_REWARD = 100;
    public static int HOVERBOARD_DISTANCE = 200;
    public static int PROTOTRUK_DISTANCE = 150;
}
