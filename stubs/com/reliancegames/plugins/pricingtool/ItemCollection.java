// Stand-in for the Reliance Games pricing tool's collection of priced items, by key.
package com.reliancegames.plugins.pricingtool;

import java.util.Map;

public class ItemCollection {

    private final Map<String, Item> items;

    ItemCollection(Map<String, Item> items) {
        this.items = items;
    }

    public Item getItem(String key) {
        return items.get(key);
    }
}
