/*
 * Holds one game as parsed from the server and stores a list of games in the local database.
 * saveGamesList turns each game and each of its tasks into a GameModel and a GameQuestionModel.
 * Every photo, audio and help-photo url is registered with a single MediaDao, and the media id it
 * returns is stored on the model. Once all urls are queued, the media transaction runs, and then
 * the games and the tasks are inserted in two bulk creates.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for a game with its tasks.
 */
public class GameResponse {
    private static final String TAG = GameResponse.class.getSimpleName();

    /**
     * The boxed fields stay null when a key is missing from the JSON, while the primitive fields
     * in Task fall back to 0 or false.
     */
    @Expose
    @SerializedName("game_id")
    public Integer gameId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("order_nr")
    public Integer orderNr;
    @Expose
    @SerializedName("city_id")
    public Integer cityId;
    @Expose
    @SerializedName("start_lat")
    public Double startLat;
    @Expose
    @SerializedName("start_lng")
    public Double startLng;
    @Expose
    @SerializedName("duration")
    public Integer duration;
    @Expose
    @SerializedName("distance")
    public Integer distance;
    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;
    @Expose
    @SerializedName("photo_url")
    public String photoUrl;
    @Expose
    @SerializedName("travel_type")
    public String travelType;
    @Expose
    @SerializedName("data_size")
    public Long dataSize;
    @Expose
    @SerializedName("tasks")
    public List<Task> tasks;

    /**
     * Media urls are queued in one media transaction, which runs before games and tasks are created.
     */
    public static void saveGamesList(List<GameResponse> games) {
        // Models are only collected in the loop. Nothing is written until the loop ends, so an
        // exception while mapping stores no game, task or media at all.
        List<GameModel> gameModels = new ArrayList<>();
        List<GameQuestionModel> taskModels = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // The ids returned by add are put on the models before executeTransaction runs, so every
        // url of every game joins this one pending transaction.
        mediaDao.startSingleTransaction();

        for (GameResponse g : games) {
            GameModel game = new GameModel();
            game.setGameID(g.gameId);
            game.setName(g.name);
            game.setDescription(g.description);
            game.setOrderNr(g.orderNr);
            game.setCityId(g.cityId);
            game.setStartLat(g.startLat);
            game.setStartLng(g.startLng);
            game.setDuration(g.duration);
            game.setDistance(g.distance);
            game.setDifficulty(g.difficulty);
            game.setPhotosResId(mediaDao.add(g.photoUrl));
            game.setTravelType(g.travelType);
            game.setDataSize(g.dataSize);
            gameModels.add(game);

            // Precondition: every game carries a non-null tasks list; a game without one throws
            // here.
            for (Task t : g.tasks) {
                // The task JSON has no game id, so each task gets the id of the game it sits in.
                taskModels.add(t.toModel(g.gameId, mediaDao));
            }
        }
        mediaDao.executeTransaction();
        // Games and tasks are inserted in separate Dao.create transactions, so the tasks are still
        // stored if some game inserts fail.
        new GameDao().create(gameModels);
        new GameQuestionDao().create(taskModels);
        Log.d(TAG, "saved " + gameModels.size() + " games with " + taskModels.size() + " tasks");
    }

    public static class Task {
        @Expose
        @SerializedName("task_id")
        public Integer taskId;
        @Expose
        @SerializedName("order_nr")
        public Integer orderNr;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("text")
        public String text;
        @Expose
        @SerializedName("lat")
        public Double lat;
        @Expose
        @SerializedName("lng")
        public Double lng;
        @Expose
        @SerializedName("show_task_track")
        public boolean showTaskTrack;
        @Expose
        @SerializedName("show_task_marker")
        public boolean showTaskMarker;
        @Expose
        @SerializedName("show_left_task_distance")
        public boolean showLeftTaskDistance;
        @Expose
        @SerializedName("track")
        public String track;
        @Expose
        @SerializedName("radius")
        public int radius;
        @Expose
        @SerializedName("question_type")
        public String questionType;
        @Expose
        @SerializedName("photo_url")
        public String photoUrl;
        @Expose
        @SerializedName("show_full_photo")
        public boolean showFullPhoto;
        @Expose
        @SerializedName("audio_url")
        public String audioUrl;
        @Expose
        @SerializedName("answer_type")
        public String answerType;
        /**
         * Null when the key is absent; toModel then keeps the model's own starting options.
         */
        @Expose
        @SerializedName("options")
        public List<String> options;
        @Expose
        @SerializedName("correct_option")
        public int correctOption;
        @Expose
        @SerializedName("correct_qr_value")
        public String correctQrValue;
        @Expose
        @SerializedName("help_text")
        public String helpText;
        @Expose
        @SerializedName("help_photo_url")
        public String helpPhotoUrl;
        @Expose
        @SerializedName("help_poi_id")
        public int helpPoiId;

        /**
         * Copies the task field for field and trades its three urls for media ids from the shared
         * MediaDao, so those urls join the same pending transaction.
         */
        private GameQuestionModel toModel(Integer gameId, MediaDao mediaDao) {
            GameQuestionModel q = new GameQuestionModel();
            q.taskId = taskId;
            q.gameId = gameId;
            q.orderNr = orderNr;
            q.type = type;
            q.text = text;
            q.lat = lat;
            q.lng = lng;
            q.showTaskTrack = showTaskTrack;
            q.showTaskMarker = showTaskMarker;
            q.showLeftTaskDistance = showLeftTaskDistance;
            q.track = track;
            q.radius = radius;
            q.questionType = questionType;
            q.photoResId = mediaDao.add(photoUrl);
            q.showFullPhoto = showFullPhoto;
            q.audioResId = mediaDao.add(audioUrl);
            q.answerType = answerType;
            if (options != null) q.options = options;
            q.correctOption = correctOption;
            q.correctQrValue = correctQrValue;
            q.helpText = helpText;
            q.helpPhotoResId = mediaDao.add(helpPhotoUrl);
            q.helpPoiId = helpPoiId;
            return q;
        }
    }
}
