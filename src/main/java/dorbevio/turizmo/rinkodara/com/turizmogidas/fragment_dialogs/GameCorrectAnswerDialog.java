package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * "Correct answer" dialog of a game task; only its button closes it, and then the listener runs.
 */
public class GameCorrectAnswerDialog extends DialogFragment {
    private static final String TAG = GameCorrectAnswerDialog.class.getSimpleName();
    /**
     * Not kept in the arguments, so a dialog recreated by the system has no listener.
     */
    private OnOkClickListener onOkClickListener;

    public interface OnOkClickListener {
        void onOk();
    }

    public GameCorrectAnswerDialog() {
        setCancelable(false);
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        onOkClickListener = listener;
    }

    public void show(Activity activity) {
        // a map task asks on every fix inside the radius: one dialog at a time
        if (activity.getFragmentManager().findFragmentByTag(TAG) == null) {
            show(activity.getFragmentManager(), TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_task_answ_ok_layout, container, false);
        Button button = view.findViewById(R.id.dialog_btn);
        // the same green as the answer dialog of the question tasks
        button.getBackground().setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);
        button.setOnClickListener(v -> {
            dismiss();
            if (onOkClickListener != null) onOkClickListener.onOk();
        });
        return view;
    }
}
