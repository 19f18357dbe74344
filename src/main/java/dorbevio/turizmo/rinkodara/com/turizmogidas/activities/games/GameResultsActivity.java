/*
 * Shows the outcome of a finished game. onCreate loads the game by the id in the intent extras,
 * then reads the incorrect-answer count, the elapsed milliseconds and the distance. It fills in
 * the total and correct answer counts and hides the distance and time blocks when their value is
 * 0. The formatted time and distance strings are stored in fields so that share can build a
 * message from a string template afterwards. otherGame simply closes the screen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.text.DecimalFormat;

public class GameResultsActivity extends BaseActivity {
    private static final String TAG = GameResultsActivity.class.getSimpleName();

    public static final String INCORRECT_ANSWERS = "incorrectAnswers";
    public static final String TIME = "time";
    /**
     * Unlike the other two extra keys this one is private, so senders must use the literal
     * "distance".
     */
    private static final String DISTANCE = "distance";

    private GameModel gameData;

    private String time = null;
    private int incorrectAnswers = 0;
    private String distanceVal = null;
    private double distance = 0;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_results_act);

        // getExtras() returns null for an intent without extras; the caught exception leaves
        // gameData null.
        try {
            int gameId = getIntent().getExtras().getInt(GameModel.GAME_ID);
            gameData = new GameDao().get(gameId);
        } catch (NullPointerException e) {
            finish();
        }

        // finish() does not stop onCreate, so this return prevents the views below from being
        // filled for a missing game.
        if (gameData == null) {
            finish();
            return;
        }

        incorrectAnswers = getIntent().getIntExtra(INCORRECT_ANSWERS, 0);
        long timeInMillis = getIntent().getLongExtra(TIME, 0);
        distance = getIntent().getDoubleExtra(DISTANCE, 0);

        TextView title = (TextView) findViewById(R.id.gameName);
        title.setText(gameData.getName());

        RelativeLayout timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        RelativeLayout distanceLayout = (RelativeLayout) findViewById(R.id.distanceLayout);

        TextView allQuestion = (TextView) findViewById(R.id.allQuestion);
        TextView correctQuestions = (TextView) findViewById(R.id.correctQuestions);
        TextView distanceTV = (TextView) distanceLayout.findViewById(R.id.distance_to_user);
        TextView timeTV = (TextView) timeLayout.findViewById(R.id.time);

        allQuestion.setText(String.valueOf(gameData.getQuestions().size()));
        correctQuestions.setText(String.valueOf(correctAnswersCount()));

        if (distance == 0) {
            distanceLayout.setVisibility(View.INVISIBLE);
        } else {
            // "0.#" keeps at most one decimal: 2.34 becomes "2.3", and a value of 0.25 goes to the
            // meter branch and becomes "250".
            DecimalFormat df = new DecimalFormat("0.#");
            if (distance >= 1) { /* 1km and above */
                // The HTML is parsed and then turned back into a plain String, so the strong tags
                // are removed and no bold styling reaches the TextView.
                distanceVal = Html.fromHtml("<strong>" + df.format(distance) + "</strong> " + getString(R.string.dist_short_km)).toString();
            } else { /* less than 1km */
                distanceVal = Html.fromHtml("<strong>" + df.format(distance * 1000) + "</strong>  " + getString(R.string.dist_short_meters)).toString();
            }

            distanceTV.setText(distanceVal);
        }

        if (timeInMillis == 0) {
            timeLayout.setVisibility(View.INVISIBLE);
        } else {
            // Stored in the field so share can reuse the exact text shown here.
            time = Html.fromHtml(getTimeText(timeInMillis)).toString();
            timeTV.setText(time);
        }

        if (Utils.isEmpty("https://www.travel-guide.example")) {
            findViewById(R.id.shareButton).setVisibility(View.GONE);
        }


    }

    private int correctAnswersCount() {
        // Total questions minus the reported incorrect answers: 10 questions with 3 wrong gives 7.
        return gameData.getQuestions().size() - incorrectAnswers;
    }

    private String getTimeText(long timeInMillis) {
        PrettyTime prettyTime = new PrettyTime();
        prettyTime.setFormat(PrettyTime.FORMAT_WITH_SECONDS);
        // Converts to whole seconds by integer division, so 90,500 ms is passed as 90 seconds.
        return prettyTime.getDurationString(timeInMillis / 1000);
    }

    public void share(View view) {
        Log.d(TAG, "share()");
        StringBuilder text = new StringBuilder();

        // The template that includes a distance is used only when a distance was both received and
        // formatted in onCreate.
        String message = distance == 0 || distanceVal == null ? getString(R.string.game_share_msg) : getString(R.string.game_share_msg_with_km);
        // replaceAll treats the first argument as a regular expression and the second as a
        // replacement pattern. When no time was shown, a zero-length duration is substituted.
        message = message.replaceAll("#time", time != null ? time : getTimeText(0));
        message = message.replaceAll("#distance", distanceVal);
        message = message.replaceAll("#okan", String.valueOf(correctAnswersCount()));
        message = message.replaceAll("#totalan", String.valueOf(gameData.getQuestions().size()));

        text.append(message);

        text.append("\nhttps://www.travel-guide.example");

        Log.d(TAG, "share msg: " + text.toString());

        // non-picture (only text)
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, gameData.getName());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        sharingIntent.setType("text/plain");

        // show sharing options
        Intent chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.msg_share_using));
        startActivity(chooserIntent);
    }

    public void otherGame(View view) {
        finish();
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }
}
