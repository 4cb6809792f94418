/*
 * Lets the user reorder and remove the tracks of a scratch playlist, then returns the resulting
 * track ids to the caller. Ids in the intent's "trackIds" extra replace that playlist's tracks, and
 * a StationCursorLoader fed by getCursor supplies the DragSortListView adapter. Each drop or
 * delete edits the playlist through TrackSource, calls loader.onContentChanged() and sets changed. OK reads the
 * playlist back in "trackListIndex" order into the result. Cancel, back and home ask for
 * confirmation only while changed is set.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.android.content.CursorRowBinder;
import com.lorrilio.android.content.StationCursorLoader;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.data.TrackCursors;
import com.lorrilio.data.TrackSource;
import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageCache;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.ImageUrlBuilder;
import com.lorrilio.model.Song;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.List;

public class EditTrackListActivity extends BaseDelegatingFragmentActivity
implements LoaderCallbacks,
CursorRowBinder,
ActionBarOwner,
DragSortListView.DropListener,
SimpleDragSortCursorAdapter.ViewBinder {


    private static final String TAG = EditTrackListActivity.class.getSimpleName();

    /**
     * Set by a drop or a delete and cleared by handleIntent; cancelEdit shows its confirmation
     * dialog only while this is true.
     */
    protected boolean changed;

    /** Header views added to the list (subclasses add theirs in setupHeader). */
    protected int headerCount;
    private DragSortListView  listView;

    protected int mode;

    private SimpleDragSortCursorAdapter adapter;

    private DragSortController  dragController;
    private Loader<Cursor> loader;

    // Cached id of the playlist that holds the tracks being edited
    private static long playlistId;

    ImageLoader imageLoader;
    /**
     * Read once in onCreate from the application setting and consulted when the icon view is
     * bound.
     */
    private boolean imagesDisabled;
    
    /**
     * Each load result replaces the adapter's cursor, so the list follows every change made
     * through TrackSource.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	Cursor cursor = (Cursor) data;
    	adapter.swapCursor(cursor);    	
    }

    /**
     * Looks the playlist up by the key "editTrackList" once and keeps its id in a static field
     * shared by all instances; a value of zero or less counts as not cached yet, so the lookup
     * runs again.
     */
    protected static long getTrackListId() {
    	if (playlistId <= 0) {
			playlistId = PlaylistStore.instance.getPlaylist("editTrackList").getId();
		}
    	return playlistId;
    }

	protected final DragSortListView getListView() {
		return listView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tracklist);
        
        this.imagesDisabled = ((LorrilioApplication) this.getApplication()).isShowImagesDisabled();

        ImageCache imageCache = new ImageCache(this, "imageCache");
        imageCache.init(this, LorrilioApplication.getImageCacheConfig());
        
        // 80dp in pixels for this screen, e.g. 120 at a density of 1.5, truncated to int before it
        // reaches ImageLoader.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        imageLoader = new ImageLoader(this, (int) px);
        imageLoader.setImageCache((BaseLorrilioApplication)getApplication(), imageCache);
        imageLoader.setDefaultImage(R.drawable.default_album_grey);

        setupActionBar(getSupportActionBar());
        setTitle(getResources().getString(R.string.editing) + " " + getIntent().getStringExtra("title"));

        // Must run before the adapter is created, because the adapter is set on the listView field
        // that setupListView assigns.
        setupListView();
        setupHeader();
        
        // Columns and view ids pair by position: trackId feeds both the row layout and the move
        // handle, and _id feeds the remove button, as handled in setViewValue(View, Cursor, int).
        String[] from = new String[] {"trackId", 
        							  "imageUrlText", 
        							  "title", 
        							  "albumName", 
        							  "likesCount", 
        							  "trackId", 
        							  "_id"};
        int[] to = new int[] {R.id.rowLayout, R.id.icon, R.id.title, R.id.albumName, R.id.likeCount, R.id.moveTrack, R.id.removeTrack};         
            
        
    	adapter = new SimpleDragSortCursorAdapter(this, R.layout.list_item_edit_track, null, from, to, 0);        
    	adapter.setViewBinder(this);
    	
    	listView.setAdapter(adapter);
    	listView.setDropListener(this);

    	// Runs last because handleIntent calls notifyDataSetChanged on the adapter assigned above.
    	// A recreated screen keeps the list as the user left it.
    	if (savedInstanceState == null)
    		handleIntent(getIntent());
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        // Editing needs a connection: when offline the activity closes on every resume instead of
        // loading.
        if (NetworkUtils.isOffline(this))
        {
        	finish();
        }
        else
        {        	
            imageLoader.setPaused(false);
            // initLoader returns the existing loader with this id if there is one, so repeated
            // resumes reuse it; onCreateLoader builds it only the first time.
            loader = getSupportLoaderManager().initLoader(11, null, this);	        
        	loader.onContentChanged();
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	handleIntent(intent);
    }

	@Override
	public void onPause() {
        // Image work is paused before the activity leaves the foreground and resumed in onResume.
        imageLoader.setPaused(true);
    	super.onPause();
	}

    /**
     * Back goes through cancelEdit so that unsaved edits prompt first.
     */
    @Override
    public void onBackPressed() {
    	cancelEdit();
    }
  
    /**
     * Each id is added twice, once as an always-shown icon and once in the overflow, so
     * onOptionsItemSelected treats both entries alike.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 
        		 R.id.cancelMenuId, 
        		 Menu.NONE, 
        		 R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 
        		 R.id.okMenuId, 
        		 Menu.NONE, 
        		 R.string.ok)
            .setIcon(R.drawable.ic_checkmark_holo_dark)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 
       		     R.id.okMenuId, 
       		     Menu.NONE, 
       		     R.string.save)
       		 .setIcon(R.drawable.ic_checkmark_holo_dark)
       		 .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

       menu.add(Menu.NONE, 
       		    R.id.cancelMenuId, 
       		    Menu.NONE, 
       		    R.string.cancel)
       		.setIcon(R.drawable.ic_menu_close_clear_cancel)
       		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home and cancel both end in cancelEdit; every item, known or not, reports true.
    	switch (item.getItemId()) {
		case R.id.okMenuId:
			onSaveComplete();
	    	break;
	    case android.R.id.home:
	    case R.id.cancelMenuId:
	    	cancelEdit();
	    	break;
		default:
			break;
		}
    	return true;
    }

	@Override
	public void onDestroy() {
		imageLoader.release();
		imageLoader = null;		
		super.onDestroy();
	}

    
	/**
	 * Drop handler working on list positions; a drop on the same row returns before touching the
	 * store, so changed stays false. Otherwise, e.g. dragging row 0 to row 2, moveTrack gets from
	 * 0 and to 2, then loader.onContentChanged() is called and changed is set.
	 */
	@Override
	public final void drop(int from, int to) {
		if (from == to)
			return ;
		
		TrackSource trackSource = TrackSource.instance;
		trackSource.moveTrack(getTrackListId(), from, to);

		loader.onContentChanged();
		changed = true;
	}

	/**
	 * The id and arguments are ignored; the new loader gets this activity as its row binder, whose
	 * getCursor supplies the rows.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {		
    	StationCursorLoader loader = new StationCursorLoader(this);
    	loader.setRowBinder(this);
    	return loader;
	}

	/**
	 * Drops the adapter's cursor when the loader's data goes away.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);		
	}
	
	/**
	 * Rows of the cached playlist, supplied as the CursorRowBinder registered on the loader.
	 */
	@Override
	public final Cursor getCursor() {
		return TrackCursors.forPlaylist(getTrackListId());		
	}


	/**
	 * Binds one column to one view by view id and returns false for ids it does not handle. The
	 * row layout is tagged with its trackId as a Long, and the remove button with _id as a String
	 * that onClickDeleteTrack parses back, e.g. _id 7 becomes the tag "7".
	 */
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = true;
		if (view.getId() == R.id.rowLayout) {
			view.setTag(cursor.getLong(columnIndex));
		} else if (view.getId() == R.id.icon) {					
		
			if (!imagesDisabled) {
				ImageView imageView = (ImageView)view;
				imageView.setImageBitmap(null);
				String url = cursor.getString(columnIndex);
				if (!TextUtils.isEmpty(url)) {
					imageLoader.displayImage(ImageUrlBuilder.build(url, false), imageView);
				}				
			}
		} else if (view.getId() == R.id.title ||
				   view.getId() == R.id.albumName  ||
				   view.getId() == R.id.likeCount ||
				   view.getId() == R.id.commentCount) {
			((TextView)view).setText(cursor.getString(columnIndex));
		} else if (R.id.moveTrack == view.getId()) {
			// nothing to bind
		} else if (R.id.removeTrack == view.getId()){
			view.setTag(String.valueOf(cursor.getInt(columnIndex)));
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Remove-button handler: the row id comes from the tag set during binding. A missing tag would
	 * throw at toString and a non-numeric one at parseInt. After removal the loader is poked and
	 * the edit is recorded.
	 */
	public void onClickDeleteTrack(View button) {
		TrackSource trackSource = TrackSource.instance;
		int stationTrackId = Integer.parseInt(button.getTag().toString());
		trackSource.removeTrack(getTrackListId(), stationTrackId);
		
		loader.onContentChanged();
		changed = true;
	}

	/**
	 * Adds the list's header views; this screen has none.
	 */
	protected void setupHeader() {
	}

	/**
	 * Takes the list from the layout's android.R.id.list and attaches a single drag controller as
	 * the list's touch listener and as its float view manager.
	 */
	protected void setupListView() {
        this.listView = (DragSortListView) findViewById(android.R.id.list);
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling marks the image loader as scrolling; touch scrolling and idle both
				// clear it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoader.setPaused(true);
				} else {
					imageLoader.setPaused(false);
				}
			}
			
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
        DragSortController controller = new DragSortController(this.listView);
        controller.setSortEnabled(true);
        this.dragController = controller;

        this.listView.setFloatViewManager(this.dragController);
        this.listView.setOnTouchListener(this.dragController);

        this.listView.setFloatViewManager(this.dragController);		
	}

	/**
	 * Every new intent clears changed before storing its ids, so added tracks never count as a
	 * user edit and cancelling then closes without asking.
	 */
	private void handleIntent(Intent intent) {
		this.changed = false;
		long[] ids = intent.getLongArrayExtra("trackIds");
		if (ids != null && ids.length > 0) {
			TrackSource trackSource = TrackSource.instance;
			trackSource.saveTracks(getTrackListId(), ids, null, null, 0);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the playlist ordered by "trackListIndex", so the array follows the order left by
	 * drags. Returns null when the playlist is empty or missing.
	 */
	private static long[] getTrackIds() {		
		long[] ids = null;
		TrackSource trackSource = TrackSource.instance;
		int index = 0;
		List<Song> tracks = trackSource.getTracks(getTrackListId(), "trackListIndex");
		if (tracks != null && tracks.size() > 0) {
			ids = new long[tracks.size()];
			for (Song song: tracks) {
				if (song == null) {
					continue;
				}
				ids[index] = song.getId();
				index++;			
			}
		}	
		return ids;
	}

	/**
	 * Returns the ids under the same "trackIds" key that handleIntent reads, with RESULT_OK; the
	 * extra is null when every track was removed.
	 */
	protected final void onSaveComplete() {
		Intent data = new Intent();
		long[] trackIds = getTrackIds();
		data.putExtra("trackIds", trackIds);		
		setResult(RESULT_OK, data);
		finish();
	}
    
	/**
	 * No result is set here, so the caller sees RESULT_CANCELED. The dialog cannot be dismissed by
	 * back or an outside tap: discard finishes the activity, and the other button only closes the
	 * dialog and keeps the edits.
	 */
	private void cancelEdit() {
		if (this.changed) {
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
    	    adb.setMessage(R.string.cancelEditPlayerQueueMessage);
    	    adb.setCancelable(false);
    	    adb.setPositiveButton(R.string.discardButtonLabel, new DialogInterface.OnClickListener() {
    	    	
                @Override
                public final void onClick(DialogInterface dialog, int which) {
        	    	EditTrackListActivity.this.finish();
                }
            });
    	    adb.setNegativeButton(R.string.feedbackCancelButton, null);
    	    adb.show();
		} else {
			finish();
		}
	}
}
