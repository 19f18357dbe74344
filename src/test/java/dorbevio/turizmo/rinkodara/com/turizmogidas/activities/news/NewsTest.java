/*
 * Checks the news screens after a first run. The list test reads the order of titles to confirm
 * newest first and that one item is left out. It then opens one item to check its text, date
 * format, image and share menu, and opens a second item that has no image. The other test starts
 * the detail screen with an unknown id and with a null id, and expects one not-found toast and a
 * return to home each time.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void homeNewsListsPublishedNewestFirstAndOpensOne() {
        AppHost host = StartTest.firstRun("English");
        host.tap("News");
        assertNotNull(host.waitForActivity(NewsListActivity.class, 2000));
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("Winter lights in the old town") >= 0);
        // Order is checked by index in the collected texts, so a lower index means higher in the
        // list.
        assertTrue(texts.indexOf("Winter lights in the old town") < texts.indexOf("New walking route along the river"));
        assertTrue(texts.indexOf("Audio guides in two languages") < texts.indexOf("Museum night recap"));
        assertFalse(texts.contains("Spring festival programme"));

        host.tap("Winter lights in the old town");
        NewsDetailActivity detail = host.waitForActivity(NewsDetailActivity.class, 2000);
        assertTrue(host.texts().contains("The old town streets are lit every evening until January 15."));
        // The date field must be a bare date made of four digits, two and two, separated by
        // dashes.
        assertTrue(((android.widget.TextView) detail.findViewById(R.id.date_start_end)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image).getVisibility());
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.share).isVisible());
        shadowOf(detail).clickMenuItem(R.id.share);
        // getNextStartedActivity returns the chooser, and the shared link sits in its inner
        // intent's EXTRA_TEXT.
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.guide.example/news/winter-lights", share.getStringExtra(Intent.EXTRA_TEXT));

        host.back();
        host.tap("New walking route along the river");
        detail = host.waitForActivity(NewsDetailActivity.class, 2000);
        assertEquals(View.GONE, detail.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void unknownOrMissingIdShowsNotFoundAndGoesBack() {
        AppHost host = StartTest.firstRun("English");
        for (String id : new String[]{"no-such-news", null}) {
            // Counting toasts before each start shows exactly one new toast per bad id, rather
            // than a leftover from earlier.
            int toasts = ShadowToast.shownToastCount();
            host.top().startActivity(NewsDetailActivity.getInstance(host.top(), id));
            host.settle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Object not found", host.latestToast());
            assertTrue(host.top() instanceof HomeActivity);
        }
    }
}
