// Stand-in for Cloud Firestore's CollectionReference (the cloud database is not reachable here): a query over a whole collection.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String collectionPath) {
        super(collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collectionPath + "/" + documentPath);
    }
}
