// Stand-in for Cloud Firestore's DocumentReference (the cloud database is not reachable here): the path of one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * Reads one document synchronously from the local data file, so get() returns a task that has
 * already finished.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public Task<DocumentSnapshot> get() {
        try {
            JsonElement fields = FirebaseFirestore.getInstance().documents(path.substring(0, path.lastIndexOf('/'))).get(getId());
            return Tasks.forResult(new DocumentSnapshot(this, fields == null ? null : fields.getAsJsonObject()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
