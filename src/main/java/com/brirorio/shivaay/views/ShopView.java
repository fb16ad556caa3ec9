package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class ShopView extends XView {
    public ShopView(MainActivity context) {
        super(context);
    }
    public boolean close_page;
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
