// Stand-in for the Reliance Games analytics event: a list of string fields.
package com.reliancegames.plugins.rga;

import java.util.Arrays;

public class RGAEvent {

    private final String[] fields;

    public RGAEvent(String category, String name) {
        fields = new String[] {category, name};
    }

    public RGAEvent(String category, String name, String value1, String value2, String value3, String value4) {
        fields = new String[] {category, name, value1, value2, value3, value4};
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
