// Stand-in for the GreedyGame float unit view. No float unit is ever downloaded, so it shows nothing.
package com.greedygame.android.adhead;

import android.content.Context;
import android.view.View;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.exceptions.AgentInitNotCalledException;

public class FloatUnitLayout extends View {

    public FloatUnitLayout(Context context) {
        super(context);
    }

    public void fetchFloatUnit(String floatUnitId, boolean clickable) throws AgentInitNotCalledException {
        if (!GreedyGameAgent.isInitialised()) {
            throw new AgentInitNotCalledException();
        }
    }

    public void removeCurrentFloatUnit() {
    }
}
