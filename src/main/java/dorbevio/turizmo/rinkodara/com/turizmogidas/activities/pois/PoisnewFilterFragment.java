/*
 * Builds one checkbox per category of the filter's current POI type and keeps the boxes in step
 * with the PoisnewFilter held by the activity-scoped PoisViewModel, so other fragments of the same
 * activity read the same choices. onCreateView creates the boxes and tags each with its category
 * id. bindCheckBoxes then copies the filter state into the boxes and attaches listeners that write
 * each toggle back through setCat. The clear button resets the category part of the filter and
 * rebinds, so the boxes show the cleared state.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category checkboxes of the current POI type. Every change goes straight into the shared filter.
 */
public class PoisnewFilterFragment extends Fragment {

    private static final String TAG = PoisnewFilterFragment.class.getSimpleName();

    private PoisnewFilter filter;
    /**
     * Kept so bindCheckBoxes can re-read the boxes. It is cleared before refilling because
     * onCreateView can run again on the same fragment instance when its view is recreated, which
     * would otherwise leave boxes of the old view in the list.
     */
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    public static PoisnewFilterFragment newInstance() {
        return new PoisnewFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.poisnew_filter_fragment, container, false);
        // Taken from the activity's view model, not the fragment's, so this is the same filter
        // object the list fragment reads.
        filter = ViewModelProviders.of(getActivity()).get(PoisViewModel.class).getFilter();

        Toolbar toolbar = rootView.findViewById(R.id.poi_filter_toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        LinearLayout catsLayout = rootView.findViewById(R.id.poi_filter_cats);
        checkBoxes.clear();
        for (CategoryModel cat : filter.getTypeModel().getPoiCats()) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(cat.getName());
            // bindCheckBoxes casts this tag back to Integer, so the tag must stay the boxed
            // category id.
            checkBox.setTag(cat.getId());
            catsLayout.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        bindCheckBoxes();

        rootView.findViewById(R.id.poi_filter_clear).setOnClickListener(v -> {
            filter.clearFilter(PoisnewFilter.BUNDLE_CATS);
            bindCheckBoxes();
        });
        return rootView;
    }

    // shows the filter's state; listeners are detached meanwhile so nothing is written back
    private void bindCheckBoxes() {
        for (CheckBox checkBox : checkBoxes) {
            int catId = (Integer) checkBox.getTag();
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(filter.doesCatApplyFilter(catId));
            // A fresh listener is attached on each pass, capturing this box's catId.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> filter.setCat(catId, isChecked));
        }
    }
}
