// Stand-in for the GreedyGame agent's action listener.
package com.greedygame.android.agent;

public interface IActionListener {

    boolean onActionPerformed(String name, String value);
}
