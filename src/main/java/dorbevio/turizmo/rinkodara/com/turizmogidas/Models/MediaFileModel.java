package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.net.Uri;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.io.File;

/**
 * One file of a media record. Its local copy lives at files/media/<mediaId>_<index><ext>.
 */
public class MediaFileModel {
    private final MediaModel media;
    private final int index;
    private final String url;

    MediaFileModel(MediaModel media, int index, String url) {
        this.media = media;
        this.index = index;
        this.url = url;
    }

    public String getExternalUrl() {
        return url;
    }

    public String getLocalPath() {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
        File dir = new File(App.getAppContext().getFilesDir(), "media");
        return new File(dir, media.getId() + "_" + index + ext).getAbsolutePath();
    }

    /**
     * The local file when it has been downloaded, else the external URL (streamed).
     */
    public Uri getUri() {
        File file = new File(getLocalPath());
        return file.exists() ? Uri.fromFile(file) : Uri.parse(url);
    }
}
