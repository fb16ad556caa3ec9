// Stand-in for the Reliance Games pricing tool's delivery listener.
package com.reliancegames.plugins.pricingtool;

public interface OnItemCollectionReceiveListener {

    void OnItemCollectionReceive(ItemCollection itemCollection);
}
