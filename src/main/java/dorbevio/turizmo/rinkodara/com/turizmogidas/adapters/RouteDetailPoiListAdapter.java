/*
 * Shows one route's points of interest as cards in a RecyclerView, using the POI list read from
 * the route model when the adapter is built. Each card shows the stop's sequence number, a
 * thumbnail or placeholder, its HTML-formatted name, distance to the user, category, and a heart
 * icon showing whether the POI is in the user's trips. Tapping a card publishes the POI id to the
 * activity-scoped RoutesViewModel as the active route POI. Tapping the heart opens a registration
 * dialog for logged-out users, or otherwise a trip-choice dialog whose callbacks flip that card's
 * icon.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.List;

public class RouteDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {// NOTE: RecyclerView.ViewHolder is the parent of this adapter's ViewHolder
    private static final String TAG = RouteDetailPoiListAdapter.class.getSimpleName();
    private RouteModel routeModel;
    private List<PoiModel2> poiList;
    private BaseActivity activity;
    private final PrettyDistance prettyDist;

    /**
     * The POI list is read from the route once, here; the item count, binding and both click
     * handlers all index into this same field by adapter position.
     */
    public RouteDetailPoiListAdapter(RouteModel routeModel, BaseActivity activity) {
        this.routeModel = routeModel;
        this.poiList = routeModel.getPoiList();
        this.activity = activity;
        prettyDist = new PrettyDistance();
        // Wraps the numeric part of every distance string in strong tags, so the strings are HTML,
        // which is why bind passes them through Html.fromHtml.
        prettyDist.setNumberTag("<strong>", "</strong>");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new RouteDetailPoiListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
        PoiModel2 model = poiList.get(position);
        ((RouteDetailPoiListAdapter.ItemViewHolder) holder).bind(model);
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }

    /**
     * Non-static inner class, so each holder reads the adapter's poiList and activity directly.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView xmlPoiImg;
        private TextView xmlPoiName;
        private TextView xmlPoiPositionNr;
        private RelativeLayout xmlPoiPositionMarker;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;

        private ItemViewHolder(View view) {
            super(view);
            xmlPoiImg = view.findViewById(R.id.poi_img);
            xmlPoiName = view.findViewById(R.id.poi_name);
            xmlPoiPositionNr = view.findViewById(R.id.route_poi_position);
            xmlPoiPositionMarker = view.findViewById(R.id.position_marker);
            xmlAddToTrip = view.findViewById(R.id.add_to_fav_icon);
            // The listener is a field initializer, which Java runs right after super(view), so it
            // is already assigned when used here.
            xmlAddToTrip.setOnClickListener(addToMytripListener);
            xmlDistanceToUser = view.findViewById(R.id.distance_to_user);
            xmlPoiCategory = view.findViewById(R.id.poi_category);

            view.setOnClickListener((View clickedView) -> {
                int adapterPos = getAdapterPosition();
                // No position while the list is being refreshed: the tap is dropped.
                if (adapterPos == RecyclerView.NO_POSITION) return;
                Integer poiId = poiList.get(adapterPos).getId();
                // ViewModelProviders.of(activity) gives the activity-scoped instance, so the id
                // reaches the same RoutesViewModel that other components of this activity use.
                ViewModelProvider provider = ViewModelProviders.of(activity);
                RoutesViewModel routeViewModel = provider.get(RoutesViewModel.class);
                routeViewModel.setActiveRoutePoiId(poiId);
            });
        }

        private void bind(PoiModel2 model) {
            Log.d(TAG, "Bind() poiId: "+model.getId());
            xmlPoiPositionMarker.setVisibility(View.VISIBLE);
            // The number shown is the model's sequence value, not the adapter position.
            xmlPoiPositionNr.setText(String.valueOf(model.getSequenceInList()));

            // With no thumbnail the placeholder is loaded explicitly, which also replaces any
            // image left in a recycled card.
            if(model.getThumbMedia() != null) {
                Glide.with(activity).load(model.getThumbMedia().getAnyUrl()).into(xmlPoiImg);
            } else {
                Glide.with(activity).load(R.drawable.no_photo).into(xmlPoiImg);
            }
            // Names may contain HTML markup, so they are rendered rather than shown raw.
            xmlPoiName.setText(Html.fromHtml(model.getName()));

            // -1 means the distance to the user is unknown. In that case the distance text is
            // cleared.
            if (model.getDistanceToUser() != -1) {
                // For example, a known distance gets its number wrapped in strong tags by the
                // setting from the constructor, so the number is shown in bold.
                xmlDistanceToUser.setText(Html.fromHtml(prettyDist.get(model.getDistanceToUser())));
            } else {
                xmlDistanceToUser.setText("");
            }

            xmlPoiCategory.setText(model.getCatName());
            // The heart state is set on every bind, so a recycled card never keeps the icon of the
            // POI it showed before.
            setAddToMytripsIconState(model.isUserInTrips());
        }

        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // As with the card tap, no position means the tap is ignored; the position is read
                // again on the next line.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Integer poiId = poiList.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover  POI: " + poiId);
                // A logged-out user only sees the registration dialog and the trip dialog is not
                // opened.
                if (!App.user.isLoggedIn()) {
                    new SocialRegisterDialogFragment().show(activity.getFragmentManager(), "SocialRegisterDialogFragment");
                    return;
                }
                Log.d(TAG, "onOptionsItemSelected -> adding to favorites. SKAITAU KELIONES");
                // The callbacks change only this card's icon; the model's in-trips flag is not
                // touched here, so a later rebind shows whatever isUserInTrips then returns.
                ChooseTravelDialogFragment.newInstance(poiId, new ChooseTravelDialogFragment.addToMytripsCallback() {
                    @Override
                    public void addedToSomeTrips() {
                        Log.d(TAG, "addedToSomeTrips()");
                        setAddToMytripsIconState(true);
                    }

                    @Override
                    public void removedFromAll() {
                        Log.d(TAG, "removedFromAll()");
                        setAddToMytripsIconState(false);
                    }
                }).show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
            }
        };

        /**
         * The added state shows the minus-heart drawable and the not-added state shows the
         * add-heart drawable.
         */
        private void setAddToMytripsIconState(boolean isAdded) {
            if (isAdded) {
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            } else {
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }
        }
    }
}
