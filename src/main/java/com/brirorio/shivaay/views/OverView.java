package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class OverView extends XView {
    public OverView(MainActivity context, int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky) {
        super(context);
    }
    public boolean close_page, start_shop;
    public void closeScreen() {
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
