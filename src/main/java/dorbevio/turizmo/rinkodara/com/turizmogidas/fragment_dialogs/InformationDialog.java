/*
 * Shows a popup with a title, a body text and one OK button that runs an optional callback and
 * then closes the dialog. Title and text travel through the arguments bundle built by newInstance
 * and are applied in onCreateView. The callback is attached separately through setOkCallback, so
 * it lives only in the fragment field, not in the arguments. onCreateDialog drops the system title
 * bar and onResume applies the themed background.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class InformationDialog extends DialogFragment {

    private static final String TAG = InformationDialog.class.getSimpleName();
    private static final String BUNDLE_TEXT = "text";
    private static final String BUNDLE_TITLE = "title";
    /**
     * Optional; kept in memory only, so a fragment recreated by the system has none until
     * setOkCallback is called again.
     */
    private OKCallback okCallback;

    public InformationDialog() {
    }

    public static InformationDialog newInstance(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_TEXT, text);
        InformationDialog fragment = new InformationDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    public interface OKCallback{
        void onOk();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before any content is attached, which the window requires; the layout supplies
        // its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is checked because the background can only be set once the dialog has one.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.theme_dialog_bg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        Bundle arguments = getArguments();

        if(arguments != null){
            String title = arguments.getString(BUNDLE_TITLE);
            // An empty or missing title leaves the text defined in the layout untouched; the body
            // text below follows the same rule.
            if (!Utils.isEmpty(title)){
                ((TextView) view.findViewById(R.id.title)).setText(title);
            }

            String text = arguments.getString(BUNDLE_TEXT);
            if (!Utils.isEmpty(text)){
                ((TextView) view.findViewById(R.id.text)).setText(text);
            }
        }

        ((Button)view.findViewById(R.id.okbutton)).setOnClickListener(v -> {
            // The callback runs first, so the caller reacts while the dialog is still attached,
            // then the dialog closes.
            if(okCallback != null){
                okCallback.onOk();
            }
            dismiss();
        });
        return view;
    }

    /**
     * Should be called before the user can press OK; a null value simply turns the button into a
     * plain close.
     */
    public void setOkCallback(OKCallback okCallback) {
        this.okCallback = okCallback;
    }
}
