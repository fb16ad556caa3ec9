package com.brirorio.shivaay.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.animated.ItemRenderable;

/**
 * A thing on the track: x is its centre along the run, y its bottom above the ground, both in the
 * 1152-unit space. The time stamp is the model time it was taken or destroyed (-1 while whole);
 * it then fades out over FADE_MS, with smoke on top when smokeTop was called.
 */
public class Item implements ItemRenderable {
    public static final int COIN = 0, CHARGE = 1, OBSTACLE = 2, BOX = 3, ENEMY = 4;
    public static final int[] OBSTACLE_ART = {R.drawable.scene_obstacle_1, R.drawable.scene_obstacle_2,
            R.drawable.scene_obstacle_3, R.drawable.scene_obstacle_4, R.drawable.scene_obstacle_5,
            R.drawable.scene_obstacle_6, R.drawable.scene_obstacle_7, R.drawable.scene_obstacle_8,
            R.drawable.scene_obstacle_9, R.drawable.scene_obstacle_10};
    private static final int[] ART = {R.drawable.scene_coin, R.drawable.scene_charge, 0, R.drawable.scene_box, R.drawable.scene_enemy};
    private static final float[][] SIZE = {{70, 70}, {90, 90}, {140, 180}, {160, 160}, {150, 200}};
    static final long FADE_MS = 500;

    final int type;
    float x;
    final float y, width, height;
    boolean gone = false, spent = false;
    private final int art;
    private final GameModel model;
    private long stamp = -1;
    private boolean smoke = false;

    Item(GameModel model, int type, float x, float y, int world) {
        this.model = model;
        this.type = type;
        this.x = x;
        this.y = y;
        width = SIZE[type][0];
        height = SIZE[type][1];
        art = type == OBSTACLE ? OBSTACLE_ART[world - 1] : ART[type];
    }

    public boolean isHazard() {
        return type >= OBSTACLE;
    }

    public float getBottom() {
        return y;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getPosition() {
        return x;
    }

    @Override
    public boolean isSmokeTop() {
        return smoke;
    }

    @Override
    public void smokeTop() {
        smoke = true;
    }

    @Override
    public long getTimeStamp() {
        return stamp;
    }

    @Override
    public void stampTime(long time) {
        stamp = time;
    }

    /**
     * Draws the item centred on position with its bottom at -y; a taken coin or charge rises as it
     * fades. Returns false once it has faded out or its art is missing.
     */
    @Override
    public boolean renderAtPosition(Canvas canvas, Paint paint, float position, float smoke_top_y) {
        long age = stamp < 0 ? 0 : model.getTime() - stamp;
        Bitmap bmp = model.activity.getAssetLoader().get(art);
        if (age > FADE_MS || bmp == null) {
            return false;
        }
        float lift = (stamp >= 0 && !isHazard()) ? age * 0.6f : 0;
        paint.setAlpha((int) (255 * (FADE_MS - age) / FADE_MS));
        canvas.drawBitmap(bmp, null, new RectF(position - width / 2, -y - height - lift, position + width / 2, -y - lift), paint);
        Bitmap puff = model.activity.getAssetLoader().get(R.drawable.scene_smoke);
        if (smoke && puff != null) {
            float size = 120 + age * 0.4f;
            canvas.drawBitmap(puff, null, new RectF(position - size / 2, smoke_top_y - size, position + size / 2, smoke_top_y), paint);
        }
        paint.setAlpha(0xFF);
        return true;
    }
}
