/*
 * Shows a debug screen with the current track URL, network type and bitrates, country code and
 * database row counts, and lets testers override the API bases, APN header, MSISDN, IMSI and the
 * wifi-as-cellular flag. onCreate binds the views and wires each override button: the button reads
 * its text field, normalises it where needed, and writes it to shared preferences with a blocking
 * commit; the two API bases are also pushed into ApiConfig at once. onResume registers this
 * activity with the connectivity receiver and the playback controller and refreshes the figures;
 * onPause unregisters it, so updateDebugInfo reruns on connectivity changes and player events only
 * while the screen is in front. Saving a changed MSISDN starts a background subscription sync that
 * resets subscription state first.
 */
package com.lorrilio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.free.app.R;
import com.lorrilio.j.ApiConfig;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.model.Song;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.receiver.ConnectivityListener;
import com.lorrilio.receiver.NetworkConnectivityChangeReceiver;

/**
 * Debug related information
 */
public class DebugInfoActivity extends Activity implements PlaybackListener, ActionBarOwner, ConnectivityListener
{
    /**
     * Log tag for the track size line written when buffering completes.
     */
    static final String TAG = DebugInfoActivity.class.getSimpleName();

    /**
     * Display views filled by updateDebugInfo; they are bound in onCreate after setContentView, so
     * updateDebugInfo must not run before that.
     */
    private TextView    musicUrlView;
    private TextView    bitrateView;
    private TextView    averageBitrateView;
    private TextView    networkDTypeView;
    private TextView    networkSubTypeView;
    private TextView    networkTypeView;
    private TextView    countryCodeView;
    private TextView    fileDownloadKbpsView;
    private TextView    averageFileDownloadKbpsView;
    /**
     * Row-count views, one per database table, each showing the result of
     * DatabaseHelper.getRowCount for its table name.
     */
    private TextView    trackRowCountView;
    private TextView    trackListEntryRowCountView;
    private TextView    userInfoTrackRowCountView;
    private TextView    albumRowCountView;
    private TextView    userInfoRowCountView;
    private TextView    playerQueueRowCountView;
    private TextView    radioStreamRowCountView;
    private TextView    pqBackupRowCountView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only debuggable or internal builds keep this screen; finish() does not return early, so
        // the rest of onCreate still runs and binds the views before the activity closes.
        if (BaseLorrilioApplication.isDebuggable() || BaseLorrilioApplication.isInternalBuild())
        {
        } else {
            finish();
        }

        setContentView(R.layout.activity_debug_info);
        musicUrlView = (TextView)findViewById(R.id.musicUrl);
        bitrateView = (TextView)findViewById(R.id.bitrate);
        averageBitrateView = (TextView)findViewById(R.id.averageBitrate);
        networkDTypeView = (TextView)findViewById(R.id.networkDType);
        networkTypeView = (TextView)findViewById(R.id.networkType);
        networkSubTypeView = (TextView)findViewById(R.id.networkSubType);
        countryCodeView = (TextView)findViewById(R.id.countryCode);
        fileDownloadKbpsView = (TextView)findViewById(R.id.fileDownloadKbps);
        averageFileDownloadKbpsView = (TextView)findViewById(R.id.averageFileDownloadKbps);

        trackRowCountView = (TextView)findViewById(R.id.trackRowCount);
        trackListEntryRowCountView = (TextView)findViewById(R.id.trackListEntryRowCount);
        userInfoTrackRowCountView = (TextView)findViewById(R.id.userInfoTrackRowCount);
        albumRowCountView = (TextView)findViewById(R.id.albumRowCount);
        userInfoRowCountView = (TextView)findViewById(R.id.userInfoRowCount);
        playerQueueRowCountView = (TextView)findViewById(R.id.playerQueueRowCount);
        radioStreamRowCountView = (TextView)findViewById(R.id.radioStreamRowCount);
        pqBackupRowCountView = (TextView)findViewById(R.id.pqBackupRowCount);

