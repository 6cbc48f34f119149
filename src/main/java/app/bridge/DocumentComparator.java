/*
 * Orders two Firestore documents by key, giving a negative, zero or positive result as o1's key
 * sorts before, equal to or after o2's.
 */
package app.bridge;

import com.google.firebase.firestore.model.Document;

import java.util.Comparator;

/**
 * Compares documents by key.
 */
public final class DocumentComparator {
    static {
        Comparator<Document> comparator = Document.a;
    }

    public static int compareDocuments(Document o1, Document o2) {
        return o1.getKey().compareTo(o2.getKey());
    }
}
