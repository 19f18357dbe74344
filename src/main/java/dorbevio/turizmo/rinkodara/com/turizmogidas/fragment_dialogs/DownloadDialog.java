package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.Formatter;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Asks to confirm a download of the given size (shown as kB or MB); the callback runs on confirm.
 */
public class DownloadDialog extends DialogFragment {
    private static final String BUNDLE_SIZE = "size";
    /**
     * Not kept in the arguments, so a dialog recreated by the system has no callback.
     */
    private Callback callback;

    public interface Callback {
        void onConfirm();
    }

    public DownloadDialog() {
    }

    public static DownloadDialog newInstance(long sizeInBytes) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_SIZE, sizeInBytes);
        DownloadDialog dialog = new DownloadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String size = Formatter.formatShortFileSize(getActivity(), getArguments().getLong(BUNDLE_SIZE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_download_title)
                .setMessage(getString(R.string.ui_download_size_msg, size))
                .setPositiveButton(R.string.ui_download, (dialog, which) -> {
                    if (callback != null) callback.onConfirm();
                })
                .setNegativeButton(R.string.action_button_cancel, null)
                .create();
    }
}
