// Stand-in for Google Play games' signed-in player.
package com.google.android.gms.games;

public interface Player {

    String getDisplayName();
}
