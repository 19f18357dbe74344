/*
 * Shows a prompt to log in and starts LoginActivity with the button's login type: positive for
 * Facebook, negative for Google.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;

/**
 * Asks a user who is not logged in to log in, with Facebook or Google.
 */
public class SocialRegisterDialogFragment extends DialogFragment {

    public SocialRegisterDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Google option uses the negative button slot; closing the dialog with back starts no
        // login.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.social_register_title)
                .setMessage(R.string.social_register_message)
                .setPositiveButton(R.string.social_login_facebook, (dialog, which) -> startLogin(LoginActivity.TYPE_FB))
                .setNegativeButton(R.string.social_login_google, (dialog, which) -> startLogin(LoginActivity.TYPE_GOOGLE))
                .create();
    }

    /**
     * The chosen type goes to LoginActivity in the extra "type".
     */
    private void startLogin(int type) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
