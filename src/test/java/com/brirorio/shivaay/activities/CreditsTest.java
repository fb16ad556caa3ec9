package com.brirorio.shivaay.activities;

import static com.brirorio.shivaay.activities.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;
import com.brirorio.shivaay.parameters.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditsTest {

    /** A store where pack 1 was paid for before the game connected. */
    static class PaidStore extends StoreStandIn {
        PaidStore() {
            // Maps a purchase token to the pack's product id, so the store reports a purchase
            // already pending when the activity binds.
            pendingPurchases.put("token-1", "com.brirorio.shivaay.badges1");
        }
    }

    @Test
    public void pendingPurchaseIsConsumedAndCredited() throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), new PaidStore());
        MainActivity a = start();
        // Crediting is not done by the end of setup, so this polls for up to 5000 ms, drawing a
        // frame about every 20 ms, until crystals rise above zero.
        assertTrue(until(a, () -> a.getSharedPref().getInt("crystals", 0) > 0, 5000));
        // pack 1 gives CRYSTAL_SCREEN_QUANTITIES[4], still its default 10: the price server never answers
        assertEquals(10, a.getSharedPref().getInt("crystals", 0));
        assertEquals("$0.99", Params.IAP_PRICES[4]);
    }

    @Test
    public void offerWallBroadcastCreditsPaidCoinsOnly() {
        MainActivity a = start();
        // Status "0" must not credit; only the following status "1" broadcast adds its 25.
        a.sendBroadcast(new Intent("pokkt_receiver").putExtra("coin_status", "0").putExtra("coins", "25"));
        a.sendBroadcast(new Intent("pokkt_receiver").putExtra("coin_status", "1").putExtra("coins", "25"));
        // Idles the main looper, so both queued broadcasts are delivered before the balance is
        // read.
        screen(a);
        assertEquals(25, a.getSharedPref().getInt("crystals", 0));
    }
}
