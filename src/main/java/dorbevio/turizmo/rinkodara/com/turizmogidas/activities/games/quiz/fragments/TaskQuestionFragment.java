/*
 * Shows one quiz question and lets the hosting QuizActivity move on once it is answered. The
 * question is read from the database by the id in the fragment arguments. Its type selects a text,
 * photo or audio layout, which is added to quiz_layout; an unknown type makes the activity skip to
 * the next task. A GameViewModel shared with the activity is observed so that audio stops when
 * another question becomes current. When another activity returns result OK for request 4, a
 * success dialog is shown, and its button frees the audio and calls goNext.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;

public class TaskQuestionFragment extends Fragment {
    private static final String TAG = TaskQuestionFragment.class.getSimpleName();

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private final static int MY_CAMERA_REQUEST_CODE = 100;

    private GameQuestionModel questionData;

    private GameViewModel viewModel;

    private AudioController audioController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        boolean loadStatus = loadData();

        // A failed load is only logged. If the arguments are missing, questionData stays null when
        // the layout template is chosen next.
        if (!loadStatus) {
            Log.e(TAG, "Did not load question data :/");
        }

        View rootView = inflater.inflate(R.layout.game_task_act, container, false);

        LinearLayout mLinearLayout = rootView.findViewById(R.id.quiz_layout);

        // The view model is scoped to the activity rather than this fragment, so every question
        // fragment in the quiz sees the same current-question data.
        viewModel = ViewModelProviders.of(this.getActivity()).get(GameViewModel.class);

        initObservers();
        // Load sub-views based on the question type
        try {
            // loadQuestionTemplate returns null for an unknown question type. ViewGroup.addView
            // throws IllegalArgumentException for a null child, which lands in this catch and
            // advances the quiz.
            mLinearLayout.addView(loadQuestionTemplate(container));
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
            QuizActivity activity = (QuizActivity)getActivity();
            activity.goNext();
        }

        return rootView;
    }

    private void initObservers() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed. It
        // releases the audio player when the current question is cleared or its task ID differs
        // from this fragment's question.
        viewModel.getCurrentQuestion().observe(getViewLifecycleOwner(), (GameQuestionModel q) -> {
            Log.d(TAG, "getCurrentQuestion->onChanged()");
            // Stop the audio once the current question is no longer this one
            if (null == q ||
                    !questionData.getTaskID().equals(q.getTaskID())) {
                if (audioController != null) {
                    audioController.onDestroy();
                }
            }
        });
    }

    /**
     * Loads different layout based on the question type of questionData
     *
     * @param container
     * @return View, or null for an unknown question type
     */
    private View loadQuestionTemplate(ViewGroup container) {
        Log.d(TAG, "loadQuestionTemplate(): " + questionData.getQuestionType());

        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_TEXT)) {
            return LoadTextQuestion(container);
        } else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_PHOTO)) {
            return LoadPhotoQuestion(container);
        } else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_AUDIO)) {
            return LoadAudioQuestion(container);
        }

        return null;
    }

    private boolean loadData() {
        Bundle args = getArguments();
        if (args != null) {
            int questionId = args.getInt(GameQuestionModel.QUESTION_ID);
            questionData = new GameQuestionDao().get(questionId);
            return true;
        }

        return false;
    }

    private LinearLayout LoadTextQuestion(ViewGroup container) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.game_task_quest_text_layout, container, false);

        if (null != questionData.getText()) {
            Log.d("QUESTIONTEXT", questionData.getText());
            TextView text = linearLayout.findViewById(R.id.question_text);
            // The text is treated as HTML here and in the photo layout, but the audio layout sets
            // it as plain text.
            text.setText(Html.fromHtml(questionData.getText()));
        }
        return linearLayout;
    }

    private RelativeLayout LoadPhotoQuestion(ViewGroup container) {
        Log.d(TAG, "LoadPhotoQuestion()");
        RelativeLayout photoLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.game_task_quest_textfoto_layout, container, false);

        if (null != questionData.getPhotoMedia()) {
            ImageView img = photoLayout.findViewById(R.id.img);
            ImageView imgBackground = photoLayout.findViewById(R.id.imgBackground);


            // Glide shows the no_photo placeholder while the image loads and crops it to fill the
            // view.
            GlideApp.with(this.getContext()).load(questionData.getPhotoMedia().getAnyUrl()).placeholder(R.drawable.no_photo).centerCrop().into(img);
            Log.d(TAG,"questionData.getShowFullPhoto(): " + questionData.getShowFullPhoto());
        }

        if (null != questionData.getText()) {
            TextView text = photoLayout.findViewById(R.id.question_text);
            text.setText(Html.fromHtml(questionData.getText()));
        }
        return photoLayout;
    }

    private LinearLayout LoadAudioQuestion(ViewGroup container) {
        Log.d(TAG, "LoadAudioQuestion() for resId: " + questionData.getAudioResID());
        // A missing audio resource is only logged; the layout and the controller are still
        // created.
        if (questionData.getAudioResID() <= 0){
            Log.e(TAG, "No audio provided for question: " + questionData.getText());
        }
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.game_task_quest_audio_layout, container, false);

        if (null != questionData.getText()) {
            TextView text = linearLayout.findViewById(R.id.question_text);
            text.setText(questionData.getText());
        }
        // The controller is created before loading so that onResume, onDestroy and the view model
        // observer can reach it even if loading fails.
        audioController = new AudioController(getActivity(), (AudioPlayerView) linearLayout.findViewById(R.id.audio_player_frame), "AudioQuestion");

        // Any failure while loading, including a question with no audio media, is printed and
        // swallowed, so the question still shows its text.
        try {
            MediaFileModel file = questionData.getAudioMedia().getFile();
            audioController.loadAudio(file, true);
        } catch (Exception e){
            e.printStackTrace();
        }
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // audioController is set only for audio questions, so text and photo questions skip this
        // call.
        if (audioController != null) {
            audioController.onResume();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (audioController != null) {
            audioController.onDestroy();
        }
    }

    protected void createAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so its button is the only way out, and that button
        // always advances the quiz.
        builder.setCancelable(false);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialog = inflater.inflate(R.layout.game_task_answ_ok_layout, null);

        Button button = dialog.findViewById(R.id.dialog_btn);
        // SRC_ATOP tints the button's existing background drawable with a fixed colour while
        // keeping its shape.
        button.getBackground().setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);

        builder.setView(dialog);

        // Create the AlertDialog object
        final AlertDialog alertDialog = builder.create();

        // The dialog is dismissed before moving on, so it does not stay attached to an activity
        // that is changing fragments.
        button.setOnClickListener(v -> {
            alertDialog.dismiss();
            nextQuestion();
        });
        alertDialog.show();
    }

    private void nextQuestion(){
        Log.d(TAG, "nextQuestion()");
        // The audio is released before advancing so it does not keep playing over the next task.
        if (audioController != null) {
            audioController.onDestroy();
        }

        QuizActivity activity = (QuizActivity) getActivity();
        activity.goNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && 0 >= grantResults[0]) {
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 4: the task was completed
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // The extra defaults to false, so a result without it does not count as an incorrect
            // answer. Either way, the success dialog follows.
            if (intent != null && intent.getBooleanExtra("firstAnswerWasIncorrect", false)) {
                ((QuizActivity)getActivity()).incrementIncorrectAnswers();
            }
            createAnswerDialog();
        }
    }
}
