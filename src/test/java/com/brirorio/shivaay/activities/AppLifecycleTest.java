/*
 * Checks two things under Robolectric. Pausing the activity stops its music and asset loading,
 * resuming restarts both, and a level screen survives the round trip. The music and sound
 * preferences also keep music and click effects silent. Every media player created is recorded, so
 * music is judged by whether any player is in the STARTED state.
 */
package com.brirorio.shivaay.activities;

import static com.brirorio.shivaay.activities.Drive.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.sounds.MenuMusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLifecycleTest {
    /**
     * Filled by the create listener set in playableMusic, one shadow per media player made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void playableMusic() {
        // Gives every source a 60-second length so players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private boolean musicPlaying() {
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static boolean played(MainActivity a, int sound) throws Exception {
        // The SoundPool sits in a private field of the sounds object, so it is read by reflection
        // and its shadow asked whether the resource was played.
        Field pool = MenuMusic.class.getDeclaredField("soundpool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(a.getSounds())).wasResourcePlayed(sound);
    }

    @Test
    public void pauseStopsMusicAndLoaderAndResumeRestartsThem() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertTrue(musicPlaying());

        c.pause();
        assertFalse(musicPlaying());
        // A load queued while paused must not complete: after 100 ms the loader still reports it
        // is not current.
        a.getAssetLoader().load(R.drawable.button_414_retry, 1);
        Thread.sleep(100);
        assertFalse(a.getAssetLoader().isCurrent());

        c.resume();
        // Waits up to 4000 ms for the queued load to finish and the music to start again.
        assertTrue(until(a, () -> a.getAssetLoader().isCurrent() && musicPlaying(), 4000));

        a.startLevel(0);
        View level = screen(a);
        c.pause();
        c.resume();
        // The same view instance, so resuming did not rebuild the level screen.
        assertSame(level, screen(a));
    }

    @Test
    public void switchesSilenceMusicAndEffects() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // Written before setup so the activity starts with both music and sound switched off.
        c.get().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("music_on", false).putBoolean("sound_on", false).commit();
        MainActivity a = c.setup().get();
        a.openLanguage();
        settle(a);
        touch(a, MotionEvent.ACTION_DOWN, 0.5f, LaunchSequenceTest.language(0));
        // With sound off, touching a language row must not play the click.
        assertFalse(played(a, R.raw.standard_click));
        back(a);
        assertFalse(musicPlaying());

        a.getPrefEditor().putBoolean("sound_on", true).commit();
        a.openLanguage();
        settle(a);
        // The same touch with sound switched back on must now play the click.
        touch(a, MotionEvent.ACTION_DOWN, 0.5f, LaunchSequenceTest.language(0));
        assertTrue(played(a, R.raw.standard_click));
    }
}
