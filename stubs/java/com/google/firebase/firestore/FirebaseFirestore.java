// Stand-in for Cloud Firestore's FirebaseFirestore (the cloud database is not reachable here): reads the documents from the local
// JSON file stubs/firestore/documents.json (in the working directory).
package com.google.firebase.firestore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private JsonObject data;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The documents of one collection: document id -> fields. */
    synchronized JsonObject documents(String collectionPath) throws IOException {
        if (data == null) {
            try (Reader reader = Files.newBufferedReader(Paths.get("stubs/firestore/documents.json"))) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        JsonObject collection = data.getAsJsonObject(collectionPath);
        return collection == null ? new JsonObject() : collection;
    }
}
