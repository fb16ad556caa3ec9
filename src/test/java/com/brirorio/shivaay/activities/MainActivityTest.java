/*
 * Launches the activity and checks that the first screen is the studio splash, sized to the whole
 * 800×480 landscape window from the qualifiers, and that drawing it uses the logo bitmap.
 */
package com.brirorio.shivaay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shivaay.views.SplashCNView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest {

    @Test
    public void startsOnTheStudioSplashAndDrawsItsLogo() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View first = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(first instanceof SplashCNView);
        // The default density is used, so 800 by 480 dp gives a view of 800 by 480 pixels.
        assertEquals(800, first.getWidth());
        assertEquals(480, first.getHeight());

        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        first.draw(canvas);
        // Without native graphics mode, Robolectric's canvas records its draw calls as text that
        // names the bitmaps, so the logo's resource name shows up in the description.
        String drawn = shadowOf(canvas).getDescription();
        assertTrue(drawn, drawn.contains("logo_cn"));
    }
}
