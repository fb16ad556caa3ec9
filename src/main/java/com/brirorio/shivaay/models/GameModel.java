package com.brirorio.shivaay.models;

import com.brirorio.shivaay.activities.MainActivity;

public class GameModel {
    public int lives_left;

    public GameModel(MainActivity activity, int background_type, int sky, int distance, float energy, int start_hero, float factor, float morph_factor, long seed, int continues, int crystals, int[] costs, int start_cost, float cost_continue, boolean earned_magnet, boolean activated_duplicator, boolean earned_hoverboard, boolean earned_prototruk, int coinride_fourarms_jump_count, int swampfyre_fourarm_bash_count, int cannonbolt_hit_obstacle_count, int crashhopper_no_collide_distance, int crashhop_max_no_collide_curr_run, int bloxx_stop_hit_count_on_ledge, boolean alreadyused_hoverboard_this_mission, boolean alreadyused_prototruk_this_mission, int heatblast_destroy_boxes_count, int crashhopper_no_collide_max_log_count) {
    }

    public boolean refresh(long time) { return true; }
    public long getTime() { return 0; }
    public void start() { }
    public void pause() { }
    public void togglePause() { }
    public boolean isPaused() { return false; }
    public boolean hasStarted() { return false; }
    public int getBackgroundType() { return 0; }
    public int getDistance() { return 0; }
    public double getDistanceFractional() { return 0; }
    public int getCurrentBackground() { return 1; }
    public int getLives() { return 0; }
    public int getCoinTotal() { return 0; }
    public long getCoinsTime(long time) { return 10000; }
    public float getOmnitrixCharge() { return 0; }
    public boolean omnitrixReady() { return false; }
    public boolean omnitrixActive() { return false; }
    public boolean isActivating(long time) { return false; }
    public void activateOmnitrix(int alien) { }
    public void setSimSpeed(float speed) { }
    public boolean jump() { return false; }
    public void endJump() { }
    public void swipe() { }
    public int getHero() { return 0; }
    public boolean isOnGround() { return true; }
    public float getPosition() { return 0; }
    public boolean isPrototruk() { return false; }
    public boolean activateGadget(int i) { return false; }
    public boolean needsContinue() { return false; }
    public boolean hasContinue() { return false; }
    public int countContinues() { return 0; }
    public float getContinueCost() { return 1; }
    public float getContinueProgress() { return 0; }
    public void useContinue() { }
    public void endGame() { }
    public void endGameIncomplete() { }
    public boolean isHeroAlive() { return true; }
}
