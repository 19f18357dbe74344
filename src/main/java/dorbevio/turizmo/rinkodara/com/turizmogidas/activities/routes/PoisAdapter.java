/*
 * Shows a list of points of interest as cards in a RecyclerView. Each card has a name, a category,
 * a thumbnail and an optional distance to the user. The list is set in the constructor or replaced
 * through setData, and onBindViewHolder reads it by position. isRouteDisplay decides whether names
 * carry their sequence number. Tapping a card opens PoisnewDetailActivity for that POI.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Intent;
import android.util.Log;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoisAdapter extends RecyclerView.Adapter<PoisAdapter.MyViewHolder> {

  private static final String TAG = PoisAdapter.class.getSimpleName();
  /**
   * One formatter serves every row, and its numbers are wrapped in strong tags. Because of this,
   * onBindViewHolder passes its output through Html.fromHtml instead of setting it as plain text.
   */
  PrettyDistance prettyDist;
  private List<PoiModel2> mPois;
  private final BaseActivity mActivity;
  private final RoutesViewModel viewModel;
  /**
   * When true, each name is prefixed with the POI's sequence in the route.
   */
  private boolean isRouteDisplay = false;

  public PoisAdapter(BaseActivity activity, List<PoiModel2> pois) {
    Log.d(TAG, "PoisAdapter()");
    // A null list becomes an empty one, so getItemCount returns 0 and binding never touches a null
    // list.
    mPois = pois != null ? pois : new ArrayList<>();
    mActivity = activity;
    prettyDist = new PrettyDistance();
    prettyDist.setNumberTag("<strong>", "</strong>");
    viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
  }

  public void setRouteDisplay(boolean isRouteDisplay) {
    this.isRouteDisplay = isRouteDisplay;
  }

  /**
   * Returns the index of the first POI with a matching id. An unknown id gives 0, which is the
   * same as the first position.
   */
  public int getPos(int poiId) {
    for (PoiModel2 poi: mPois) {
      if (poi.getId() == poiId) {
        return mPois.indexOf(poi);
      }
    }

    return 0;
  }

  /**
   * A position outside the list, or any other exception, prints the stack trace and returns null.
   */
  public PoiModel2 getPoiByPos(int pos) {
    try {
      return mPois.get(pos);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Keeps the given list reference, with null becoming empty as in the constructor. Every row is
   * then redrawn.
   */
  public void setData(List<PoiModel2> poiModels) {
    mPois = poiModels != null ? poiModels : new ArrayList<>();
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    Log.d(TAG, "MyViewHolder.onCreateViewHolder()");
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.map_recycler_poi, parent, false);

    return new MyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    Log.d(TAG, "onBindViewHolder. position: " + position);

    PoiModel2 pm = mPois.get(position);

    // This adapter's cards never show the close icon.
    holder.closeIcon.setVisibility(View.GONE);

    // For example, in route display a POI with sequence 3 named Castle reads "3. Castle".
    String name = isRouteDisplay ? pm.getSequenceInList() + ". " + pm.getName() : pm.getName();

    holder.name.setText(name);
    holder.cat.setText(pm.getCatNameForCard());

    // A POI without thumbnail media loads an empty URL, and no_photo is the placeholder image.
    String imgUrl = pm.getThumbMedia() != null ? pm.getThumbMedia().getAnyUrl() : "";

    GlideApp.with(Utils.getContext())
        .load(imgUrl)
        .placeholder(R.drawable.no_photo)
        .into(holder.photo);

    // intValue truncates the distance, so 0.7 becomes 0 and the distance view is hidden, as it is
    // for zero or negative values.
    if (pm.getDistanceToUser().intValue() > 0) {
      String dist = prettyDist.get(pm.getDistanceToUser().intValue());
      holder.distance.setText(Html.fromHtml(dist));
      holder.distance.setVisibility(View.VISIBLE);
    } else {
      holder.distance.setVisibility(View.GONE);
    }

    // The listener is set again on every bind and captures this position's POI, so a recycled
    // holder opens the POI it currently shows.
    holder.cardContainer.setOnClickListener(view -> {
      Log.d(TAG, "onBottomCardClick()");
      Intent intent = new Intent(Utils.getContext(), PoisnewDetailActivity.class);
      intent.putExtra("poiId", Integer.valueOf(pm.getId()));

      intent.putExtra("mapCall", true);

      mActivity.startActivity(intent);
    });
  }

  @Override
  public int getItemCount() {
    return mPois.size();
  }

  /**
   * Finds the card's views once per inflated layout, and onBindViewHolder reuses them.
   */
  public static class MyViewHolder extends RecyclerView.ViewHolder {

    private View cardContainer;
    public TextView name;
    public TextView cat;
    public TextView distance;
    public AppCompatImageView photo;
    private View closeIcon;

    public MyViewHolder(View view) {
      super(view);
      Log.d(TAG, "MyViewHolder()");
      cardContainer = view.findViewById(R.id.cardContainer);
      name = view.findViewById(R.id.poi_name);
      cat = view.findViewById(R.id.poi_catebory);
      distance = view.findViewById(R.id.distance_to_user);
      photo = view.findViewById(R.id.poi_img);
      closeIcon = view.findViewById(R.id.close_icon);
    }
  }
}
