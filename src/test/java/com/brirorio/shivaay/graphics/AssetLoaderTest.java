/*
 * Checks the asset loader's reference counting and its pause behaviour on a running activity. load
 * adds a reference to a drawable and queues it for decoding; isCurrent turns true once every
 * queued item is decoded. unload drops one reference, and only the last one releases the bitmap.
 * While paused, new loads stay pending, and running the loader on a new thread decodes them.
 */
package com.brirorio.shivaay.graphics;

import static com.brirorio.shivaay.activities.Drive.start;
import static com.brirorio.shivaay.activities.Drive.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetLoaderTest {
    /**
     * Two button drawables, picked only so that two different resources can be loaded.
     */
    private static final int ART = R.drawable.button_414_retry, MORE = R.drawable.button_414_next;

    private MainActivity a;
    private AssetLoader loader;

    @Before
    public void started() {
        a = start();
        loader = a.getAssetLoader();
    }

    private void decoded() throws InterruptedException {
        assertTrue(until(a, loader::isCurrent, 2000));
    }

    @Test
    public void referencesKeepTheBitmapAndNeverGoNegative() throws Exception {
        // Two loads take two references, so one unload keeps the same bitmap.
        loader.load(ART, 1);
        loader.load(ART, 1);
        decoded();
        Bitmap kept = loader.get(ART);
        loader.unload(ART);
        assertSame(kept, loader.get(ART));

        // The count goes 1, 0, then stays at 0 for the last two unloads. The next load makes it 1
        // and decodes a new bitmap, and one unload then releases it, which shows the count did not
        // go below zero.
        for (int i = 0; i < 3; i++) loader.unload(ART);
        loader.load(ART, 1);
        decoded();
        Bitmap again = loader.get(ART);
        assertNotSame(kept, again);
        loader.unload(ART);
        assertNotSame(again, loader.get(ART));
    }

    @Test
    public void pendingWhilePausedAndDecodedOnANewThread() throws Exception {
        loader.load(ART, 1);
        decoded();
        Bitmap kept = loader.get(ART);
        loader.pause();
        loader.load(MORE, 1);
        // While paused, the new load stays pending, so the loader is not current and has no bitmap
        // for it.
        assertFalse(loader.isCurrent());
        assertNull(loader.get(MORE));
        // Art that was already loaded, such as the leaderboard drawable and the retry button,
        // stays available during the pause.
        assertNotNull(loader.get(R.drawable.leaderboard));
        assertSame(kept, loader.get(ART));

        // The loader is a Runnable; running it again on a new thread decodes what was queued.
        new Thread(loader).start();
        decoded();
        assertNotNull(loader.get(MORE));
    }
}
