/*
 * Hosts the routes screen. Sidebar fragments are swapped in response to actions emitted by the
 * activity-scoped RoutesViewModel, and in dual-pane layouts a map fragment sits alongside them.
 * newInstance builds the starting intent, and its action name and ids are handed to the view model
 * only on first creation. Every sidebar change goes through one observer and addFragment.
 * isFirstFragment decides whether a change joins the back stack, and onBackPressed keeps the view
 * model in step with the fragment back stack.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class RoutesnewActivity extends BaseActivity {

  private static final String TAG = RoutesnewActivity.class.getSimpleName();
  private boolean isFirstFragment = true; // first fragment is either initial poi or route
  private RoutesViewModel viewModel;
  private UpdateAction restoredAction; // shown by the restored fragments, not handled again

  @Override protected String tag() {
    return TAG;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");

    expandThroughCutouts(1);
    forcePortraitModeOnSmallScreens();
    setContentView(R.layout.routesnew_act);

    viewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);

    // On recreation the view model and fragment manager already hold the previous state. Intent
    // arguments are not applied again, and the observer skips the action the restored fragments
    // already show.
    if (savedInstanceState != null) {
      Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
      isFirstFragment = false;
      // LiveData hands its current value to a new observer once the activity starts. Remembering
      // that object lets the observer compare by identity and skip it, instead of replacing the
      // restored fragment with a fresh one.
      restoredAction = viewModel.getAction().getValue();
    } else { // first onCreate()
      // Only a fresh start reads the intent, so its action becomes the first fragment.
      viewModel.setArguments(getIntent());
    }
    // Registered after restoredAction and the arguments are set, so the first delivered value is
    // handled by the rules above.
    setActionObservers();

    // The map fragment survives recreation inside the fragment manager. Checking for it first
    // avoids adding a second map on rotation.
    if (isDualPane() && getSupportFragmentManager().findFragmentById(R.id.mapFrame) == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.mapFrame, new RoutesnewMapFragment())
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .commit();
    } else {
      Log.d(TAG, "Paliekamas senas mapsas");
    }
  }

  private void setActionObservers() {
    Log.d(TAG, "setActionObservers()");

    viewModel.getAction().observe(this, action -> {
      Log.d(TAG, "getAction: " + action);
      // event konsumacija
      if (action == null || action.isOnBackPressed() || action == restoredAction) {
        Log.d(TAG, "killing event");
        return;
      }

      switch (action.getAction()) {
        case "routeList":
          // A route list is shown only as the first fragment. A later routeList action changes
          // nothing except clearing isFirstFragment below.
          if (isFirstFragment) {
            addFragment(new RoutesnewListFragment(), R.id.sidebar, false);
          }
          break;
        case "routeClick":
          // Apart from the first fragment, route details go to the back stack, so back returns to
          // the previous sidebar fragment.
          addFragment(new RoutesnewDetailFragment(), R.id.sidebar, !isFirstFragment);
          break;
        case "poiClick":
          // a POI opened first or over another POI is not added to the back stack
          boolean addToBackStack = !isFirstFragment && !isCurrentFragment(PoisnewDetailFragment.class, R.id.sidebar);
          addFragment(PoisnewDetailFragment.newInstance(viewModel.getActivePoiId()), R.id.sidebar, addToBackStack);
          break;
        default:
          break;
      }

      // Any handled action clears the flag, even one with an unknown name.
      isFirstFragment = false;
    });
  }

  /**
   * Both branches build the same replace transaction. The only difference is addToBackStack with a
   * null name.
   */
  public void addFragment(Fragment fragment, int containerId, boolean addToBackStack) {
    Log.d(TAG, "addFragment() fragment=" + fragment.getClass().getSimpleName()
        + ", addToBackStack=" + addToBackStack);

    // replace leaves one fragment in the container. With addToBackStack the previous one goes to
    // the back stack and returns on back.
    if (addToBackStack) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, fragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .addToBackStack(null)
          .commit();
    } else {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, fragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.d(TAG, "onOptionsItemSelected()");

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // The fragment back stack is popped first, or the activity finishes if the stack is empty.
    // Only then is the view model's stack moved up to match.
    super.onBackPressed();
    Log.d(TAG, "onBackPressed()");

    viewModel.moveStackUp();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ")");
  }

  /**
   * Opens the route list, with -1 as the route and POI ids.
   */
  public static Intent newInstance(Context context) {
    return newInstance(context, "routeList", -1, -1);
  }

  public static Intent newInstance(Context context, String actionName, int routeId, int poiId) {
    Log.d(TAG, "newInstance()");
    Intent intent = new Intent(context, RoutesnewActivity.class);
    intent.setAction(actionName);
    // Only routeClick carries ids. Any other action, such as poiClick built here, gets the action
    // name alone.
    if (actionName.equals("routeClick")) {
      intent.putExtra("routeId", routeId);
      intent.putExtra("poiId", poiId);
    }
    return intent;
  }

  @Override
  protected boolean usesGPS() {
    // Tells BaseActivity that this screen uses GPS.
    return true;
  }
}
