/*
 * Hosts the drawer-based main screen: the drawer chooses which list fragment fills the main
 * container and sets the toolbar title to match, and the toolbar search box hands queries to
 * SearchActivity. Two startup steps finish through callbacks posted back via a shared Handler: the
 * first browse fragment is committed only after API keys load, and the drawer menu and header are
 * chosen from the ad setting. A banner slot is filled by a chain of ad providers, each later one
 * tried only when the earlier one fails, and the slot is hidden on pause and shown on resume.
 */
package com.obmefen.free.video.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.secure.Secure;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.obmefen.free.video.R;

import unnamed.BrowseFragment;
import unnamed.DownloadsFragment;
import unnamed.FavoritesFragment;
import unnamed.HistoryFragment;
import unnamed.AdConfigLoader;
import unnamed.AdChecker;
import unnamed.LaunchTracker;
import unnamed.PromoDialog;
import unnamed.ShareHelper;
import unnamed.VideoRepository;
import unnamed.ApiKeyLoader;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * StartApp banner used as the last fallback; it is created only on the failure paths of the
     * banner chain.
     */
    private Banner banner;
    private Toolbar toolbar;
    private FrameLayout bannerContainer;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * callbacks post their UI work through it.
     */
    private Handler handler = new Handler();

    /**
     * AdMob banner, built only after the Facebook banner reports an error and an ad config with
     * both ids arrives.
     */
    private AdView adView;
    /**
     * First banner tried; its listener starts the fallback chain.
     */
    private com.facebook.ads.AdView facebookBanner;

    /**
     * Plain request with no targeting; a fresh one is built for each load.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the StartApp SDK before any layout or Banner view exists; the key comes from
        // Secure.
        StartAppSDK.init(this, Secure.getString(0), false);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer slides so the toolbar's drawer icon animates, and syncState
        // matches the icon to the drawer's current open state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        VideoRepository.initService();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 is the drawer's header layout; its text is filled in only once the ad
        // setting arrives.
        final TextView headerText = (TextView)navigationView.getHeaderView(0).findViewById(R.id.nav_header_text);

        bannerContainer = (FrameLayout)findViewById(R.id.banner_container);

        // Same arguments as the Popular drawer item: chart mode with no category id.
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_type", BrowseFragment.BrowseType.CHART);
        final Fragment browseFragment = new BrowseFragment();
        browseFragment.setArguments(bundle);
        // The first fragment is committed only after the keys callback fires, so the main
        // container stays empty until then; posting through handler runs the commit on the main
        // thread whichever thread calls back.
        ApiKeyLoader.loadApiKeys(this, new ApiKeyLoader.KeysCallback() {
            @Override
            public void onKeysLoaded(String apiKey, String secondaryKey) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, browseFragment).commit();
                    }
                });
            }
        });

        // Posted so it runs after this onCreate pass, once the toolbar has been attached as the
        // action bar.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(getString(R.string.navigation_drawer_category_popular));
            }
        });

        // The drawer has no menu items until this callback runs: an enabled setting inflates the
        // full menu and makes the header open a link, otherwise the simple menu and the app name
        // are used.
        AdChecker.loadAdSetting(this, new AdChecker.AdCallback() {
            @Override
            public void onAdResult(final Boolean adsEnabled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(adsEnabled) {
                            navigationView.inflateMenu(R.menu.drawer);
                            headerText.setText(Secure.getString(1));
                            headerText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If no installed app can handle the link, the exception is
                                    // caught and the click does nothing.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Secure.getString(2)));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            });
                        } else {
                            navigationView.inflateMenu(R.menu.drawer_simple);
                            headerText.setText(getString(R.string.app_name));
                        }
                        // Checked only after inflation, because the Popular item exists only once
                        // a menu has been inflated; Popular matches the fragment committed at
                        // startup.
                        navigationView.setCheckedItem(R.id.nav_category_popular);
                    }
                });
            }
        });

        facebookBanner = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID",
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            // Falls back to an AdMob banner, then to a StartApp banner
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // An ad config is fetched only on this error path.
                AdConfigLoader.fetchAdConfig(MainActivity.this, new AdConfigLoader.AdConfigCallback() {
                    @Override
                    public void onConfigReady(String bannerId, String interstitialId) {
                        // Both ids must be present to try AdMob; if either is null the StartApp
                        // banner is shown straight away.
                        if(bannerId != null && interstitialId != null) {
                            adView = new AdView(getApplicationContext());
                            adView.setAdUnitId(bannerId);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // Clearing first keeps exactly one banner in the slot,
                                    // whichever provider loaded.
                                    bannerContainer.removeAllViews();
                                    bannerContainer.addView(adView);
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                    // Only an internal error falls through to StartApp; for any
                                    // other error code the slot keeps its current contents.
                                    if(i == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                                        banner = new Banner(MainActivity.this);
                                        FrameLayout.LayoutParams bannerParameters =
                                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                        bannerContainer.removeAllViews();
                                        bannerContainer.addView(banner, bannerParameters);
                                    }
                                }
                            });
                            adView.loadAd(buildAdRequest());
                        } else {
                            banner = new Banner(MainActivity.this);
                            FrameLayout.LayoutParams bannerParameters =
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.WRAP_CONTENT);
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(banner, bannerParameters);
                        }
                    }
                });
            }
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The loaded Facebook banner replaces anything already in the slot.
                bannerContainer.removeAllViews();
                bannerContainer.addView(facebookBanner);
            }
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {}
        });
        // Starts the chain; nothing is in the slot until one of the listeners adds a view.
        facebookBanner.loadAd();

        LaunchTracker.trackLaunch(this);
        PromoDialog.showPromo(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any banner already added stays attached; only the slot's visibility changes between
        // resume and pause.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed by Back instead of leaving the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling; nothing is
                // searched until submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Collapses the search box and clears its text before SearchActivity opens.
                searchView.onActionViewCollapsed();

                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search_query", s);
                intent.putExtras(bundle);
                startActivity(intent);

                // True marks the submit as handled so the SearchView's default query action does
                // not also fire.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Assigned only in branches that replace the fragment; the share item and unmatched ids
        // leave the main container unchanged.
        Fragment fragment;

        String menuTitle = null;
        String categoryId = null;

        boolean hasSelected = false;

        int id = item.getItemId();

        // Downloads, history and favorites each replace the container immediately; they never set
        // hasSelected, so the category block below does nothing for them.
        if (id == R.id.nav_downloads) {
            fragment = new DownloadsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
            toolbar.setTitle(getString(R.string.navigation_drawer_downloads));
        } else if (id == R.id.nav_history) {
            fragment = new HistoryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
            toolbar.setTitle(getString(R.string.navigation_drawer_history));
        } else if (id == R.id.nav_favorite) {
            fragment = new FavoritesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
            toolbar.setTitle(getString(R.string.navigation_drawer_favorite));
        }

        // Category items map to a category id string passed to BrowseFragment; for example the
        // music item sets categoryId to "10", and the bundle then holds chart mode plus
        // category_id "10". Popular leaves categoryId null, so its bundle matches the one built in
        // onCreate.
        if(id == R.id.nav_category_popular) {
            hasSelected = true;
            menuTitle = getString(R.string.navigation_drawer_category_popular);
        } else if(id == R.id.nav_category_autos_and_vehicles) {
            hasSelected = true;
            categoryId = "2";
            menuTitle = getString(R.string.navigation_drawer_category_autos_and_vehicles);
        } else if(id == R.id.nav_category_music) {
            hasSelected = true;
            categoryId = "10";
            menuTitle = getString(R.string.navigation_drawer_category_music);
        } else if(id == R.id.nav_category_pets_and_animals) {
            hasSelected = true;
            categoryId = "15";
            menuTitle = getString(R.string.navigation_drawer_category_pets_and_animals);
        } else if(id == R.id.nav_category_sports) {
            hasSelected = true;
            categoryId = "17";
            menuTitle = getString(R.string.navigation_drawer_category_sports);
        } else if(id == R.id.nav_category_travel_and_events) {
            hasSelected = true;
            categoryId = "19";
            menuTitle = getString(R.string.navigation_drawer_category_travel_and_events);
        } else if(id == R.id.nav_category_gaming) {
            hasSelected = true;
            categoryId = "20";
            menuTitle = getString(R.string.navigation_drawer_category_gaming);
        } else if(id == R.id.nav_category_people_and_blogs) {
            hasSelected = true;
            categoryId = "22";
            menuTitle = getString(R.string.navigation_drawer_category_people_and_blogs);
        } else if(id == R.id.nav_category_entertainment) {
            hasSelected = true;
            categoryId = "24";
            menuTitle = getString(R.string.navigation_drawer_category_entertainment);
        } else if(id == R.id.nav_category_science_and_technology) {
            hasSelected = true;
            categoryId = "28";
            menuTitle = getString(R.string.navigation_drawer_category_science_and_technology);
        }

        // Share only hands off to ShareHelper; the current fragment and title stay as they are.
        if (id == R.id.nav_share) {
            ShareHelper.share(getApplicationContext());
        }

        // A new BrowseFragment is built for each category tap, even when the same category is
        // already shown.
        if(hasSelected) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_type", BrowseFragment.BrowseType.CHART);
            if(categoryId != null) {
                bundle.putString("category_id", categoryId);
            }
            fragment = new BrowseFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
            toolbar.setTitle(menuTitle);
        }

        // The drawer is closed for every item, and returning true lets NavigationView show the
        // tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
