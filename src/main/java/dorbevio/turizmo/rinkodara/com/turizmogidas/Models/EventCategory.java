/*
 * Firestore-mapped category: name is filled from the document, the document reference is set
 * separately, and the empty constructor serves deserialization.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.google.firebase.firestore.DocumentReference;

/**
 * An event category of the Firestore collection "eventCats".
 */
public class EventCategory {
    public String name;
    private DocumentReference reference;

    public EventCategory() {
    }

    public DocumentReference getReference() {
        return reference;
    }

    public void setReference(DocumentReference reference) {
        this.reference = reference;
    }
}
