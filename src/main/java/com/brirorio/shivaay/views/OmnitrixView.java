package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class OmnitrixView extends XView {
    public OmnitrixView(MainActivity context, int[] over_data) {
        super(context);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
