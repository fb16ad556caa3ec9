package com.brirorio.shivaay.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirorio.shivaay.models.GameModel;

public class Scene {
    private GameModel model;

    public static Scene create(GameModel model) {
        Scene s = new Scene();
        s.model = model;
        return s;
    }

    public static void kill() { }
    public boolean render(Canvas c, Paint p) { return true; }
    public void drawHero(Canvas c, Paint p, long time, boolean standalone) { }
    public GameModel transitionOut(long time) { return model; }
    public float getLaunchProgress() { return 1; }
    public void unloadBackground() { }
    public void pauseLoad() { }
    public void resumeLoad() { }
}
