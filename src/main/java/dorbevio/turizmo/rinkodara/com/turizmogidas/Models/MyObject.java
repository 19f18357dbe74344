package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.List;

/**
 * A stored object that owns media records. getAllMedia is what caching needs (may include media of
 * linked objects), getBelongingMedia only the object's own records.
 */
public abstract class MyObject {

    public abstract int getId();

    public abstract List<MediaModel> getAllMedia();

    public abstract List<MediaModel> getBelongingMedia();
}
