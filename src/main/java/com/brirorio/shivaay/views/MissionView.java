package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;
import com.brirorio.shivaay.animated.AnimatedElement;

public class MissionView extends XView {
    public MissionView(MainActivity context) {
        super(context);
    }
    public static String getMissionAppendage(MainActivity act, int mission) {
        return "";
    }
    public void OnVideoSuccess() {
    }

    @Override
    public boolean onBack() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
