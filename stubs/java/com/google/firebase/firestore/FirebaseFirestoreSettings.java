// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (the cloud database is not reachable here): the client options;
// offline persistence changes nothing when the documents come from a local file.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
