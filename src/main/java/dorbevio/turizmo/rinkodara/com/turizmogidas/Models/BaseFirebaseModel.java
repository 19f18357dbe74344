package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * A model read from a Firestore document, remembering the document id.
 */
public class BaseFirebaseModel {
    private String id;

    @SuppressWarnings("unchecked")
    public <T extends BaseFirebaseModel> T withId(String id) {
        this.id = id;
        return (T) this;
    }

    public String getId() {
        return id;
    }
}
