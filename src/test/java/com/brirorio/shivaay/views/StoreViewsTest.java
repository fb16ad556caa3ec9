/*
 * Checks the store hub (PlumberView) and its three counters, CrystalView, OmnitrixView and
 * GadgetView: the tutorial leading through them and what each purchase takes from stored coins and
 * crystals. Screens are opened straight from the activity; ready() draws one until its art is
 * loaded, tap() presses at an AnimatedElement scaled from art space to pixels, and open() waits
 * for a closing screen to hand over. Purchases are read back from SharedPreferences, refusals from
 * the refusal sound.
 */
package com.brirorio.shivaay.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreStandIn;
import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;
import com.brirorio.shivaay.parameters.Params;
import com.brirorio.shivaay.sounds.MenuMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StoreViewsTest {

    @Test
    public void storeTutorialLeadsThroughTheThreeCountersToARun() throws Exception {
        // No tutorials are marked seen, so opening the shop starts the store tutorial at 18.
        MainActivity a = start();
        a.openShop(null);
        PlumberView hub = (PlumberView) ready(a);
        assertEquals(18, a.getTutorialIndex());
        // After the first dialog tap the stored coins and crystals equal COIN_BONUS and
        // CRYSTAL_BONUS.
        tapDialog(hub);
        assertEquals(19, a.getTutorialIndex());
        assertEquals(Params.COIN_BONUS, pref(a, "coins"));
        assertEquals(Params.CRYSTAL_BONUS, pref(a, "crystals"));
        tapDialog(hub);
        assertEquals(20, a.getTutorialIndex());

        tap(hub, hub.crystal);
        CrystalView crystals = (CrystalView) open(a, hub);
        assertEquals(21, a.getTutorialIndex());
        tap(crystals, crystals.packs[2]);
        assertEquals(22, a.getTutorialIndex());
        assertEquals(Params.CRYSTAL_BONUS + Params.CRYSTAL_SCREEN_QUANTITIES[2], pref(a, "crystals"));
        // Running coin balance, carried into the upgrade check below.
        int coins = Params.COIN_BONUS - Params.CRYSTAL_SCREEN_PRICES[2];
        assertEquals(coins, pref(a, "coins"));
        tap(crystals, crystals.back);

        hub = (PlumberView) open(a, crystals);
        assertEquals(23, a.getTutorialIndex());
        tap(hub, hub.omnitrix);
        OmnitrixView station = (OmnitrixView) open(a, hub);
        assertEquals(24, a.getTutorialIndex());
        tapDialog(station);
        assertEquals(25, a.getTutorialIndex());
        tap(station, station.upgrades[0]);
        assertEquals(26, a.getTutorialIndex());
        // One upgrade stores level 2 and costs UPGRADE_PRICES[0][1].
        assertEquals(2, pref(a, "upgrade_0"));
        assertEquals(coins - Params.UPGRADE_PRICES[0][1], pref(a, "coins"));
        tap(station, station.back);

        hub = (PlumberView) open(a, station);
        assertEquals(27, a.getTutorialIndex());
        tap(hub, hub.gadget);
        GadgetView central = (GadgetView) open(a, hub);
        assertEquals(28, a.getTutorialIndex());
        tap(central, central.gadgets[2]);
        assertEquals(29, a.getTutorialIndex());
        assertEquals(1, pref(a, "gadgets_2"));
        tapDialog(central);
        assertTrue(next(a, central) instanceof GameplayView);
    }

    @Test
    public void hubOpensEachCounterAndBackReturnsToGameOver() throws Exception {
        MainActivity a = start();
        tutorialsDone(a);
        a.openShop(new int[]{1200, 80, 10, 0, 1});
        PlumberView hub = (PlumberView) ready(a);
        final List<Float> lines = new ArrayList<Float>();
        final String caption = a.getString(R.string.crystals_1), second = a.getString(R.string.crystals_2);
        hub.draw(new Canvas(Bitmap.createBitmap(hub.getWidth(), hub.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals(caption) || text.equals(second))
                    lines.add(y);
                super.drawText(text, x, y, paint);
            }
        });
        // The second caption must sit over 10 pixels below the first, so the two are on separate
        // lines; both must be drawn for get(1).
        assertTrue(lines.get(1) > lines.get(0) + 10);

        tap(hub, hub.crystal);
        CrystalView crystals = (CrystalView) open(a, hub);
        tap(crystals, crystals.back);
        hub = (PlumberView) open(a, crystals);

        tap(hub, hub.omnitrix);
        OmnitrixView station = (OmnitrixView) open(a, hub);
        tap(station, station.back);
        hub = (PlumberView) open(a, station);

        tap(hub, hub.gadget);
        GadgetView central = (GadgetView) open(a, hub);
        tap(central, central.back);
        hub = (PlumberView) open(a, central);

        tap(hub, hub.back);
        // Back from this hub, opened with an int array rather than null, leads to OverView.
        assertTrue(next(a, hub) instanceof OverView);
    }

    @Test
    public void crystalExchangeNeedsTheCoinsAndMoneyPacksOnlyReachTheStore() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // The billing bind intent is answered by a local service whose getBuyIntent records each
        // SKU asked for before returning the parent's answer.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "StoreStandIn"), new StoreStandIn() {
                    @Override
                    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                        asked.add(sku);
                        return super.getBuyIntent(api, pkg, sku, type, payload);
                    }
                });
        MainActivity a = start();
        tutorialsDone(a);
        // Pack 2's price plus 100, so 100 coins remain after buying it.
        a.getPrefEditor().putInt("coins", Params.CRYSTAL_SCREEN_PRICES[2] + 100).commit();
        a.openCrystals(null);
        CrystalView v = (CrystalView) ready(a);

        tap(v, v.packs[2]);
        assertEquals(100, pref(a, "coins"));
        assertEquals(Params.CRYSTAL_SCREEN_QUANTITIES[2], pref(a, "crystals"));

        // Pack 3 with only 100 coins is refused: nothing changes and the refusal sound plays.
        tap(v, v.packs[3]);
        assertEquals(100, pref(a, "coins"));
        assertEquals(Params.CRYSTAL_SCREEN_QUANTITIES[2], pref(a, "crystals"));
        assertTrue(refused(a));

        tap(v, v.packs[0]);
        // Waits 600 ms of real time before reading what was asked.
        Thread.sleep(600);
        // Exactly one SKU, the package name plus .badges3, was requested, and asking alone credits
        // no crystals.
        assertEquals(Collections.singletonList(a.getPackageName() + ".badges3"), asked);
        assertEquals(Params.CRYSTAL_SCREEN_QUANTITIES[2], pref(a, "crystals"));
    }

    @Test
    public void upgradeTakesItsPriceAndIsRefusedWhenShortOrAtTheTop() throws Exception {
        MainActivity a = start();
        tutorialsDone(a);
        // upgrade_1 starts at its price list's length, the top level, so it cannot be bought.
        a.getPrefEditor().putInt("coins", 5000).putInt("upgrade_1", Params.UPGRADE_PRICES[1].length).commit();
        a.openOmnitrixStation(null);
        OmnitrixView v = (OmnitrixView) ready(a);

        tap(v, v.upgrades[0]);
        assertEquals(2, pref(a, "upgrade_0"));
        assertEquals(5000 - Params.UPGRADE_PRICES[0][1], pref(a, "coins"));

        tap(v, v.upgrades[1]);
        assertEquals(Params.UPGRADE_PRICES[1].length, pref(a, "upgrade_1"));
        assertEquals(5000 - Params.UPGRADE_PRICES[0][1], pref(a, "coins"));
        assertTrue(refused(a));

        // One coin short of UPGRADE_PRICES[0][2], the next step from level 2, so the tap changes
        // nothing.
        a.getPrefEditor().putInt("coins", Params.UPGRADE_PRICES[0][2] - 1).commit();
        tap(v, v.upgrades[0]);
        assertEquals(2, pref(a, "upgrade_0"));
        assertEquals(Params.UPGRADE_PRICES[0][2] - 1, pref(a, "coins"));
        assertTrue(refused(a));
    }

    @Test
    public void gadgetTakesItsCrystalsAndIsRefusedWhenShort() throws Exception {
        MainActivity a = start();
        tutorialsDone(a);
        // Enough for one gadget 0 with a crystal over; the second buy is short.
        a.getPrefEditor().putInt("crystals", Params.GADGET_PRICE[0] + 1).commit();
        a.openGadgetCentral(null);
        GadgetView v = (GadgetView) ready(a);

        tap(v, v.gadgets[0]);
        assertEquals(1, pref(a, "gadgets_0"));
        assertEquals(1, pref(a, "crystals"));

        tap(v, v.gadgets[0]);
        assertEquals(1, pref(a, "gadgets_0"));
        assertEquals(1, pref(a, "crystals"));
        assertTrue(refused(a));
    }

    private static MainActivity start() {
        // Launches without the language screen or menu; tests open store screens directly.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void tutorialsDone(MainActivity a) {
        // Marks store tutorials 18 to 29 seen so no dialog intercepts the taps.
        for (int i = 18; i <= 29; i++)
            a.getPrefEditor().putBoolean("tutorial_" + i, true);
        a.getPrefEditor().commit();
    }

    private static int pref(MainActivity a, String key) {
        return a.getSharedPref().getInt(key, 0);
    }

    private static View screen(MainActivity a) {
        // Runs pending main-thread work before each lookup, so a screen the last tap opened is
        // already in place.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // draws the current screen until its art is loaded and its buttons are placed
    private static View ready(MainActivity a) throws InterruptedException {
        View v = screen(a);
        draw(v);
        while (!a.getAssetLoader().isCurrent())
            Thread.sleep(5);
        draw(v);
        draw(v);
        return v;
    }

    // draws a closing screen until it has opened the next one
    private static View next(MainActivity a, View v) throws InterruptedException {
        // At most 80 tries 20 ms apart, about 1.6 s plus drawing time, then returns whatever
        // shows, v included.
        for (int i = 0; i < 80 && screen(a) == v; i++) {
            Thread.sleep(20);
            draw(v);
        }
        return screen(a);
    }

    private static View open(MainActivity a, View v) throws InterruptedException {
        assertFalse(next(a, v) == v);
        return ready(a);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(View v, AnimatedElement ae) {
        // View height times inSampleSize over 1152 converts art-space coordinates to view pixels.
        float scale = v.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        tap(v, ae.getX(0) * scale, ae.getY(0) * scale);
    }

    // the button of a centred tutorial dialog, where MainActivity.dialogInRange finds it
    private static void tapDialog(View v) {
        float scale = v.getHeight() * MainActivity.bfo.inSampleSize / 1152f;
        // h is the art height, so h * scale is exactly the view height and the dialog spots below
        // are fractions of it.
        float h = 1152f / MainActivity.bfo.inSampleSize;
        // d is how much wider than 16:9 the view is; the span's left end moves by d/2 and its
        // right end by d, and x is their midpoint. At 16:9, d = 0 and x is (0.754 + 1.023) / 2,
        // about 0.889 heights.
        float d = (float) v.getWidth() / v.getHeight() - 1.7777778f;
        tap(v, (0.75390625f + d / 2 + 1.0234375f + d) / 2 * h * scale, (0.62890625f + 0.75846356f) / 2 * h * scale);
    }

    // whether the refusal sound played since the last call
    private static boolean refused(MainActivity a) throws Exception {
        // Reads MenuMusic's private soundpool field, so a.getSounds() must return a MenuMusic.
        Field f = MenuMusic.class.getDeclaredField("soundpool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(a.getSounds());
        boolean played = shadowOf(pool).wasResourcePlayed(R.raw.nomoney);
        // Clearing the record makes each call report only plays since the previous call.
        shadowOf(pool).clearPlayed();
        return played;
    }
}
