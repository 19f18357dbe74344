/*
 * Describes one game: its city, order, texts, difficulty, travel type, duration, distance, start
 * point, cache state, data size and cover photo, plus a list of GameQuestionModel items. The two
 * media lists combine the cover photo with what each question reports, with nulls dropped.
 * deleteCache changes the cache state and writes it through GameDao.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.Dao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameModel extends MyObject {
    public static String GAME_ID = "game_id";
    private static String TAG = "GameModel";
    private Integer gameID;
    private Integer cityId;
    private Integer orderNr;
    private String name;
    private String description;
    private Integer difficulty;
    private String travelType;
    private Integer duration;
    private Integer distance;
    private Integer photosResId = 0;
    private Double startLat;
    private Double startLng;
    private boolean isCached;
    private Long dataSize;
    private MediaModel photoMedia;

    private List<GameQuestionModel> questions;


    /**
     * Requires setQuestions to have been called, since the question list is iterated directly. The
     * photo and each question's full media are collected, then every null entry is removed. A game
     * without a photo therefore yields only the question media, and duplicates are kept.
     */
    public List<MediaModel> getAllMedia() {
        List<MediaModel> mediaList = new ArrayList<>();

        mediaList.add(this.getPhotoMedia());
        for(GameQuestionModel questionModel: questions){
            mediaList.addAll(questionModel.getAllMedia());
        }
        mediaList.removeAll(Collections.singleton(null));

        return mediaList;
    }

    /**
     * Builds the same kind of list as getAllMedia, but from each question's getBelongingMedia, and
     * logs the resulting ids through Dao.printEntryIds.
     */
    public List<MediaModel> getBelongingMedia() {
        Log.d(TAG, "getBelongingMedia()");
        List<MediaModel> mediaList = new ArrayList<>();

        mediaList.add(this.getPhotoMedia());
        for(GameQuestionModel questionModel: questions){
            mediaList.addAll(questionModel.getBelongingMedia());
        }
        mediaList.removeAll(Collections.singleton(null));
        Log.d(TAG, "Deleting game media");
        Dao.printEntryIds(TAG, mediaList);
        return mediaList;
    }



    public GameModel() {
    }
    public GameModel(int gameId) {
        Log.d(TAG, "GameModel()");
    }


    /**
     * An int argument picks this logging overload, and an Integer argument picks the silent one
     * further down.
     */
    public void setPhotosResId(int resId){
        Log.d(TAG, "setPhotosResId(): " + resId);
        this.photosResId = resId;
    }

    /**
     * Resolves the cover photo once when the resource id is positive. A null lookup result is not
     * kept and is retried on later calls.
     */
    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photosResId > 0) {
            photoMedia = MediaModel.byId(photosResId);
        }
        return photoMedia;
    }



    public boolean isCached() {
        return isCached;
    }


    /**
     *
     * getters setters
     */

    public int getId() {
        // Unboxes gameID, so setGameID must have been called with a non-null id.
        return gameID;
    }

    public void setGameID(Integer gameID) {
        this.gameID = gameID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPhotosResId() {
        return photosResId;
    }

    public void setPhotosResId(Integer resId) {
        this.photosResId = resId;
    }



    public Integer getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(Integer orderNr) {
        this.orderNr = orderNr;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Double getStartLat() {
        return startLat;
    }

    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public void setStartLng(Double startLng) {
        this.startLng = startLng;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getFormatedDistance(){
        // Distance must be set, since it is unboxed, and zero or negative gives an empty string.
        // For example, 1500 gives "1.5", 2000 gives "2" and 1234 gives "1.2". The decimal
        // separator follows the default locale.
        if(this.getDistance() <= 0){
            return "";
        }
        // metres to kilometres with at most one decimal
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        return decimalFormat.format(this.getDistance()/1000.0);
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }


    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public String getTravelType() {
        return travelType;
    }

    public void setTravelType(String travelType) {
        this.travelType = travelType;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Spanned getHtmlDescription() {
        return Html.fromHtml(getDescription());
    }

    public String getPrettyTime(){
        // Duration must be set, and zero or negative gives an empty string. Otherwise PrettyTime
        // formats it with seconds included.
        if(getDuration() <= 0) return "";
        PrettyTime prettyTime = new PrettyTime();
        prettyTime.setFormat(PrettyTime.FORMAT_WITH_SECONDS);
        return prettyTime.getDurationString(getDuration());
    }


    public void setQuestions(List<GameQuestionModel> questions) {
        this.questions = questions;
    }
    public List<GameQuestionModel> getQuestions(){
        return  questions;
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    /**
     * Returns the stored dataSize unchanged, the same value as getDataSize.
     */
    public Long getDataSizeKb() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void deleteCache(){
        // The flag is cleared before updateCachedStatus so the DAO stores the uncached state. No
        // media is removed here.
        this.setIsCached(false);
        new GameDao().updateCachedStatus(this);
    }



}
