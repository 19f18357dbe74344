/*
 * Scans QR codes with a ZXing camera view and acts on the decoded text in one of two modes, chosen
 * by the optional "correctAnswer" intent extra. With that extra, the scan is compared to the
 * expected answer, and a match returns RESULT_OK along with whether an earlier scan missed.
 * Without it, text of the form host/qr/<type><number> opens a POI or route screen, and any other
 * web link opens in a browser. The camera runs between onResume and onPause, and the permission
 * callback also starts it once access is granted.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Activity for scanning turizmoDorbevio QR codes. Inside these codes are URLs to turizmoDorbevio internal pages.
 */
public class QRscannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

  private static final String TAG = QRscannerActivity.class.getSimpleName();

  /**
   * Single-character type codes read from the second regex group: "p" opens a POI detail and "r" a
   * route detail.
   */
  private static final String TYPE_POI = "p";
  private static final String TYPE_ROUTE = "r";

  private SQLiteDatabase db;
  private ZXingScannerView mScannerView;
  /**
   * Expected game answer taken from the launching intent; null keeps the activity in general link
   * mode for its whole life.
   */
  private String correctAnswer = null;
  /**
   * Becomes true on the first wrong scan and never resets, so the result reports any miss before
   * the right answer.
   */
  private boolean firstAnswerWasIncorrect = false;

  @Override
  protected String tag() {
    return TAG;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");
    db = DbHelper.getInstance(getApplicationContext()).getReadableDatabase();
    mScannerView = new ZXingScannerView(this);
    setContentView(mScannerView);


    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra gives null when the extra is absent, which leaves general link mode
      // selected.
      correctAnswer = intent.getStringExtra("correctAnswer");
    }

    setTitle(getString(R.string.qr_title_qr_scanner));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // make sure permission is granted
    if (ContextCompat.checkSelfPermission(this,
      Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      // Request code 8 must match the check in onRequestPermissionsResult, or the grant is never
      // acted on.
      ActivityCompat.requestPermissions(this,
        new String[]{Manifest.permission.CAMERA}, 8);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    // The handler is attached before startCamera so decoded codes reach handleResult; stopCamera
    // in onPause is the matching release.
    mScannerView.setResultHandler(this);
    mScannerView.startCamera();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause()");
    mScannerView.stopCamera();
  }

  @Override
  public void handleResult(Result result) {
    Log.d(TAG, "handleResult() ");
    handleInnerQRCode(result.getText()); // the result text
  }

  /**
   * Routes the scanned text either to the game answer check or to the general link handling.
   *
   * @param qrString scanned QR text
   */
  private void handleInnerQRCode(String qrString) {

    Log.d(TAG, "handleInnerQRCode(): " + qrString);

    Log.d(TAG, "String from QR: " + qrString);

    Log.d(TAG, "String from DB: " + correctAnswer);

    // The mode is decided only by whether an expected answer was passed in, not by the content of
    // the scan.
    if (correctAnswer != null) {
      parseScannedGameCode(qrString);
    } else {
      parseTourismOrOther(qrString);
    }
  }

  /**
   * Parsina qrCodo stringa,
   *
   * @param scannedURL QR nuskanavimo rezultatas
   */

  private void parseTourismOrOther(String scannedURL) {
    Log.d(TAG, "parseTourismOrOther()");

    String url = null;
    String type = null;
    int urlNumber = -1;

    String regex = "(https://www.qr-guide.example)\\/qr\\/(.)([0-9]+)";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(scannedURL);
    if (matcher.find()) {
      Log.d(TAG, "RASTAS bendras " + matcher.group());
      Log.d(TAG, "RASTAS 1 " + matcher.group(1));
      Log.d(TAG, "RASTAS 2 " + matcher.group(2));
      Log.d(TAG, "RASTAS 3 " + matcher.group(3));
      url = matcher.group(1);
      type = matcher.group(2);
      // A digit run too long for int makes Integer.valueOf throw NumberFormatException.
      urlNumber = Integer.valueOf(matcher.group(3));
    }

    // check if same hostname
    if (url != null && type != null && urlNumber > 0) {
      Log.d(TAG, "Scanned URL is from this app, opening activity");

      // Opening a POI or route does not finish this activity, so back navigation returns here; an
      // unknown type such as "x" shows the bad-link toast and closes.
      if (type.equals(TYPE_POI)) {
        startActivity(PoisnewDetailActivity.newInstance(getApplicationContext(), urlNumber));
      } else if (type.equals(TYPE_ROUTE)) {
        startActivity(RoutesnewActivity.newInstance(getApplicationContext(), TourismFragment.ACTION_ROUTE_DETAIL, urlNumber, -1));
      } else {
        Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
        finish();
      }
    } else {

      // if not our app qr code, open other
      String link = String.valueOf(scannedURL);
      String wwwPrefixRegex = "^www[.]";

      Pattern wwwPrefixPattern = Pattern.compile(wwwPrefixRegex);
      Matcher wwwPrefixMatcher = wwwPrefixPattern.matcher(scannedURL);
      if (wwwPrefixMatcher.find()) {
        link = "http://" + link;
      }


      if (URLUtil.isNetworkUrl(link)) {
        Log.d(TAG, "VALID URL");
        Intent iBrowser = new Intent(Intent.ACTION_VIEW);
        iBrowser.setData(Uri.parse(link));
        startActivity(iBrowser);
      } else {
        Log.d(TAG, "Peace of crap");
        //Wrong link
        Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
      }
      // Both outcomes of the general link path close the scanner.
      finish();
    }
  }

  /**
   * Parsina qrCodo stringa, tikrina ar teisingas atsakymas,
   *
   * @param scannedCode QR nuskanavimo rezultatas
   */
  private void parseScannedGameCode(String scannedCode) {
    Log.d(TAG, "parseScannedGameCode()");
    if (correctAnswer != null) {
      // The whole scanned text must equal the expected answer exactly, including case and
      // whitespace.
      if (correctAnswer.equals(scannedCode)) {
        Intent intent = new Intent();
        intent.putExtra("firstAnswerWasIncorrect",
          firstAnswerWasIncorrect);
        // The caller gets RESULT_OK, with the flag telling whether any wrong scan came first.
        setResult(Activity.RESULT_OK, intent);
        finish();
      } else {
        firstAnswerWasIncorrect = true;
        // The activity stays open so the user can scan again from the dialog.
        createNotCorrectDialog();
      }

    } else if (correctAnswer != null) {
      firstAnswerWasIncorrect = true;
      createNotCorrectDialog();
    } else {

      if (isValid(scannedCode)) {
        // open link from scanned qr
        Intent iBrowser = new Intent(Intent.ACTION_VIEW);
        iBrowser.setData(Uri.parse(scannedCode));
        startActivity(iBrowser);
      } else {
        // show toast about wrong QR
        Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
        finish();
      }

    }
  }

  private boolean isValid(String url) {
    Log.d("SSDYSDGISD", url + " " + URLUtil.isValidUrl(url) + " " + Patterns.WEB_URL.matcher(url).matches() + " " + URLUtil
      .isNetworkUrl(url));
    // Only Android's WEB_URL pattern decides validity; the log line just records the other two
    // checks for comparison.
    return Patterns.WEB_URL.matcher(url).matches();
  }

  @Override
  public boolean onSupportNavigateUp() {

    // Up navigation simply closes the scanner; returning true marks the event handled.
    finish();
    return true;
  }

  @Override
  protected boolean usesGPS() {
    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 8) {
      // An interrupted request gives an empty array, taken as a refusal.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        mScannerView.setResultHandler(this);
        // The camera is started here once the user grants access, with the handler attached first
        // as in onResume.
        mScannerView.startCamera();
      } else {
        Toast.makeText(this, R.string.error_no_permission_camera, Toast.LENGTH_LONG)
          .show();
        // Without camera access the scanner cannot work, so it closes after a long toast.
        finish();
      }
    }
  }

  private void createNotCorrectDialog() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    // Non-cancelable, so back presses and outside taps cannot dismiss it; the user must pick retry
    // or cancel.
    alert.setCancelable(false);
    alert.setTitle(R.string.qr_wrong_qr);
    alert.setMessage(R.string.qr_try_again);

    alert.setPositiveButton(R.string.qr_try_again, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // resumeCameraPreview passes this activity back as handler, so the next decoded code again
        // reaches handleResult.
        mScannerView.resumeCameraPreview(QRscannerActivity.this);
      }
    });
    alert.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        QRscannerActivity.this.finish();
      }
    });
    alert.create().show();
  }
}
