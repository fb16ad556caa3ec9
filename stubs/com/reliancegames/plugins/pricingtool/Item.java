// Stand-in for one item of the Reliance Games pricing tool's collection.
package com.reliancegames.plugins.pricingtool;

public class Item {

    private final double quantity;

    Item(double quantity) {
        this.quantity = quantity;
    }

    public double getQuantity() {
        return quantity;
    }
}
