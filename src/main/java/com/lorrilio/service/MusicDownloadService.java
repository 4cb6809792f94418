/*
 * Turns start commands into download-queue work on DownloadManager.INSTANCE. onStartCommand reads
 * a command and an entity from string extras and, for each known pair, starts a short max-priority
 * thread that does the queue work. The enqueue, resume and sync paths then call startWorkerThread.
 * The worker runs workerTask and shares the static workerThread field with it: the task downloads,
 * clears the field and stops the service. Because workerTask is assigned in onCreate, starting a
 * worker depends on onCreate having run first.
 */
package com.lorrilio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.model.PlayerQueue;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.Song;
import com.lorrilio.model.store.AlbumStore;
import com.lorrilio.model.store.ModelRepository;
import com.lorrilio.model.store.PlaylistStore;

import java.util.List;

public class MusicDownloadService extends Service implements ActionBarOwner {
	private static final String TAG = MusicDownloadService.class.getSimpleName();
	
	/**
	 * Static and assigned on each onCreate; startWorkerThread wraps it in a new Thread each time
	 * it starts a worker.
	 */
	private static Runnable workerTask;
	/**
	 * Non-null while a worker exists; startWorkerThread and the clear commands read and write it
	 * under the service instance's lock.
	 */
	static Thread workerThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only driven through startService intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		// The worker runs this task: it downloads the queue, stops, clears the worker field so a later start
		// can create a new one, then stops the service.
		workerTask = new Runnable() {
            @Override
            public void run() {
            	DownloadManager.INSTANCE.startDownloads();
            	DownloadManager.INSTANCE.stopDownloads();
            	synchronized (this) {
                    workerThread = null;
                }
            	MusicDownloadService.this.stopSelf();
            }
        };
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The platform passes a null intent when it restarts a sticky service after killing its
		// process; returning START_NOT_STICKY then stops further automatic restarts.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		
		String entity = intent.getStringExtra("com.lorrilio.subscription.extra.entity");
		String command = intent.getStringExtra("com.lorrilio.subscription.command");
		
