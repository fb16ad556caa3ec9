// Stand-in for the GreedyGame exception thrown when a float unit is fetched before the agent's init().
package com.greedygame.android.exceptions;

public class AgentInitNotCalledException extends Exception {

    public AgentInitNotCalledException() {
        super("GreedyGameAgent.init() was not called");
    }
}
