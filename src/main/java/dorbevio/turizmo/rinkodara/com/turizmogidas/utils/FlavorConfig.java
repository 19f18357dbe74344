package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PlayerModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.HardPlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of this flavor. The API and the audio players are reached on this machine; the port
 * comes from system property "api.port" (default 8765), the player ids from "players".
 */
public class FlavorConfig {

    public static final boolean THUMBS_ALLOW_DISLIKE = true;

    /**
     * The home screen replaces the whole task, so Back does not return to the splash screen.
     */
    public static Intent getHomeActivityIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Plays the same record on the hardware audio players.
     */
    public static void eventPlayAudio(MediaModel media) {
        HardPlayerController.playRecord(media);
    }

    public static List<PlayerModel> getAudioPlayers() {
        List<PlayerModel> players = new ArrayList<>();
        for (String id : System.getProperty("players", "1,2").split(",")) {
            if (id.trim().isEmpty()) continue;
            players.add(new PlayerModel(Integer.parseInt(id.trim()), getHostUrl() + "player/" + id.trim() + "/"));
        }
        return players;
    }

    public static String getDefaultLang() {
        return "en";
    }

    public static String getAPIToken() {
        return "test-token";
    }

    public static String getAPIUrl() {
        return getHostUrl() + "operation-request_v2/";
    }

    private static String getHostUrl() {
        return "http://127.0.0.1:" + System.getProperty("api.port", "8765") + "/";
    }
}
