/*
 * Checks world select: with max_world set, an open world starts a run there, while a locked one
 * plays the refusal sound and keeps the screen.
 */
package com.brirorio.shivaay.views;

import static com.brirorio.shivaay.views.MenusTestSupport.*;
import static org.junit.Assert.*;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SelectViewTest {

    private SelectView openWithWorldsReached(MainActivity a, int max_world) throws Exception {
        // Tutorials 33 and 34 are marked seen so no dialog covers the worlds.
        a.getPrefEditor().putInt("max_world", max_world).putBoolean("tutorial_33", true).putBoolean("tutorial_34", true).commit();
        a.openSelectScreen();
        return (SelectView) settle(a);
    }

    @Test
    public void anOpenWorldStartsARunThere() throws Exception {
        MainActivity a = startToMenu();
        SelectView v = openWithWorldsReached(a, 3);

        tap(v, v.worlds[2]);

        assertTrue(next(a, v) instanceof GameplayView);
        // worlds[2], the third button, starts a run with background type 3.
        assertEquals(3, GameplayView.model.getBackgroundType());
    }

    @Test
    public void aLockedWorldIsRefusedAndBackGoesToTheMenu() throws Exception {
        MainActivity a = startToMenu();
        SelectView v = openWithWorldsReached(a, 3);

        tap(v, v.worlds[3]);
        // next() gave up after 3 s and returned v, so the screen did not change.
        assertSame(v, next(a, v));
        assertTrue(effects(a).wasResourcePlayed(R.raw.nomoney));

        tap(v, v.back);
        assertTrue(next(a, v) instanceof MenuView);
    }
}
