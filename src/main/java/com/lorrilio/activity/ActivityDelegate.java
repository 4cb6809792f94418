/*
 * Shared lifecycle and UI helper that a host Android activity creates and forwards its callbacks
 * to. The lifecycle methods set up or tear down the embedded mini player, session tracking,
 * connectivity listening and the screen orientation. onCreateOptionsMenu builds the action-bar
 * search box in one of two forms depending on API level, and its listeners register a broadcast
 * receiver that shows and hides a progress bar while suggestions load. Track list rows get an
 * inline drop-down menu whose buttons play, share, like or add the row's track to a playlist; when
 * login is needed, the flow goes through startActivityForResult and ends in onActivityResult.
 * onDestroy clears the activity reference, so many methods first check it for null.
 */
package com.lorrilio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.data.SongRepository;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.Navigator;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.fragment.SlidingMenuFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageCache;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.login.LoginCallback;
import com.lorrilio.model.Song;
import com.lorrilio.model.SongHolder;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.receiver.NetworkConnectivityChangeReceiver;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.ConnectionUtils;
import com.lorrilio.util.EntityTag;
import com.lorrilio.util.ImageUrlBuilder;
import com.lorrilio.util.ReceiverRegistry;
import com.lorrilio.util.SessionTracker;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class ActivityDelegate implements
	MenuItem.OnActionExpandListener, LoginCallback, ActionBarOwner {
	/**
	 * Log tag, used by the search receiver when it finds no progress bar to show.
	 */
	static final String TAG = ActivityDelegate.class.getSimpleName();
	
	/**
	 * Host activity. onDestroy sets it to null, and after that the methods that check it do
	 * nothing.
	 */
	Activity activity; 
	/**
	 * Static, so one handler is shared by every delegate. The first constructor call creates it,
	 * and Handler() binds it to that thread's Looper. SearchAutoCompleteReceiver posts its
	 * progress-bar changes through it.
	 */
	static Handler mainHandler;
	private ImageLoader imageLoader;
	/**
	 * Read in onPostCreate: when true, the subscription prompt is not shown again. Other classes
	 * set it directly.
	 */
	public boolean dismissed;
	
	/**
	 * Non-null only between registerSearchReceiver(true) and registerSearchReceiver(false).
	 */
	private SearchAutoCompleteReceiver searchReceiver;
	/**
	 * Set through setEmbeddedPlayerEnabled. It gates player setup and playback listening in
	 * onStart and onStop, player refresh in onPostCreate, and player hiding while search has
	 * focus.
	 */
	boolean embeddedPlayerEnabled;
	/**
	 * -1 is the sentinel for "use common_menu"; see getMenuResource.
	 */
	private int menuResId = -1;
	
	/**
	 * Found inside the embedded player in onStart and updated by updatePlayPauseIcon.
	 */
	ImageView playPauseButton;
	
	// Used below API 11
	SearchView searchView;
	/**
	 * Assigned in onCreateOptionsMenu from the search action view. It is shown when suggestions
	 * are requested and hidden when they arrive or the view is reset.
	 */
	ProgressBar progressBar;
	
	// Used on API 11 and above
	View searchActionView;
	
	/**
	 * Passed to the ArtistNavigator like and favorite calls. It stays null until setHandler is
	 * called.
	 */
	Handler handler;
	
	/**
	 * Turns a list row view into a track id for the drop-down buttons. It can be replaced through
	 * setTrackIdResolver.
	 */
	private TrackIdResolver trackIdResolver;
	
	ConnectivityListener connectivityListener;
	
	/**
	 * Only stores references and builds default helpers. Views and listeners are wired later, in
	 * onStart and onCreateOptionsMenu.
	 */
	public ActivityDelegate(Activity activity) {
		this.activity = activity;
		
		if (mainHandler == null) {
			mainHandler = new Handler();
		}
		dismissed = false;
		// The default resolver reads the first element of a long[] view tag. For example, a tag of
		// new long[]{42} gives 42, while a String tag or no tag gives -1.
		trackIdResolver = new TrackIdResolver(){

			@Override
			public long resolveTrackId(View view) {
				long trackId = -1;
				if (view.getTag() instanceof long[]) {
					trackId = ((long[]) view.getTag())[0];
				}
				return trackId;
			}};
		// The listener is added in onStart and removed in onStop.
		connectivityListener = new ConnectivityListener(this);
	}
	
	/**
	 * Reapplies the orientation rule on each resume, so a setting changed while the activity was
	 * paused takes effect.
	 */
	public final void onResume() {
		if (activity != null) {
			updateOrientation();
			activity.getApplication();
		}
	}
	
	/**
	 * Each registration made here (session, playback listener, connectivity listener) is undone in
	 * onStop, so the two calls must stay paired.
	 */
	public final void onStart() {
		SessionTracker.startSession(activity);
		
		// Setup player
		if (embeddedPlayerEnabled) {
			// The imageLoader null check limits player wiring and loader creation to the first
			// onStart that finds the player layout. Later starts reuse them until onDestroy
			// releases the loader.
			if (imageLoader == null && activity != null) {			
				View playerView = activity.findViewById(
					R.id.embedded_music_player);
				
				if (playerView != null) {
					playPauseButton = (ImageView) playerView.findViewById(R.id.slick_play_pause);
					// The same EmbeddedPlayerListener handles clicks on the player, the play/pause
					// button and the inner view, and also touches on the inner view.
					playerView.setOnClickListener(clickListener);
					
					playPauseButton.setOnClickListener(clickListener);			
					View view = playerView.findViewById(R.id.embedded_music_player);
					view.setOnClickListener(clickListener);
					view.setOnTouchListener(clickListener);
												
					ImageCache imageCache = new ImageCache(activity, "imageCache");
					imageCache.init(activity, LorrilioApplication.getImageCacheConfig());
					
					// getDimension returns a float; it goes through applyDimension with dip units
					// and is truncated to an int size for the loader.
					float size = activity.getResources().getDimension(
							R.dimen.footer_album_art_width);
					size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
							size, activity.getResources().getDisplayMetrics());
					int sizeInt = (int) size;
					imageLoader = new ImageLoader(activity, sizeInt);
					imageLoader.setImageCache((BaseLorrilioApplication)
							activity.getApplication(), imageCache);
					// The grey default album image is what the loader uses as its default.
					imageLoader.setDefaultImage(R.drawable.default_album_grey);
					imageLoader.initialize();			
				}
			}
			// Added on every start and removed in onStop, so the listener is registered only while
			// the activity is visible.
			PlaybackController.instance.addPlaybackListener(playerListener);
		}
		// A long press on the drop-down icon does the same as a tap. Only the first matching view
		// in the activity is wired here.
		if (activity != null && !activity.isFinishing()) {
			View dropDownMenuIcon = activity.findViewById(R.id.dropDownMenuImageView);
			if (dropDownMenuIcon != null) {
				dropDownMenuIcon.setOnLongClickListener(dropDownLongClickListener);
			}
		}
		
		NetworkConnectivityChangeReceiver.addListener(connectivityListener);
	}
	
	/**
	 * Returns true so the long press is consumed and no click follows it.
	 */
	OnLongClickListener dropDownLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			onClickDropDown(view);
			return true;
		}
		
	};
	
    /**
     * Applies orientation before anything else and hands the application its receiver before
     * sending identity.
     */
    public final void onCreate(){
		updateOrientation();
		if (activity != null) {
			LorrilioApplication.setReceiver(ReceiverRegistry.getReceiver(activity));
			((LorrilioApplication) activity.getApplication()).sendIdentity();
		}
	}
    
	/**
	 * Also unregisters the search receiver, because the search box may still be open when the
	 * activity stops.
	 */
	protected final void onStop() {
		SessionTracker.endSession(activity);
		
		if (embeddedPlayerEnabled) {
			PlaybackController.instance.removePlaybackListener(playerListener);
		}
		registerSearchReceiver(false);
		
		NetworkConnectivityChangeReceiver.removeListener(connectivityListener);
	}
	    
	/**
	 * Runs once the host has finished creating its views. It resets search and the player, then
	 * either finishes the activity (sync pending) or runs the startup prompts.
	 */
	public final void onPostCreate() {
		hideProgressBar();
		
		// Reset search box
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if (searchActionView != null) {

        		((android.widget.SearchView) searchActionView)
        			.setIconified(true);

        		((android.widget.SearchView) searchActionView)
    				.setIconified(true);
            	
            }
        } else {
        	if (searchView != null) {
        		searchView.setIconified(true);  
        		
        		searchView.setIconified(true);
        	}
        }
        
        // Embedded player
        if (!embeddedPlayerEnabled) {
	    	setEmbeddedPlayerHidden(true);    		    			
		} else {
			updateEmbeddedPlayer();
		}

        // Orientation
		updateOrientation();
		
		// When a sync is pending, none of the prompts run and the activity finishes instead.
		final LorrilioApplication application =
			(LorrilioApplication) activity.getApplication();
		if (!application.isSyncPending()) {
			boolean dialogVisible = false;
			// Subscription screens are shown only when hasNetwork is false and isOnline is true.
			// Subscribers get the prompt unless dismissed is set, and everyone else gets the
			// subscribe screen.
			if (!ConnectionUtils.hasNetwork(activity) && 
					ConnectionUtils.isOnline()) {			
				if (SubscriptionManager.isSubscribed()) {
                	if (!dismissed) {
                		Navigator.showSubscriptionPrompt(activity, true);
                	}
				} else {
					Navigator.showSubscribeScreen(activity);
				}
            } else {                			
            	// consumePendingIntent removes the stored intent, so it is handled by only one
            	// activity start.
            	if (LorrilioApplication.hasPendingIntent()) {
            		final Intent pendingIntent =
            			LorrilioApplication.consumePendingIntent();
            		if (pendingIntent != null) {
            			IntentUriHandlerActivity.handleIntent(activity,
            				pendingIntent);
            		}
                }
                
    			AnalyticsLogger.instance.start();
    			
    			// This delegate is passed as the LoginCallback, so the login flow reports back
    			// through storeFacebookSessionExpiry.
    			AuthManager.instance.getLoginFlow().
					startLogin(activity, this);
    			
    			// Showing alert(if configured)
    			String alertTitle = LorrilioApplication.getAlertTitle();
				String alertMessage = LorrilioApplication.getAlertMessage();
    			// A configured message triggers the alert; the title may be null.
    			if (alertMessage != null) {
    				AlertDialog dlg = new AlertDialog.Builder(activity).
    					setTitle(alertTitle).
    					setMessage(alertMessage).setPositiveButton(
    					R.string.ok, new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							// The OK button goes home only when the pending flag is set;
    							// either way it dismisses the dialog.
    							if (LorrilioApplication.isPendingFlag()) {
    								Navigator.openHome(activity);
    							}
    					        dialog.dismiss();
    					    }
    				}).create();
    				dlg.show();
    				dialogVisible = true;
    			}
    			// At most one of the alert and the welcome screen appears. The welcome screen
    			// needs no alert, shouldNagRateMe(false) returning false, and
    			// shouldNagFacebookLogin returning true for the current login state.
    			if (!dialogVisible) {
    				if (!application.shouldNagRateMe(false)) {
	    				if (application.shouldNagFacebookLogin(
	    					AuthManager.instance.isLoggedIn())) {
							Navigator.showWelcome(activity);	    					
						}
    				}
    			}
            }
		} else {
			if(activity != null) {
				activity.finish();
			}
		}
	}
		
	/**
	 * After this call, activity-guarded methods do nothing. The image loader is released so its
	 * cache resources go with the activity.
	 */
	public final void onDestroy() {
		if (activity != null) {
			activity = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
	}
    
    /**
     * Reads four extras: lorrilioAction, entityType, id (default -1) and intValue (default -999).
     * These defaults act as "absent" markers in the checks below.
     */
    public final void handleIntentAction(Intent aIntent, boolean followup) {
        if (null == aIntent) {
            return;
        }
        
        String action = aIntent.getStringExtra("lorrilioAction");
        String entityType = aIntent.getStringExtra("entityType");
        long entityId = aIntent.getLongExtra("id", -1);
        int aIntValue = aIntent.getIntExtra("intValue", -999);
      
        // Like needs a song id. With intValue 1 and followup true, as after a login result, a
        // toast confirms it.
        if ("like".equals(action)) {
        	if(-1 != entityId && "song".equals(entityType)){
            	ArtistNavigator.instance.setLikeStatus(entityId, aIntValue, handler);           	
            	if(1 == aIntValue && followup){
            		Toast.makeText(activity, "Liked the song", Toast.LENGTH_SHORT).show();
            	}
            }
            
        } else if ("favorite".equals(action)) {
        	if(-1 != entityId && -999!=aIntValue && "song".equals(entityType)){
            	// Favorite is skipped when intValue is missing (-999). Otherwise 0 means
            	// unfavorite and any other value means favorite, so 2 is treated like 1.
            	ArtistNavigator.instance.setFavoriteStatus(entityId,0 == aIntValue ? false: true, handler);
            }
            
        } else if ("addToNewPlaylist".equals(action)) {
        	// Wraps the single id in a one-element array for addToPlaylist. An id of -1 (missing)
        	// is ignored.
        	if (entityId >= 0) {
        		ArtistNavigator.instance.addToPlaylist(activity,
        				new long[] { entityId });
        	}
        } else if ("saveToPlayList".equals(action)){
        	long[] songList = aIntent.getLongArrayExtra("trackIds");
        	if(songList!=null && songList.length >0){
        		ArtistNavigator.instance.addToPlaylist(activity, songList);
        	}
        } else if ("action_subscribe".equals(action)) {
        	
        }
    } 

	/**
	 * Result codes other than RESULT_OK are ignored. Request codes other than the two below also
	 * fall through with no effect.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ArtistNavigator.REQUEST_LOGIN :
				if (Activity.RESULT_OK == resultCode) {
					// Replays the action carried in the result intent with followup true. For
					// example, a like with intValue 1 then shows its toast.
					this.handleIntentAction(data, true);
				}
				break;
			case ArtistNavigator.REQUEST_PLAYLIST_SELECT :
				if (Activity.RESULT_OK == resultCode) {
					// With RESULT_OK the result intent is read without a null check. Only
					// addToExistingPlaylist with a playlist id and a non-empty trackIds array
					// updates the playlist.
					String action = data.getStringExtra("lorrilioAction");
					if("addToExistingPlaylist".equals(action)){
						long[] trackIds = data.getLongArrayExtra("serverIds");
						long pid = data.getLongExtra("playlistId", -1);
						if(-1 != pid && trackIds != null && trackIds.length > 0){
							ArtistNavigator.instance.addTracksToPlaylist(pid, trackIds);
							Toast.makeText(activity, "Playlist updated successfully", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
	}
	
	/**
	 * enableHomeButton decides whether the home icon is clickable. For sliding-menu hosts, a click
	 * reaches onOptionsItemSelected as android.R.id.home.
	 */
	public final void setupActionBar(final ActionBar actionBar, boolean enableHomeButton){
		
		actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_background_color));
		actionBar.setDisplayShowHomeEnabled(true); // Display Home icon
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeButtonEnabled(enableHomeButton);
	}
	
	/**
	 * Created at field initialisation with this delegate. onStart attaches it to the player views.
	 */
	private EmbeddedPlayerListener clickListener = new EmbeddedPlayerListener(this);
	
	/**
	 * overridePendingTransition only affects the activity started just before it, so it must stay
	 * right after the navigation call.
	 */
	void openPlayerScreen() {
		Navigator.openCurrentPlayingSong(activity);
		activity.overridePendingTransition(R.anim.player_in, R.anim.player_out);
	}
	
	// Intentionally does nothing
	private static void onDropDownPlayClicked() {
	}
	
	/**
	 * Toggles the drop-down menu of the row that contains v. It opens a fresh menu and closes
	 * every other visible one, or closes this one if it is open. Nothing happens when offline.
	 */
	void onClickDropDown(View v) {
		if (activity == null || v == null) {
			return;
		}

		if (NetworkUtils.isOffline(activity)) {
			return;
		}
		// When the view tag equals the adjust_parent_bottom_padding string, the menu container's
		// bottom padding is switched as well: list_icon_marginBottom when hiding, 0 when showing.
		Object obj = v.getTag();
		boolean adjustParentBottomPadding = activity.getString(R.string.adjust_parent_bottom_padding).equals(obj);
		// v's parent is the item container. If the container sits directly in a ListView, it is
		// the row; otherwise its own parent is. The open branch below expects the row's parent to
		// be the ListView.
		View songListItemContainer = (View) v.getParent();

		View parent = (View) songListItemContainer.getParent();

		if (parent instanceof ListView) {
			parent = songListItemContainer;
		}

		if (parent != null) {
			ImageView dropDownMenuIcon = (ImageView) parent
					.findViewById(R.id.dropDownMenuImageView);
			LinearLayout dropDownMenu = (LinearLayout) parent
					.findViewById(R.id.trackListItemDropDownMenuLayout);
			// The menu counts as open only when it is visible and still has inflated children.
			if (dropDownMenu != null && dropDownMenu.getVisibility() == View.VISIBLE
					&& dropDownMenu.getChildCount() > 0) {
								
				// hide
				dropDownMenuIcon.setSelected(false);
				// Animate hiding
				animateHide(dropDownMenu, true);
				// adjust onscreen
				if (adjustParentBottomPadding) {
					View dropDownMenuParent= (View) dropDownMenu.getParent();
					dropDownMenuParent.setPadding(dropDownMenuParent.getPaddingLeft(), 
							dropDownMenuParent.getPaddingTop(), 
							dropDownMenuParent.getPaddingRight(), 
							activity.getResources().getDimensionPixelSize(R.dimen.list_icon_marginBottom));
				}
			} else {
				ListView listView = (ListView) parent.getParent();

				// Scrolls only when the row is the last or second-to-last visible one. For
				// example, with lastVisible 9, itemPos 8 gives 9 <= 9 and scrolls, while itemPos 5
				// does not. smoothScrollToPosition(position, boundPosition) keeps boundPosition on
				// screen.
				int lastVisible = listView.getLastVisiblePosition();
				int itemPos = listView.getPositionForView(parent);
				if (lastVisible <= itemPos + 1) {
					listView.smoothScrollToPosition(lastVisible, itemPos);
				}
				// show
				dropDownMenuIcon.setSelected(true);
				// Collapse existing one
                if (listView != null) {
                	// Clears every visible row, this one included, before inflating. This keeps
                	// one menu open at a time and stops this row from getting a second copy of the
                	// menu.
                	for (int j = 0; j < listView.getChildCount(); j++) {
                		View item_view = listView.getChildAt(j);
                		LinearLayout dropDown = (LinearLayout) item_view.findViewById(
            					R.id.trackListItemDropDownMenuLayout);
                		
                		if (dropDown != null) {
	                		animateHide(dropDown, false);
	                		dropDown.removeAllViews();
	                		dropDown.setVisibility(View.GONE);
	                		item_view.refreshDrawableState();
                		}
                	}
                }
                				
				// Inflated with no root; addView then gives it default params, and the width set
				// below overrides them.
				View addToPlaylistMenuView = activity.getLayoutInflater().inflate(R.layout.menu_song_list, null);
				dropDownMenu.addView(addToPlaylistMenuView);
				// adjust onscreen
				if (adjustParentBottomPadding) {
					View dropDownMenuParent= (View) dropDownMenu.getParent();
					dropDownMenuParent.setPadding(dropDownMenuParent.getPaddingLeft(), 
							dropDownMenuParent.getPaddingTop(), 
							dropDownMenuParent.getPaddingRight(), 
							0);
				}
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				
				// Stretches the menu to the full display width in pixels.
				addToPlaylistMenuView.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
				// The drop-down container must sit in a RelativeLayout, or this cast fails.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dropDownMenu.getLayoutParams();
				lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.player_dropdown_top_offset);
				dropDownMenu.setVisibility(View.VISIBLE);
				
				Animation growAnimation = AnimationUtils.loadAnimation(activity, R.drawable.anim_grow_from_top);
				dropDownMenu.startAnimation(growAnimation);
				
				// Resolved once and captured by every button listener below. It is -1 when the
				// resolver finds no id.
				final long trackId = trackIdResolver.resolveTrackId(parent);
				
				// The buttons come from the menu just inflated into this row, so each open rebinds
				// them to the current track.
				Button playSongInQueue = (Button) parent
						.findViewById(R.id.mn_song_play);

				playSongInQueue.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onDropDownPlayClicked();
						ArtistNavigator.playSong(activity, trackId);
					}
				});

				Button addToPlaylist = (Button) parent
						.findViewById(R.id.mn_song_add);
				addToPlaylist.setOnClickListener(new OnClickListener() {	
					
					@Override
					public void onClick(View v) {
						// Guests are sent to LoginActivity with extras that handleIntentAction
						// understands. The add then finishes in onActivityResult under
						// REQUEST_LOGIN.
						if (AuthManager.instance.isLoggedIn()) {
							ArtistNavigator.instance.addToNewPlaylist(activity, trackId);
						} else {						
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("entityType", "song");
							intent.putExtra("lorrilioAction", "addToNewPlaylist");
							intent.putExtra("id", trackId);				
							activity.startActivityForResult(intent, ArtistNavigator.REQUEST_LOGIN);
						}
					}
				});

				Button mn_song_share = (Button) parent
						.findViewById(R.id.mn_song_share);
				mn_song_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Share and like work only for tracks SongRepository knows; an unknown id
						// does nothing.
						SongHolder songHolder = SongRepository.instance.findById(
								trackId);
						if (songHolder != null) {
							ArtistNavigator
									.shareSong(activity, songHolder.getSong());									
						}
					}
				});

				Button mn_song_like = (Button) parent
						.findViewById(R.id.mn_song_like);
				mn_song_like.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SongHolder songHolder = SongRepository.instance.findById(
								trackId);
						if (songHolder != null) {
							ArtistNavigator.instance.likeSong(activity, songHolder
									.getSong(), 1, true, handler);
						}
					}
				});
				
				parent.refreshDrawableState();
			}

		}
	}

    /**
     * Always starts the hide animation. When visible is true, a background thread waits 140 ms
     * (roughly the animation's length), then clears the view and sets it to GONE on the UI thread.
     * When false, only the animation runs, and the caller clears the view itself.
     */
    private void animateHide(final ViewGroup view, boolean visible) {
    	Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.drawable.anim_hide_from_top);
		view.startAnimation(hideAnimation);
		
	    if (visible) {
	    	final Activity host = activity;
	    	Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// An interrupt just ends the wait early, and the view is still cleared.
						Thread.sleep(140);
					} catch (InterruptedException e) {
					}
					// The view changes must return to the UI thread. The host is kept, since activity
					// is null here if onDestroy ran during the sleep.
					host.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							view.removeAllViews();
							view.setVisibility(View.GONE);
							
						}
					});
				}
			});
	    	thread.start();
	    }
    }
    
    /**
     * The search key expands whichever search view exists and returns true to consume the key.
     * Back unregisters the search receiver but returns false, so the activity still handles back.
     */
    @SuppressLint("NewApi")
	public final boolean handleKeyEvent (KeyEvent keyEvent) {
		// Pop up search text box
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				if (searchActionView != null) {				
					((android.widget.SearchView) searchActionView).setIconified(false);
					return true;
				}
			} else {
				if (searchView != null) {
					searchView.setIconified(false);
					return true;
				}
			}
		}
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){		
			registerSearchReceiver(false);
		}
		return false;			
	}
    
    /**
     * Runs only when some view has focus and a window token. HIDE_NOT_ALWAYS leaves the keyboard
     * up if the user opened it explicitly.
     */
    public final void hideKeyboard() {
        if (activity != null && activity.getCurrentFocus() != null && 
        		activity.getCurrentFocus().getWindowToken() != null) {
        	InputMethodManager inputManager = (InputMethodManager)
	            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        
	        if (inputManager != null)
	        	inputManager.hideSoftInputFromWindow((activity.getCurrentFocus()
			            .getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Attaches SlidingMenuFragment and configures the menu's offset, shadow and fade. activity.m()
     * is a library call with a single-letter name, kept as it is.
     */
    public static void setupSlidingMenu(SlidingFragmentActivity activity) {
    	activity.m();
    	activity.getSupportFragmentManager()
    		.beginTransaction()
    		.replace(R.id.sliding_menu_frame, new SlidingMenuFragment())
    		.commit();
		
		// The menu slides in from the left, and content fades to 0.35 on a 0 to 1 scale as it
		// opens.
		SlidingMenu slidingMenu = activity.getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(0);		
    }
    
	/**
	 * Player events are marshalled onto the UI thread through runOnUiThread. A finishing or
	 * destroyed host ignores them.
	 */
	private PlaybackListener playerListener = new PlaybackListener() {
		@Override
		public void onPlayerEvent(PlaybackController controller, PlayerEvent event) {
			if (activity == null || activity.isFinishing()) {
				return;
			}			
			
			if (event == PlayerEvent.IsPlayingState) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatePlayPauseIcon();
					}
				});			
			} else if (event == PlayerEvent.EndedLoadingTrack) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateEmbeddedPlayer();
					}
				});
			}
		}
	};
	
	/**
	 * INVISIBLE rather than GONE keeps the bar's space, so the search layout does not shift.
	 */
	final void hideProgressBar() {
		if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
	}
    
    /**
     * The player is hidden when the queue is empty and there is no current song. Otherwise it is
     * shown only if getCurrentSong returns a song. For example, a queue of 3 with a null current
     * song still ends as GONE.
     */
    final void updateEmbeddedPlayer() {
		if (embeddedPlayerEnabled) {
	        View playerView = activity.findViewById(R.id.embedded_music_player);
	        if (playerView != null) {
	            PlaybackController playback = PlaybackController.instance;
	            
	            int total = PlaybackController.getQueueSize();
	            if (total <= 0 && (!playback.hasCurrentTrack() || 
	            		playback.getCurrentSong() == null)) {
	            	playerView.setVisibility(View.GONE);
	            } else {
	            	boolean visible = false;
	        		if (playerView != null && activity != null) {	        			
	        			Song song = PlaybackController.instance.getCurrentSong();
	        			if (song != null) {
	        				visible = true;
	    		  			TextView slickName = (TextView) playerView.findViewById(R.id.slick_song_name);
	    		  			if (slickName != null) {
	    		  				slickName.setText(song.getTitle());
	    		  			}
	    		  			TextView slickAlbum = (TextView) playerView.findViewById(R.id.slick_song_album);
	    		  			if (slickAlbum != null) {
	    		  				slickAlbum.setText(song.getAlbumName());
	    		  			}
	    		  			String artworkUrl = song.getImageUrl();
	    		  			
	    		  			// Artwork loads only for a non-empty URL; otherwise the image view
	    		  			// keeps its previous image.
	    		  			if (!TextUtils.isEmpty(artworkUrl)) {
	    		  				imageLoader.displayImage(
	    		  					ImageUrlBuilder.build(artworkUrl, false),
							    	(ImageView) playerView.findViewById(R.id.slick_album_image)); 		  					
	    		  			}
	    		        	updatePlayPauseIcon();
	        			}	        					        		
	        		}
	            	if (visible) {
	            		playerView.setVisibility(View.VISIBLE);
	            	} else {
	            		playerView.setVisibility(View.GONE);
	            	}
	            	
	            }
	        }
		}
    }
    
	/**
	 * true registers a new receiver for both suggestion actions. false unregisters it and nulls
	 * the field, so repeated false calls (onStop, back, close) do nothing after the first.
	 */
	final void registerSearchReceiver(boolean register) {
		if (register) {
	        searchReceiver = new SearchAutoCompleteReceiver(this);
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.lorrilio.content.SUGGESTIONS_RECEIVED");
	        filter.addAction("com.lorrilio.content.SUGGESTIONS_REQUESTED");
	        activity.registerReceiver(searchReceiver, filter);
		} else {
			if (searchReceiver != null) {
				activity.unregisterReceiver(searchReceiver);
				searchReceiver = null;
			}
		}
        
	}
	
	/**
	 * Reads the searchable configuration declared for SearchActivity in this package.
	 * SearchManager returns null if none is declared.
	 */
	private SearchableInfo createSearchableInfo() {
        ComponentName componentName = new ComponentName("com.lorrilio.free.app", SearchActivity.class.getName());
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        return searchManager.getSearchableInfo(componentName);        
	}
	
	/**
	 * Tells a PlayerActivity host about the focus change. When the player is enabled, it hides the
	 * player while search has focus and shows it again on focus loss. If the keyboard is active,
	 * showing waits for the keyboard to go.
	 */
	private void onSearchFocusChanged(boolean hasFocus, View v) {
		if (activity != null && activity instanceof PlayerActivity) {
			((PlayerActivity) activity).setNowPlayingPlaying(hasFocus);
		}
		
		if (embeddedPlayerEnabled) {
			// A null view means the change came from search open or close rather than a focus
			// event, so there is no keyboard to wait for.
			if (hasFocus || v == null) {
				setEmbeddedPlayerHidden(hasFocus);
			} else {
				InputMethodManager mgr = (InputMethodManager) activity.
						getSystemService(Context.INPUT_METHOD_SERVICE);
				
			    if (mgr != null && mgr.isActive()) {
			    	if (activity != null) {
						final View view = activity.findViewById(R.id.embedded_music_player);
						if (view != null) {												
							// Wait until the soft keyboard is gone before showing the player again
							view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								// Counts layout passes so the listener gives up after
								// MAX_LAYOUT_PASSES even if the keyboard seems to stay.
								private int layoutPassCount = 0;
						        
						        @Override
						        public void onGlobalLayout() {
						            layoutPassCount++;
						            final int MAX_LAYOUT_PASSES = 5;
						            
						            Rect rect = new Rect();
						            Window window = activity.getWindow();
						            View decorView = window.getDecorView();
						            decorView.getWindowVisibleDisplayFrame(rect);
						            
						            // Keyboard height is estimated as root height minus the
						            // visible frame height. Root 1280 with frame 1220 gives 60,
						            // which is under 120, so the player shows. A frame of 700
						            // gives 580, so it waits; the sixth pass shows it anyway.
						            int appHeight = rect.bottom - rect.top;
						            int rootHeight = view.getRootView().getHeight();
						            int heightDifference = rootHeight - appHeight;
						            
						            if (heightDifference < 120 || layoutPassCount > MAX_LAYOUT_PASSES) {
						            	view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						            	setEmbeddedPlayerHidden(false);
						            }
						        }
								});
						}
			    	}					        
			    } else {
			    	setEmbeddedPlayerHidden(false);
			    }
			}
		}
	}
	
	/**
	 * Inflates through whichever Sherlock base class the host uses; other hosts get no items. It
	 * then wires search, hides the partner item and drops search when offline. It returns true so
	 * the menu is shown.
	 */
	public final boolean onCreateOptionsMenu(Menu menu) {
        if (activity != null) {
        	if (activity instanceof SherlockFragmentActivity) {
        		((SherlockFragmentActivity) activity).getSupportMenuInflater().
            		inflate(getMenuResource(), menu);	
        	} else if (activity instanceof SherlockActivity) {
        		((SherlockActivity) activity).getSupportMenuInflater().
        			inflate(getMenuResource(), menu);
        	} else if (activity instanceof SherlockPreferenceActivity){
        		((SherlockPreferenceActivity) activity).getSupportMenuInflater().
        			inflate(getMenuResource(), menu);
        	}
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	//use ActionBar Search View in Android 3.0 or higher
            	MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            	if (searchMenuItem != null) {
            		View actionView = searchMenuItem.getActionView();
            		progressBar = (ProgressBar) actionView.
            			findViewById(R.id.autocomplete_progressbar);
            		searchActionView = actionView.findViewById(R.id.action_bar_search_view);
            		((android.widget.SearchView) searchActionView).
            			setSearchableInfo(createSearchableInfo());
        		    // search_plate is a framework-internal id, so it is looked up by name to
        		    // restyle the text field background.
        		    int plate_id = searchActionView.getContext().getResources().
        		    	getIdentifier("android:id/search_plate", null, null);
        		    searchActionView.findViewById(plate_id).setBackgroundResource(
        		    	R.drawable.textfield_searchview_holo_dark);
            		
            		android.widget.SearchView frameworkSearchView =
        				(android.widget.SearchView) searchActionView;
            		// Listeners are attached only when online; offline, the search item is removed
            		// further down anyway.
            		if (frameworkSearchView != null && !NetworkUtils.isOffline(activity)) {
	        		    // Opening search starts listening for suggestion broadcasts and hides the
	        		    // player, with no view to wait on.
	        		    frameworkSearchView.setOnSearchClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								registerSearchReceiver(true);
								onSearchFocusChanged(true, null);
							}						
		        		});
                    
	        		    frameworkSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
							
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								onSearchFocusChanged(hasFocus, v);
							}
		        		});
	                
	        		    // Returns false so SearchView still runs its default close handling after
	        		    // the receiver is unregistered.
	        		    frameworkSearchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
							
							@Override
							public boolean onClose() {
								registerSearchReceiver(false);
								onSearchFocusChanged(false, null);
								return false;
							}
		        		});
	                    
	        		    frameworkSearchView.setOnSuggestionListener(new android.widget.SearchView.OnSuggestionListener() {
							
							@Override
							public boolean onSuggestionSelect(int position) {
								return false;
							}
							
							@Override
							public boolean onSuggestionClick(int position) {
								// Reads SUGGEST_COLUMN_TEXT_1 at the clicked row. Outside the
								// results screen it submits that text and returns true to replace
								// the default handling. On the results screen it collapses the box
								// and returns false.
								boolean search = false;
								if (searchActionView != null) {
									android.widget.SearchView frameworkSearchView = 
										((android.widget.SearchView) searchActionView);					
									Cursor c = frameworkSearchView.getSuggestionsAdapter().getCursor();
									if (c != null && c.moveToPosition(position)) {
										String suggestion = c.getString(c.getColumnIndexOrThrow(
											SearchManager.SUGGEST_COLUMN_TEXT_1));
										
										// Don't perform search when we're already in the search result screen
										if (!(activity instanceof SearchResultsActivity)) {
											frameworkSearchView.setQuery(suggestion, true);
											search = true;
										} else {
											// Dismiss dropdown
											frameworkSearchView.setIconified(true);
											frameworkSearchView.setIconified(true);
										}
									}
								}
								return search;
							}
	        			});
            		}
            		
            		// On the results screen, the box starts expanded and shows the current query
            		// without submitting it, and focus is cleared.
            		if (activity instanceof SearchResultsActivity) {
        		    	((android.widget.SearchView) searchActionView).setIconified(false);
            		    String query = ((SearchResultsActivity) activity).getQuery();
            		    if (!TextUtils.isEmpty(query)) {
            		    	((android.widget.SearchView) searchActionView).setQuery(query, false);
        				}
            		    searchActionView.clearFocus();
            		}
            	}
            	
            	
            } else {
            	//use old Search View below Android 3.0
            	MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            	// Below API 11 the Sherlock SearchView is used, and its plate has a library
            	// resource id instead of a framework one.
            	if (searchMenuItem != null) {
            		View actionView = searchMenuItem.getActionView();
            		progressBar = (ProgressBar) actionView.
            			findViewById(R.id.autocomplete_progressbar);
            		searchView = (SearchView) actionView.
            			findViewById(R.id.action_bar_search_view);
            		searchView.setSearchableInfo(createSearchableInfo());
        		    searchView.
        		    	findViewById(R.id.abs__search_plate).setBackgroundResource(
        		    	R.drawable.textfield_searchview_holo_dark);
            		
            		SearchView compatSearchView = searchView;
            		if (compatSearchView != null && !NetworkUtils.isOffline(activity)) {
	        		    compatSearchView.setOnSearchClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								registerSearchReceiver(true);
								onSearchFocusChanged(true, null);
							}							
			        	});
	                    
	        		    compatSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
							
							@Override
							public boolean onClose() {
								registerSearchReceiver(false);
								onSearchFocusChanged(false, null);
								return false;
							}							
			        	});
	        		    
		        		compatSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
							
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								onSearchFocusChanged(hasFocus, v);
							}
		        		});
		                    
	                    compatSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
							
							@Override
							public boolean onSuggestionSelect(int position) {
								return false;
							}
							
							@Override
							public boolean onSuggestionClick(int position) {
								boolean search = false;
								if (searchView != null) {				
									Cursor c = searchView.getSuggestionsAdapter().getCursor();
									if (c != null && c.moveToPosition(position)) {
										String suggestion = c.getString(c.getColumnIndexOrThrow(
											SearchManager.SUGGEST_COLUMN_TEXT_1));
										
										// Don't perform search when we're already in the search result screen
										if (!(activity instanceof SearchResultsActivity)) {
											searchView.setQuery(suggestion, true);
											search = true;
										} else {
											// Dismiss dropdown
											searchView.setIconified(true);  
											
											searchView.setIconified(true);
										}
									}
								}
								return search;
							}
	        			});
            		}
            		
            		// Same results-screen prefill as the framework branch, with focus cleared
            		// before the query is set.
            		if (activity instanceof SearchResultsActivity) {
        		    	searchView.setIconified(false);
        		    	searchView.clearFocus();
            		    String query = ((SearchResultsActivity) activity).getQuery();
            		    if (!TextUtils.isEmpty(query)) {
            		    	searchView.setQuery(query, false);
        				}
            		}
            	}
            }
        	
        	// The partner subscription item shows only when partner mode is enabled.
        	if (!SubscriptionManager.instance.isPartnerEnabled()) {
        		MenuItem subscriptionMenuItem = menu.findItem(R.id.subscription_partner);
        		if (subscriptionMenuItem != null) {
        			subscriptionMenuItem.setVisible(false);
        		}
        	}
        	
        	// Offline hosts lose the search item entirely, which is why the listeners above are
        	// skipped then.
        	if (NetworkUtils.isOffline(activity)) {
        		menu.removeItem(R.id.action_search);
        	}
        }
		return true;
    }
	
	/**
	 * setMenuResource must be called before the menu is created to take effect.
	 */
	private int getMenuResource() {
		return menuResId == -1 ? R.menu.common_menu : menuResId;
	}
	
	public final void setMenuResource(int menuResId) {
		this.menuResId = menuResId;
	}
	
	/**
	 * Hides the keyboard as the search item collapses; true lets the collapse go ahead.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		hideKeyboard();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}
	
	/**
	 * Returns false for ids it does not know, so the host activity can handle them.
	 */
	public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
	        case R.id.action_search:
	        	if (activity != null) {
	        		activity.onSearchRequested();
	        	}
	            break;
	        case R.id.subscription_partner:
	           	// Each branch skips navigation when the host already is the target screen, so no
	           	// duplicate of it is stacked.
	           	if (SubscriptionManager.isSubscribed()) {
	           		if (!(activity instanceof SubscriptionPreferenceActivity)) {
	           			Navigator.openSubscriptionPreferences(activity);
	           		}
	        	} else {
	        		if (!(activity instanceof SelectSubscriptionActivity)) {
	        			Navigator.openSubscriptionSelection(activity,
	        				"com.lorrilio.subscription.type.default",
	        				"topLeftLogo");
	        		}
	        	}
	            break;
	        // Home toggles the sliding menu only for SlidingFragmentActivity hosts, but it is
	        // reported as handled in every case.
	        case android.R.id.home:
	        	if(activity instanceof SlidingFragmentActivity) {
	        		((SlidingFragmentActivity) activity).toggle();
        	    }
	        	break;
	        default:
	            handled = false;
        }
        
        return handled;
    }
	
	public final boolean onSearchClosed() {
		hideKeyboard();
		return true;
	}
	
	public final void setHandler(Handler handler){
        this.handler = handler;
    }
	
	public final void setTrackIdResolver(TrackIdResolver trackIdResolver) {
		this.trackIdResolver = trackIdResolver;
	}
	
	/**
	 * Saves the expires_in value from the login bundle into private "facebook-session"
	 * preferences. A missing key stores 0, as Bundle.getLong returns. commit writes synchronously.
	 */
	@Override
	public final void storeFacebookSessionExpiry(Bundle bundle) {
		if (activity != null) {				
			Context context = activity;
			long expiresIn = bundle.getLong("expires_in");
			SharedPreferences.Editor editor =
					context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
			editor.putLong("expires_in", expiresIn);
			editor.commit();
		}							
	}
	
	/**
	 * UNSPECIFIED lets the sensor decide when landscape is allowed; otherwise the activity is
	 * locked to portrait.
	 */
	private void updateOrientation() {
		if (activity != null) {
			int orientation = LorrilioApplication.isAllowLandscapeOrientation() ?
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			activity.setRequestedOrientation(orientation);
		}
		
	}
	
	
	/**
	 * Shows the pause icon while playing and the play icon otherwise.
	 */
	final void updatePlayPauseIcon() {
		if (activity != null && playPauseButton != null) {
			playPauseButton.setImageResource(PlaybackController.instance.isPlaying() ? 
					R.drawable.icn_slick_pause : R.drawable.icn_slick_play);
        }
	}
	
	public final void setEmbeddedPlayerEnabled(boolean enabled) {
		this.embeddedPlayerEnabled = enabled;
	}
	
	/**
	 * Works only for views tagged with EntityTag. The status from ReceiverRegistry picks the
	 * subscription type to offer, and any code other than 201, 202 or 204 does nothing.
	 */
	public final void handleSubscriptionClick(View v) {
		if (v != null && activity != null && !activity.isFinishing()) {
			Object tag = v.getTag();
			if (tag instanceof EntityTag) {
				EntityTag entityTag = (EntityTag) tag;
				
				Activity context = activity;
				long entityId = entityTag.entityId;
				long parentId = entityTag.parentId;
				long ownerId = entityTag.ownerId;
				
				int subscriptionStatus =
					ReceiverRegistry.getSubscriptionStatus(context, entityId,
						parentId, ownerId);
				switch (subscriptionStatus) {
					case 201:
						Navigator.openSubscriptionSelection(activity,
							"com.lorrilio.subscription.type.subscription.only",
							entityTag.entityName);
						break;
					case 202:
						Navigator.openSubscriptionSelection(activity,
							"com.lorrilio.subscription.type.topup",
							entityTag.entityName);
						break;
					case 204:
						Navigator.openSubscriptionSelection(activity,
							"com.lorrilio.subscription.type.default",
							entityTag.entityName);
						break;
				}				
			}
		}
	}
	
	// true hides the embedded player, false refreshes and shows it
	final void setEmbeddedPlayerHidden(boolean hidden) {
		// Does nothing on a finishing or destroyed host, so late callbacks cannot touch its views.
		if (activity != null && !activity.isFinishing()) {
			if (hidden) {
				View playerView = activity.findViewById(R.id.embedded_music_player);
				if (playerView != null) {
					playerView.setVisibility(View.GONE);
				}
			} else {
				updateEmbeddedPlayer();
			}
		}
	}
	
	/**
	 * Static nested receiver that holds its delegate explicitly. It moves progress-bar changes
	 * onto the shared main handler.
	 */
	public static class SearchAutoCompleteReceiver extends BroadcastReceiver {

		final ActivityDelegate delegate;
		
		public SearchAutoCompleteReceiver(ActivityDelegate delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// SUGGESTIONS_REQUESTED shows the progress bar and SUGGESTIONS_RECEIVED hides it;
			// other actions are ignored.
			if ("com.lorrilio.content.SUGGESTIONS_REQUESTED".equals(intent.getAction())) {
			    mainHandler.post(new Runnable() {
			        @Override
			        public void run() {
			        	if (delegate.progressBar == null) {
			        		Log.e(TAG, "Show: Progressbar is null");
			        	} else {
			        		delegate.progressBar.setVisibility(View.VISIBLE);
			        	}
			        }
			    });
			    
			} else if ("com.lorrilio.content.SUGGESTIONS_RECEIVED".equals(intent.getAction())) {
	            mainHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                	delegate.hideProgressBar();
	                }
	            });		    
			}
		}
		
	}
	
}
