/*
 * Exercises QRscannerActivity in its two modes. Started from home, it routes scanned text. Links
 * in the guide's own QR form open the matching POI or route. Other web links go to ACTION_VIEW.
 * Plain text or a refused camera ends with a toast back on home. Started for a result with a
 * correctAnswer extra, it acts as a game check: it rejects other codes in a dialog and returns
 * RESULT_OK on a match.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    @Test
    public void scannedPoiLinkOpensPoiDetail() {
        AppHost host = StartTest.firstRun("English");
        host.tap("QR scanner");
        assertTrue(host.top() instanceof QRscannerActivity);
        host.scan("https://www.qr-guide.example/qr/p1");
        assertTrue(host.top() instanceof PoisnewDetailActivity);
        assertTrue(host.texts().contains("Old Town Cathedral"));
    }

    /** Scans without letting the system act, and returns the link the scanner asked to view. */
    private static String viewed(AppHost host, String text) {
        ((QRscannerActivity) host.top()).handleResult(new Result(text, null, null, null));
        // The intent is peeked before settle, so it is captured even though the scanner closes
        // afterwards; null means the scan asked nothing to be viewed.
        Intent i = shadowOf(host.app).peekNextStartedActivity();
        host.settle();
        return i == null ? null : i.getAction() + " " + i.getDataString();
    }

    @Test
    public void scannerParsesOwnLinksWebLinksAndOtherText() {
        AppHost host = StartTest.firstRun("English");
        host.tap("QR scanner");
        // The r2 link opens RoutesnewActivity with routeId 2, just as p1 above reached a POI
        // detail screen.
        host.scan("https://www.qr-guide.example/qr/r2");
        assertTrue(host.top() instanceof RoutesnewActivity);
        assertEquals(2, host.top().getIntent().getIntExtra("routeId", 0));
        host.back();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/page", viewed(host, "www.example.org/page"));
        assertTrue(host.top() instanceof HomeActivity);
        host.tap("QR scanner");
        assertEquals(Intent.ACTION_VIEW + " https://example.org/x", viewed(host, "https://example.org/x"));
        host.tap("QR scanner");
        assertEquals(null, viewed(host, "hello there"));
        assertEquals("This QR code is not supported", host.latestToast());
        assertTrue(host.top() instanceof HomeActivity);
        // camera refused: toast, and the scanner closes
        host.permission("CAMERA", false);
        host.tap("QR scanner");
        assertEquals("Camera permission is needed to scan QR codes", host.latestToast());
        assertTrue(host.top() instanceof HomeActivity);
    }

    private static QRscannerActivity gameScanner(AppHost host) {
        // Request code 4 and the correctAnswer extra put the scanner in game mode, and the calling
        // screen stays underneath to receive the result.
        host.top().startActivityForResult(new Intent(host.app, QRscannerActivity.class)
                .putExtra("correctAnswer", "GAME-QR-3"), 4);
        host.settle();
        return (QRscannerActivity) host.top();
    }

    @Test
    public void gameModeRefusesAWrongCodeAndAcceptsTheRightOne() {
        AppHost host = StartTest.firstRun("English");
        QRscannerActivity s = gameScanner(host);
        host.scan("https://www.qr-guide.example/qr/p1");
        assertTrue(host.texts().contains("Wrong QR code"));
        host.tap("Cancel");
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());

        s = gameScanner(host);
        // This is a new scanner instance, so its first scan is the right code and
        // firstAnswerWasIncorrect comes back false.
        host.scan("GAME-QR-3");
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertFalse(shadowOf(s).getResultIntent().getBooleanExtra("firstAnswerWasIncorrect", true));
    }
}
