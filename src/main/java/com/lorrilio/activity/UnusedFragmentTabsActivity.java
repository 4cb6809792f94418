/*
 * Abstract tab activity that builds its tabs from the FragmentSpecification list in the intent's
 * "tabFragments" extra. It takes its title from a "searchQuery" extra or from a title resource id.
 * onCreate initializes the data loaders, then sets up the tabs and keeps the returned current tab
 * tag. onNewIntent changes the title only when a query is present and reloads the specifications
 * from the new list. When the list is missing, the tabs are left as they are.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorrilio.ActivityDefaults;
import com.lorrilio.TabLayoutIds;

import java.util.ArrayList;

public abstract class UnusedFragmentTabsActivity extends
        BaseFragmentTabsActivity {

    private static final String TAG = UnusedFragmentTabsActivity.class
            .getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(TabLayoutIds.TABS);

        final Intent intent = getIntent();

        final String searchQuery = intent.getStringExtra("searchQuery");

        if (searchQuery != null) {
            setTitle(searchQuery);

        } else {
            // Without a query, uses the activityTitleId extra, falling back to
            // ActivityDefaults.DEFAULT_TITLE.
            setTitle(intent.getIntExtra("activityTitleId",
                    ActivityDefaults.DEFAULT_TITLE));
        }

        final ArrayList<FragmentSpecification> tabFragments = intent
                .getParcelableArrayListExtra("tabFragments");

        if (tabFragments != null) {
            // Loaders are initialized from the list before setupTabs receives the same list and
            // the saved state.
            this.initDataLoaders(tabFragments, savedInstanceState);
            currentTabTag = this.setupTabs(savedInstanceState, tabFragments);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        final String searchQuery = intent.getStringExtra("searchQuery");

        if (searchQuery != null) {
            setTitle(searchQuery);
        }

        final ArrayList<FragmentSpecification> tabFragments = intent
                .getParcelableArrayListExtra("tabFragments");

        if (tabFragments != null) {
            this.loadSpecifications(tabFragments, true, true);
        }
    }
}
