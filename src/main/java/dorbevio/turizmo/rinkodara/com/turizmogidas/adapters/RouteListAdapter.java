/*
 * Lists routes as cards in a RecyclerView, with the data supplied through setDataList, which must
 * be called before the list asks for its item count. Each card shows the first route photo or a
 * placeholder, the name, and three optional blocks for duration, distance with a travel-type icon,
 * and thumb rating. Each block is hidden when its value is zero, or for duration and distance when
 * it is not positive. Tapping a card stores the route id in the activity-scoped RoutesViewModel
 * fetched once in the constructor.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {// NOTE: RecyclerView.ViewHolder is the parent of this adapter's ViewHolder
    private static final String TAG = RouteListAdapter.class.getSimpleName();
    private List<RouteModel> dataList;
    private AppCompatImageView xml_time_icon;
    private BaseActivity activity;
    private final RoutesViewModel viewModel;
    private final PrettyTime prettyTime;

    /**
     * The ViewModel is resolved once from the activity, so every card's click writes to the same
     * instance that the activity observes.
     */
    public RouteListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
        prettyTime = new PrettyTime();
        // Enables PrettyTime's round-to-half option, which affects the duration strings built in
        // bind.
        prettyTime.setRoundToHalf(true);
    }

    /**
     * Only swaps the reference; no notify method is called here, so the caller must refresh the
     * list afterwards.
     */
    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_list_card, parent, false);
        return new RouteListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index straight into dataList; the cast holds because onCreateViewHolder only
        // creates ItemViewHolder.
        RouteModel model = dataList.get(position);
        ((RouteListAdapter.ItemViewHolder) holder).bind(model);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private ImageView xml_image;
        private TextView xml_name;
        private LinearLayout xml_distance_block;
        private TextView xml_distance_text;
        private TextView distanceValue;
        private AppCompatImageView xml_travelType_icon;
        private LinearLayout xml_duration_block;
        private TextView xml_duration_label;
        private LinearLayout xml_thumb_block;
        private TextView xml_thumb_label;
        private ImageView xml_thumb_icon;

        private ItemViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            xml_image = cardView.findViewById(R.id.audio_guide_image);
            xml_name = cardView.findViewById(R.id.audio_guide_text);
            xml_distance_block = cardView.findViewById(R.id.distance_block);
            xml_distance_text = cardView.findViewById(R.id.distance_label);
            xml_travelType_icon = cardView.findViewById(R.id.travel_type_icon);
            xml_duration_block = cardView.findViewById(R.id.duration_block);
            xml_duration_label = cardView.findViewById(R.id.duration_label);
            xml_thumb_block = cardView.findViewById(R.id.thumb_block);
            xml_thumb_label = cardView.findViewById(R.id.thumb_label);
            xml_thumb_icon = cardView.findViewById(R.id.thumb_icon);

            this.cardView.setOnClickListener((View clickedView) -> {
                int adapterPos = getAdapterPosition();
                // The route is looked up by the card's current adapter position at tap time, not
                // by the model it was bound with.
                Integer routeId = dataList.get(adapterPos).getId();
                viewModel.setActiveRouteId(routeId);
            });
        }

        public void bind(RouteModel model) {
            // A null photo list and an empty one both fall back to the placeholder; otherwise only
            // the first photo is loaded.
            if (model.getPhotosMedia() != null && model.getPhotosMedia().size() > 0) {
                Glide.with(activity).load(model.getPhotosMedia().get(0).getAnyUrl()).into(xml_image);
            } else {
                Glide.with(activity).load(R.drawable.no_photo).into(xml_image);
            }

            xml_name.setText(model.getName());

            // A duration of zero or less sets the block to GONE, which hides it and also removes
            // its space from the card layout.
            if (model.getDuration() > 0) {
                xml_duration_block.setVisibility(View.VISIBLE);
                xml_duration_label.setText(prettyTime.getDurationString(model.getDuration()));
            } else {
                xml_duration_block.setVisibility(View.GONE);
            }

            // The travel-type icon is only updated when the distance block is shown, since it
            // belongs to that block.
            if (model.getDistance() > 0) {
                xml_distance_block.setVisibility(View.VISIBLE);
                xml_distance_text.setText(Utils.formatDistance(model.getDistance()));
                xml_travelType_icon.setImageResource(Utils.getTravelTypeDrawableId(model.getTravelType()));
            } else {
                xml_distance_block.setVisibility(View.GONE);
            }

            // For example, a rating of 5 shows "5" with the like icon, -2 shows "-2" with the
            // dislike icon, and 0 hides the block.
            if (model.getThumbRate() == 0) {
                xml_thumb_block.setVisibility(View.GONE);
            } else {
                xml_thumb_block.setVisibility(View.VISIBLE);
                xml_thumb_label.setText(String.valueOf(model.getThumbRate()));
                if (model.getThumbRate() > 0) {
                    xml_thumb_icon.setImageResource(R.drawable.like);
                } else {
                    xml_thumb_icon.setImageResource(R.drawable.dislike);
                }
            }
        }
    }
}
