/*
 * Handles sync and download requests described by intent extras and dispatches them to
 * DownloadManager.INSTANCE. When a "classname" extra is present, it selects playlist or track
 * sync. Without it, a "syncServiceAction" of "getMusicFile" enqueues one or more track ids and
 * starts downloads in this handler.
 */
package com.lorrilio.service;

import android.content.Intent;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.android.app.BackgroundThreadIntentService;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.sync.SyncedPlaylist;
import com.lorrilio.sync.SyncedTrack;

import java.util.ArrayList;

public class SyncService extends BackgroundThreadIntentService implements
		ActionBarOwner {
	private static final String TAG = SyncService.class.getSimpleName();

	public SyncService() {
		super("SyncService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (null != intent) {
			String className = intent
					.getStringExtra("classname");
			long userServerID = intent.getLongExtra(
					"userServerId", -1);
			long modelId = intent.getLongExtra(
					"id", -1);
			long[] modelIdList = intent.getLongArrayExtra(
					"idList");
			// Stays null when there is no idList extra, and is then passed to syncPlaylists as
			// null.
			ArrayList<Long> listOfIds = null;
			if (null != modelIdList) {
				listOfIds = new ArrayList<Long>(modelIdList.length);
				for (long id : modelIdList) {
					listOfIds.add(id);
				}
			}
			if (null != className) {
				if (className.equals(SyncedPlaylist.class.getSimpleName())) {
					// A single id (not -1) takes precedence over the id list.
					if (-1 != modelId) {
						DownloadManager.INSTANCE.syncPlaylist(modelId,
								userServerID);
					} else {
						DownloadManager.INSTANCE
								.syncPlaylists(listOfIds, userServerID);
					}
				} else if (className.equals(SyncedTrack.class.getSimpleName())) {
					// Track sync uses only the single id; with id -1 the id list is ignored and
					// nothing happens.
					if (-1 != modelId) {
						DownloadManager.INSTANCE.syncTrack(modelId,
								userServerID, true);
					}
				}
			} else {
				String action = intent.getStringExtra("syncServiceAction");
				if ("getMusicFile".equals(action)) {
					boolean isReplaceDownloadQueue = intent.getBooleanExtra("isReplaceDownloadQueue", true);
					// Here -2 marks a missing single id, and the trackIds array is used only in
					// that case.
					long trackId = intent.getLongExtra("trackId", -2);
					if (-2 != trackId) {
						DownloadManager.INSTANCE.enqueueTrackIds(new long[] { trackId },
								isReplaceDownloadQueue);
						DownloadManager.INSTANCE.startDownloads();
					} else {
						long[] trackIds = intent.getLongArrayExtra("trackIds");
						// A null or empty array enqueues nothing and does not start downloads.
						if (trackIds != null && trackIds.length > 0) {
							DownloadManager.INSTANCE.enqueueTrackIds(trackIds,
									isReplaceDownloadQueue);
							DownloadManager.INSTANCE.startDownloads();
						}
					}
				}
				
			}
		}

	}

}
