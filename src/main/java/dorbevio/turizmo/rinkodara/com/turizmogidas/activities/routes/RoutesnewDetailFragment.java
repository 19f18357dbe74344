/*
 * Shows one route's detail screen: onCreateView reads the route from the activity-scoped
 * RoutesViewModel and sets up the toolbar, an audio player and a two-tab pager. The options menu
 * then drives the map, navigation, share, GPX export and offline caching. Caching starts
 * DataCacheService after a size-confirmation dialog. The service's "routeCache" local broadcast is
 * received only between onResume and onPause; it reloads the route from RouteDao, stores it back
 * into the view model and switches the cache menu icon. setDownloadIconState writes to the menu
 * item captured in onCreateOptionsMenu, so the menu has to exist before it runs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoutesnewDetailFragment extends TourismFragment {

    private static final String TAG = RoutesnewDetailFragment.class.getSimpleName();

    /**
     * Values passed to setDownloadIconState to choose the cache item's icon and enabled state;
     * they only need to be distinct.
     */
    private static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
    private static final int DOWNLOAD_STATE_NOT_CACHED = 2;
    private static final int DOWNLOAD_STATE_CACHED = 3;


    /**
     * Host activity, set in onCreateView and used for the toolbar, dialogs, services and broadcast
     * registration.
     */
    private BaseActivity mBaseActivity;
    /**
     * Cache menu item found in onCreateOptionsMenu; setDownloadIconState and the broadcast
     * receiver change its icon.
     */
    private MenuItem downloadMenuItem;
    /**
     * True when list and detail share the screen; the map menu item is hidden then.
     */
    private boolean mDualPane;
    /**
     * Route captured once in onCreateView; onResume takes its audio from this copy, while the menu
     * handlers re-read the view model on every call.
     */
    private RouteModel mRoute;
    private AudioController audioController;
    private MediaDao dao = new MediaDao();
    private RoutesViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        // When the fragment has no activity, no view is created and nothing else is set up.
        mBaseActivity = (BaseActivity) getActivity();

        if (mBaseActivity == null) {
            Log.e(TAG, "mBaseActivity == null");
            return null;
        } else {
            Log.d(TAG, "mBase activity ok, continuing");
        }

        // Scoped to the activity, so this fragment sees the route that the list selected.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);

        mRoute = viewModel.getRouteDetail();
        // With no selected route a toast is shown and a null view is returned, so the rest of the
        // setup is skipped.
        if (mRoute == null) {
            Log.e(TAG, "Route not found: " + mRoute);
            Toast.makeText(mBaseActivity, getString(R.string.error_route_not_found), Toast.LENGTH_LONG).show();
            return null;
        }

        View rootView = inflater.inflate(R.layout.route_detail_act, container, false);
        mDualPane = BaseActivity.isDualPane(mBaseActivity);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.route_detail_toolbar_title));
        mBaseActivity.setSupportActionBar(toolbar);
        if (mBaseActivity.getSupportActionBar() != null) {
            mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AudioPlayerView aPlayerView = rootView.findViewById(R.id.audio_player_frame);
        audioController = new AudioController(getActivity(), aPlayerView, "RouteDetail");


        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        // Tabs are wired only when the layout contains a pager.
        if (viewPager != null) {
            setupViewPager(viewPager);

            TabLayout tabLayout = rootView.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

        FAnalytics.logOpenListItem(getActivity(), mRoute.getName(), "Routes");
        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment; the order of
        // addFragment calls gives the about tab position 0 and the objects tab position 1.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new RouteDetailAboutFragment(), getString(R.string.track_tab_about));
        adapter.addFragment(new RouteDetailPoisFragment(), getString(R.string.track_tab_objects));
        viewPager.setAdapter(adapter);
    }

    /**
     * Exports the route's GPX to the public Downloads folder. CacheController first ensures the
     * GPX media is cached locally and shows its own error dialogs. Only on success is the local
     * file copied and registered with DownloadManager.
     */
    private void downloadGpxToStorage() {
        Log.d(TAG, "downloadGpxToStorage()");
        final RouteModel route = viewModel.getRouteDetail();
        if (route == null) {
            return;
        }
        CacheController.SuccessListener successListener = files -> {
            Log.d(TAG, "SUCCESS");
            try {

                String fileName = Utils.stringToSafeFilename(route.getName(), 15);
                // Names shorter than 3 characters fall back to the default file name resource;
                // ".gpx" is then appended.
                if (fileName.length() < 3) {
                    fileName = getString(R.string.route_default_gpx_file_name);
                }

                File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        fileName + ".gpx");
                // The source is the local copy that the cache step just produced; any failure
                // while copying ends in the catch and shows the failure toast.
                File gpxFile = new File(route.getGpxMedia().getLocalPath());
                Utils.copyFile(gpxFile, destinationFile);
                announceSuccessGpxDownload(destinationFile);
            } catch (Exception e) {
                e.printStackTrace();

                announceUnsuccessGpxDownload(getContext());
            }
        };
        new CacheController.Builder(route.getGpxMedia())
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(successListener)
                .build().cache();
    }

    private void announceSuccessGpxDownload(File file) {
        Toast.makeText(mBaseActivity, getString(R.string.msg_gpx_download_success), Toast.LENGTH_SHORT).show();
        DownloadManager dm = (DownloadManager) mBaseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            // Registers the copy as a completed download with MIME type application/gpx+xml,
            // media-scannable and with a notification, so the system download list shows it.
            dm.addCompletedDownload(file.getName(), file.getName(), true, "application/gpx+xml", file.getAbsolutePath(), file.length(), true);
        }
    }

    private void announceUnsuccessGpxDownload(Context context) {
        Log.d(TAG, "announceUnsuccessGpxDownload()");
        String msg = getString(R.string.error_gpx_download_unsuccesfull);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        RouteModel route = viewModel.getRouteDetail();
        // With no route the menu is not inflated at all.
        if (route == null)
            return;

        inflater.inflate(R.menu.route_detail_menu, menu);

        downloadMenuItem = menu.findItem(R.id.menu_cache);


        // A running cache download takes precedence over the cached flag, so the disabled progress
        // icon is shown while the service works.
        if (DataCacheService.isDownloadRunning("routeCache", route.getId())) {
            setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);

        } else if (route.isCached()) {
            setDownloadIconState(DOWNLOAD_STATE_CACHED);

        } else {
            setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);

        }

        // GPX export is offered only when the route has GPX media, and share only when a share URL
        // is present.
        boolean gpxExists = route.getGpxMedia() != null;
        menu.findItem(R.id.menu_download_gpx).setVisible(gpxExists);
        boolean sharable = !Utils.isEmpty(route.getShareUrl());

        menu.findItem(R.id.menu_share).setVisible(sharable);

        // map view menu should be hidden in twoPane
        if (mDualPane)
            menu.findItem(R.id.menu_map).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG, "onOptionsItemSelected()");
        // The route is re-read here because the cache receiver may have replaced it in the view
        // model.
        RouteModel route = viewModel.getRouteDetail();
        if (route == null)
            return false;


        switch (menuItem.getItemId()) {

            case R.id.menu_map:
                startActivity(RoutesnewMapActivity.newInstance(getContext(), "routeClick", route.getId()));
                return true;

            case R.id.menu_navigate_to_start:
                Log.d(TAG, "menu_navigate_to_start()");
                // -1 in either coordinate counts as no start position; the item is still consumed
                // by returning true, without any action.
                if (route.getStartLat() == -1 || route.getStartLng() == -1) {
                    // no nav position
                } else {
                    Intent intent = Utils.getNavigationIntent(route.getStartLocation());
                    startActivity(intent);
                }

                return true;

            case R.id.menu_cache:
                Log.d(TAG, "Cache route");

                // Acts as a toggle: a cached route has its cache deleted and its icon reset at
                // once; otherwise downloadRoute runs its checks first.
                if (route.isCached()) {
                    route.deleteCache();
                    menuItem.setIcon(R.drawable.ic_download);
                    Toast.makeText(getContext(), R.string.route_cache_deleted, Toast.LENGTH_LONG).show();
                } else {
                    downloadRoute();
                }
                return true;

            case R.id.menu_download_gpx:
                downloadGpxToStorage();
                return true;

            case R.id.menu_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, route.getShareUrl());
                intent.setType("text/plain");
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts offline caching. A positive code from isCachingPossible means caching cannot start
     * now and is handed to processDownloadRouteErrors, whose recovery paths call this method
     * again.
     */
    private void downloadRoute() {
        Log.d(TAG, "downloadRoute()");
        final RouteModel route = viewModel.getRouteDetail();
        int errorCode = CacheController.isCachingPossible();
        if (errorCode > 0) { // error occured
            Log.d(TAG, "errorCode: " + errorCode);

            processDownloadRouteErrors(errorCode);
        } else { // no error, go ahead
            Log.d(TAG, "good, proceeding download");
            // Turns the size into bytes for the dialog, e.g. 2500 KB becomes 2,560,000 bytes;
            // 1024L makes the multiply use long arithmetic.
            long sizeInBytes = route.getDataSizeKb() * 1024L;
            DownloadDialog dialog = DownloadDialog.newInstance(sizeInBytes);
            // Only when the user confirms does the icon switch to in progress and the service
            // start; the result arrives later through the "routeCache" broadcast.
            dialog.setCallback(() -> {
                setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);
                Intent service = DataCacheService.newInstance(getContext(), "routeCache", route.getId());
                mBaseActivity.startService(service);
            });
            dialog.show(mBaseActivity.getFragmentManager(), "download_dialog");
        }
    }

    /**
     * Each retry goes back through downloadRoute, which checks feasibility again, so a condition
     * that still fails shows its dialog again.
     */
    private void processDownloadRouteErrors(int errorCode) {
        // 1 - internet needed, 2 - storage permission required
        if (errorCode == 1) {

            NoInternetDialog.newInstance(R.string.route_internet_needed_to_load_gpx,
                    this::downloadRoute,
                    () -> Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show())
                    .show(mBaseActivity.getFragmentManager(), "NoInternetDialog");

        } else if (errorCode == 2) {
            Log.d(TAG, "No permissions");

            mBaseActivity.openFileReadPermissionDialog(granted -> {
                if (granted) {
                    downloadRoute();
                } else {
                    Toast.makeText(getActivity(), R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            Toast.makeText(getActivity(), R.string.error_download_unsuccesfull, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Depends on downloadMenuItem from onCreateOptionsMenu; a value other than the three constants
     * leaves the item unchanged.
     */
    private void setDownloadIconState(int state) {
        switch (state) {

            case DOWNLOAD_STATE_IN_PROGRESS:
                downloadMenuItem.setEnabled(false);
                downloadMenuItem.setIcon(R.drawable.ic_rotate_left_black_24dp);
                break;

            case DOWNLOAD_STATE_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_delete_black_24dp);
                break;


            case DOWNLOAD_STATE_NOT_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_download);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        try {
            // Any exception here, such as a route without audio media, is swallowed so the screen
            // still resumes, just without audio.
            MediaFileModel audio = mRoute.getAudioMedia().getFile();
            if (audio != null && audioController != null) {
                audioController.loadAudio(audio, false);
                audioController.onResume();
                FlavorConfig.eventPlayAudio(mRoute.getAudioMedia());
            }
        } catch (Exception ignored) {
        }
        // Registered here and removed in onPause, so cache results only update the menu while the
        // fragment is in the foreground.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mBaseActivity);
        localBroadcastManager.registerReceiver(mReceiverRouteCache, new IntentFilter("routeCache"));
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mBaseActivity);
        localBroadcastManager.unregisterReceiver(mReceiverRouteCache);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // The controller is null when onCreateView returned early, hence the check.
        if(audioController != null)
            audioController.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
    }


    /* <--------------- ReceiverS ---------------> */

    private BroadcastReceiver mReceiverRouteCache = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mReceiverRouteCache() " + Utils.extras(intent));

            // Reloads the route by the current detail's ID so its cache state is current; a
            // missing row ends the handling.
            RouteDao dao = new RouteDao();
            RouteModel route = dao.get(viewModel.getRouteDetail().getId());
            if(route == null)
                return;

            // Stored before the ID check, so it is saved even when the broadcast names another
            // route; the reload used this screen's own ID anyway.
            viewModel.setRouteDetail(route);

            // Only a broadcast whose "id" extra matches this route changes the icon.
            int routeId = intent.getIntExtra("id", -1);
            if (routeId == route.getId()) {
                Log.d(TAG, "IS CACHED: " + route.isCached());

                int errorCode = intent.getIntExtra("errorCode", -1);
                // An errorCode above 0 means the download failed; any other value, including the
                // -1 used when the extra is absent, counts as cached.
                if (errorCode > 0) {
                    setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);
                } else {
                    setDownloadIconState(DOWNLOAD_STATE_CACHED);
                }

            } else {
                Log.d(TAG, "Broadcast for other route ID " + routeId + ", ignoring");
                // not our route, so ignore it
            }
        }
    };

    /* <----------------- ADAPTERS ------------------> */

    private class Adapter extends FragmentPagerAdapter {
        /**
         * Two parallel lists kept in step by addFragment, so position i maps to fragment i and
         * title i.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        private Adapter(FragmentManager manager) {
            super(manager);
        }

        private void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
