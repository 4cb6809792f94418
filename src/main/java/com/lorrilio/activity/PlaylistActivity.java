/*
 * Shows a playlist through the album-or-playlist base screen and adds an Edit action only when the
 * signed-in user owns the loaded playlist. The options menu is kept in a field so that onResume
 * and the post-edit refresh can check ownership again and toggle that item. Choosing Edit collects
 * the current queue item's tracks in track-list order and hands them to the playlist editor. The
 * editor's result either closes this screen after a delete, or saves the returned track ids and
 * rebinds the reloaded playlist.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.AuthManager;
import com.lorrilio.controller.Navigator;
import com.lorrilio.data.LocalPlaylistRepository;
import com.lorrilio.data.PlaylistRepository;
import com.lorrilio.data.TrackSource;
import com.lorrilio.free.app.R;
import com.lorrilio.model.LocalPlaylist;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.Song;
import com.lorrilio.model.store.ModelRepository;

import java.util.List;

public class PlaylistActivity extends BaseAlbumOrPlaylistActivity {
	
	Menu optionsMenu;
	
	@Override
    public boolean onCreateOptionsMenu(final Menu mainMenu) {
		optionsMenu = mainMenu;
		// The item is added only if ownership holds when the menu is built; otherwise no edit item
		// exists, the later findItem calls return null, and it stays absent.
		if (userOwnsPlaylist()) {
			mainMenu.add(Menu.NONE, R.id.editMenuId, Menu.NONE, R.string.edit).setIcon(R.drawable.icn_edit_playlist).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
        return super.onCreateOptionsMenu(mainMenu);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (optionsMenu != null) {
            MenuItem editMi = optionsMenu.findItem(R.id.editMenuId);
            if (editMi != null) {
            	editMi.setVisible(userOwnsPlaylist());
            }
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item != null) {
			switch (item.getItemId()) {
			case R.id.editMenuId:
				if (entity != null) {
					String playlistName = entity.getName();
					long playlistId = entity.getId();
					// Stays null when there is no queue item or it has no tracks, so the editor
					// then receives no track array.
					long trackIds[] = null;
					QueueItem queueItem = ModelRepository.instance.getQueueItem(getQueueItemId());
					if (queueItem != null) {
						List<Song> tracksList = TrackSource.instance.getTracks(queueItem.getId(), "trackListIndex");
						if (tracksList != null && tracksList.size() > 0) {
							trackIds = new long[tracksList.size()];
							int i=0;
							for (Song s: tracksList) {
								// A null song still takes its slot with id 0, which keeps the
								// array aligned with the list positions.
								trackIds[i++] = s != null ? s.getId() : 0l;
							}
						}
						
					}
					Navigator.openPlaylistEdit(this, playlistName, playlistId, trackIds);
				}
				return true;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only results for request code 10006 are handled here; every other code goes to the
		// superclass.
		if (10006 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				boolean isPlaylistDeleted = data != null ? data.getBooleanExtra("isPlaylistDeleted", false) : false;
				if (isPlaylistDeleted) {
					finish();
				} else {
					long trackIds[] = data != null ? data.getLongArrayExtra("trackIds") : null;
					if (trackIds != null && trackIds.length > 0 && entity != null) {
						QueueItem queueItem = ModelRepository.instance.getQueueItem(getQueueItemId());
						if (queueItem != null) {
							// Stores the edited order against the same queue item, tagged as a
							// playlist with the entity's name and server id.
							TrackSource.instance.saveTracks(queueItem.getId(), trackIds, "playlist", entity.getName(), entity.getServerId());
						}
					}
					getAdapter().refresh();
					
					// Posted to the handler so the reload and rebind run after this callback
					// returns; the playlist is fetched again by server id, so the rebind uses the
					// stored record rather than the old in-memory entity.
					handler.post(new Runnable() {
						public void run() {
							if (entity != null) {
								entity = PlaylistRepository.instance.findByServerId(entity.getServerId());
								long userServerId = getUserServerId();
								// The rebind and the menu update are both skipped when there is no
								// positive user id.
								if (userServerId > 0) {
									LocalPlaylist localPlaylist = LocalPlaylistRepository.instance.find(getUserServerId(), entity.getId());
									bindEntity(new EntityPair<Playlist, LocalPlaylist>(entity, localPlaylist));
									if (optionsMenu != null) {
                                        MenuItem editMi = optionsMenu.findItem(R.id.editMenuId);
                                        if (editMi != null) {
                                        	editMi.setVisible(userOwnsPlaylist());
                                        }
									}
								}
							}
						}
					});
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	final boolean userOwnsPlaylist() {
		// The entity is null-tested before its user id is read; the edit action needs an exact
		// match between the logged-in user's server id and the playlist's owner id.
		return isLoaded() && AuthManager.instance.isLoggedIn() && entity != null && AuthManager.instance.getUserServerId() == entity.getUserId();
	}
}
