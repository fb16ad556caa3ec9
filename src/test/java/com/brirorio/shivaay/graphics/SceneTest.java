/*
 * Starts a level and checks how a gameplay scene loads and moves into the next world. Frames
 * advance the main looper by 50 ms, draw the gameplay view and sleep briefly. The first test
 * pauses and then resumes loading, plays past the first transition distance, and checks that the
 * next model carries the run's distance, coins, lives and time, and becomes the activity's held
 * game. The second test builds models directly through progressToWorld and checks which background
 * transitionOut picks.
 */
package com.brirorio.shivaay.graphics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.models.GameModel;
import com.brirorio.shivaay.parameters.Params;
import com.brirorio.shivaay.views.GameplayView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SceneTest {
    private MainActivity a;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

    private GameplayView screen() {
        return (GameplayView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void frame() throws Exception {
        // Sleeping 5 ms of real time lets work that runs off the main thread move forward between
        // frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen().draw(canvas);
        Thread.sleep(5);
    }

    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Marks tutorials 1 to 40 as seen, so the level runs without tutorial stops.
        for (int n = 1; n <= 40; n++) {
            a.getPrefEditor().putBoolean("tutorial_" + n, true);
        }
        a.getPrefEditor().commit();
        a.startLevel(0);
    }

    private GameModel held() throws Exception {
        // The activity's game field is private, so reflection is used to compare it with the
        // scene's model.
        Field game = MainActivity.class.getDeclaredField("game");
        game.setAccessible(true);
        return (GameModel) game.get(a);
    }

    @Test
    public void loadsThenCarriesTheRunIntoTheNextWorld() throws Exception {
        start();
        Scene scene = screen().getScene();
        // While loading is paused, ten frames leave the launch progress below 1 and the model not
        // started.
        scene.pauseLoad();
        for (int i = 0; i < 10; i++) {
            frame();
        }
        assertTrue(scene.getLaunchProgress() < 1);
        assertFalse(GameplayView.model.hasStarted());
        scene.resumeLoad();
        while (!GameplayView.model.hasStarted()) {
            frame();
        }
        assertEquals(1f, scene.getLaunchProgress(), 0);

        GameModel first = GameplayView.model;
        // Keeps lives at 6 so the hero survives, and steps 100 ms of model time until the distance
        // passes the first transition; the next frame swaps in the new model.
        while (first.getDistance() <= Params.BACKGROUND_TRANSITION_DISTANCES[0]) {
            first.lives_left = 6;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            first.refresh(first.getTime());
        }
        frame();
        GameModel next = GameplayView.model;
        assertNotSame(first, next);
        assertSame(held(), next);
        // Leaving the first world leads to background 2.
        assertEquals(2, next.getCurrentBackground());
        assertEquals(first.getDistance(), next.getDistance());
        assertEquals(first.getCoinTotal(), next.getCoinTotal());
        assertEquals(6, next.getLives());
        assertTrue(next.getTime() >= first.getTime());
        assertFalse(next.hasStarted());
        while (!next.hasStarted()) {
            frame();
        }
        assertEquals(1f, scene.getLaunchProgress(), 0);
    }

    @Test
    public void picksTheNextWorldBeforeAndPastTheLastTransition() throws Exception {
        start();
        int[] ends = Params.BACKGROUND_TRANSITION_DISTANCES;
        int last = ends[ends.length - 1];
        // Just past the third transition distance, world 3 leads to background 4.
        GameModel before = a.progressToWorld(3, ends[2] + 1, 0, 0, 0, 0, 7, 0, 0, new int[]{0, 3}, 0, 1, false, false, false, false, 0, 0, 0, 0, 0, 0, false, false, 0, 0);
        assertEquals(4, Scene.create(before).transitionOut(0).getCurrentBackground());
        // A distance past the last transition by two repeat lengths plus 1; from world 7 this
        // leads to background 3.
        int d = last + 2 * Params.BACKGROUND_REPEAT_DISTANCE + 1;
        GameModel past = a.progressToWorld(7, d, 0, 0, 0, 0, 7, 0, 0, new int[]{0, 3}, 0, 1, false, false, false, false, 0, 0, 0, 0, 0, 0, false, false, 0, 0);
        Scene scene = Scene.create(past);
        GameModel next = scene.transitionOut(0);
        assertEquals(3, next.getCurrentBackground());
        assertSame(held(), next);
        // This scene was made outside the view, so its background is unloaded and the scene is
        // killed here.
        scene.unloadBackground();
        Scene.kill();
    }
}
