/*
 * Shows one game as a page of a scaled carousel and lets the user start it or manage its offline
 * copy. onCreateView loads the game from GameDao by the id in the arguments and fills the views.
 * The cache button either removes cached media or calls downloadGame, which checks preconditions,
 * asks for confirmation and starts DataCacheService. Progress reaches the page through a local
 * broadcast receiver registered in onResume and unregistered in onPause, so onResume also reloads
 * the game and its download state.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CarouselLinearLayout;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * One game page of the GameListActivity carousel: info, start button and offline caching.
 */
public class GameItemFragment extends Fragment {
    private static final String TAG = GameItemFragment.class.getSimpleName();
    private static final String BUNDLE_SCALE = "scale";

    /**
     * Loaded in onCreateView and reloaded in onResume; it stays null when the id is not in the
     * database, and then onResume skips all cache handling.
     */
    private GameModel game;
    private Button cacheButton;

    /**
     * Only the game id and carousel scale are stored, so the page rereads the game from the
     * database whenever its view is built.
     */
    public static Fragment newInstance(Context ctx, List<GameModel> games, float scale, GameModel game) {
        Log.d(TAG, "newInstance() gameId: " + game.getId());
        Bundle args = new Bundle();
        args.putInt(GameModel.GAME_ID, game.getId());
        args.putFloat(BUNDLE_SCALE, scale);
        GameItemFragment fragment = new GameItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CarouselLinearLayout root = (CarouselLinearLayout) inflater.inflate(R.layout.game_item_fragment, container, false);
        // The scale is applied before any early return, so even a missing game gets a correctly
        // sized empty page.
        root.setScaleBoth(getArguments().getFloat(BUNDLE_SCALE));

        game = new GameDao().get(getArguments().getInt(GameModel.GAME_ID));
        if (game == null) {
            Log.e(TAG, "game not found");
            return root;
        }

        ((TextView) root.findViewById(R.id.game_item_name)).setText(game.getName());
        ((TextView) root.findViewById(R.id.game_item_description)).setText(game.getHtmlDescription());
        // A difficulty of zero or below gives an empty string, which setInfo turns into a hidden
        // row.
        setInfo(root.findViewById(R.id.game_item_difficulty),
                game.getDifficulty() > 0 ? getString(R.string.game_item_difficulty, game.getDifficulty()) : "");
        setInfo(root.findViewById(R.id.game_item_duration), game.getPrettyTime());
        String distance = game.getFormatedDistance();
        // The unit is appended only to a non-empty distance, so a game without a distance hides
        // the row instead of showing a bare unit.
        setInfo(root.findViewById(R.id.game_item_distance),
                distance.isEmpty() ? "" : distance + " " + getString(R.string.dist_short_km));

        ImageView photo = root.findViewById(R.id.game_item_photo);
        // An empty url is passed when the game has no photo media, so the no_photo placeholder
        // stays in place.
        GlideApp.with(this)
                .load(game.getPhotoMedia() != null ? game.getPhotoMedia().getAnyUrl() : "")
                .placeholder(R.drawable.no_photo)
                .centerCrop()
                .into(photo);

        root.findViewById(R.id.game_item_start).setOnClickListener(v ->
                startActivity(QuizActivity.newInstance(getContext(), game.getId())));

        cacheButton = root.findViewById(R.id.game_item_cache);
        // For a cached game, CacheController removes its media files, GameModel.deleteCache is
        // called and the button is reset; otherwise a download is offered.
        cacheButton.setOnClickListener(v -> {
            if (game.isCached()) {
                new CacheController.Builder(game.getBelongingMedia()).build().removeCache();
                game.deleteCache();
                showCacheState(false, 0);
            } else {
                downloadGame();
            }
        });
        return root;
    }

    private void setInfo(TextView view, String text) {
        // Text that Utils.isEmpty rejects hides the row; any other text is parsed as HTML, so tags
        // in it render as formatting.
        if (Utils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

    // same checks and confirmation as a route download
    private void downloadGame() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Code 1 ends in a no-internet toast, code 2 in a storage permission request, and any
        // other value goes on to the confirmation dialog.
        int errorCode = CacheController.isCachingPossible();
        if (errorCode == 1) {
            Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
        } else if (errorCode == 2) {
            activity.openFileReadPermissionDialog(granted -> {
                if (granted) {
                    // Once the permission is granted the whole check runs again, so connectivity
                    // is tested again before the download.
                    downloadGame();
                } else {
                    Toast.makeText(activity, R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The size is widened to long before multiplying: 3,000,000 kB times 1024 is
            // 3,072,000,000 bytes, past the int maximum.
            DownloadDialog dialog = DownloadDialog.newInstance(game.getDataSizeKb() * 1024L);
            dialog.setCallback(() -> {
                // The button switches to its running state at once, before the service sends any
                // progress.
                showCacheState(true, 0);
                activity.startService(DataCacheService.newInstance(activity, DataCacheService.ACTION_GAME_CACHE, game.getId()));
            });
            dialog.show(activity.getFragmentManager(), "download_dialog");
        }
    }

    private void showCacheState(boolean running, int progress) {
        // Disabled while a download runs, so taps cannot start or delete anything until it ends.
        cacheButton.setEnabled(!running);
        if (running) {
            cacheButton.setText(getString(R.string.game_item_caching, progress));
        } else {
            cacheButton.setText(game.isCached() ? R.string.game_item_delete_cache : R.string.game_item_cache);
        }
    }

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "cacheReceiver " + Utils.extras(intent));
            // All game downloads share one action, so broadcasts meant for other game pages are
            // told apart by the item id.
            if (intent.getIntExtra(DataCacheService.BUNDLE_DOWNLOAD_ITEM_ID, -1) != game.getId()) {
                return;
            }
            if (intent.getBooleanExtra(DataCacheService.BUNDLE_IS_FINISHED, false)) {
                // A finished download counts as cached only when its error code is 0; any other
                // code leaves the game uncached and resets the button.
                game.setIsCached(intent.getIntExtra(DataCacheService.BUNDLE_ERROR_CODE, 0) == 0);
                showCacheState(false, 0);
            } else {
                // the service sends the count of finished files here
                showCacheState(true, intent.getIntExtra(DataCacheService.BUNDLE_PROGRESS, 0));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (game != null) {
            // a download may have ended while this page was paused
            game = new GameDao().get(game.getId());
            // Restores the disabled state when the service is still busy with this game, though
            // the shown count restarts at 0 until the next broadcast.
            showCacheState(DataCacheService.isDownloadRunning(DataCacheService.ACTION_GAME_CACHE, game.getId()), 0);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(cacheReceiver, new IntentFilter(DataCacheService.ACTION_GAME_CACHE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the receiver unregistered, no button update runs while the page is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cacheReceiver);
    }
}
