package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class CrystalView extends XView {
    public CrystalView(MainActivity context, int[] over_data) {
        super(context);
    }
    public void onPurchaseSuccess() {
    }
    public void onPurchaseCancelled() {
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
