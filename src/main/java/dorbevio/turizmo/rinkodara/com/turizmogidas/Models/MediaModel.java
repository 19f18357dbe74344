/*
 * Represents one media record and its files. Records come either from a database row via MediaDao
 * through byId, or, for API audio, from the Builder with id 0 and cache state 0. Each URL becomes
 * a MediaFileModel whose index is its position, and that index fixes its local file name. The
 * cache state decides in getAnyUrl whether the first file is served from local storage or from the
 * network, and setCached stamps each change in seconds.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PoiResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A media record of new_media_cache: one or more files of one type, and its cache state
 * (0 not cached, 1 cached, 2 removed).
 */
public class MediaModel extends MyObject {
    /**
     * Not final, so a record made by the Builder can start at 0 and have its id assigned later
     * through setId.
     */
    private int id;
    private final String type;
    private final boolean is360;
    /**
     * Only state 1 counts in isCached; a removed record (state 2) serves its external URL again.
     */
    private int cachedState;
    /**
     * Seconds since the epoch; set when the Builder builds the record and again on every
     * setCached.
     */
    private long timestamp;
    private final List<MediaFileModel> files = new ArrayList<>();

    public MediaModel(int id, String type, boolean is360, int cachedState, long timestamp, List<String> urls) {
        this.id = id;
        this.type = type;
        this.is360 = is360;
        this.cachedState = cachedState;
        this.timestamp = timestamp;
        for (String url : urls) {
            // files.size() before the add is the new file's 0-based index, so the second URL gets
            // index 1.
            files.add(new MediaFileModel(this, files.size(), url));
        }
    }

    /**
     * Returns null when the id is not positive or no record has it.
     */
    public static MediaModel byId(int id) {
        if (id <= 0) return null;
        // Looks the record up through a new MediaDao on every call; nothing is kept here.
        return new MediaDao().get(id);
    }

    /**
     * The records of the ids that exist, in id-list order.
     */
    static List<MediaModel> byIds(List<Integer> ids) {
        List<MediaModel> list = new ArrayList<>();
        for (Integer id : ids) {
            MediaModel media = byId(id);
            // Missing or non-positive ids are skipped, so the result can be shorter than ids.
            if (media != null) list.add(media);
        }
        return list;
    }

    /**
     * Keeps list order and any duplicates.
     */
    public static ArrayList<Integer> toIntList(List<MediaModel> mediaList) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (MediaModel media : mediaList) {
            ids.add(media.getId());
        }
        return ids;
    }

    /**
     * Picks the audio of the user's language, or the first entry when that language is missing.
     */
    public static MediaModel fromFreshgunApi(List<PoiResponse.AudioEntry> audio) {
        if (audio == null || audio.isEmpty()) return null;
        PoiResponse.AudioEntry chosen = audio.get(0);
        // Compares the stored language tag exactly with each entry's lang; a null tag keeps the
        // first entry.
        String lang = App.user.getUserLangTag();
        for (PoiResponse.AudioEntry entry : audio) {
            if (lang != null && lang.equals(entry.lang)) {
                chosen = entry;
                break;
            }
        }
        // Only the chosen URL goes in; if it is null or empty, the record has no files and a null
        // type.
        return new Builder().addFile(chosen.url, "audio").build();
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        // Wrapped in a new ArrayList so callers can add to it, which a singletonList would reject.
        return new ArrayList<>(Collections.singletonList(this));
    }

    public String getType() {
        return type;
    }

    public boolean is360() {
        return is360;
    }

    public boolean isCached() {
        return cachedState == 1;
    }

    public int getCachedState() {
        return cachedState;
    }

    public void setCached(int state) {
        this.cachedState = state;
        // Integer division truncates to whole seconds, so 1700000000123 ms becomes 1700000000.
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<String> getUrls() {
        List<String> urls = new ArrayList<>();
        for (MediaFileModel file : files) {
            urls.add(file.getExternalUrl());
        }
        return urls;
    }

    public List<MediaFileModel> getFiles() {
        return files;
    }

    /**
     * The single-URL accessors below all use this first file.
     */
    public MediaFileModel getFile() {
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The cached local copy when there is one, otherwise the external URL.
     */
    public String getAnyUrl() {
        if (getFile() == null) return null;
        // Example: state 1 with a first file named photo.JPG gives files/media/<id>_0.jpg, while
        // state 0 or 2 gives the first external URL.
        return isCached() ? getLocalPath() : getExternalUrl();
    }

    public String getLocalPath() {
        return getFile() == null ? null : getFile().getLocalPath();
    }

    public String getExternalUrl() {
        return getFile() == null ? null : getFile().getExternalUrl();
    }

    public static class Builder {
        private String type;
        private boolean is360;
        private final List<String> urls = new ArrayList<>();

        /**
         * The first file's type becomes the record's type. Empty urls are skipped.
         */
        public Builder addFile(String url, String fileType) {
            if (url == null || url.isEmpty()) return this;
            // A later file of another type does not change the record's type.
            if (type == null) type = fileType;
            urls.add(url);
            return this;
        }

        public Builder set360(boolean is360) {
            this.is360 = is360;
            return this;
        }

        public MediaModel build() {
            // Id 0 and state 0 (not cached); the record has no database id until one is set.
            return new MediaModel(0, type, is360, 0, System.currentTimeMillis() / 1000, urls);
        }
    }
}
