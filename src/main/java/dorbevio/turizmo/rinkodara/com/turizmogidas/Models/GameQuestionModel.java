/*
 * Holds one game task as loaded from the database and offers typed accessors over its public
 * fields. isMapTask separates map tasks, which use the destination lat/lng, radius and the track
 * flags, from question tasks, which use questionType and either options or correctQrValue. Media
 * ids are resolved to MediaModel records on every call through MediaModel.byId, so ids of 0 or
 * below yield null. getAllMedia extends the task's own media with that of the help POI.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A game task (row of new_game_tasks): either a map task (reach lat/lng within radius) or a
 * question (text, photo or audio) answered by an option or a QR code.
 */
public class GameQuestionModel extends MyObject {
    public static final String QUESTION_ID = "questionId";
    public static final String QUESTION_TYPE_TEXT = "text";
    public static final String QUESTION_TYPE_PHOTO = "photo";
    public static final String QUESTION_TYPE_AUDIO = "audio";
    public static final String ANSWER_TYPE_QR = "qr";
    /**
     * Value of type that marks a map task; any other type is treated as a question.
     */
    public static final String TYPE_MAP = "map";

    public Integer taskId;
    public Integer gameId;
    public Integer orderNr;
    public String type;
    public String text;
    public Double lat;
    public Double lng;
    public boolean showTaskTrack;
    public boolean showTaskMarker;
    public boolean showLeftTaskDistance;
    public String track;
    public int radius;
    public String questionType;
    public int photoResId;
    public boolean showFullPhoto;
    public int audioResId;
    public String answerType;
    public List<String> options = new ArrayList<>();
    public int correctOption;
    public String correctQrValue;
    public String helpText;
    public int helpPhotoResId;
    /**
     * 0 or below means no help POI; getAllMedia then skips the POI lookup.
     */
    public int helpPoiId;

    @Override
    public int getId() {
        return taskId;
    }

    public Integer getTaskID() {
        return taskId;
    }

    public boolean isMapTask() {
        return TYPE_MAP.equals(type);
    }

    public String getText() {
        return text;
    }

    public boolean getShowTaskTrack() {
        return showTaskTrack;
    }

    public boolean getShowTaskMarker() {
        return showTaskMarker;
    }

    public boolean getShowLeftTaskDistance() {
        return showLeftTaskDistance;
    }

    public LatLng getRouteDestinationLatLng() {
        // Both lat and lng must be non-null here, since unboxing a null throws
        // NullPointerException.
        return new LatLng(lat, lng);
    }

    public int getRouteDestinationRadius() {
        return radius;
    }

    public String getTrack() {
        return track;
    }

    public String getQuestionType() {
        return questionType;
    }

    public MediaModel getPhotoMedia() {
        return MediaModel.byId(photoResId);
    }

    public boolean getShowFullPhoto() {
        return showFullPhoto;
    }

    public int getAudioResID() {
        return audioResId;
    }

    public MediaModel getAudioMedia() {
        return MediaModel.byId(audioResId);
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * 0-based index into getOptions().
     */
    public int getCorrectOption() {
        return correctOption;
    }

    public String getCorrectQrValue() {
        return correctQrValue;
    }

    /**
     * Null when the task has neither a help text nor a help photo.
     */
    public GameHelpModel getHelp() {
        // Example: an empty helpText with helpPhotoResId 0 gives null, while a text with photo id
        // 0 gives a help whose photo id means none.
        if (Utils.isEmpty(helpText) && helpPhotoResId <= 0) return null;
        return new GameHelpModel(helpText, helpPhotoResId, helpPoiId);
    }

    /**
     * The task's own media plus the media of the POI its help points to.
     */
    @Override
    public List<MediaModel> getAllMedia() {
        // getBelongingMedia builds a new list on each call, so appending the POI's media here
        // leaves later calls unaffected.
        List<MediaModel> mediaList = getBelongingMedia();
        // A POI id that no row matches leaves helpPoi null, so only the task's own media are
        // returned.
        PoiModel2 helpPoi = helpPoiId > 0 ? new PoiDao().get(helpPoiId) : null;
        if (helpPoi != null) mediaList.addAll(helpPoi.getAllMedia());
        return mediaList;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(getPhotoMedia());
        mediaList.add(getAudioMedia());
        mediaList.add(MediaModel.byId(helpPhotoResId));
        // Drops the nulls that byId returns for unset ids; for example, photoResId 12 with audio
        // and help photo ids 0 gives a one-element list.
        mediaList.removeAll(Collections.singleton(null));
        return mediaList;
    }
}
