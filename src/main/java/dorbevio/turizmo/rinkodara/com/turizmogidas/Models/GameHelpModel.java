package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * Help of a game task: a text, a photo media id and a POI id (0 = none).
 */
public class GameHelpModel {
    private final String text;
    private final Integer photoResId;
    private final Integer poiId;

    public GameHelpModel(String text, Integer photoResId, Integer poiId) {
        this.text = text;
        this.photoResId = photoResId;
        this.poiId = poiId;
    }

    public String getText() {
        return text;
    }

    public Integer getPhotoResId() {
        return photoResId;
    }

    public Integer getPoiId() {
        return poiId;
    }
}
