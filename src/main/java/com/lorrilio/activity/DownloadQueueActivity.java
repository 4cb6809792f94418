/*
 * Shows the download queue as a track list inside a sliding-menu activity and keeps it loaded
 * while the device is online. onCreate builds a TimedCache of queue items from the shared
 * ModelRepository and wraps it in a DownloadQueueAdapter. It adds a TopSongsFragment that is
 * handed the adapter as its data loader and the same cache. Each onResume either finishes the
 * activity when offline or starts a QueueLoadTask and registers a connectivity receiver, which
 * onPause unregisters. An intent extra can open a low-storage dialog that leads to system storage
 * settings or to My Downloads.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.ui.DownloadQueueAdapter;
import com.lorrilio.controller.Navigator;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.ui.QueueListener;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.TimedCache;
import com.lorrilio.model.store.ModelRepository;
import com.lorrilio.util.ReceiverRegistry;
import com.mopub.mobileads.MoPubView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class DownloadQueueActivity extends SlidingFragmentActivity implements
		ActivityHost, ActionBarOwner {

	private static final String TAG = DownloadQueueActivity.class
			.getSimpleName();

	/**
	 * Assigned in onCreate; onStart, onStop and onDestroy call it without a null check, so it must
	 * be set before those callbacks run.
	 */
	private ActivityDelegate delegate;
	private TopSongsFragment trackFragment;
	TimedCache<QueueItem> downloadQueue;
	DownloadQueueAdapter adapter;
	QueueListener queueListener;
	ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(long total) {
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.download_queue));
		setContentView(R.layout.activity_album_or_playlist);

		// Setup view actions and state
		delegate = new ActivityDelegate(this);
		delegate.setupSlidingMenu(this);
		delegate.onResume();
		delegate.setEmbeddedPlayerEnabled(true);
		delegate.setupActionBar(getSupportActionBar(), true);
		delegate.setMenuResource(R.menu.partner_subscription_menu);

		// The layout may have no ad view, so it is hidden only when found.
		MoPubView adView = (MoPubView) findViewById(R.id.adview);
		if (adView != null) {
			adView.setVisibility(View.GONE);
			adView.c();
		}

		ModelRepository repo = ModelRepository.instance;
		QueueItem emptyQueue = repo.getQueueItem("downloadQueue");
		// The constructor receives 24*60*60*1000 = 86,400,000, one day if counted in milliseconds;
		// setExpiry(-1) below then sets the expiry again.
		downloadQueue = new TimedCache<QueueItem>(emptyQueue,
				"downloadQueue:", 24 * 60 * 60 * 1000);
		downloadQueue.setDefaultItem(repo.getQueueItem("downloadQueue"));
		downloadQueue.setKey("downloadQueue");
		downloadQueue.setLabel("downloadQueue");
		downloadQueue.setExpiry(-1);
		adapter = new DownloadQueueAdapter(downloadQueue, progressListener);

		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager
				.beginTransaction();

		int fragmentId = 0;
		int listItemLayoutId = R.layout.list_item_track;

		// Parallel to from: from[i] is bound to view to[i], so "title" fills R.id.title and
		// "serverId" fills R.id.dropDownMenuImageView; both arrays need the same length of six.
		int to[] = new int[] { R.id.rowLayout, R.id.title,
				R.id.singerNames, R.id.likeCount, R.id.icon,
				R.id.dropDownMenuImageView };
		String from[] = new String[] { "_id", "title", "singerName",
				"likesCount", "imageUrlText", "serverId" };

		trackFragment = TopSongsFragment.newInstance(fragmentId, listItemLayoutId, from,
				to, R.layout.list_header_download_queue, false);

		// The adapter, cache and empty message are passed to the fragment instance after commit,
		// through setters rather than through arguments.
		transaction.add(R.id.trackList, trackFragment);
		transaction.commit();

		adapter = new DownloadQueueAdapter(downloadQueue, progressListener);
		// The adapter is loaded before the fragment gets it as its data loader.
		adapter.load();
		trackFragment.setDataLoader(adapter);
		trackFragment.setTimedCache(downloadQueue);
		trackFragment.setEmptyMessage(getResources().getString(
				R.string.download_queue_empty));
		queueListener = new QueueUpdateListener(this);
		adapter.setQueueListener(queueListener);

		// The dialog cannot be cancelled, so it closes only through one of its two buttons, and
		// both go to dialogListener.
		if (getIntent().getBooleanExtra(
				"com.lorrilio.downloadqueueactivity.show.low.storage.dialog", false))
			new AlertDialog.Builder(this)
					.setMessage(R.string.low_storage_message)
					.setTitle(R.string.low_storage_title)
					.setCancelable(false)
					.setPositiveButton(R.string.system_settings,
							dialogListener)
					.setNegativeButton(R.string.my_downloads_title,
							dialogListener).show();
	}

	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
				// Not every device has an internal-storage settings screen; when none is found,
				// the same intent is retried with the general settings action.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setAction(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Navigator.showMyDownloads(DownloadQueueActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		delegate.onStart();
	}

	@Override
	protected void onStop() {
		delegate.onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When offline the activity finishes at once, so no queue load and no receiver
		// registration happen on that resume.
		if (NetworkUtils.isOffline(this))
			finish();
		else {
			delegate.onPostCreate();
			loadQueue();
			// Paired with the unregister call in onPause, so the receiver is active only while the
			// activity is in the foreground.
			ReceiverRegistry.setConnectivityReceiverRegistered(this, true,
					connectionReceiver);
		}
	}

	@Override
	protected void onPause() {
		ReceiverRegistry.setConnectivityReceiverRegistered(this, false,
				connectionReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (delegate != null)
			return delegate.onOptionsItemSelected(item);
		else
			return super.onOptionsItemSelected(item);
	}

	final void loadQueue() {
		// Each call starts a new QueueLoadTask for this activity; start receives a one-element
		// Integer array holding 0.
		new QueueLoadTask(this).start(new Integer[] { 0 });
	}

	/**
	 * Created with this activity; registered in onResume and unregistered in onPause.
	 */
	BroadcastReceiver connectionReceiver = new ConnectivityReceiver(this);

	@Override
	public void bindFragment(int index, Fragment newFragment) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (delegate != null)
			return delegate.onCreateOptionsMenu(menu);
		else
			return super.onCreateOptionsMenu(menu);
	}

	// Event handlers

	public void onClickDropDown(View view) {
		if (delegate != null)
			delegate.onClickDropDown(view);
	}

	/**
	 * Forwards the clicked view to the delegate's subscription handling.
	 */
	public void onClickDownload(View v) {
		if (delegate != null)
			delegate.handleSubscriptionClick(v);
	}
}
