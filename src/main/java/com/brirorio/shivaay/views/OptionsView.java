package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class OptionsView extends XView {
    public OptionsView(MainActivity context) {
        super(context);
    }
    public AnimatedElement focus, credits;

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
