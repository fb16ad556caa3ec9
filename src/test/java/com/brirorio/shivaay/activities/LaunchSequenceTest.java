/*
 * Walks the launch flow through real drawn frames and taps: three splash screens in order, then
 * the language screen, then the menu. It checks that a language tap stores a one-based choice and
 * applies it to the default locale. It also checks that the back key either stores English and
 * goes to the menu, or goes to the options screen when the static return-to-options flag is set.
 * The flag is cleared after each test because static state can carry into later tests.
 */
package com.brirorio.shivaay.activities;

import static com.brirorio.shivaay.activities.Drive.*;
import static org.junit.Assert.assertEquals;

import com.brirorio.shivaay.views.LanguageView;
import com.brirorio.shivaay.views.MenuView;
import com.brirorio.shivaay.views.OptionsView;
import com.brirorio.shivaay.views.SplashCNView;
import com.brirorio.shivaay.views.SplashGameView;
import com.brirorio.shivaay.views.SplashRelianceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSequenceTest {

    /** LanguageView's button i sits at the view's middle, (368 + 240 i) / 1536 down. */
    static float language(int i) {
        // Button 0 is at 368/1536 ≈ 0.240 and button 4 is at (368 + 960)/1536 ≈ 0.865 of the
        // height.
        return (368f + 240f * i) / 1536f;
    }

    @After
    public void leaveOptions() {
        MainActivity.language_back_to_options = false;
    }

    @Test
    public void splashesThenLanguageThenMenu() throws Exception {
        MainActivity a = start();
        List<Class<?>> seen = new ArrayList<>();
        // Records each screen class the first time it appears, so the list shows the order of
        // screens. 9000 ms leaves room for all three splashes.
        until(a, () -> {
            Class<?> c = screen(a).getClass();
            if (!seen.contains(c)) seen.add(c);
            return c == LanguageView.class;
        }, 9000);
        assertEquals(Arrays.asList(SplashCNView.class, SplashRelianceView.class, SplashGameView.class, LanguageView.class), seen);
        settle(a);
        // The stored value is the button index plus one: button 0 stores 1 and button 4 stores 5.
        tap(a, 0.5f, language(0));
        assertEquals(MenuView.class, screen(a).getClass());
        assertEquals(1, a.getSharedPref().getInt("language", 0));
    }

    @Test
    public void languageTapStoresAndAppliesIt() throws Exception {
        MainActivity a = start();
        a.openLanguage();
        settle(a);
        tap(a, 0.5f, language(4));
        assertEquals(5, a.getSharedPref().getInt("language", 0));
        assertEquals("xe", Locale.getDefault().getLanguage());
        assertEquals(MenuView.class, screen(a).getClass());
    }

    @Test
    public void backPicksEnglishOrReturnsToOptions() throws Exception {
        MainActivity a = start();
        a.openLanguage();
        settle(a);
        back(a);
        // Back on the language screen stores 1, the same value as tapping button 0.
        assertEquals(1, a.getSharedPref().getInt("language", 0));
        assertEquals(MenuView.class, screen(a).getClass());

        // With the flag set, back leaves the language screen for the options screen and does not
        // store a choice.
        MainActivity.language_back_to_options = true;
        a.openLanguage();
        settle(a);
        back(a);
        assertEquals(OptionsView.class, screen(a).getClass());
    }
}
