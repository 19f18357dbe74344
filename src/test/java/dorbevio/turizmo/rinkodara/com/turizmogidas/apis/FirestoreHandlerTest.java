/*
 * Runs FirestoreHandler's read queries under Robolectric and checks what their callbacks receive.
 * Each test starts its queries with got::add as the callback, so results land in a list in the
 * order they are delivered. It then calls idle() once before asserting, which runs what was queued
 * on the main looper. The asserts read result 0 as the answer to the first query started, result 1
 * as the answer to the second, and so on.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.BaseFirebaseModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventCategory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;

@RunWith(RobolectricTestRunner.class)
public class FirestoreHandlerTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to build query dates 60
     * days ahead and 400 days back.
     */
    private static final long DAY = 86400000L;

    /**
     * Reduces models to their ids in list order, so one assertEquals checks both which items came
     * back and in what order.
     */
    private static List<String> ids(List<? extends BaseFirebaseModel> list) {
        List<String> ids = new ArrayList<>();
        for (BaseFirebaseModel m : list) ids.add(m.getId());
        return ids;
    }

    /**
     * Runs the tasks already waiting on the main looper; the result lists are read only after
     * this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsListOnlyPublishedNewestFirstAtMostLimitUnmappableDropped() {
        List<List<NewsModel>> got = new ArrayList<>();
        FirestoreHandler.getNewsList(10, got::add);
        FirestoreHandler.getNewsList(2, got::add);
        // With limit 4 the newest four documents are taken and the unmappable one is dropped
        // afterwards, leaving three, while limit 10 still yields four: the limit counts documents
        // before mapping, not models returned.
        FirestoreHandler.getNewsList(4, got::add);
        idle();
        assertEquals(asList("news-winter-lights", "news-new-route", "news-audio-guides", "news-museum-night"), ids(got.get(0)));
        assertEquals(asList("news-winter-lights", "news-new-route"), ids(got.get(1)));
        // the 4th newest does not map onto NewsModel and is left out
        assertEquals(asList("news-winter-lights", "news-new-route", "news-audio-guides"), ids(got.get(2)));
        assertEquals("Winter lights in the old town", got.get(0).get(0).getName());
    }

    @Test
    public void newsEntryFilledNullWhenMissingOrUnmappable() {
        List<NewsModel> got = new ArrayList<>();
        FirestoreHandler.getNewsEntry("news-new-route", got::add);
        idle();
        NewsModel news = got.get(0);
        assertEquals("New walking route along the river", news.getName());
        assertEquals("<p>A 5 km route with six stops is now in the app.</p>", news.getText());
        assertEquals("", news.getPhoto());
        assertEquals("https://www.guide.example/news/river-route", news.getUrlSharable());
        // Only the shape of the publish date is checked: four digits, a dash, two digits, a dash,
        // two digits.
        assertTrue(news.getPublishDate().matches("\\d{4}-\\d\\d-\\d\\d"));

        FirestoreHandler.getNewsEntry("no-such-news", got::add);
        FirestoreHandler.getNewsEntry("news-malformed", got::add);
        idle();
        // A missing id and an unmappable document are both expected to call back with null, so the
        // list grows to three and the caller cannot tell the two cases apart.
        assertEquals(3, got.size());
        assertNull(got.get(1));
        assertNull(got.get(2));
    }

    @Test
    public void eventListUserLanguageFromNowSoonestFirstLimited() {
        List<List<EventModel>> got = new ArrayList<>();
        FirestoreHandler.getEventList(10, got::add);
        FirestoreHandler.getEventList(2, got::add);
        idle();
        assertEquals(asList("ev-jazz-night", "ev-cycling-race", "ev-photo-exhibition", "ev-folk-festival"), ids(got.get(0)));
        // Results are ordered soonest first, so limit 2 keeps the first two entries of the larger
        // list.
        assertEquals(asList("ev-jazz-night", "ev-cycling-race"), ids(got.get(1)));
        EventModel jazz = got.get(0).get(0);
        assertEquals("Jazz night", jazz.getName());
        assertEquals("Music", jazz.getCategoryName());
        assertEquals("City Jazz Club", jazz.orgName);
        assertEquals("https://www.guide.example/en/events/101", jazz.getUrlSharable());
        // The category is kept as a document reference into the categories collection and is
        // compared by equality with a freshly built reference.
        assertEquals(FirestoreHandler.getCatsCollection().document("music"), jazz.categoryRef);
        assertEquals(25.287, jazz.getPlaceLatLng().getLongitude(), 1e-9);
    }

    @Test
    public void eventGroupListFromDateOptionallyOneCategory() {
        List<List<EventModel>> got = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Sixty days ahead only the folk festival remains; the third query, from 400 days back in
        // music, also returns the winter concert, which the event list from now leaves out.
        FirestoreHandler.getEventGroupList(got::add, new Date(now + 60 * DAY), null, null);
        FirestoreHandler.getEventGroupList(got::add, null, FirestoreHandler.getCatsCollection().document("exhibitions"), null);
        FirestoreHandler.getEventGroupList(got::add, new Date(now - 400 * DAY), FirestoreHandler.getCatsCollection().document("music"), null);
        idle();
        assertEquals(asList("ev-folk-festival"), ids(got.get(0)));
        assertEquals(asList("ev-photo-exhibition"), ids(got.get(1)));
        assertEquals(asList("ev-winter-concert", "ev-jazz-night", "ev-folk-festival"), ids(got.get(2)));
    }

    @Test
    public void eventCategoriesWithUpcomingEventsMostFirstThenByName() {
        List<List<EventCategory>> got = new ArrayList<>();
        FirestoreHandler.getEventCategories(got::add);
        idle();
        List<String> names = new ArrayList<>();
        // Each entry joins display name and document id, so the expected list checks the order and
        // that each name belongs to its reference.
        for (EventCategory c : got.get(0)) names.add(c.name + ":" + c.getReference().getId());
        assertEquals(asList("Exhibitions:exhibitions", "Music:music", "Sports:sports"), names);
    }

    @Test
    public void eventLocaleSettersPickUserLanguageAndDatesFormat() {
        Map<String, String> both = new HashMap<>();
        both.put("en", "Concert");
        both.put("lt", "Koncertas");
        Map<String, String> ltOnly = new HashMap<>();
        ltOnly.put("lt", "Tik lietuviškai");
        EventModel e = new EventModel();
        e.setName(both);
        e.setOrgName(ltOnly);
        e.setDescription(ltOnly);
        assertEquals("Concert", e.getName());
        // With only a Lithuanian text given, the organiser name falls back to an empty string
        // while the description stays null, so the two setters handle a missing user language
        // differently.
        assertEquals("", e.orgName);
        assertNull(e.getDescription());

        assertEquals("", e.getStartDate());
        // Months in GregorianCalendar count from zero, hence the named constant; the asserts below
        // expect the date as year-month-day with dashes and the time as hours and minutes with a
        // colon.
        e.setDateStart(new GregorianCalendar(2027, Calendar.JANUARY, 15, 18, 5).getTime());
        assertEquals("2027-01-15", e.getStartDate());
        assertEquals("2027-01-15", e.getDateStart());
        assertEquals("18:05", e.getStartTime());
        assertEquals("2027-01-15 18:05", e.getStartDateTime());
    }
}
