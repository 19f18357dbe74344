// Stand-in for Cloud Firestore's Query (the cloud database is not reachable here): an immutable query that really filters,
// orders and limits the documents of the local data file. Values compare as in Firestore: first by type, then by value.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Filters, sorts and limits the local file's documents in memory, so get() finishes at once.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String collectionPath;
    private final List<Predicate<DocumentSnapshot>> filters;
    private final List<Comparator<DocumentSnapshot>> orders;
    private final long limit;

    Query(String collectionPath) {
        this(collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(String collectionPath, List<Predicate<DocumentSnapshot>> filters, List<Comparator<DocumentSnapshot>> orders, long limit) {
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, c -> c == 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c <= 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, value, c -> c > 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c >= 0);
    }

    public Query whereArrayContains(String field, Object value) {
        return filter(doc -> doc.get(field) instanceof List
                && ((List<?>) doc.get(field)).stream().anyMatch(item -> typeOrder(item) == typeOrder(value) && compare(item, value) == 0));
    }

    /** Documents without the field are left out, as Firestore does. */
    public Query orderBy(String field, Direction direction) {
        Comparator<DocumentSnapshot> order = (a, b) -> compare(a.get(field), b.get(field));
        List<Comparator<DocumentSnapshot>> newOrders = new ArrayList<>(orders);
        newOrders.add(direction == Direction.DESCENDING ? order.reversed() : order);
        List<Predicate<DocumentSnapshot>> newFilters = new ArrayList<>(filters);
        newFilters.add(doc -> doc.contains(field));
        return new Query(collectionPath, newFilters, newOrders, limit);
    }

    /**
     * 0 yields no documents and a negative value no limit, where Firestore throws for limits below
     * 1.
     */
    public Query limit(long limit) {
        return new Query(collectionPath, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        try {
            List<DocumentSnapshot> matches = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : FirebaseFirestore.getInstance().documents(collectionPath).entrySet()) {
                DocumentSnapshot doc = new DocumentSnapshot(new DocumentReference(collectionPath + "/" + entry.getKey()), entry.getValue().getAsJsonObject());
                if (filters.stream().allMatch(filter -> filter.test(doc))) matches.add(doc);
            }
            Comparator<DocumentSnapshot> order = (a, b) -> 0;
            for (Comparator<DocumentSnapshot> next : orders) order = order.thenComparing(next);
            // Ties go by ascending id even after a descending orderBy; Firestore breaks ties in
            // the last orderBy's direction.
            matches.sort(order.thenComparing(DocumentSnapshot::getId));
            if (limit >= 0 && matches.size() > limit) matches = new ArrayList<>(matches.subList(0, (int) limit));
            return Tasks.forResult(new QuerySnapshot(matches));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private Query where(String field, Object value, IntPredicate test) {
        return filter(doc -> doc.contains(field) && typeOrder(doc.get(field)) == typeOrder(value) && test.test(compare(doc.get(field), value)));
    }

    private Query filter(Predicate<DocumentSnapshot> filter) {
        List<Predicate<DocumentSnapshot>> newFilters = new ArrayList<>(filters);
        newFilters.add(filter);
        return new Query(collectionPath, newFilters, orders, limit);
    }

    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof DocumentReference) return 5;
        if (value instanceof GeoPoint) return 6;
        if (value instanceof List) return 7;
        return 8;
    }

    private static int compare(Object a, Object b) {
        int type = typeOrder(a);
        if (type != typeOrder(b)) return Integer.compare(type, typeOrder(b));
        switch (type) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            // Double.compare puts NaN above every number, where Firestore orders NaN before all
            // numbers.
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Date) a).compareTo((Date) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            // GeoPoints, lists and maps compare equal here; Firestore orders them by their
            // contents.
            default: return 0;
        }
    }
}
