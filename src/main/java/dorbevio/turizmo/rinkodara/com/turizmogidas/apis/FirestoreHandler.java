/*
 * Reads news, events and event categories from Cloud Firestore and hands the mapped models to
 * single-method listener interfaces. Every query goes through getInstance, which creates the
 * shared client lazily and turns on offline disk persistence before this class sends any query
 * through it. Each list loader builds a query, runs it asynchronously, maps each document with
 * toObject, skips documents that fail to map, and calls its listener once with the list it built.
 * When a list query itself fails, only the stack trace is printed and the listener is not called,
 * while the single-entry loader reports null instead.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventCategory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventGroupListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirestoreHandler {
    /**
     * These field names are used in filters and orderings below and must match the stored document
     * fields, since Firestore leaves documents without an ordered field out of the results.
     */
    public final static String FIELD_NEWS_DATE_START = "publishDate";
    public final static String FIELD_EVENT_DATE_START = "dateStart";
    public final static String FIELD_EVENT_CAT_REF = "categoryRef";
    public final static String FIELD_EVENT_NAME = "name";
    public final static String FIELD_CATEGORY_NAME = "name";
    /**
     * Holds a count of upcoming events per category; getEventCategories keeps only categories
     * where it is above zero.
     */
    public final static String FIELD_CATEGORY_EVENTSIZE = "upcommingEvents";
    public final static String TMP_DIR = "";
    /**
     * Shared client, created on the first getInstance call and reused afterwards.
     */
    private static FirebaseFirestore firestore = null;
    private static final String TAG = FirestoreHandler.class.getSimpleName();

    public static CollectionReference getEventsCollection() {
        return getInstance().collection("events");
    }

    public static CollectionReference getCatsCollection() {
        return getInstance().collection("eventCats");
    }

    public static CollectionReference getNewsCollection() {
        return getInstance().collection("news");
    }

    public static FirebaseFirestore getInstance() {
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
            // enable offline disk persistence
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(true)
                    .build();
            // Firestore rejects settings changes once the client has been used, so they are
            // applied here, right after creation and only once, inside the null check.
            firestore.setFirestoreSettings(settings);
        }
        return firestore;
    }


    /**
     * Loads a single news entry by its document id
     */
    public static void getNewsEntry(String id, INewsEntryListener listener) {
        // A failed read, a missing document and a document that cannot be mapped all give
        // onReceived(null).
        getNewsCollection().document(id).get().addOnCompleteListener((task) -> {
            // check for success
            if (!task.isSuccessful()) {
                Log.e(TAG, "loadEntry fail");
                listener.onReceived(null);
                return;
            }
            // check if document exists
            if (task.getResult() == null || !task.getResult().exists()) {
                listener.onReceived(null);
                return;
            }

            // parse model
            try {
                // Unlike the list loaders, no withId call is made here, so this method gives the
                // model no document id.
                NewsModel news = task.getResult().toObject(NewsModel.class);
                listener.onReceived(news);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onReceived(null);
            }
        });
    }

    /**
     * Loads news list from firestore database using limit query.
     */
    public static void getNewsList(int limit, INewsListListener listener) {
        Log.d(TAG, "getNewsList()");
        // Returns at most limit entries whose publish date is not in the future, newest first;
        // Firestore orders before it limits, whatever the builder call order. For example, with
        // limit 5, eight past entries and one dated tomorrow, the five most recent past entries
        // come back.
        getNewsCollection()
                .whereLessThanOrEqualTo(FIELD_NEWS_DATE_START, Calendar.getInstance().getTime())
                .limit(limit)
                .orderBy(FIELD_NEWS_DATE_START, Query.Direction.DESCENDING)
                .get()
                .addOnFailureListener((e) -> e.printStackTrace())
                .addOnSuccessListener((snapshot) -> {
                    Log.d(TAG, "getNewsList.addOnSuccessListener()");

                    List<NewsModel> newsList = new ArrayList<>();
                    for (DocumentSnapshot document : snapshot.getDocuments()) {
                        try {
                            // A document that cannot be mapped throws here and is skipped, so the
                            // list can be shorter than the snapshot; withId attaches the document
                            // id to the model.
                            NewsModel m = document.toObject(NewsModel.class).withId(document.getId());
                            newsList.add(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onReceived(newsList);
                });
    }

    /**
     * Loads event list from firestore database using limit query.
     */
    public static void getEventList(int limit, IEventListListener listener) {
        Log.d(TAG, "getEventList()");

        // Keeps events whose activeLangs array contains the user's language tag and that start now
        // or later, soonest first, capped at limit. The range filter and the first orderBy share
        // one field, as Firestore requires for inequality queries. App.user is dereferenced, so it
        // must be non-null here.
        getEventsCollection()
                .whereArrayContains("activeLangs", App.user.getUserLangTag())
                .whereGreaterThanOrEqualTo(FIELD_EVENT_DATE_START, Calendar.getInstance().getTime())
                .limit(limit)
                .orderBy(FIELD_EVENT_DATE_START, Query.Direction.ASCENDING)
                .get()
                .addOnFailureListener((e) -> e.printStackTrace())
                .addOnSuccessListener((snapshot) -> {
                    EventListModel eventList = new EventListModel();
                    for (DocumentSnapshot snap : snapshot.getDocuments()) {
                        try {
                            EventModel m = snap.toObject(EventModel.class).withId(snap.getId());
                            eventList.add(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onReceived(eventList);
                });
    }

    /**
     * Loads events starting from the given date, optionally limited to one category.
     */
    public static void getEventGroupList(IEventGroupListListener listener, Date dateStart, DocumentReference refLimit, String name) {
        // A null start date means now. For example, a date one week ahead leaves out events
        // starting in the coming week.
        if (dateStart == null) dateStart = Calendar.getInstance().getTime();
        Log.d(TAG, "getEventGroupList() dateStart: " + dateStart.toString());

        // No limit is applied, so every matching event is loaded, under the same language and date
        // rules as getEventList.
        Query query = getEventsCollection()
                .whereArrayContains("activeLangs", App.user.getUserLangTag())
                .whereGreaterThanOrEqualTo(FIELD_EVENT_DATE_START, dateStart)
                .orderBy(FIELD_EVENT_DATE_START, Query.Direction.ASCENDING);

        if (refLimit != null) {
            // Narrows results to events whose category reference equals refLimit.
            query = query.whereEqualTo(FIELD_EVENT_CAT_REF, refLimit);
        }

        query
                .get()
                .addOnFailureListener((e) -> e.printStackTrace())
                .addOnSuccessListener((snapshot) -> {
                    EventGroupListModel groupList = new EventGroupListModel();
                    for (DocumentSnapshot snap : snapshot.getDocuments()) {
                        try {
                            EventModel m = snap.toObject(EventModel.class).withId(snap.getId());
                            groupList.add(m);
                            Log.d(TAG, "Event from Firestore ID: " + m.getId() + ", name: " + m.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onReceived(groupList);
                });
    }

    public static void getEventCategories(IEventCategoriesListener listener) {
        Log.d(TAG, "getEventCategories()");
        // Keeps categories with at least one upcoming event, largest count first and ties sorted
        // by name. Firestore needs the first orderBy on the inequality field, which is why the
        // count ordering comes before the name ordering.
        getCatsCollection()
                .whereGreaterThan(FIELD_CATEGORY_EVENTSIZE, 0)
                .orderBy(FIELD_CATEGORY_EVENTSIZE, Query.Direction.DESCENDING)
                .orderBy(FIELD_CATEGORY_NAME, Query.Direction.ASCENDING)
                .get()
                .addOnFailureListener((e) -> e.printStackTrace())
                .addOnSuccessListener((snapshot) -> {
                    Log.d(TAG, "getEventCategories().onsuccess");
                    List<EventCategory> catList = new ArrayList<>();
                    for (DocumentSnapshot snap : snapshot.getDocuments()) {
                        try {
                            EventCategory m = snap.toObject(EventCategory.class);
                            // Each category keeps its own document reference, a DocumentReference
                            // of the kind getEventGroupList accepts as refLimit.
                            m.setReference(snap.getReference());
                            catList.add(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onReceived(catList);
                });
    }

    /**
     * Firestore task listeners added without an executor run on the Android main thread, so each
     * onReceived in this class is called there.
     */
    public interface IEventGroupListListener {
        void onReceived(EventGroupListModel groupList);
    }

    public interface IEventCategoriesListener {
        void onReceived(List<EventCategory> catList);
    }

    public interface INewsListListener {
        void onReceived(List<NewsModel> newsList);
    }

    public interface INewsEntryListener {
        void onReceived(NewsModel news);
    }

    public interface IEventListListener {
        void onReceived(EventListModel eventList);
    }
}
