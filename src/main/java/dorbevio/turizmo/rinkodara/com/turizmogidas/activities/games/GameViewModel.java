/*
 * Holds the game question currently in play as LiveData. Observers, such as screens that share
 * this ViewModel, are notified when it changes, and the value survives configuration changes.
 * setValue must be called on the main thread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;

public class GameViewModel extends ViewModel {
    private final static String TAG = GameViewModel.class.getSimpleName();

    private MutableLiveData<GameQuestionModel> currentQuestion = new MutableLiveData<>();

    public MutableLiveData<GameQuestionModel> getCurrentQuestion() {
        Log.d(TAG, "getCurrentQuestion()");
        return currentQuestion;
    }

    public void setCurrentQuestion(GameQuestionModel currentQuestion) {
        Log.d(TAG, "setCurrentQuestion()");
        this.currentQuestion.setValue(currentQuestion);
    }
}
