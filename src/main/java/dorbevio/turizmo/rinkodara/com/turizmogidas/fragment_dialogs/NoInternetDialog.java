/*
 * Shows a no-internet dialog with a message passed as a resource id, a retry button and a cancel
 * button. The actions are set by newInstance. The cancel button, back and a touch outside all end
 * in cancelled(), which runs the cancel action.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells that the internet is needed and offers to retry; cancelling runs the cancel action.
 */
public class NoInternetDialog extends DialogFragment {
    private static final String TAG = NoInternetDialog.class.getSimpleName();
    private static final String BUNDLE_MESSAGE = "message";
    /**
     * Not kept in the arguments, so a dialog recreated by the system has no actions.
     */
    private Action onRetry;
    private Action onCancel;

    public interface Action {
        void run();
    }

    public NoInternetDialog() {
    }

    /**
     * The message resource id goes into the arguments and survives recreation; the two actions are
     * kept only in fields.
     */
    public static NoInternetDialog newInstance(int messageResId, Action onRetry, Action onCancel) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_MESSAGE, messageResId);
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.setArguments(bundle);
        dialog.onRetry = onRetry;
        dialog.onCancel = onCancel;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_no_internet_connection)
                .setMessage(getArguments().getInt(BUNDLE_MESSAGE))
                .setPositiveButton(R.string.ui_retry, (dialog, which) -> {
                    // The AlertDialog closes after the button handler, and the retry action may
                    // show a new dialog.
                    Log.d(TAG, "retry");
                    if (onRetry != null) onRetry.run();
                })
                .setNegativeButton(R.string.action_button_cancel, (dialog, which) -> cancelled())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The system calls this for back or a touch outside. Both go through cancelled() like the
        // cancel button, whose click only closes the dialog without calling onCancel, so the
        // action runs once either way.
        super.onCancel(dialog);
        cancelled();
    }

    /**
     * Each action is checked for null before it runs.
     */
    private void cancelled() {
        Log.d(TAG, "cancelled");
        if (onCancel != null) onCancel.run();
    }
}
