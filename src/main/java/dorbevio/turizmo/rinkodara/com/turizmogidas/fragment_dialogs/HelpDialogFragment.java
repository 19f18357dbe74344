/*
 * Shows a help popup for a game task, with optional text and an optional photo, closed by a single
 * button. A caller builds the fragment through one of the two newInstance factories, which pack
 * text, photo id and poi id into the arguments bundle. onCreateView reads them back, strips HTML
 * from the text, hides each view whose content is missing and loads the photo with Glide.
 * onCreateDialog removes the title bar and onResume sets the window background.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class HelpDialogFragment extends DialogFragment {

    /**
     * Also used from the static newInstance, which is why it is static.
     */
    private static final String TAG = HelpDialogFragment.class.getSimpleName();
    private String text;
    /**
     * Resolved from the photo id in onCreateView; when null the image view is hidden.
     */
    private MediaModel photoMedia;
    private int poiId;

    private static final String BUNDLE_TEXT = "text";
    private static final String BUNDLE_PHOTO_RES_ID = "photo_res_id";
    private static final String BUNDLE_POI_ID = "poi_id";


    public HelpDialogFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the dialog window exists, so the custom background replaces
        // the default dialog frame each time the popup comes back to the foreground.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.help_dialog_background);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Has to be requested before the dialog gets its content view, which is why it is done
        // here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_task_help_frgm, container, false);
        // Arguments come from the bundle set in newInstance, so the values are read again when the
        // framework recreates the fragment.
        if (getArguments() != null) {
            text = getArguments().getString(BUNDLE_TEXT);
            poiId = getArguments().getInt(BUNDLE_POI_ID, 0);
            int photoResId = getArguments().getInt(BUNDLE_PHOTO_RES_ID, 0);
            photoMedia = MediaModel.byId(photoResId);
            Log.d(TAG, "received text: "+ text + ", photoresId: " +photoResId);
        }
        TextView helpText = view.findViewById(R.id.helpText);
        ImageView helpImg = view.findViewById(R.id.helpImg);

        Log.d(TAG, "TEXT: "+ Utils.stripHtml(text));
        // Visibility is decided on the raw text, while the view shows the HTML-stripped version.
        helpText.setVisibility(Utils.isEmpty(text) ? View.GONE : View.VISIBLE);
        helpText.setText(Utils.stripHtml(text));

        if(photoMedia != null){
            helpImg.setVisibility(View.VISIBLE);
            Log.d(TAG, "Pagalbos foto: "+photoMedia.getAnyUrl());
            Glide.with(getActivity()).load(photoMedia.getAnyUrl()).into(helpImg);
        } else {
            helpImg.setVisibility(View.GONE);
        }

        Button okbutton = view.findViewById(R.id.helpBtn);
        okbutton.setOnClickListener(v -> {
            dismiss();
        });
        return view;
    }


    /**
     * Stores all values in the arguments bundle instead of fields so they outlive fragment
     * recreation; photoResId and poiId are unboxed into ints by putInt.
     */
    public static HelpDialogFragment newInstance(String text, Integer photoResId, Integer poiId) {
        Log.d(TAG, "newInstance() text: "+ text + ", photoResId: " +photoResId);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TEXT, text);
        bundle.putInt(BUNDLE_PHOTO_RES_ID, photoResId);
        bundle.putInt(BUNDLE_POI_ID, poiId);
        HelpDialogFragment fragment = new HelpDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Convenience factory that copies the three fields of the model into the main factory.
     */
    public static HelpDialogFragment newInstance(GameHelpModel gameHelpModel) {
        return newInstance(gameHelpModel.getText(), gameHelpModel.getPhotoResId(), gameHelpModel.getPoiId());
    }

}
