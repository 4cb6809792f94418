/*
 * Shows the comments on an album or playlist named by the intent's "entityType" and "id" extras,
 * and lets a signed-in user add one. onCreate shows a loading animation, fetches the comments on a
 * background thread and passes them to the UI thread through handler. Message 2 builds the list in
 * populateComments, which queues message 1 to reveal the list and the input. Pressing Done in the
 * edit box posts the comment on another thread: success appends it through message 3, and failure
 * shows a toast through message 4. Signed-out users are sent to LoginActivity when the edit box
 * gains focus.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorrilio.AuthManager;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.adapter.CommentsAdapter;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.api.ApiService;
import com.lorrilio.free.app.R;
import com.lorrilio.data.Comment;
import com.lorrilio.data.CommentsData;
import com.lorrilio.model.UserInfo;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.model.AlbumInfo;
import com.lorrilio.model.CurrentUser;
import com.lorrilio.model.PlaylistInfo;
import com.lorrilio.model.account.UserStore;
import com.lorrilio.store.AlbumInfoStore;
import com.lorrilio.store.PlaylistInfoStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsActivity  extends BaseDelegatingSlidingFragmentActivity implements ActionBarOwner {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
	
		setTitle(R.string.titleActivityComments);
		setupActionBar(getSupportActionBar());
	
		// set loading layout
		handler.sendEmptyMessage(0);
	
		// entityId stays 0 and entityTitle null when the type is neither album nor playlist, or
		// when the store has no entry for the id; the fetch below still runs with those values.
		entityType = getIntent().getStringExtra("entityType");
		long id = getIntent().getLongExtra("id", -1);
                
                if ("album".equals(entityType)) {
                    AlbumInfo albumInfo = AlbumInfoStore.instance.findById(id);
                    if (albumInfo != null) {
                        entityId = albumInfo.getId();
                        entityTitle =  albumInfo.getTitle();
                    }
                }
                
                if ("playlist".equals(entityType)) {
                    PlaylistInfo playlistInfo = PlaylistInfoStore.instance.findById(id);
                    if (playlistInfo != null) {
                        entityId = playlistInfo.getId();
                        entityTitle = playlistInfo.getTitle();
                    }
                    
                }

		parentLayout = findViewById(R.id.parent_layout);
		commentsList = (ListView) findViewById(R.id.list_comments);
		commentsList.setOnScrollListener(new OnScrollListener() {
                    
                @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		    // Image loading is paused only while the list flings, and resumes on any other scroll
		    // state.
		    if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
		        imageLoader.setPaused(true);
		    } else {
		        imageLoader.setPaused(false);
		    }
                }
		
		@Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
		}
	    });
	
		addCommentLayout = (LinearLayout) findViewById(R.id.add_comment);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		commentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the edit box while signed out opens the login screen with request
                    // code 10008, which onActivityResult checks.
                    if (hasFocus && !AuthManager.instance.isLoggedIn()) {
                            Intent intent = new Intent(CommentsActivity.this, LoginActivity.class);
                            intent.putExtra("lorrilioAction", "comment");
                            intent.putExtra("entityType", entityType);
                            startActivityForResult(intent, 10008);
                        }
                    }
                
                });
		commentEditText.setOnEditorActionListener(new OnEditorActionListener() {
	
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	                    boolean handled = false;
	                    // Only the Done action posts. A comment needs a type, an id other than -1
	                    // and at least three characters, so "ok" is ignored while "yes" is sent.
	                    if (actionId == EditorInfo.IME_ACTION_DONE) {
	                        String comment = view.getText().toString();
	                        if (entityType != null && -1 != entityId
	                           && comment.length() > 2) {
	                        // Signed-out or missing users fall through without posting, though the
	                        // keyboard is still hidden.
	                        if (AuthManager.instance.isLoggedIn()) {
	                            final CurrentUser user = UserStore.instance.getCurrentUser();
	                            if (user != null) {
	                                final String commentText = comment;
	                                new Thread(new Runnable() {
	                                    
	                                    @Override
	                                    public void run() {
	                                        // Network work runs at background priority off the UI
	                                        // thread; its results reach the views only through
	                                        // handler messages.
	                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	                                        
	                                        ApiResponse<?> response = ApiService.postComment(entityType, entityId, user.getId(),
	                                                commentText);
	                                        if (response.getStatusCode() == 200) {
	                                            String connection = "lorrilio";
	                                            AnalyticsLogger.instance.logEvent("comment", entityType, 
	                                                    String.valueOf(entityId), entityTitle, connection);
	                                            // The new entry uses the same keys as the maps built
	                                            // in populateComments, with a null photo stored as
	                                            // an empty string.
	                                            Map<String, Object> comment = new HashMap<String, Object>();
	                                            comment.put("comment", commentText);
	                                            String photo = user.getPhotoUrl();
	                                            comment.put("photo", photo == null ? "" : photo);
	                                            comment.put("user", user.getName());
	                                            Calendar cal = Calendar.getInstance();
	                                            // The timestamp is local time in
	                                            // year-month-day'T'hour:minute:second form, with no
	                                            // time zone.
	                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	                                            comment.put("created", sdf.format(cal.getTime()));
	                                            // Message 3 adds the entry to the list and refreshes
	                                            // the adapter on the UI thread.
	                                            handler.obtainMessage(3, comment).sendToTarget();
	                                        } else {
	                                            handler.sendEmptyMessage(4);
	                                        }
	                                    }
	                                }).start();
	                                
	                            } 
	
	                        } 
	                        hideKeyboard();
	                    }
					// Every Done action is reported as handled, even when nothing was posted.
					handled = true;
				}
				return handled;
			}
		});
	
		com.lorrilio.image.ImageCache imageCache = 
				new com.lorrilio.image.ImageCache(this, "imageCache");
		imageCache.init(this, LorrilioApplication.getImageCacheConfig());

		// The 70dp avatar size is converted to pixels for the current density, e.g. 140 pixels at
		// a density of 2.0.
		float imageSizeDp = 70f ;
		int icon_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				imageSizeDp, getResources().getDisplayMetrics());
		imageLoader = new ImageLoader(this, icon_size);
		imageLoader.setImageCache((BaseLorrilioApplication) getApplication(), imageCache);
		imageLoader.setDefaultImage(R.drawable.default_user_grey);
	
		// Comments are fetched once here. A non-200 response sends no message, so the loading
		// animation stays up and the list is never built.
		new Thread(new Runnable() {
		    
	            @Override
	            public void run() {
	                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ApiResponse<CommentsData> response =
				ApiService.getComments(entityType, entityId);
			if (response.getStatusCode() == 200) {
				commentsData = response.getData();
				handler.sendEmptyMessage(2);
			}
		}
		}).start();
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		imageLoader.setPaused(false);
		// Moving focus to the parent layout keeps the edit box unfocused; its focus listener would
		// otherwise open the login screen for a signed-out user.
		parentLayout.requestFocus();
	}
	
	@Override
	public void onPause() {
		imageLoader.setPaused(true);
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
		// Cancelling login refocuses the parent layout so the edit box is no longer focused; other
		// request codes go to the superclass.
		if (10008 == requestCode) {
			if (resultCode == RESULT_CANCELED) {
				findViewById(R.id.parent_layout).requestFocus();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		imageLoader.release();
		imageLoader = null;
		super.onDestroy();
	
	}
	
	protected final void populateComments() {
		// Message 1 is queued rather than run, so the list and input are revealed only after this
		// method has built the adapter.
		handler.sendEmptyMessage(1);
		String[] from = new String[]{"comment", "user", "created", "photo"};
		int[] to = new int[]{R.id.comment, R.id.createdByName, R.id.time, R.id.icon};
		CommentsData commentsData = this.commentsData;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<Long, UserInfo> users = commentsData.getUsers();
		// Without a users map the list stays empty; a comment with no author, or an author missing
		// from the map, lacks the "photo" and "user" keys.
		if (users != null) {
			for (Comment item : commentsData.getComments()) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("comment", item.getText());
				itemMap.put("created", item.getCreated());
				if (item.getAuthor() != null) {
					UserInfo userInfo = users.get(item.getAuthor().getId());
					if (userInfo != null) {
						if (userInfo.getPhoto() != null) {
							itemMap.put("photo", userInfo.getPhoto().getUrl());
						}
						if (userInfo.getName() != null) {
							itemMap.put("user", userInfo.getName().getValue());
						}
					}
				}
				list.add(itemMap);
			}
		}
		// Reverses the server's order before display; comments added later through message 3 are
		// appended at the end of this list.
		Collections.reverse(list);
		comments = list;
		commentsAdapter = new CommentsAdapter(this, comments, from, to, imageLoader);
		commentsList.setAdapter(commentsAdapter);
		// Only the animation image is hidden here; message 1 hides the surrounding loading layout.
		loadingImage.setVisibility(View.GONE);
		commentsList.setVisibility(View.VISIBLE);
	}

	ListView  commentsList;
	EditText commentEditText;
	LinearLayout addCommentLayout;
	/**
	 * Zero unless onCreate found a matching album or playlist.
	 */
	long entityId;
	String entityType;
	CommentsAdapter commentsAdapter;
	LinearLayout loadingLayout;
	ImageLoader imageLoader;
	AnimationDrawable loadingAnimation;
	ImageView loadingImage;
	private View parentLayout;
	/**
	 * Written by the fetch thread and read on the UI thread in populateComments once message 2 is
	 * delivered.
	 */
	CommentsData commentsData;
	List<Map<String, Object>> comments;
	String entityTitle;

	// Runs UI updates posted from the worker threads
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// Message codes are 0 for showing the loading animation, 1 for showing the list and
			// input, 2 for building the list, 3 for adding the posted comment and refreshing, and 4
			// for a failed post.
			switch (message.what) {
			case 0:
				// Handled first because onCreate queues it before anything else; it looks up the
				// loading views that populateComments and case 1 later use.
				loadingImage = (ImageView) findViewById(R.id.loading_anim2);
				loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
				loadingAnimation.start();
				loadingLayout = (LinearLayout) findViewById(R.id.loading);
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				loadingLayout.setVisibility(View.GONE);
				addCommentLayout.setVisibility(View.VISIBLE);
				commentsList.setVisibility(View.VISIBLE);
				break;
			case 2:
				populateComments();
				break;
			case 3:
				// Relies on populateComments having set comments and commentsAdapter; the object
				// is the map built by the posting thread.
				comments.add((Map<String, Object>) message.obj);
				commentsAdapter.setComments(comments);
				commentEditText.setText("");
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "Comment is not posted", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
}
