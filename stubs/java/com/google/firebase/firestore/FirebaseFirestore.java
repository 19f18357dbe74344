// Stand-in for Cloud Firestore's FirebaseFirestore (the cloud database is not reachable here): reads the documents from a local
// JSON file, named by system property "firestore.data" (default stubs/firestore/documents.json in the working directory).
package com.google.firebase.firestore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private FirebaseFirestoreSettings settings;
    private JsonObject data;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The documents of one collection: document id -> fields. */
    synchronized JsonObject documents(String collectionPath) throws IOException {
        if (data == null) {
            String file = System.getProperty("firestore.data", "stubs/firestore/documents.json");
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        JsonObject collection = data.getAsJsonObject(collectionPath);
        return collection == null ? new JsonObject() : collection;
    }
}
