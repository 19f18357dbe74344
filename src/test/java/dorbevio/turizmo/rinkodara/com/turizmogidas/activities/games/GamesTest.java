/*
 * Plays the game section as a user after a first run. The user chooses a city, lists its games,
 * and runs a quiz through a map task, an option question and a QR question. The test then reads
 * the results screen. The helpers build a results screen straight from extras and read the share
 * text from the chooser intent. After the first walk, direct deletes on the new_games and
 * new_cities tables check the empty-list label and the single-city shortcut that skips the city
 * screen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private static boolean upShown(Activity a) {
        // DISPLAY_HOME_AS_UP is a bit in the action bar's display options, so the mask tells
        // whether the up arrow is shown; the cast means this only works on a GameListActivity.
        ActionBar bar = ((GameListActivity) a).getSupportActionBar();
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void gamesOpenCitiesThenListThenQuiz() {
        AppHost host = StartTest.firstRun("English");
        host.tap("Games");
        assertTrue(host.top() instanceof GameRegionListActivity);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Vilnius", "Kaunas")));
        host.tap("Kaunas");
        assertTrue(upShown(host.top()));
        assertTrue(host.texts().contains("Castle quest"));
        host.tap("Start");
        assertTrue(host.top() instanceof QuizActivity);
        assertTrue(host.texts().contains("Walk to the castle."));
        host.back();
        host.back();
        // Removing city 2's games leaves Kaunas with an empty list, shown by the noEntriesLabel
        // view.
        App.getDb().delete("new_games", "city_id = ?", new String[]{"2"});
        host.tap("Kaunas");
        assertNotNull(host.find("#noEntriesLabel"));
        host.back();
        host.back();
        // one city only: straight to its list, without the up arrow
        App.getDb().delete("new_cities", "city_id = ?", new String[]{"2"});
        host.tap("Games");
        assertTrue(host.top() instanceof GameListActivity);
        assertEquals("Vilnius", host.top().getTitle().toString());
        assertTrue(!upShown(host.top()));
    }

    @Test
    public void quizRunsTasksInOrderCountsIncorrectAnswersAndEndsWithResults() {
        AppHost host = StartTest.firstRun("English");
        host.tap("Games");
        host.tap("Vilnius");
        host.tap("Start");
        // map task: destination 54.68587,25.28771, radius 30 m
        host.location(54.6870, 25.2830);
        // 328 m is the straight distance from this fix: about 126 m north-south and 303 m
        // east-west.
        assertTrue(host.texts().contains("Distance left: 328 m"));
        host.advance(1500);
        // Moving to the destination's longitude leaves only a latitude gap of 0.00032 degrees,
        // about 36 m, which is still outside the 30 m radius, so no dialog opens.
        host.location(54.68619, 25.28771); // 36 m
        assertNull(host.dialog());
        assertTrue(host.texts().contains("Distance left: 36 m"));
        host.advance(1500);
        // A gap of 0.00025 degrees of latitude is about 28 m, inside the radius, so the arrival
        // dialog opens.
        host.location(54.68612, 25.28771); // 28 m
        assertNotNull(host.dialog());
        host.advance(1500);
        host.location(54.68600, 25.28771); // still inside: no second dialog
        host.tap("Next");
        // option question: help, two wrong taps count once, then the right one
        assertTrue(host.texts().contains("What stands next to the cathedral?"));
        host.menu("Help");
        assertTrue(host.texts().contains("Look up: it is tall and has bells."));
        host.back();
        host.tap("A fountain");
        // A wrong option leaves the question open without a dialog.
        assertNull(host.dialog());
        host.tap("A bridge");
        host.tap("A bell tower");
        host.tap("Next");
        // QR question: one wrong scan, then the right code
        host.tap("Scan QR code");
        QRscannerActivity scanner = host.waitForActivity(QRscannerActivity.class, 1000);
        // The quiz passes the expected code to the scanner as correctAnswer, the same extra that
        // game mode uses in QrScannerTest.
        assertEquals("GAME-QR-1", scanner.getIntent().getStringExtra("correctAnswer"));
        host.scan("GAME-QR-3");
        assertTrue(host.texts().contains("Wrong QR code"));
        host.tap("Try again");
        host.scan("GAME-QR-1");
        assertTrue(host.top() instanceof QuizActivity);
        // The pause lets the quiz handle the scanner result before Next is tapped.
        host.advance(2000);
        host.tap("Next");

        Activity results = host.top();
        assertTrue(results instanceof GameResultsActivity);
        assertEquals("3", text(results, R.id.allQuestion));
        // One correct out of three: the option question and the QR question each had a wrong try,
        // and each counts once.
        assertEquals("1", text(results, R.id.correctQuestions));
        String walked = text(results, R.id.distance_to_user);
        Matcher m = Pattern.compile("([0-9.]+) m").matcher(walked);
        // The fixes above are about 316, 8 and 13 m apart, so the walked total lands near 338 m;
        // the 5 m tolerance absorbs rounding.
        assertTrue(walked, m.matches() && Math.abs(Double.parseDouble(m.group(1)) - 338) < 5);
        assertEquals(View.VISIBLE, results.findViewById(R.id.timeLayout).getVisibility());
        host.tap("Other game");
        assertTrue(host.top() instanceof GameListActivity);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GameResultsActivity results(AppHost host, long time, double km) {
        // The intent gives game 1 with one incorrect answer, a time in milliseconds and a distance
        // in kilometres, the units the expected texts show.
        host.top().startActivity(new Intent(host.app, GameResultsActivity.class)
                .putExtra(GameModel.GAME_ID, 1).putExtra(GameResultsActivity.INCORRECT_ANSWERS, 1)
                .putExtra(GameResultsActivity.TIME, time).putExtra("distance", km));
        host.settle();
        return (GameResultsActivity) host.top();
    }

    @Test
    public void resultsShowScoreTimeAndDistanceRowsAndShareText() {
        AppHost host = StartTest.firstRun("English");
        GameResultsActivity r = results(host, 0, 0);
        // With three questions in game 1 and one incorrect answer, two are shown as correct.
        assertEquals("2", text(r, R.id.correctQuestions));
        // A zero time and a zero distance hide both rows, and the share text then leaves out the
        // walked part.
        assertTrue(r.findViewById(R.id.timeLayout).getVisibility() != View.VISIBLE);
        assertTrue(r.findViewById(R.id.distanceLayout).getVisibility() != View.VISIBLE);
        r.share(null);
        assertTrue(shared(host).startsWith("I finished the quiz in 0 s and answered 2 of 3 questions"));
        host.back();

        r = results(host, 125900, 2.46);
        // 125900 ms is 125.9 s, shown as 2 min 5 s with the fraction dropped; 2.46 km rounds to
        // 2.5 km.
        assertEquals("2 min 5 s", text(r, R.id.time));
        assertEquals("2.5 km", text(r, R.id.distance_to_user));
        r.share(null);
        String share = shared(host);
        assertTrue(share, share.startsWith("I finished the quiz in 2 min 5 s, walked 2.5 km and answered 2 of 3 questions"));
    }

    private static String shared(AppHost host) {
        Intent chooser = shadowOf(host.app).peekNextStartedActivity();
        // The share opens a chooser, and the send intent that holds the text sits inside the
        // chooser's EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void gameModelFormatsDurationAndDistance() {
        GameModel g = new GameModel();
        g.setDuration(5400);
        g.setDistance(1500);
        // Duration is in seconds, so 5400 becomes 1 h 30 min, and distance is in metres, so 1500
        // becomes 1.5; zero gives empty strings for both.
        assertEquals("1 h 30 min", g.getPrettyTime());
        assertEquals("1.5", g.getFormatedDistance());
        g.setDuration(0);
        g.setDistance(0);
        assertEquals("", g.getPrettyTime());
        assertEquals("", g.getFormatedDistance());
    }
}
