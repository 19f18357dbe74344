/*
 * Shows the about tab for the route held in the activity-scoped RoutesViewModel: a photo carousel,
 * name, HTML description, difficulty, surface breakdown, duration, distance and thumb voting.
 * onCreateView inflates and binds the views only when a route is present. onViewCreated then fills
 * them from the same route and wires the vote callback, which writes the route back through
 * RouteDao. Both methods read the route from the view model, not from the fragment arguments.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * This is the about section of the route detail view
 */
public class RouteDetailAboutFragment extends Fragment {
    private static final String TAG = "RouteDetailAboutFrag";

    private BaseActivity mBaseActivity;
    private RoutesViewModel viewModel;

    private CarouselView imgScroller;   //Image gallery slider
    private TextView tour_description;
    private TextView route_distance, duration_label, tour_name;
    private ImageView xml_travel_type_icon;
    private LinearLayout
            xml_difficulty_block, xmlDurationBlock, xmlSurfaceBlock,
            asphalt, gravel, forest, singletrack;
    private TextView   xml_difficulty_label, asphaltValue, gravelValue, forestValue, singletrackValue;

    /**
     * Used here only to save the route after a thumb vote.
     */
    private RouteDao rDao = new RouteDao();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        mBaseActivity = (BaseActivity) getActivity();

        // Scoped to the activity, so every route tab shares one RoutesViewModel and sees the same
        // selected route.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);
        RouteModel route = viewModel.getRouteDetail();
        if (route==null){
            // Returning null leaves the fragment without a view, so the framework never calls
            // onViewCreated and the view fields stay null.
            return null;
        }

        View v = inflater.inflate(R.layout.route_detail_tab_about, container, false);

        tour_description = v.findViewById(R.id.tour_description);
        route_distance = v.findViewById(R.id.route_distance);
        duration_label = v.findViewById(R.id.duration_label);
        xmlDurationBlock = v.findViewById(R.id.duration_block);
        imgScroller = v.findViewById(R.id.tour_img);
        tour_name = v.findViewById(R.id.guide_name);
        xmlSurfaceBlock = v.findViewById(R.id.surface_block);
        asphalt = v.findViewById(R.id.asphalt);
        gravel = v.findViewById(R.id.gravel);
        forest = v.findViewById(R.id.forest);
        singletrack = v.findViewById(R.id.singletrack);
        // Each surface value label is looked up inside its own row, so it must sit in that row's
        // layout.
        asphaltValue = asphalt.findViewById(R.id.asphaltValue);
        gravelValue = gravel.findViewById(R.id.gravelValue);
        forestValue = forest.findViewById(R.id.forestValue);
        singletrackValue = singletrack.findViewById(R.id.singletrackvalue);

        xml_travel_type_icon = v.findViewById(R.id.travel_type_icon);
        // icon a kokia route
        xml_travel_type_icon.setImageResource(
                Utils.getTravelTypeDrawableId( route.getTravelType() )
        );
        xml_difficulty_block = v.findViewById(R.id.difficulty_block);
        xml_difficulty_label = v.findViewById(R.id.difficulty_label);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated()");

        RouteModel route = viewModel.getRouteDetail();
        // Reads the route again; nothing is filled in when it is null.
        if (route==null) return;

        loadGalleryGlider(route);
        loadRouteViewData(route);
        // The votable object and the callback are set before the thumb elements are shown.
        ThumbHelper th = new ThumbHelper(view);

