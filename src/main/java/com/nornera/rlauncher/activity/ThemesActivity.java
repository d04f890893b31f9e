/*
 * Market screen with a header image slider above a four-page pager, where each page is a market
 * fragment, tied to a bottom navigation bar. Tapping a navigation item moves the pager to its
 * page. Selecting a page, by swipe or tap, checks the matching menu item and swaps that item's
 * icon to its active drawable while the others show normal ones. The starting page comes from the
 * tab_pos extra. The slider adapter is built on the activity's own header object, which
 * setSlidingView later fills in.
 */
package com.nornera.rlauncher.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.adapter.HeaderSliderAdapter;
import com.nornera.rlauncher.adapter.FragmentListAdapter;
import com.nornera.rlauncher.model.config.HeaderSection;
import com.nornera.rlauncher.fragment.MarketFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.smarteist.autoimageslider.SliderView;

public class ThemesActivity extends AppCompatActivity {
    private BottomNavigationView navigation;
    /**
     * Last checked navigation item. It is null until the first page selection.
     */
    private MenuItem prevMenuItem;
    private Menu menu;

    private ViewPager viewPager;
    private HeaderSliderAdapter sliderAdapter;
    /**
     * Starts empty. The slider adapter keeps this same instance, so setSlidingView updates it in
     * place instead of replacing it.
     */
    private HeaderSection headerObj = new HeaderSection();

    /**
     * Pages are added in the order themes, lock screen, apps, games. That gives positions 0 to 3,
     * which both the navigation listener and the icon switch rely on.
     */
    private void setupViewPager(ViewPager viewPager, int curPos){
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());

        MarketFragment homeFragment = new MarketFragment();

        Bundle bundle = new Bundle();
        // Every page uses the same url value and differs only in its screen value.
        bundle.putString("url", "appMarket");

        bundle.putString("screen", "themeMarket");

        homeFragment.setArguments(bundle);

        adapter.addFragment(homeFragment);

        MarketFragment lockFragment = new MarketFragment();
        Bundle bundle2 = new Bundle();

        bundle2.putString("url", "appMarket");

        bundle2.putString("screen", "lockMarket");

        lockFragment.setArguments(bundle2);

        adapter.addFragment(lockFragment);

        MarketFragment appFragment = new MarketFragment();
        Bundle bundle3 = new Bundle();

        bundle3.putString("url", "appMarket");

        bundle3.putString("screen", "appsMarket");

        appFragment.setArguments(bundle3);

        adapter.addFragment(appFragment);

        MarketFragment gameFragment = new MarketFragment();
        Bundle bundle4 = new Bundle();

        bundle4.putString("url", "appMarket");

        bundle4.putString("screen", "gamesMarket");

        gameFragment.setArguments(bundle4);

        adapter.addFragment(gameFragment);

        viewPager.setAdapter(adapter);
        // The pager clamps a position outside 0 to 3 to the nearest page.
        viewPager.setCurrentItem(curPos);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true shows the tapped item as selected. An unknown id returns false and
            // leaves the selection as it was.
            switch (item.getItemId()) {
                case R.id.app_menu:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.theme_menu:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.lock_screen_menu:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.games_menu:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes the activity, so the slide replaces the
        // default exit transition.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);

        // A missing tab_pos opens the themes page at position 0.
        int curPos = getIntent().getIntExtra("tab_pos",0);
        SliderView imageSlider = findViewById(R.id.imageSlider);
        viewPager = findViewById(R.id.pager);
        navigation = findViewById(R.id.navigation);
        // A null tint list lets the icons keep their own drawable colours, so the active and
        // normal drawables stay distinct.
        navigation.setItemIconTintList(null);

        sliderAdapter = new HeaderSliderAdapter(this,headerObj);
        imageSlider.setSliderAdapter(sliderAdapter);

        /*** Setting Icons of Bottom Navigation Item*/
        menu = navigation.getMenu();
        // The initial icons mark the themes page active. This matches the default position 0,
        // which does not fire onPageSelected.
        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);


        /*** Setting Click listener to bottom navigation item*/
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        /*** Swipe view pager listener*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Also runs when setupViewPager, called after this listener is added, moves to a
            // non-zero tab_pos. That way the initial checked item and icons follow the extra.
            @Override
            public void onPageSelected(int position) {
                // On the first selection no item is remembered yet, so item 0, which is checked by
                // default, is unchecked instead.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: " + position);
                // Uses the page position as the menu index, so the menu's item order must match
                // the page order.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

                // Each case sets one icon to its active drawable and the other three to normal.
                // For example, position 2 activates the apps icon.
                switch (position) {
                    case 0:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 1:
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 2:
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_active);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 3:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_active);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setup view pager adapter class
        setupViewPager(viewPager, curPos);
    }

    /**
     * A complete header has its URL and list copied into the existing object, which the slider
     * adapter was built with. Otherwise the slides stay as they are.
     */
    public void setSlidingView(HeaderSection headerObj){
        if (headerObj != null && headerObj.getBaseUrl() != null && headerObj.getHeader() != null){
            this.headerObj.setBaseUrl(headerObj.getBaseUrl());
            this.headerObj.setHeader(headerObj.getHeader());
        }
        // Runs even when the header is incomplete, which only redraws the existing slides.
        sliderAdapter.notifyDataSetChanged();
    }
}
