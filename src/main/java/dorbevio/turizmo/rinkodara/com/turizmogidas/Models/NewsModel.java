/*
 * Mutable bean mapped from a Firestore news document, with a getter and setter per field; the
 * document id is kept by the BaseFirebaseModel superclass. Text fields default to empty strings,
 * so display code gets no null for fields missing from the document.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A news entry of the Firestore collection "news".
 */
public class NewsModel extends BaseFirebaseModel {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private String name = "";
    private String text = "";
    private String photo = "";
    private Date publishDate;
    private String urlSharable = "";
    private String urlWeb = "";

    public NewsModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPublishDate() {
        if (publishDate == null) return "";
        // Builds a new SimpleDateFormat per call, so no formatter is shared between threads; a
        // missing date yields an empty string.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(publishDate);
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getUrlSharable() {
        return urlSharable;
    }

    public void setUrlSharable(String urlSharable) {
        this.urlSharable = urlSharable;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }
}