        th.setVotableObject(route);
        // A non-null dbid is stored as the user's vote and confirmed with a toast. The vote rate
        // is stored either way, and the whole route is written through rDao.update.
        th.setCallbackListener((int vote, Integer dbid)->{
            if (dbid!=null){
                route.setUserThumbVote(dbid);
                Toast.makeText(
                        App.getAppContext(),
                        R.string.msg_thumb_vote_saved,
                        Toast.LENGTH_SHORT)
                        .show();
            }
            route.setThumbRate(vote);
            rDao.update(route);
        });
        th.showThumbElements();

    }

    /**
     * Sukrauna visus matomus turinius i Vaizdą
     * @param route rodomas maršrutas
     */
    private void loadRouteViewData(RouteModel route){
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, so the title is only set while
        // attached.
        if (activity != null) {
            activity.setTitle( getString(R.string.route_detail_toolbar_title) );
        }
        // A difficulty of zero or below hides the whole block instead of showing a label.
        if (route.getDifficulty() > 0) {
            xml_difficulty_label.setText(route.getDifficultyString());
            xml_difficulty_label.setTextColor
                    (getResources().getColor(route.getDifficultyColor()));
        } else {
            xml_difficulty_block.setVisibility(View.GONE);
        }
        //surfaces visual
        if(route.isSurfaceInfo()) {
            // Each surface row is made visible only when its value is above zero. Rows with zero
            // keep whatever visibility they already had. Without surface info the whole block is
            // hidden.
            if(route.getSurface(RouteModel.SURF_ASPHALT) > 0) {
                asphaltValue.setText(getString(R.string.track_surface_asphalt) + ": " + route.getSurfaceStr(RouteModel.SURF_ASPHALT));
                asphalt.setVisibility(View.VISIBLE);
            }
            if(route.getSurface(RouteModel.SURF_GRAVEL) > 0) {
                gravelValue.setText(getString(R.string.track_surface_gravel) + ": " + route.getSurfaceStr(RouteModel.SURF_GRAVEL));
                gravel.setVisibility(View.VISIBLE);
            }
            if(route.getSurface(RouteModel.SURF_FOREST) > 0) {
                forestValue.setText(getString(R.string.track_surface_forest_track) + ": " + route.getSurfaceStr(RouteModel.SURF_FOREST));
                forest.setVisibility(View.VISIBLE);
            }
            if(route.getSurface(RouteModel.SURF_SINGLETRACK) > 0) {
                singletrackValue.setText(getString(R.string.track_surface_singletrack) + ": " + route.getSurfaceStr(RouteModel.SURF_SINGLETRACK));
                singletrack.setVisibility(View.VISIBLE);
            }
        } else {
            xmlSurfaceBlock.setVisibility(View.GONE);
        }
        tour_name.setText(route.getName());
        // Removes every carriage return, line feed and tab before HTML parsing, so "a\r\nb"
        // becomes "ab"; HTML tags such as <br> are kept.
        String tour_desc = route.getDescription().replaceAll("([\\r\\n\\t])", "" );
        if ( ! Utils.isEmpty(tour_desc) ){
            // LinkMovementMethod makes the anchors in the parsed HTML respond to taps.
            tour_description.setText(Utils.fromHtml(tour_desc));
            //make link clicable
            tour_description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tour_description.setVisibility(View.GONE);
        }
        // A duration of zero or below hides the block; PrettyTime rounds the shown value to half
        // steps.
        if (route.getDuration() > 0) {
            PrettyTime prettyTime = new PrettyTime();
            prettyTime.setRoundToHalf(true);//apvalinam iki .5
            xmlDurationBlock.setVisibility(View.VISIBLE);
            duration_label.setText(prettyTime.getDurationString(route.getDuration()));
        } else {
            xmlDurationBlock.setVisibility(View.GONE);
        }
        PrettyDistance prettyDistance = new PrettyDistance();

        // intValue drops any fractional part before formatting; for a Double, 1234.9 becomes 1234.
        route_distance.setText(
                prettyDistance.get(
                    route.getDistance().intValue())
        );
    }

    /**
     * Sukurs slideshow paveikslėlių kolekciją
     */
    private void loadGalleryGlider(final RouteModel route) {
        // The carousel calls this once per page. It reads the photo list again each time and loads
        // the image at that position center-cropped, with no_photo as the placeholder.
        ImageListener imageListener = (int position, ImageView imageView) -> {
            List<MediaModel> media = route.getPhotosMedia();

            if (media!=null) {
                String imgUrl = media.get(position).getAnyUrl();
                GlideApp.with(getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.no_photo)
                        .centerCrop()
                        .into(imageView);
            } else {
                // With no photo list, the single page shows the no_photo drawable.
                Glide.with(getContext().getApplicationContext())
                        .load(R.drawable.no_photo)
                        .into(imageView);
            }
        };
        imgScroller.setImageListener(imageListener);

        List<MediaModel> media = route.getPhotosMedia();
        // The page count matches the photo list, or is 1 when the list is null so the placeholder
        // page can show; an empty list gives zero pages.
        if (media!=null)
            imgScroller.setPageCount(media.size());
        else
            imgScroller.setPageCount(1);
    }

    public static RouteDetailAboutFragment newInstance(int route_id) {
        Log.d(TAG, "newInstance(): "+route_id);
        Bundle args = new Bundle();
        // Puts the id in the arguments, but this fragment's own code takes its route from the view
        // model.
        args.putInt("routeId", route_id);
        RouteDetailAboutFragment fragment = new RouteDetailAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
