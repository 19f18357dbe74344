/*
 * Shows the games of one city as a horizontal carousel in which the centred card is drawn larger
 * than its neighbours. newInstance puts the city id into the intent. onCreate looks the city up
 * through CityDao and loads its games through GameDao. If there are games, they go to the inner
 * pager adapter; if there are none, an empty-state label is shown instead; if the city is unknown,
 * an error toast is shown and the screen closes. The adapter is also the pager's page-change
 * listener: it creates one fragment per game with a starting scale, then resizes the current and
 * next cards while the user drags.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CarouselLinearLayout;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

import java.util.List;

public class GameListActivity extends BaseActivity {
    private static final String TAG = GameListActivity.class.getSimpleName();

    /**
     * Mutable and shared with getItem, which gives the page at this index the big starting scale;
     * onCreate also opens the pager on this index.
     */
    public static int FIRST_PAGE = 0;
    public ViewPager pagerView;

    public static Intent newInstance(Context context, int cityId) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, GameListActivity.class);
        intent.putExtra("city_id", cityId);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.game_list);

        pagerView = (ViewPager) findViewById(R.id.myviewpager);
        TextView noEntriesLabel = (TextView) findViewById(R.id.noEntriesLabel);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The "dis" extra is set by GameRegionListActivity when it skips city selection, so there
        // is no list to go back up to.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("dis", false));
        getSupportActionBar().setHomeButtonEnabled(!getIntent().getBooleanExtra("dis", false));

        // Defaults to -1 when the extra is absent; CityDao.get then decides whether such an id
        // yields a city, and a null result takes the error branch below.
        int cityId = getIntent().getIntExtra("city_id", -1);
        Log.d(TAG, "cityId from intent: " + cityId);
        CityModel city = new CityDao().get(cityId);

        if (city != null) {
            Log.d(TAG, "city ID: " + city.getId() + ", city name: " + city.getName());
            setTitle(city.getName());

            // Getting game data
            List<GameModel> gamesList = new GameDao().getByCityId(cityId);

            if( gamesList.size() > 0 ){
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Integer arithmetic on the screen width: a 1080 px wide screen gives 108 * 2 =
                // 216, and a 1085 px one also gives 216.
                int pageMargin = ((metrics.widthPixels / 10) * 2);
                // The negative margin pulls neighbouring pages under the current one, so the edges
                // of the side cards show around the centred card.
                pagerView.setPageMargin(-pageMargin);

                GameListPagerAdapter pagerAdapter = new GameListPagerAdapter(getSupportFragmentManager());
                pagerAdapter.setGameData(gamesList);

                Log.d("GameCount", gamesList.size() + "");
                pagerView.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                // The adapter itself receives scroll callbacks, so it can rescale cards it
                // created.
                pagerView.addOnPageChangeListener(pagerAdapter);
                pagerView.setCurrentItem(FIRST_PAGE);
                // Keeps three pages alive on each side of the current one, so getRootView can
                // usually find a live view for the next page while scrolling.
                pagerView.setOffscreenPageLimit(3);
            }else{
                noEntriesLabel.setVisibility(View.VISIBLE);
                pagerView.setVisibility(View.GONE);
            }

            FAnalytics.logOpenList(this, "Games");

        } else {
            Log.e(TAG, "City ID not found: " + cityId);
            Toast.makeText(this, R.string.error_error, Toast.LENGTH_SHORT).show();
            // Both calls end the activity, so nothing after this branch runs against a missing
            // city.
            onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    /**
     * Supplies one GameItemFragment per game and rescales card views during scrolls. setGameData
     * must be called before the adapter is attached, because getItem and getCount read dataList
     * without a null check.
     */
    private class GameListPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<GameModel> dataList;
        private FragmentManager fm;

        /**
         * Holds only the scale picked for the fragment currently being built in getItem; it is not
         * kept per page.
         */
        private float scale;
        private final static float SMALL_SCALE = 1.5f;
        private final static float BIG_SCALE = 1.8f;
        /**
         * The range a card grows or shrinks over during one page swipe: 1.8 - 1.5 = 0.3.
         */
        private final static float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

        private GameListPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        private void setGameData(List<GameModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public Fragment getItem(int position) {
            try { // TODO: tidy this up
                if (position == FIRST_PAGE) {
                    // Only the page at FIRST_PAGE starts enlarged, since it is the one shown
                    // first; every other page starts small and grows only while it is being
                    // scrolled into place.
                    scale = BIG_SCALE;
                } else {
                    scale = SMALL_SCALE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return GameItemFragment.newInstance(getApplicationContext(), dataList, scale, dataList.get(position));
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "onPageScrolled()");
            // Linear interpolation over the swipe offset: at 0.5 the current card is 1.8 - 0.3 *
            // 0.5 = 1.65 and the next one is 1.5 + 0.15 = 1.65, so the two cards swap sizes
            // exactly when the offset reaches 1.
            if (positionOffset >= 0f && positionOffset <= 1f) {
                try { // TODO: tidy this up
                    CarouselLinearLayout cur = getRootView(position);
                    // For the last page there is no next fragment, and a fragment whose view is
                    // not created yet also returns null; the null checks below skip these cases.
                    CarouselLinearLayout next = getRootView(position + 1);
                    if (cur != null) {
                        cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                    }
                    if (next != null) {
                        next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        /**
         * Returns null when the fragment is not in the FragmentManager or has no view yet.
         * Otherwise it casts the fragment's root view, which assumes each game fragment's layout
         * root is a CarouselLinearLayout.
         */
        private CarouselLinearLayout getRootView(int position) {
            Fragment fragment = fm.findFragmentByTag(getFragmentTag(position));
            if (fragment == null) {
                return null;
            }
            if (fragment.getView() == null) {
                return null;
            }
            return (CarouselLinearLayout) fragment.getView();
        }

        private String getFragmentTag(int position) {
            // Rebuilds the tag FragmentPagerAdapter gives the fragments it adds, from the pager's
            // view id and the page position, so findFragmentByTag can locate a page's fragment.
            return "android:switcher:" + pagerView.getId() + ":" + position;
        }

    }
}
