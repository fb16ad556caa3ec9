// Stand-in for Google Play games: a local player, with achievements and leaderboard scores kept by
// the client. The achievements and leaderboards screens are plain intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Player, achievement and score calls read and write the given client's own state.
 */
public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private static final Player LOCAL_PLAYER = new Player() {
        @Override
        public String getDisplayName() {
            return "Player";
        }
    };

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? LOCAL_PLAYER : null;
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String achievementId) {
            client.getUnlockedAchievements().add(achievementId);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent();
        }
    }

    public static final class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // A lower score still replaces the stored one, unlike Play games, which keeps the
            // best.
            client.getSubmittedScores().put(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent();
        }
    }
}
