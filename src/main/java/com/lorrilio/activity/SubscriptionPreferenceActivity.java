/*
 * Preference screen that shows the current subscription plan: its name, data balance, start date,
 * and end date with the days remaining. onCreate reads these once from SubscriptionRepository. The
 * upgrade entry is removed for users who are not paid subscribers and opens subscription selection
 * for the rest. Each resume closes the screen when there is no subscription; otherwise it starts a
 * SubscriptionLoadTask, sets the upgrade and unsubscribe entries from connectivity and a stored
 * flag, and registers a SubscriptionStatusReceiver. onPause unregisters that receiver and cancels
 * the task. An ActivityDelegate supplies the action bar setup and the options menu.
 */
package com.lorrilio.activity;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.data.SubscriptionRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.model.SubscriptionPlan;
import com.lorrilio.controller.Navigator;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.DateUtils;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.ReceiverRegistry;

import java.text.MessageFormat;

public class SubscriptionPreferenceActivity extends
        SherlockPreferenceActivity implements ActionBarOwner {

    private static final String TAG = SubscriptionPreferenceActivity.class
            .getSimpleName();
    /**
     * Created anew on each resume and cancelled on pause with false, so a running load is not
     * interrupted.
     */
    SubscriptionLoadTask balanceTask;
    /**
     * Registered in onResume and unregistered in onPause through ReceiverRegistry; cleared when a
     * resume finds no subscription.
     */
    BroadcastReceiver accountReceiver;
    ActivityDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.actionbar_background_color));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.app_logo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        addPreferencesFromResource(R.xml.preferences_subscription_status);

        SubscriptionRepository subscriptionRepository = SubscriptionRepository
                .instance;

        SubscriptionPlan plan = subscriptionRepository.getCurrentPlan();

        // With no current plan, every summary keeps its XML default and the upgrade entry gets no
        // listener.
        if (plan != null) {

            Preference pref = getPreferenceScreen()
                    .findPreference(getString(R.string.subsc_current_plan));
            if (pref != null) {

                String subscription = plan.planName;
                pref.setSummary(subscription);
            }

            showBalance(plan);

            pref = getPreferenceScreen().findPreference(
                    getString(R.string.subsc_plan_start_date));
            if (pref != null) {

                String startDate = DateUtils.formatDate(plan.startDate);
                pref.setSummary(startDate);
            }

            pref = getPreferenceScreen().findPreference(
                    getString(R.string.subsc_plan_end_date));
            if (pref != null) {

                // The day count picks the wording: 1 gives "(1 day remaining)", while 0 or 5 give
                // "(0 days remaining)" or "(5 days remaining)" after the formatted end date.
                int daysLeft = DateUtils.daysUntil(plan.endDate);
                String endDate = "";

                if (daysLeft == 1) {
                    endDate = MessageFormat.format(
                            "{0} ({1} day remaining)",
                            DateUtils.formatDate(plan.endDate), daysLeft);
                } else {
                    endDate = MessageFormat.format(
                            "{0} ({1} days remaining)",
                            DateUtils.formatDate(plan.endDate), daysLeft);
                }

                pref.setSummary(endDate);
            }
            
            Preference upgradePref = getPreferenceScreen().findPreference(getText(R.string.upgrade_pref));
            
            // Any user who is not a paid subscriber counts as sponsored, and for them the upgrade
            // entry is dropped from the screen.
            boolean isSponsoredUser = !SubscriptionManager.instance.isPaidSubscriber();
            
            if (isSponsoredUser) { // hide upgrade option
                getPreferenceScreen().removePreference(upgradePref);
            } else {
                upgradePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens selection with the upgrade type and "settings" as the source;
                        // returning true marks the click as handled.
                        Navigator.openSubscriptionSelection(preference.getContext(), "com.lorrilio.subscription.type.upgrade", "settings");
                        return true;
                    }
                });
            }

        }

        // The delegate's onResume is called here, once, during creation, before the embedded
        // player is disabled and the action bar and partner subscription menu are set.
        delegate = new ActivityDelegate(this);
        delegate.onResume();
        delegate.setEmbeddedPlayerEnabled(false);

        delegate.setupActionBar(getSupportActionBar(), true);
        
        delegate.setMenuResource(R.menu.partner_subscription_menu);

        accountReceiver = new SubscriptionStatusReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        SubscriptionManager subscriptionManager = SubscriptionManager.instance;

        // Uses the static subscription check; the early return comes before the load task starts
        // or the receiver is registered.
        if (!SubscriptionManager.isSubscribed()) {
            finish();
            accountReceiver = null;
            return;
        }
        
        balanceTask = new SubscriptionLoadTask(this);
        balanceTask.execute();
        
        boolean isDisconnected = !NetworkUtils.isConnected(this);

        Preference upgradePref = findPreference(getText(R.string.upgrade_pref));
        if (upgradePref != null) {
            upgradePref.setEnabled(isDisconnected);
        }
        
        Preference pref = findPreference(getText(R.string.unsubscribe_title));
        if (pref != null) {
            // Unsubscribe stays on screen only when the stored show_unsubscribe flag is true,
            // which defaults to false; otherwise the entry is removed.
            boolean isUnsubAllowed = PreferenceStore.getBoolean(this,
                    "show_unsubscribe", false);

            if (!isUnsubAllowed) {
                getPreferenceScreen().removePreference(pref);
            } else if (!isDisconnected) {
                pref.setEnabled(false);
            } else {
                pref.setEnabled(subscriptionManager.canUnsubscribe());
            }
        }

        ReceiverRegistry.setRegistered(this, true, accountReceiver);
    }

    @Override
    protected void onPause()
    {
        ReceiverRegistry.setRegistered(this, false, accountReceiver);
        
        if (balanceTask != null) {
            balanceTask.cancel(false);
        }
        
        super.onPause();
    }
    
    /**
     * Passes dataBalance and dataUnit as the first and second arguments of the usage template; a
     * null plan or a missing preference leaves the summary unchanged.
     */
    final void showBalance(SubscriptionPlan plan) {
        if (plan != null) {
            Preference pref = getPreferenceScreen().findPreference(
                    getString(R.string.subsc_balance));
            if (pref != null) {

                pref.setSummary(MessageFormat.format(
                        getResources().getString(
                                R.string.subc_data_usage_template),
                        plan.dataBalance, plan.dataUnit));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        // Home/up acts like the back key; every other item is reported as unhandled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            retVal = true;
        } 
        
        return retVal;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation goes to the delegate, which holds the partner subscription menu resource
		// set in onCreate.
		return (delegate != null) ? delegate.onCreateOptionsMenu(menu)
				: super.onCreateOptionsMenu(menu);
	}
}