        final Button api_base_btn = (Button)findViewById(R.id.api_base_btn);
        api_base_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            public final void onClick(View v)
            {
                final EditText apiBaseTextView = (EditText)findViewById(R.id.api_base_text);
                String textValue = apiBaseTextView.getText().toString().toLowerCase();
                // Empty input is ignored: nothing is stored, ApiConfig is untouched and no toast
                // is shown.
                if(!TextUtils.isEmpty(textValue))
                {
                    if(!textValue.startsWith("http://"))
                    {
                        textValue = "http://" + textValue ;
                    }
                    if(!textValue.endsWith("/v2/"))
                    {
                        textValue = textValue + "/v2/";
                    }

                    // commit() writes synchronously on the UI thread, hence the ApplySharedPref
                    // suppression; the same file and key are read back below to prefill the field
                    // on the next visit.
                    getApplication()
                        .getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE)
                        .edit().putString("A78EA165-618E_496B_97A8_3D075F48D077", textValue).commit();
                    // Also updates the live API base, so requests made after this use the new
                    // value without a restart.
                    ApiConfig.setApiBase(textValue);
                    Toast.makeText(v.getContext(), "Updated the API base:" + textValue , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prefills the field with the saved override, or with ApiConfig's current base when none
        // has been saved.
        final String api_base = getApplication()
            .getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE)
            .getString("A78EA165-618E_496B_97A8_3D075F48D077", ApiConfig.getApiBase());
        final EditText api_base_text = (EditText)findViewById(R.id.api_base_text);
        api_base_text.setText(api_base);

        final Button zero_api_base_btn = (Button)findViewById(R.id.zero_api_base_btn);
        zero_api_base_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            public final void onClick(View v)
            {
                final EditText zeroApiBaseTextView = (EditText)findViewById(R.id.zero_api_base_text);
                String textValue = zeroApiBaseTextView.getText().toString().toLowerCase();
                if(!TextUtils.isEmpty(textValue))
                {
                    if(!textValue.startsWith("http://"))
                    {
                        textValue = "http://" + textValue ;
                    }
                    if(!textValue.endsWith("/v2/"))
                    {
                        textValue = textValue + "/v2/";
                    }

                    getApplication()
                        .getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE)
                        .edit().putString("1CBD2C6A-A4F7-4D82-8870-2913F38F7F4B", textValue).commit();
                    // Pushes the new zero-rated base into ApiConfig immediately, matching the
                    // stored value.
                    ApiConfig.setZeroApiBase(textValue);
                    Toast.makeText(v.getContext(), "Updated the zero API base:" + textValue, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reads the same preference file through the activity rather than the application; the
        // fallback here is a fixed URL, not the value ApiConfig holds.
        final String zero_dot_api_base = getSharedPreferences("PrefLorrilio",
            Context.MODE_PRIVATE).getString("1CBD2C6A-A4F7-4D82-8870-2913F38F7F4B", "http://0.api.example/v2/");
        final EditText zero_api_base_text = (EditText)findViewById(R.id.zero_api_base_text);
        zero_api_base_text.setText(zero_dot_api_base);

        // Shows "internet" when no APN header has ever been saved; once the header is cleared, the
        // stored empty string is shown instead.
        final String apn = getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE).getString("apn_header_value", "internet");
        final EditText netText = (EditText)findViewById(R.id.apn_text);
        netText.setText(apn);

        // The MSISDN override lives in PreferenceStore rather than the named preference file; with
        // nothing saved the field shows the built-in default, and an empty stored value leaves the
        // field untouched.
        final String msisdn = PreferenceStore.getString(this, "msisdn_overide", "966500000000");
        if(!TextUtils.isEmpty(msisdn))
        {
            final EditText msisdnText = (EditText)findViewById(R.id.msisdnText);
            msisdnText.setText(msisdn);
        }
        final Button msidnbtn = (Button)findViewById(R.id.msidn_btn);
        msidnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v)
            {
                final EditText msisdnTextView = (EditText)findViewById(R.id.msisdnText);
                final String textValue = msisdnTextView.getText().toString();
                if(!TextUtils.isEmpty(textValue))
                {
                    final SharedPreferences prefs = PreferenceStore.getPreferences(v.getContext());
                    // The old value is read before the write so the sync can tell whether the
                    // number changed; it is null when none was stored, so a first save always
                    // counts as a change.
                    String oldMsisdn = prefs.getString("msisdn_overide", null);
                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("msisdn_overide", textValue);
                    edit.commit();

                    // A different MSISDN resets subscription state before syncing; saving the same
                    // number again still syncs, but without the reset.
                    startSyncThread(!textValue.equals(oldMsisdn));
                    Toast.makeText(v.getContext(), "MSISDN set to:" + textValue , Toast.LENGTH_SHORT).show();
                }
            }
        });
        // IMSI override from PreferenceStore, with a built-in default shown when none is saved;
        // empty values leave the field untouched.
        final String imsi = PreferenceStore.getString(this, "imsi_header_value", "404220000000000");
        if(!TextUtils.isEmpty(imsi))
        {
            final EditText imsiText = (EditText)findViewById(R.id.imsiText);
            imsiText.setText(imsi);
        }
        final Button imsiBtn = (Button)findViewById(R.id.imsi_btn);
        imsiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v)
            {
                final EditText imsiView = (EditText)findViewById(R.id.imsiText);
                final String imsiTextValue = imsiView.getText().toString();
                if(!TextUtils.isEmpty(imsiTextValue))
                {
                    final SharedPreferences prefs = PreferenceStore.getPreferences(v.getContext());
                    String oldImsi = prefs.getString("imsi_header_value", null);
                    final SharedPreferences.Editor edit = prefs.edit();
                    // Writes and shows a toast only when the IMSI differs from the stored one, so
                    // re-saving the same value does nothing visible; unlike the MSISDN, no sync is
                    // started.
                    if(!imsiTextValue.equals(oldImsi))
                    {
                        edit.putString("imsi_header_value", imsiTextValue);
                        edit.commit();
                        Toast.makeText(v.getContext(), "IMSI set to:" + imsiTextValue , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        final Button apn_btn = (Button)findViewById(R.id.set_apn_header_btn);

        apn_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public final void onClick(final View v)
            {
                final EditText textView = (EditText)findViewById(R.id.apn_text);
                // The APN text is lower-cased but, unlike the API bases, gets no prefix or suffix
                // added.
                final String textValue = textView.getText().toString().toLowerCase();
                // An empty field stores an empty string instead of removing the key, so the
                // "internet" default is not shown again on the next visit.
                if(!TextUtils.isEmpty(textValue))
                {

                    getApplication()
                        .getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE)
                        .edit().putString("apn_header_value", textValue).commit();
                    Toast.makeText(v.getContext(), "Set APN header:" + textValue , Toast.LENGTH_SHORT).show();
                } else {
                    getApplication()
                        .getSharedPreferences("PrefLorrilio", Context.MODE_PRIVATE)
                        .edit().putString("apn_header_value", "").commit();
                    Toast.makeText(v.getContext(), "Cleared APN header:" + textValue , Toast.LENGTH_SHORT).show();
                }
            }
        });

        final CheckBox wifiAsCellular = (CheckBox)findViewById(R.id.wifiAsCellular);
        // The checkbox starts from SubscriptionManager's current flag, and each toggle writes
        // straight back through setWifiAsCellular with no extra confirmation.
        wifiAsCellular.setChecked(SubscriptionManager.instance.isWifiAsCellular());
        wifiAsCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(
                final CompoundButton buttonView, final boolean isChecked)
            {
                SubscriptionManager.instance.setWifiAsCellular(isChecked);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Listeners are added on resume and removed in onPause, so callbacks reach only the
        // visible activity; the refresh after registering covers changes made while paused.
        NetworkConnectivityChangeReceiver.addListener(this);
        PlaybackController.instance.addPlaybackListener(this);
        updateDebugInfo();
    }

    @Override
    protected void onPause()
    {
        // Mirrors onResume; the singletons would otherwise keep a reference to this activity and
        // call it after it leaves the screen.
        NetworkConnectivityChangeReceiver.removeListener(this);
        PlaybackController.instance.removePlaybackListener(this);
        super.onPause();
    }

    /**
     * Runs the subscription sync off the UI thread and does nothing when sync is disabled; when
     * resetFirst is true, SubscriptionManager.reset runs before sync(true) on the same thread, so
     * the sync sees the reset state.
     */
    final void startSyncThread(final boolean resetFirst)
    {
        if(SubscriptionManager.instance.isSyncEnabled())
        {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public final void run()
                {
                    if(resetFirst)
                    {
                        SubscriptionManager.reset(DebugInfoActivity.this);
                    }
                    SubscriptionManager.instance.sync(true);
                }
            });
            // The thread runs at maximum priority; the caller does not wait for it and gets no
            // result back.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Refreshes every display field from current playback, network and database state; it sets
     * views directly, so callers must be on the UI thread.
     */
    final void updateDebugInfo()
    {
        Song nowPlaying = PlaybackController.instance.getCurrentSong();
        if(nowPlaying != null )
        {
            if(nowPlaying.getUrl() != null && nowPlaying.getUrl().length() > 7)
            {
                final String musicUrl = nowPlaying.getUrl().substring(7);
                musicUrlView.setText(Uri.decode(musicUrl));
            }
        }

        // The five network fields are filled from NetworkUtils only once the receiver has network
        // info; otherwise they show "unknown".
        if (NetworkConnectivityChangeReceiver.getHasNetworkInfo())
        {
            bitrateView.setText(NetworkUtils.getBitrate() + " B kbps");
            averageBitrateView.setText(NetworkUtils.getAverageBitrate() + " B avg kbps");
            networkDTypeView.setText(NetworkUtils.getDetailedNetworkType());
            networkTypeView.setText(NetworkUtils.getNetworkTypeName(NetworkConnectivityChangeReceiver.getNetworkType()));
            networkSubTypeView.setText(NetworkUtils.getNetworkSubtypeName(NetworkConnectivityChangeReceiver.getNetworkSubtype()));
        } else {
            bitrateView.setText("unknown");
            averageBitrateView.setText("unknown");
            networkDTypeView.setText("unknown");
            networkTypeView.setText("unknown");
            networkSubTypeView.setText("unknown");
            fileDownloadKbpsView.setText("unknown");
            averageFileDownloadKbpsView.setText("unknown");
        }
        // Country code and both file-download rates are set whether or not network info exists.
        countryCodeView.setText(BaseLorrilioApplication.getCountryCode());
        fileDownloadKbpsView.setText(NetworkUtils.getFileDownloadKbps() + " F kbps");
        averageFileDownloadKbpsView.setText(NetworkUtils.getAverageFileDownloadKbps() + " F avg kbps");
        // Each count is queried by table name on the calling thread, eight queries per refresh.
        DatabaseHelper store = DatabaseHelper.getInstance(this);
        trackRowCountView.setText(String.valueOf(store.getRowCount("track")));
        trackListEntryRowCountView.setText(String.valueOf(store.getRowCount("trackListEntry")));
        userInfoTrackRowCountView.setText(String.valueOf(store.getRowCount("userInfoTrack")));
        albumRowCountView.setText(String.valueOf(store.getRowCount("album")));
        userInfoRowCountView.setText(String.valueOf(store.getRowCount("userInfo")));
        playerQueueRowCountView.setText(String.valueOf(store.getRowCount("playerQueue")));
        radioStreamRowCountView.setText(String.valueOf(store.getRowCount("radioStream")));
        pqBackupRowCountView.setText(String.valueOf(store.getRowCount("pqBackup")));
    }

    @Override
    public final void onConnectivityChanged()
    {
        updateDebugInfo();
    }

    @Override
    public final void onPlayerEvent(final PlaybackController controller, final PlayerEvent event)
    {
        // Handling is posted to the UI thread because updateDebugInfo and the task start touch
        // views and UI state.
        runOnUiThread(new Runnable() {
            @Override
            public final void run()
            {
                switch(event)
                {
                    case BufferingCompletePercentage:
                        // Acts only when buffering reports exactly 100 percent and the application
                        // asks for track size checks: it logs the current track's size, starts a
                        // TrackCheckTask on its URL when there is one, then refreshes.
                        if(100 == controller.getBufferingPercentage() && LorrilioApplication.shouldCheckTrackSize())
                        {
                            final Song current = PlaybackController.instance.getCurrentTrack();
                            if(current != null && current.getUrl() != null)
                            {
                                Log.e(TAG, "track size = " + current.getSize());
                                final TrackCheckTask task = new TrackCheckTask(DebugInfoActivity.this);
                                task.execute(new String[]{current.getUrl()});
                            }
                            updateDebugInfo();
                        }
                        break;
                    // A track change refreshes the display; any other event is ignored.
                    case Track:
                        updateDebugInfo();
                        break;
                }
            }
        });

    }
}
