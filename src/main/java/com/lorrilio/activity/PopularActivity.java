/*
 * Hosts three tabs (new-release albums, top songs and popular playlists). While the top-songs tab
 * is current, the action bar shows a dropdown of music categories. Picking a category goes through
 * onNavigationItemSelected to selectCategory. selectCategory saves the name under
 * "musicCategoryName", resolves the category, rewrites the top-songs spec's URL with buildSongsUrl
 * and reloads that tab. The saved name is applied again in onCreate and on every onResume, and
 * onPause writes it back, so the choice survives pauses and restarts.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.Navigator;
import com.lorrilio.data.CategoryRepository;
import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.model.MusicCategory;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.ReceiverRegistry;

import java.util.ArrayList;
import java.util.List;

public class PopularActivity extends BaseD2FragmentTabsActivity
        implements ActionBar.OnNavigationListener, ActivityHost {
    private static final String logTag = PopularActivity.class.getSimpleName();

    private static long unsetTime = -1L;

    /**
     * Full category list from CategoryRepository, in the same order as categoryNames. Dropdown
     * positions therefore index straight into it, both here and in indexOfCategory.
     */
    private List<MusicCategory> categories;
    private List<String> categoryNames;
    /**
     * Category behind the top-songs URL; once selectCategory has run it is never null, because
     * unknown names fall back to a built-in category.
     */
    private MusicCategory currentCategory;
    private String currentCategoryName;
    private boolean ignoreCategoryCallback;

    private String topSongsTitle;
    private List<TabFragmentSpecification> tabSpecs;
    /**
     * Top-songs tab spec, kept separately because its fragment name (the songs URL) changes with
     * the category; null until createTabFragments runs.
     */
    private TabFragmentSpecification topSongsSpec;
    private TopSongsFragment topSongsFragment;

    private ExternalAppsReceiver externalAppsReceiver;

    private boolean showLoginPrompt;

    /**
     * Subscription refresh stamp seen at create or pause; onResume compares it with the current
     * one to decide whether the options menu must be rebuilt.
     */
    private long lastRefreshStamp;

    private Handler handler = new Handler();

    /**
     * On the older path, the intent that launched the activity is sent again after finishing, so
     * its extras (such as the login prompt flag) carry over to the new instance.
     */
    static void restart(PopularActivity activity) {
        // Activity.recreate() is only available from Honeycomb on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    @Override
    final List<TabFragmentSpecification> createTabFragments(Intent intent) {
        boolean isMyMusic = false;
        int receiverFlags = ReceiverRegistry.getDefaultFlags();

        tabSpecs = new ArrayList<TabFragmentSpecification>();

        tabSpecs.add(new TabFragmentSpecification(
                "album", "newReleases",
                R.string.newRelease,
                R.string.no_albums, 0,
                R.layout.list_item_album, "featured/albums", false,
                receiverFlags,
                false, isMyMusic, false, false, 21600000L));

        // The URL comes from the category current at build time. For example, genre hindi with
        // type latest gives popular/songs?genre=hindi&type=latest.
        topSongsSpec = new TabFragmentSpecification(
                "song", "topTracks",
                R.string.top_songs,
                R.string.no_songs,
                R.layout.list_header_top_songs, R.layout.list_item_track, buildSongsUrl(), true,
                receiverFlags,
                true, false, false, false, 7200000L);

        tabSpecs.add(topSongsSpec);


        tabSpecs.add(new TabFragmentSpecification(
                "playlist", "popularPlaylists",
                R.string.top_playlist,
                R.string.no_playlists, 0,
                R.layout.list_item_playlist, "popular/playlists", true,
                receiverFlags,
                false, isMyMusic, false, false, 21600000L));

        return tabSpecs;
    }

    /**
     * List mode shows the category dropdown and standard mode hides it. When it is shown, the
     * dropdown selection is synced to currentCategoryName, or to position 0 if that name is not in
     * the list.
     */
    private void updateNavigationMode(boolean showSelection) {
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setNavigationMode(showSelection ? ActionBar.NAVIGATION_MODE_LIST : ActionBar
                .NAVIGATION_MODE_STANDARD);
        if (showSelection) {
            final String msg = new StringBuilder()
                    .append("mMusicCategory name ").append(currentCategoryName)
                    .append(" index ").append(indexOfCategory(currentCategoryName))
                    .toString();
            supportActionBar.setSelectedNavigationItem(indexOfCategory(currentCategoryName));// set
            // selection to the current category
        }
    }

    /**
     * Linear search by exact name that returns the first match's position. It returns 0 when
     * nothing matches or when the lookup throws, for example once categories has been set to null
     * in onDestroy.
     */
    private int indexOfCategory(final String name) {
        int index = 0;
        try {
            final int size = categories.size();
            for (int i = 0; i < size; i++) {
                if (categories.get(i).getName().equals(name)) {
                    index = i;
                    break;
                }
            }

        } catch (NullPointerException npe) {
        } catch (IndexOutOfBoundsException ste) {
        }
        return index;
    }

    /**
     * Empty names and the name already current are ignored, so the repeated call from onResume
     * does nothing when the saved choice is unchanged. For an unknown name, currentCategoryName
     * keeps that name, but currentCategory becomes a built-in Hindi Latest entry with genre hindi
     * and type latest.
     */
    private void selectCategory(final String name) {
        if (TextUtils.isEmpty(name) || name.equals(currentCategoryName)) {
            return;
        }
        final String oldCategoryName = currentCategoryName;
        currentCategoryName = name;
        PreferenceStore.putString(this, "musicCategoryName", currentCategoryName);
        currentCategory = CategoryRepository.INSTANCE.findCategory(name);
        if (currentCategory == null) {
            currentCategory = new MusicCategory();
            currentCategory.setName("Hindi Latest");
            currentCategory.setGenre("hindi");
            currentCategory.setType("latest");
        }
        // During the first onCreate, this runs before createTabFragments, so topSongsSpec is null.
        // Only the name, the preference and currentCategory are set then, and buildSongsUrl reads
        // them when the spec is built.
        if (topSongsSpec != null) {
            final String url = buildSongsUrl();
            topSongsSpec.setFragmentName(url);

            // A false result from loadSpecification means the reload did not go ahead. The
            // previous name is then restored in the field, in the preference and in the dropdown
            // selection.
            if (!loadSpecification(topSongsSpec, true, true)) {
                currentCategoryName = oldCategoryName;
                PreferenceStore.putString(this, "musicCategoryName", currentCategoryName);
                final ActionBar supportActionBar = getSupportActionBar();
                supportActionBar.setSelectedNavigationItem(indexOfCategory(currentCategoryName));
            } else {
                AnalyticsLogger.instance.trackCategorySelected(currentCategoryName);
                // Hides the top-songs list after a successful reload request so the new category's
                // rows replace it.
                topSongsFragment.setListShown(false);
            }

            // Always true here because of the fallback above. The category's genre and type become
            // the application's default music, and then sendIdentity is called.
            if (currentCategory != null) {
                LorrilioApplication app = (LorrilioApplication) getApplication();
                app.setDefaultMusic(currentCategory.getGenre(), currentCategory.getType());
                app.sendIdentity();
            }
        }
    }

    /**
     * Example: genre pop with a null type gives popular/songs?genre=pop. Values are appended as
     * they are, without URL encoding. With no current category, the Hindi latest path is returned.
     */
    private String buildSongsUrl() {
        if (currentCategory != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("popular/songs");
            sb.append("?genre=").append(currentCategory.getGenre());
            final String type = currentCategory.getType();
            if (type != null) {
                sb.append("&type=").append(type);
            }
            return sb.toString();
        } else {
            return "popular/songs?genre=hindi&type=latest";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The category list and dropdown adapter are built before super.onCreate. The dropdown
        // starts hidden and only appears when setCurrentTabTag reports the top-songs tab.
        final CategoryRepository categoryCatalog = CategoryRepository.INSTANCE;
        categories = CategoryRepository.getAllCategories();

        categoryNames = new ArrayList<String>(categories.size());
        for (MusicCategory category : categories) {
            categoryNames.add(category.getName());
        }
        final Context actionBarContext;
        final ActionBar supportActionBar = getSupportActionBar();

        actionBarContext = supportActionBar.getThemedContext();
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                actionBarContext, R.layout.sherlock_spinner_item, categoryNames);
        listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        supportActionBar.setListNavigationCallbacks(listAdapter, this);

        // Default name used on a first run, or when nothing has been saved yet.
        selectCategory(PreferenceStore.getString(this, "musicCategoryName",
                // Hindi Latest
                "Hindi Latest"));
        updateNavigationMode(false);

        super.onCreate(savedInstanceState);

        setupActionBar(getSupportActionBar());

        topSongsTitle = getResources().getString(R.string.top_songs);

        // Set from the launching intent here and from onNewIntent; onResume clears it after
        // opening the login screen, so each request opens it once.
        showLoginPrompt = getIntent().getBooleanExtra("com.lorrilio.show.login.prompt", false);

        SubscriptionManager subman = SubscriptionManager.instance;
        lastRefreshStamp = subman.getLastRefreshStamp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the login flag is taken from the new intent. getIntent still returns the original
        // one, so the title extra read later is unchanged.
        showLoginPrompt = intent.getBooleanExtra("com.lorrilio.show.login.prompt", false);
    }

    @Override
    protected void onPause() {
        final SubscriptionManager subman = SubscriptionManager.instance;
        lastRefreshStamp = subman.getLastRefreshStamp();
        setReceiverRegistered(false);
        final String msg = new StringBuilder()
                .append("onPause ").append(currentCategoryName)
                .toString();
        // Saved so that onResume, or a later onCreate, reselects the same category.
        PreferenceStore.putString(this, "musicCategoryName", currentCategoryName);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final SubscriptionManager sman = SubscriptionManager.instance;
        long updateStamp = sman.getLastRefreshStamp();
        if (lastRefreshStamp != updateStamp) {
            lastRefreshStamp = updateStamp;
            // A changed stamp means subscription state may differ, and the partner menu item
            // depends on it in onPrepareOptionsMenu.
            invalidateOptionsMenu();
        }

        if (NetworkUtils.isOffline(this)) {
            finish();
            return;
        }

        if (showLoginPrompt) {
            showLoginPrompt = false;
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("com.lorrilio.login.skip.login.button", true);
            intent.putExtra("lorrilioAction", "appTour");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, ArtistNavigator.REQUEST_LOGIN);
        }

        if (sman.shouldShowDataUsageWarning()) {
            Toast.makeText(this,
                    getText(R.string.data_usage_warning_toast), Toast.LENGTH_SHORT).show();
            sman.markDataUsageWarningShown();
        }

        // On the top-songs tab the dropdown takes the title's place, so the title is cleared.
        // Other tabs show the title resource passed in the intent, or the app name.
        if (!topSongsTitle.equals(currentTabTag)) {
            setTitle(getIntent().getIntExtra("activityTitleId", R.string.app_name));
        } else {
            setTitle("");
        }

        LorrilioApplication app = (LorrilioApplication) getApplication();
        if (app.shouldNagRateMe(true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rateDialogTitle)
                    .setMessage(R.string.rateMessage)
                    .setPositiveButton(R.string.rateNow, new RateNowClickListener(this))
                    .setNegativeButton(R.string.rateLater, null)
                    .create().show();
        }

        final boolean isSwipeHelpShown = PreferenceStore.getBoolean(this, "isSwipeHelpShown");
        if (!isSwipeHelpShown) {
            // Nothing in this class sets isSwipeHelpShown, so every resume while it is false posts
            // another help-overlay launch, 5000 ms later.
            handler.postDelayed(new SwipeHelpRunnable(this), 5000);
        }

        setReceiverRegistered(true);
        selectCategory(PreferenceStore.getString(this, "musicCategoryName",
                // Hindi Latest
                "Hindi Latest"));
    }

    @Override
    protected void onDestroy() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setListNavigationCallbacks(null, null);
        }

        handler = null;

        categories.clear();
        categories = null;

        currentCategory = null;

        tabSpecs.clear();
        tabSpecs = null;

        topSongsSpec = null;

        topSongsFragment = null;

        super.onDestroy();
    }

    @Override
    public final void bindFragment(int position, Fragment fragment) {
        super.bindFragment(position, fragment);
        if (R.string.top_songs == position) {
            topSongsFragment = (TopSongsFragment) fragment;

        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu preparation can trigger a spurious navigation callback; the flag makes the next one
        // be skipped when it repeats the current category.
        ignoreCategoryCallback = true;

        // The partner item is visible exactly when the subscription manager reports partner
        // support; menus without the item are left alone.
        MenuItem item = menu.findItem(R.id.subscription_partner);
        if (item != null) {
            final SubscriptionManager subman = SubscriptionManager.instance;
            if (!subman.isPartnerEnabled()) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        try {
            final String msg = new StringBuilder()
                    .append("onNavigationItemSelected ")
                    .append(position)
                    .append(" id ").append(id)
                    .append(" ignoreSetCategoryCall").append(ignoreCategoryCallback)
                    .toString();
            // The skip flag is single use and is reset on the first callback after menu
            // preparation that repeats the current category; another category is the user's pick.
            if (ignoreCategoryCallback && position == indexOfCategory(currentCategoryName)) {
                ignoreCategoryCallback = false;
            } else {
                final MusicCategory musicCategory = categories.get(position);
                final String name = musicCategory.getName();
                selectCategory(name);

                // after music category is selected, the Top Songs list will be reloaded
            }

            return true;

        } catch (NullPointerException ne) {
        } catch (IndexOutOfBoundsException ie) {
        }
        return true;
    }

    @Override
    public final void setCurrentTabTag(final String tag) {
        super.setCurrentTabTag(tag);
        final boolean isTopSongs = tag.equals(topSongsTitle);
        updateNavigationMode(isTopSongs);
        if (isTopSongs) {
            setTitle("");
        } else {
            setTitle(
                    getIntent().getIntExtra("activityTitleId", R.string.app_name));
            AnalyticsLogger.instance.trackCategorySelected(tag);
        }
    }

    /**
     * Calls are paired, registering in onResume and unregistering in onPause; both do nothing
     * while externalAppsReceiver is null.
     */
    private void setReceiverRegistered(boolean register) {
        if (externalAppsReceiver != null) {
            if (register) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
                registerReceiver(externalAppsReceiver, intentFilter);
            } else {
                unregisterReceiver(externalAppsReceiver);
            }
        }
    }

    /**
     * Positive button of the rate dialog: opens the store through Navigator and records
     * ratingSubmitted as true in preferences.
     */
    private static final class RateNowClickListener implements DialogInterface.OnClickListener {
        final PopularActivity activity;

        RateNowClickListener(PopularActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Navigator.openMarket(activity);
            PreferenceStore.setBoolean(activity.getApplicationContext(),
                    "ratingSubmitted", true);
            dialog.dismiss();
        }
    }

    /**
     * Posted from onResume with a delay; opens the overlay activity with the swipe help layout.
     */
    private static final class SwipeHelpRunnable implements Runnable {
        final PopularActivity activity;

        SwipeHelpRunnable(PopularActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            Intent helpIntent = new Intent(activity, HelpOverlayActivity.class);
            helpIntent.putExtra("helpOverlayLayoutId", R.layout.activity_help_overlay_swipe);
            activity.startActivity(helpIntent);
        }
    }
}
