/*
 * Runs one game as a sequence of tasks and reports the outcome. goNext advances taskPos and swaps
 * in a map or question fragment, while showTaskControls builds that task's answer buttons and help
 * menu item. A correct option leads through GameCorrectAnswerDialog back to goNext, and after the
 * last task showResults passes the incorrect count, elapsed time and walked distance to
 * GameResultsActivity. A location listener sums the distance for the whole game, and the counters
 * survive recreation through onSaveInstanceState.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameResultsActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskQuestionFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.HelpDialogFragment;

import java.util.List;

/**
 * Plays one game: its tasks in order (map tasks and questions), then opens the results with the
 * incorrect answer count, the time taken and the distance walked.
 */
public class QuizActivity extends BaseActivity {
    private static final String TAG = QuizActivity.class.getSimpleName();
    private static final String BUNDLE_TASK_POS = "taskPos";
    private static final String BUNDLE_START_TIME = "startTime";
    private static final String BUNDLE_DISTANCE = "distance";
    private static final String BUNDLE_ANSWERED_WRONG = "answeredWrong";

    /**
     * Static, so the loaded game stays reachable through the class after the activity is gone,
     * until the next onCreate replaces it.
     */
    public static GameModel gameData;

    private GameViewModel viewModel;
    private LinearLayout answerPanel;
    private GameHelpModel currentHelp;
    private MenuItem helpItem;
    private Fragment taskFragment;

    /**
     * Starts at -1 so the first goNext shows task 0.
     */
    private int taskPos = -1;
    private int incorrectAnswers = 0;
    /**
     * Whether the current task has already been counted as incorrect; goNext resets it for each
     * new task.
     */
    private boolean answeredWrong = false;
    /**
     * Set from System.currentTimeMillis at the first start and restored, not reset, after
     * recreation, so the time covers the whole game.
     */
    private long startTime;
    private double distance = 0; // metres
    /**
     * Previous fix for the distance sum; it is not saved, so after recreation the first new fix
     * only sets the anchor and the stretch in between is not counted.
     */
    private Location lastLocation;

    public static Intent newInstance(Context context, int gameId) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra(GameModel.GAME_ID, gameId);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // An intent without the id asks GameDao for -1; when no game comes back the activity
        // closes before any layout or listener is set up, which onDestroy relies on.
        gameData = new GameDao().get(getIntent().getIntExtra(GameModel.GAME_ID, -1));
        if (gameData == null) {
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.quiz_act);
        viewModel = ViewModelProviders.of(this).get(GameViewModel.class);
        answerPanel = findViewById(R.id.quiz_answer_panel);

        setTitle(gameData.getName());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // map tasks start the updates; this listener keeps them running until the game ends
        addLocationListener(distanceListener);

