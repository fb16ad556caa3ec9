package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class SelectView extends XView {
    public SelectView(MainActivity context) {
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
