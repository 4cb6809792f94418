package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.free.app.R;

import java.util.List;

/**
 * A tabbed screen that builds its tabs from the specifications its subclass makes for the
 * launching intent. A "currentTab" extra (a tab's title, sent by links and notifications) picks
 * the tab shown first.
 */
public abstract class BaseD2FragmentTabsActivity extends BaseDelegatingFragmentTabsActivity {

    abstract List<TabFragmentSpecification> createTabFragments(Intent intent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_tabs);
        List<TabFragmentSpecification> specifications = createTabFragments(getIntent());
        initDataLoaders(specifications, savedInstanceState);
        currentTabTag = setupTabs(savedInstanceState, specifications);
        String requestedTab = getIntent().getStringExtra("currentTab");
        if (savedInstanceState == null && requestedTab != null) {
            currentTabTag = requestedTab;
        }
    }

    /**
     * Results of the screens the delegate opened (login for a song action, playlist choice).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