        // A fresh start records the start time and shows the first task; after recreation the
        // counters come from the bundle and only the answer buttons and help item are rebuilt.
        if (savedInstanceState == null) {
            startTime = System.currentTimeMillis();
            goNext();
        } else {
            // the fragment manager restores the task fragment itself
            taskPos = savedInstanceState.getInt(BUNDLE_TASK_POS);
            incorrectAnswers = savedInstanceState.getInt(GameResultsActivity.INCORRECT_ANSWERS);
            startTime = savedInstanceState.getLong(BUNDLE_START_TIME);
            distance = savedInstanceState.getDouble(BUNDLE_DISTANCE);
            answeredWrong = savedInstanceState.getBoolean(BUNDLE_ANSWERED_WRONG);
            // Fetched again so the QR button, which starts the scanner through taskFragment,
            // addresses the restored fragment and not a stale one.
            taskFragment = getSupportFragmentManager().findFragmentById(R.id.quiz_task_frame);
            showTaskControls(gameData.getQuestions().get(taskPos));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_TASK_POS, taskPos);
        outState.putInt(GameResultsActivity.INCORRECT_ANSWERS, incorrectAnswers);
        outState.putLong(BUNDLE_START_TIME, startTime);
        outState.putDouble(BUNDLE_DISTANCE, distance);
        outState.putBoolean(BUNDLE_ANSWERED_WRONG, answeredWrong);
    }

    /**
     * Sums straight-line distances between consecutive fixes: fixes 100 m apart give 0 after the
     * first, 100 after the second and 200 after the third.
     */
    private final BaseActivity.LocationCallback5 distanceListener = new BaseActivity.LocationCallback5() {
        @Override
        public void onLocationChanged(Location location) {
            if (lastLocation != null) {
                distance += lastLocation.distanceTo(location);
            }
            lastLocation = location;
        }
    };

    /**
     * Shows the next task, or the results after the last one.
     */
    public void goNext() {
        // With three tasks, calls move taskPos to 0, 1 and 2, and the fourth call reaches 3, which
        // equals the size and opens the results.
        taskPos++;
        List<GameQuestionModel> tasks = gameData.getQuestions();
        Log.d(TAG, "goNext() task " + taskPos + " of " + tasks.size());
        if (taskPos >= tasks.size()) {
            showResults();
            return;
        }
        GameQuestionModel task = tasks.get(taskPos);
        answeredWrong = false;
        viewModel.setCurrentQuestion(task);

        // Map tasks get TaskMapFragment by task id; every other task gets a TaskQuestionFragment
        // whose id is put into its arguments here.
        if (task.isMapTask()) {
            taskFragment = TaskMapFragment.newInstance(task.getTaskID());
        } else {
            taskFragment = new TaskQuestionFragment();
            Bundle args = new Bundle();
            args.putInt(GameQuestionModel.QUESTION_ID, task.getTaskID());
            taskFragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.quiz_task_frame, taskFragment).commit();
        showTaskControls(task);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        helpItem = menu.add(R.string.quiz_help);
        helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden when the task has no help; showTaskControls calls invalidateOptionsMenu, so this
        // runs again after each task change.
        helpItem.setVisible(currentHelp != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compared by reference with the item created in onCreateOptionsMenu, because that item
        // was added without an id.
        if (item == helpItem) {
            HelpDialogFragment.newInstance(currentHelp).show(getFragmentManager(), "HelpDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void showTaskControls(GameQuestionModel task) {
        // Help and menu are set first for every task type, so map tasks also get their help item
        // before the early return.
        currentHelp = task.getHelp();
        invalidateOptionsMenu();
        answerPanel.removeAllViews();
        answerPanel.setVisibility(task.isMapTask() ? View.GONE : View.VISIBLE);
        if (task.isMapTask()) {
            return;
        }
        // QR tasks get a single scan button that passes the expected code to the scanner.
        if (GameQuestionModel.ANSWER_TYPE_QR.equals(task.getAnswerType())) {
            // the result (request code 4) goes to TaskQuestionFragment.onActivityResult
            addAnswerButton(getString(R.string.quiz_scan_qr), v -> taskFragment.startActivityForResult(
                    new Intent(this, QRscannerActivity.class).putExtra("correctAnswer", task.getCorrectQrValue()), 4));
            return;
        }
        List<String> options = task.getOptions();
        // Each button captures whether its index is the correct option: with three options and
        // correct option 1, only the middle button leads on.
        for (int i = 0; i < options.size(); i++) {
            boolean correct = i == task.getCorrectOption();
            addAnswerButton(options.get(i), v -> onOptionAnswer(correct));
        }
    }

    private void addAnswerButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        answerPanel.addView(button);
    }

    private void onOptionAnswer(boolean correct) {
        if (correct) {
            GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
            // The next task appears only after the user confirms the dialog.
            dialog.setOnOkClickListener(this::goNext);
            dialog.show(this);
        } else {
            // like a QR answer, a question counts as incorrect once however many tries it takes
            if (!answeredWrong) {
                answeredWrong = true;
                incrementIncorrectAnswers();
            }
            Toast.makeText(this, R.string.quiz_wrong_answer, Toast.LENGTH_SHORT).show();
        }
    }

    public void incrementIncorrectAnswers() {
        incorrectAnswers++;
        Log.d(TAG, "incrementIncorrectAnswers(): " + incorrectAnswers);
    }

    private void showResults() {
        Intent intent = new Intent(this, GameResultsActivity.class);
        intent.putExtra(GameModel.GAME_ID, gameData.getId());
        intent.putExtra(GameResultsActivity.INCORRECT_ANSWERS, incorrectAnswers);
        // Elapsed milliseconds since the first start, including any time before a recreation.
        intent.putExtra(GameResultsActivity.TIME, System.currentTimeMillis() - startTime);
        // in km: GameResultsActivity reads the "distance" extra as km
        intent.putExtra("distance", distance / 1000);
        startActivity(intent);
        // Finishing here means Back from the results does not return to the completed game.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener was added only when the game loaded, so the same check guards its removal.
        if (gameData != null) {
            removeLocationListener(distanceListener);
        }
        super.onDestroy();
    }
}
