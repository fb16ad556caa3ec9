/*
 * Checks the mission list text, unlocking a mission by the video button, the way back to the menu,
 * and the progress suffix MissionView.getMissionAppendage builds.
 */
package com.brirorio.shivaay.views;

import static com.brirorio.shivaay.views.MenusTestSupport.*;
import static org.junit.Assert.*;

import com.brirorio.shivaay.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MissionViewTest {

    @Test
    public void listsTheMissionsAndAVideoUnlocksOne() throws Exception {
        MainActivity a = startToMenu();
        // Tutorials 35 and 36 are marked seen so no dialog covers the list; the 1250 m total feeds
        // the progress text.
        a.getPrefEditor().putInt("total_distance", 1250).putBoolean("tutorial_35", true).putBoolean("tutorial_36", true).commit();
        a.openMissions();
        MissionView v = (MissionView) settle(a);

        List<String> texts = frame(v);
        assertTrue(texts.contains("Run 500 m in one run"));
        assertTrue(texts.contains("Run 3,000 m in all (1,250/3,000)"));

        tap(v, v.unlock[2]);
        assertTrue(a.getSharedPref().getBoolean("mission_2", false));
        assertEquals("Mission unlock successfully", ShadowToast.getTextOfLatestToast());

        tap(v, v.back);
        assertTrue(next(a, v) instanceof MenuView);
    }

    @Test
    public void appendageGivesProgressOnlyForMissionsOverAllRuns() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getMissionAppendage is static and needs only the activity's preferences, so no screen is
        // opened.
        a.getPrefEditor().putInt("total_distance", 1250).putInt("total_coins", 5000).commit();

        assertEquals(" (1,250/3,000)", MissionView.getMissionAppendage(a, 7));
        // 5000 coins in total against a 1,000 target shows 1,000/1,000: the count is capped at the
        // target.
        assertEquals(" (1,000/1,000)", MissionView.getMissionAppendage(a, 8));
        assertEquals("", MissionView.getMissionAppendage(a, 1));
    }
}
