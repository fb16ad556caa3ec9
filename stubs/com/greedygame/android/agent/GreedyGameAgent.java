// Stand-in for the GreedyGame agent. It records the installed agent and whether init() was
// called; no float unit is ever downloaded.
package com.greedygame.android.agent;

import android.content.Context;

public class GreedyGameAgent {

    private static GreedyGameAgent installed;

    private final IAgentListener listener;
    private boolean initialised;

    private GreedyGameAgent(IAgentListener listener) {
        this.listener = listener;
    }

    public static GreedyGameAgent install(Context context, IAgentListener listener) {
        installed = new GreedyGameAgent(listener);
        return installed;
    }

    public static boolean isInitialised() {
        return installed != null && installed.initialised;
    }

    public void init() {
        initialised = true;
    }

    public String getFloatUnitPathById(String floatUnitId) {
        return null;
    }
}
