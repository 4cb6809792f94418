/*
 * Shows radio stations in a grid fed by a loader whose rows come from RadioStationRepository, with
 * setViewValue binding each cell's name, image and server id. Tapping a cell plays that station
 * unless it is already playing in radio mode. A launching intent can ask to play a station if
 * playback is quiet. onCreate reads and clears that request, starts a RadioStationsTask on the
 * featured stations path, and confirmStationSwitch later chooses between playing at once and
 * asking first. Menus, sliding menu and lifecycle work go through ActivityDelegate, and image
 * loading pauses while the activity is paused.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.android.content.CursorRowBinder;
import com.lorrilio.android.content.StationCursorLoader;
import com.lorrilio.controller.Navigator;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageCache;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.network.NetworkUtils;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class RadioStationsActivity extends SlidingFragmentActivity implements
        LoaderManager.LoaderCallbacks,
        SimpleCursorAdapter.ViewBinder,
        AdapterView.OnItemClickListener,
        CursorRowBinder,
        ActionBarOwner {

    private static final String logTag = RadioStationsActivity.class.getSimpleName();

    ImageLoader imageLoader;

    ActivityDelegate delegate;

    GridView gridView;

    /**
     * Paired by index with columnNames: serverId goes to the cell root, name to the title and
     * imageUrlText to the image. setViewValue relies on this pairing.
     */
    private static final int[] itemViewIds = {
            R.id.radio_item_parent,
            R.id.radio_station_name,
            R.id.radio_station_image};

    private static final String[] columnNames = {
            "serverId",
            "name",
            "imageUrlText"};

    /**
     * Starts without a cursor; onLoadFinished and onLoaderReset swap cursors in and out.
     */
    SimpleCursorAdapter stationAdapter;

    /**
     * Play request taken from the intent; acted on only together with a positive serverId.
     */
    boolean startPlayingIfQuiet;
    long serverId; // of station to play if startPlayingIfQuiet is true

    private RadioStationsTask stationsTask;

    @Override
    public void onLoadFinished(Loader loader, Object cursorObj) {
        final Cursor cursor = (Cursor) cursorObj;
        stationAdapter.swapCursor(cursor);
    }

    /**
     * Picking the station already playing in radio mode only shows a toast. Otherwise playback is
     * prepared, stopped, switched to radio mode and pointed at the new id, in that order.
     */
    final void playStation(final long serverId) {
        final PlaybackController playbackController = PlaybackController.instance;
        if (serverId == playbackController.getRadioStationId() &&
                playbackController.isRadioMode() &&
                playbackController.isPlaying()) {
            Toast.makeText(this, getString(R.string.same_radio_station), Toast.LENGTH_SHORT).show();

        } else {
            Navigator.prepareForPlayback(this);
            playbackController.stop();
            playbackController.setRadioMode(true, true, true);
            playbackController.setRadioStation(serverId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportLoaderManager().initLoader(0, null, this);

        setContentView(R.layout.activity_radio_stations);
        
        final Intent intent = getIntent();
        startPlayingIfQuiet = 
                intent.getBooleanExtra("startPlayingIfQuiet", false);
        serverId = intent.getLongExtra("serverId", 0L);
        // Clearing the extras means a later getIntent, including one used when the activity is
        // rebuilt, no longer carries the play request.
        intent.replaceExtras(new Bundle());

        delegate = new ActivityDelegate(this);
        ActivityDelegate.setupSlidingMenu(this);
        delegate.onResume();
        delegate.setEmbeddedPlayerEnabled(true);
        delegate.setupActionBar(getSupportActionBar(), true);

        gridView = (GridView) findViewById(R.id.radio_grid_view);
        gridView.setOnItemClickListener(this);

        stationAdapter = new SimpleCursorAdapter(
                this, R.layout.grid_item_radio_station, null, columnNames, itemViewIds, 0);
        stationAdapter.setViewBinder(this);

        if (gridView != null) {
            gridView.setAdapter(stationAdapter);

            if (gridView != null) {
                // The loading view is added centered over the content and becomes the grid's empty
                // view, so it shows only while the adapter has no rows.
                View emptyView = View.inflate(this, R.layout.loading_radio_stations, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addContentView(emptyView, params);
                gridView.setEmptyView(emptyView);
            }
        }

        boolean startPlayingOnSuccessfulLoad = false;
        // The task is asked to play after loading only when a positive id was given and that
        // station is not yet in the repository. For example, id 12 with no stored station gives
        // true, while id 0 gives false.
        if (startPlayingIfQuiet) {
            if (serverId > 0) {
                RadioStationRepository rsr = RadioStationRepository.INSTANCE;
                if (rsr.findStation(serverId) == null) {
                    startPlayingOnSuccessfulLoad = true;
                }
            }
        }
        stationsTask = new RadioStationsTask(this, startPlayingOnSuccessfulLoad);
        stationsTask.execute("featured/radiostations");

        // Built once per instance. The 150 dp target size is converted to pixels using the screen
        // density, for example 300 px at density 2.
        if (imageLoader == null) {
            ImageCache cache = new ImageCache(this, "imageCache");
            cache.init(this, LorrilioApplication.getImageCacheConfig());

            float imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, getResources().getDisplayMetrics());
            imageLoader = new ImageLoader(getApplicationContext(), (int) imageSize);
            imageLoader.setImageCache((BaseLorrilioApplication) getApplication(), cache);
            imageLoader.setDefaultImage(R.drawable.default_album_grey);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (delegate != null) {
            delegate.onPostCreate();
        }

        if (imageLoader != null) {
            imageLoader.setPaused(false);
        }

        // Checked after the delegate and image loader resume; being offline closes the screen.
        if (NetworkUtils.isOffline(this)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Stops image work while the activity is not in front; onResume turns it back on.
        if (imageLoader != null) {
            imageLoader.setPaused(true);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once the delegate exists it handles all option items, and the default handling runs only
        // before onCreate has set it.
        if (delegate != null) {
            return delegate.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (delegate != null) {
            return delegate.onCreateOptionsMenu(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Acts only on a pending play request. If nothing is playing, the station plays at once. If
     * radio is playing a different station, the user is asked before switching; if it is the same
     * station, nothing happens. If non-radio audio is playing, the user is asked whether to start
     * radio. Dialogs are not shown once the activity is finishing.
     */
    final void confirmStationSwitch() {

        if (startPlayingIfQuiet && serverId > 0) {
            final PlaybackController playbackController = PlaybackController.instance;
            if (playbackController.isPlaying()) {
                if (playbackController.isRadioMode()) {
                    final long currentStationId = playbackController.getRadioStationId();
                    if (currentStationId != serverId) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.confirm_switch_radio_station)
                                .setCancelable(true);
                        builder.setPositiveButton(R.string.yes, new SwitchStationClickListener(this));
                        builder.setNegativeButton(R.string.no, new KeepStationClickListener(this));
                        if (!isFinishing()) {
                            builder.show();
                        }
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.start_listening_to_radio_station)
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes, new StartRadioClickListener(this));
                    builder.setNegativeButton(R.string.no, new DeclineRadioClickListener(this));

                    if (!isFinishing()) {
                        builder.show();
                    }

                }
            } else {
                // Not currently playing anything, just play this station
                playStation(serverId);
            }
        }
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        final int id = view.getId();
        boolean handled = false;
        if (id == R.id.radio_station_name) {
            final String name = cursor.getString(columnIndex);
            ((TextView) view).setText(name);
            handled = true;

        } else if (id == R.id.radio_station_image) {
            final ImageView imageView = (ImageView) view;
            view.setTag(Boolean.TRUE);
            imageView.setImageBitmap(null);
            final String imageUrlText = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(imageUrlText)) {
                imageLoader.displayImage(imageUrlText, imageView);
            }
            handled = true;
        } else if (id == R.id.radio_item_parent) {
            view.setTag(cursor.getLong(columnIndex));
            handled = true;
        }
        return handled;
    }

    @Override
    public final Cursor getCursor() {
        return RadioStationRepository.getAllStations();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final StationCursorLoader scl = new StationCursorLoader(this);
        scl.setRowBinder(this);
        return scl;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        stationAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object tag = view.getTag();
        if (tag instanceof Long) {
            final long serverId = (Long) tag;
            playStation(serverId);
        }
    }

    /**
     * Positive answer to switching stations: plays the id that came with the intent.
     */
    private static final class SwitchStationClickListener implements DialogInterface.OnClickListener {
        final RadioStationsActivity activity;

        SwitchStationClickListener(RadioStationsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.playStation(activity.serverId);
        }
    }

    /**
     * Negative answer to switching: only closes the dialog, so the current station keeps playing.
     */
    private static final class KeepStationClickListener implements DialogInterface.OnClickListener {
        final RadioStationsActivity activity;

        KeepStationClickListener(RadioStationsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Positive answer to starting radio while other audio plays: plays the id that came with the
     * intent.
     */
    private static final class StartRadioClickListener implements DialogInterface.OnClickListener {
        final RadioStationsActivity activity;

        StartRadioClickListener(RadioStationsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.playStation(activity.serverId);
        }
    }

    private static final class DeclineRadioClickListener implements DialogInterface.OnClickListener {
        final RadioStationsActivity activity;

        DeclineRadioClickListener(RadioStationsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