		if ("com.lorrilio.subscription.command.download".equals(command)) {
			if ("song".equals(entity)) {
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						downloadTracks(intent);
					}
				});
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
			} else if ("album".equals(entity) || "playlist".equals(entity)) {
				// Both ids default to -1 when the extra is missing; both are read because
				// enqueueCollection takes both.
				long albumId = intent.getLongExtra("com.lorrilio.subscription.extra.album_id", -1);
				long playlistId = intent.getLongExtra("com.lorrilio.subscription.extra.playlist_id", -1);
				
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean isAlbum = "album".equals(entity);
						String source = (isAlbum? "album" : "playlist");
						
						List<Song> tracks = null;
						if (isAlbum) {
							// The collection must exist in its store before its queue item and
							// songs are fetched; otherwise nothing is enqueued and no worker
							// starts.
							if (AlbumStore.instance.find(AlbumStore.buildKey(albumId, false)) == null) {
								return;
							}
							QueueItem qItem = ModelRepository.instance.getQueueItem(AlbumStore.buildKey(albumId, false));
							tracks = qItem.getSongs();
							
						} else {
							if (PlaylistStore.instance.find(PlaylistStore.buildKey(playlistId, false)) == null) {
								return;
							}
							QueueItem qItem = ModelRepository.instance.getQueueItem(PlaylistStore.buildKey(playlistId, false));
							tracks = qItem.getSongs();
						}
						if (tracks == null) {
							return;
						}
						// Copies song ids in list order into a primitive array; for example, songs
						// with ids 10, 11 and 12 give {10, 11, 12}.
						long[] trackIds = new long[tracks.size()];
						int i = 0;
						for (Song track : tracks) {
							trackIds[i++] = track.getId(); 
						}
						DownloadManager.INSTANCE.enqueueCollection(trackIds, albumId, playlistId, true, source);
						startWorkerThread();
					}
				});
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
			} else if ("playerQueue".equals(entity)) {
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// A null id list enqueues nothing and starts no worker, but an empty list
						// still enqueues an empty array and starts a worker.
						List<Long> ids = PlayerQueue.getTrackIds();
						if (ids != null) {
							long[] trackIds = new long[ids.size()];
							for (int i = 0; i < trackIds.length; i++) {
								trackIds[i] = ids.get(i);
							}
							// Uses the fixed ids -1 and -5 and the source "player_queue" instead
							// of intent extras.
							DownloadManager.INSTANCE.enqueueCollection(trackIds, -1, -5, true, "player_queue");
							startWorkerThread();
						}
					}
				});
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
			}
		} else if ("com.lorrilio.subscription.command.download.delete".equals(command)) {
			// The delete commands only change the queue and never start a worker.
			if ("song".equals(entity)) {
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						removeTracksFromQueue(intent);
					}
				});
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
			} else if ("album".equals(entity) || "playlist".equals(entity)) {
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						removeTracksByCollection(intent);
					}
				});
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
			}
		} else if ("com.lorrilio.subscription.command.download.resume".equals(command)) {
			Thread th = new Thread(new Runnable() {
				
				@Override
				public void run() {
					startWorkerThread();					
				}
			});
			th.setPriority(Thread.MAX_PRIORITY);
			th.start();
		} else if ("com.lorrilio.subscription.command.clear.queue".equals(command)) {
			// Holding the same lock as startWorkerThread means no new worker can be created
			// between the null check and the interrupt.
			synchronized (MusicDownloadService.this) {
				if (MusicDownloadService.workerThread != null) {
					// The interrupt only sets the thread's flag. Once startDownloads returns,
					// workerTask still runs stopDownloads, clears the field and stops the service.
					workerThread.interrupt();
				}
			}
			Thread th = new Thread(new Runnable() {
				
				@Override
				public void run() {
					DownloadManager.INSTANCE.clearQueue();
				}
			});
			th.setPriority(Thread.MAX_PRIORITY);
			th.start();
		} else if ("com.lorrilio.subscription.command.clear.downloads".equals(command)) {
			synchronized (MusicDownloadService.this) {
				if (MusicDownloadService.workerThread != null) {
					workerThread.interrupt();
				}
			}
			Thread th = new Thread(new Runnable() {
				
				@Override
				public void run() {
					DownloadManager.INSTANCE.clearQueue();
					// The queue is cleared before the downloads, so queued items are gone before
					// any files are cleared.
					DownloadManager.INSTANCE.clearDownloads();
				}
			});
			th.setPriority(Thread.MAX_PRIORITY);
			th.start();
		} else if ("com.lorrilio.subscription.command.download.sync".equals(command)) {
			Thread th = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// resync runs to completion on this thread before the worker is started.
					DownloadManager.INSTANCE.resync();
					startWorkerThread();					
				}
			});
			th.setPriority(Thread.MAX_PRIORITY);
			th.start();
		}
		
		// Every non-null intent, including one with an unknown command or entity, gets
		// START_STICKY.
		return START_STICKY;
	}
	
	final int downloadTracks(Intent intent) {
		long[] trackIds = intent.getLongArrayExtra("com.lorrilio.subscription.extra.track_ids");
		
		long albumId = intent.getLongExtra("com.lorrilio.subscription.extra.album_id", -1);
		long playlistId = intent.getLongExtra("com.lorrilio.subscription.extra.playlist_id", -1);
		String source = intent.getStringExtra("com.lorrilio.subscripion.source");

		// A missing or empty track id array enqueues nothing and starts no worker.
		if (trackIds == null || trackIds.length == 0) {
			return START_NOT_STICKY;
		} else {
			DownloadManager.INSTANCE.enqueueTracks(trackIds, albumId, playlistId, source);
			startWorkerThread();
			return START_STICKY;
		}
		
	}
	
	static int removeTracksFromQueue(Intent intent) {
		long albumId = intent.getLongExtra("com.lorrilio.subscription.extra.album_id", -1);
		long playlistId = intent.getLongExtra("com.lorrilio.subscription.extra.playlist_id", -1);
		// The track id array is passed to removeTracks as read, even when it is null.
		long[] trackIds = intent.getLongArrayExtra("com.lorrilio.subscription.extra.track_ids");
		DownloadManager.INSTANCE.removeTracks(trackIds, albumId, playlistId);
		return START_NOT_STICKY;
	}
	
	static void removeTracksByCollection(Intent intent) {
		long albumId = intent.getLongExtra("com.lorrilio.subscription.extra.album_id", -1);
		long playlistId = intent.getLongExtra("com.lorrilio.subscription.extra.playlist_id", -1);
		// With neither id set, nothing is removed.
		if (albumId == -1 && playlistId == -1) {
			return;
		}
		// The album id wins when both are set; for example, album 7 with playlist 3 calls
		// removeCollection(7, true).
		boolean isAlbum = (albumId != -1);
		DownloadManager.INSTANCE.removeCollection(isAlbum? albumId : playlistId, isAlbum);	
	}
	
	/**
	 * At most one worker exists at a time. A new one is created only after workerTask has reset the
	 * field.
	 */
	final void startWorkerThread() {
		synchronized (MusicDownloadService.this) {
			if (workerThread == null) {
				workerThread = new Thread(workerTask);
				workerThread.setPriority(Thread.MAX_PRIORITY);
				workerThread.start();
			}
		}
	}

}
