/*
 * Shows the download preference screen, loaded from XML under an action bar with an up arrow, and
 * enables the sync preference only when the device is not on wifi.
 */
package com.lorrilio.activity;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;

public class DownloadPreferenceActivity extends SherlockPreferenceActivity implements ActionBarOwner
{
    @SuppressWarnings("unused")
    private static final String TAG = DownloadPreferenceActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_color));
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setLogo(R.drawable.app_logo);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preferences_downloads);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on each resume, so the enabled state follows the current network when the user
        // returns; the preference is looked up with the sync title string as its key.
        boolean isMobile = !NetworkUtils.isOnWifi(this);
        Preference preference = findPreference(getText(R.string.syncTitle));
        preference.setEnabled(isMobile);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result = false;
        // Home (up) behaves like back; other items return false so the default handling runs.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            result = true;
        }
        return result;
    }
}
