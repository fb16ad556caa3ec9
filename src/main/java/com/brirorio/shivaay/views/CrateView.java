package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class CrateView extends XView {
    public CrateView(MainActivity context, int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky) {
        super(context);
    }
    public void onBackKey() {
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
