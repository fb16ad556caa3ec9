/*
 * Checks the options screen: the switches flip the stored sound and music flags and stop or
 * restart the menu music, and the language and credits buttons lead back to options.
 */
package com.brirorio.shivaay.views;

import static com.brirorio.shivaay.views.MenusTestSupport.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OptionsViewTest {

    private static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void switchesTurnSoundAndMusicOffAndOn() throws Exception {
        MainActivity a = startToMenu();
        a.openOptions();
        OptionsView v = (OptionsView) settle(a);
        assertTrue(music(a).isPlaying());

        tap(v, v.sound);
        assertFalse(a.getSharedPref().getBoolean("sound_on", true));
        tap(v, v.music);
        assertFalse(a.getSharedPref().getBoolean("music_on", true));
        assertFalse(music(a).isPlaying());

        // Clears the record of played effects so the check below sees only what the music tap
        // played; with sound off no click sounds.
        effects(a).clearPlayed();
        tap(v, v.music);
        assertFalse(effects(a).wasResourcePlayed(R.raw.standard_click));
        assertTrue(music(a).isPlaying());
        tap(v, v.sound);
        assertTrue(a.getSharedPref().getBoolean("sound_on", false));
    }

    @Test
    public void languageAndCreditsComeBackToTheOptions() throws Exception {
        MainActivity a = startToMenu();
        a.openOptions();
        OptionsView v = (OptionsView) settle(a);

        tap(v, v.language);
        assertTrue(next(a, v) instanceof LanguageView);
        settle(a);
        back(a);
        v = (OptionsView) settle(a);

        tap(v, v.credits);
        assertTrue(frame(v).contains("Credits"));
        // Credits is drawn within the same OptionsView, so its back button restores the options
        // title without a screen change.
        tap(v, v.back);
        assertSame(v, screen(a));
        assertTrue(frame(v).contains("Options"));

        tap(v, v.credits);
        // Unlike the credits back button, the back key rebuilds the options screen as a new view.
        back(a);
        assertTrue(settle(a) instanceof OptionsView);
        assertNotSame(v, screen(a));
    }
}
