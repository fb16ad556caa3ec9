// Stand-in for the GreedyGame agent's status listener.
package com.greedygame.android.agent;

import java.util.ArrayList;

public interface IAgentListener {

    void onAvailable();

    void onUnavailable();

    void onProgress(int percent);

    void onPermissionsUnavailable(ArrayList<String> permissions);
}
