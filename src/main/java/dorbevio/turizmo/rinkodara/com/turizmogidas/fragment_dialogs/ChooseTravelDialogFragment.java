/*
 * Builds a dialog of check boxes, one per trip of App.user, plus a name field and a button that
 * creates a new trip holding the POI. Ticking or unticking a box, or adding a trip, changes the
 * user's trips at once through App.user. Each change then tells the callback whether the POI is
 * still in at least one trip. The POI id comes from the fragment arguments.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Lets the logged in user put a POI into trips: a check box per trip (ticked when the trip holds
 * the POI) and a field to create a new trip holding it.
 */
public class ChooseTravelDialogFragment extends DialogFragment {
    private static final String TAG = ChooseTravelDialogFragment.class.getSimpleName();
    /**
     * Key of the POI id in the fragment arguments, written by newInstance and read in
     * onCreateDialog.
     */
    private static final String BUNDLE_POI_ID = "poiId";

    /**
     * Reports after every change whether the POI is now in at least one trip or in none.
     */
    public interface addToMytripsCallback {
        void addedToSomeTrips();
        void removedFromAll();
    }

    /**
     * Not kept in the arguments, so a dialog recreated by the system has no callback.
     */
    private addToMytripsCallback callback;
    private int poiId;
    private LinearLayout tripsList;

    public ChooseTravelDialogFragment() {
    }

    public static ChooseTravelDialogFragment newInstance(Integer poiId, addToMytripsCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_POI_ID, poiId);
        ChooseTravelDialogFragment fragment = new ChooseTravelDialogFragment();
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is read again from the arguments each time the dialog is built, so it is also
        // known after the system recreates the fragment.
        poiId = getArguments().getInt(BUNDLE_POI_ID);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_travel, null);
        tripsList = view.findViewById(R.id.trips_list);
        // One check box per existing trip, in the order getTrips returns them.
        for (MyTripModelFire trip : App.user.getTrips()) {
            addTripCheckBox(trip);
        }

        EditText nameInput = view.findViewById(R.id.new_trip_name);
        view.findViewById(R.id.new_trip_add).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // Names that are blank after trimming are ignored, so "   " creates no trip.
            if (Utils.isEmpty(name)) return;
            // The trip returned by addTrip gets a box of its own; the field is then cleared and
            // the callback told about the new membership.
            addTripCheckBox(App.user.addTrip(name, poiId));
            nameInput.setText("");
            reportMembership();
        });

        // The positive button has no listener of its own and only closes the dialog; changes have
        // already been saved as they happened.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.trips_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.trips_dialog_close, null)
                .create();
    }

    private void addTripCheckBox(MyTripModelFire trip) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(trip.name);
        // The initial state is set before the listener is attached, so building the list adds or
        // removes nothing.
        checkBox.setChecked(trip.getPois().contains(poiId));
        // Each box holds its own trip, so a tick adds the POI to that trip only; the callback runs
        // after every change.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            Log.d(TAG, "trip " + trip.appId + " checked: " + checked);
            if (checked) {
                App.user.addPoiToTrip(trip, poiId);
            } else {
                App.user.removePoiFromTrip(trip, poiId);
            }
            reportMembership();
        });
        tripsList.addView(checkBox);
    }

    private void reportMembership() {
        if (callback == null) return;
        // The check covers all trips, not only the one just changed. Unticking one of two trips
        // that hold the POI still reports addedToSomeTrips.
        if (App.user.getAllPoisInTrips().contains(poiId)) {
            callback.addedToSomeTrips();
        } else {
            callback.removedFromAll();
        }
    }
}
