/*
 * Sends a play-record command for one media item to each configured audio player. getPlayers
 * indexes FlavorConfig.getAudioPlayers() by player id. The public playRecord rejects null media,
 * then calls the private overload once per map entry; that overload enqueues an asynchronous call
 * and logs any positive error code that PlayerApiCallback reports. Exceptions while building or
 * enqueuing one player's call are caught and logged, so the remaining players are still tried.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PlayerModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.PlayerApiBaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.PlayerApiCallback;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.HashMap;
import java.util.Map;

public class HardPlayerController {

    private static final String TAG = HardPlayerController.class.getSimpleName();

    /**
     * Rebuilt on every call. Players that share an id collapse to the last one listed, so each id
     * receives one command.
     */
    public static Map<Integer, PlayerModel> getPlayers() {
        Map<Integer, PlayerModel> players = new HashMap<>();
        for (PlayerModel pl : FlavorConfig.getAudioPlayers()) {
            players.put(pl.getId(), pl);
        }

        return players;
    }


    public static void playRecord(MediaModel media){
        if(media==null) {
            Log.e(TAG, "playRecord() received media == null");
            return;
        }
        for (Map.Entry<Integer, PlayerModel> entry : getPlayers().entrySet()) {
            playRecord(media, entry.getValue());
        }
    }


    private static void playRecord(final MediaModel media, final PlayerModel cPlayer) {
        try {
            // The result arrives later on the callback, so playRecord returns before any player
            // has answered.
            cPlayer.apiService().playerPlayRecord(media.getId(), 0)
                    .enqueue(new PlayerApiCallback<PlayerApiBaseResponse>() {
                        @Override
                        public void onFinished(int errCode, PlayerApiBaseResponse response) {
                            if (errCode > 0) {
                                Log.e(TAG, "playerPlayRecord() errorCode: " + errCode + " for playerId=" + cPlayer.getId() + ", recId=" + media.getId());
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "PlayerApi.playerPlayRecord() failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
