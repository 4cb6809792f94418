/*
 * Edits an existing playlist's name, description, privacy and track order in a list whose header
 * holds the form fields. The playlist is read from the repository using the "id" extra, both on
 * create and on every new intent. The inherited changed flag is reset there and is set by any text
 * edit or privacy toggle. Saving writes the playlist locally, either updating it or, on a rename,
 * deleting it and re-inserting it with server id -1, then sends it with the track server ids to
 * the download manager. Deleting removes the playlist on the server and returns RESULT_OK with
 * "isPlaylistDeleted" so the caller can close. Cancel, home and Back all go through the discard
 * check.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.free.app.R;
import com.lorrilio.data.LocalPlaylistRepository;
import com.lorrilio.data.PlaylistRepository;
import com.lorrilio.data.TrackSource;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.PlaylistServerHelper;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.model.LocalPlaylist;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.Song;
import com.lorrilio.model.UserSession;
import com.lorrilio.model.store.PlaylistQuery;
import com.lorrilio.model.store.SessionProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PlaylistEditActivity extends EditTrackListActivity implements ActionBarOwner {

    private static final String TAG = PlaylistEditActivity.class.getSimpleName();    

    /**
     * Read from the "id" extra; 0 when the extra is missing.
     */
    protected long playlistId;

    /**
     * Read from the "userServerId" extra; 0 when missing.
     */
    protected long userServerId;

    protected Playlist playlist;

    private View headerView;

    private EditText nameField;

    private EditText descriptionField;

    private ToggleButton privateToggle;
    
    @Override
    public void onCreate(final Bundle savedInstances) {
        super.onCreate(savedInstances);
        loadPlaylistFromIntent(getIntent());
    }    

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes as soon as it resumes without a network.
        if (NetworkUtils.isOffline(this)) {
        	finish();
        }
    }

    @Override
    protected final void setupHeader() {

        super.setupHeader();

        // Inflated without a parent so it can be added to the list as a header view.
        headerView = getLayoutInflater().inflate(R.layout.list_header_playlist_edit, null, false);

        nameField = (EditText) headerView.findViewById(R.id.nameEditText);
        nameField.addTextChangedListener(textWatcher);

        descriptionField = (EditText) headerView.findViewById(R.id.descriptionEditText);
        descriptionField.addTextChangedListener(textWatcher);

        privateToggle = (ToggleButton) headerView.findViewById(R.id.isPrivate);
        privateToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Every click counts as a change, even one that restores the original privacy.
                changed = true;
            }
        });

        getListView().addHeaderView(headerView);
        // Counts this header in the inherited header total.
        headerCount+=1;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the loaded playlist and clears the changed flag, which drops any
        // unsaved edits.
        loadPlaylistFromIntent(intent);
    }    

    @Override
    public void onBackPressed() {
        confirmDiscardChanges();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu mainMenu) {

        // Save and Cancel are each added twice, once always shown in the action bar and once in
        // the overflow. Both copies share an id, so they reach the same branch below.
        mainMenu.add(Menu.NONE, R.id.cancelMenuId, Menu.NONE, R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mainMenu.add(Menu.NONE, R.id.okMenuId, Menu.NONE, R.string.save)
        .setIcon(R.drawable.ic_checkmark_holo_dark)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mainMenu.add(Menu.NONE, R.id.okMenuId, Menu.NONE, R.string.save)
        .setIcon(R.drawable.ic_checkmark_holo_dark)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        mainMenu.add(Menu.NONE, R.id.cancelMenuId, Menu.NONE, R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        mainMenu.add(Menu.NONE, R.id.deleteMenuId, Menu.NONE, R.string.delete)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.cancelMenuId:
                confirmDiscardChanges();
                break;

            case R.id.okMenuId:
                // With nothing changed, Save just closes without writing.
                if (changed) {
                    final String name = nameField.getText().toString().trim();
                    if (name.length() >= 2) {
    					final UserSession session = SessionProvider.instance.getSession();
    					// Without a session nothing is written and the screen stays open.
    					if (session != null) {
        					// Compares the stored name with the trimmed input before overwriting.
        					// For example, a stored "Road Trip" and an input of "Road Trip " trim
        					// to equal names, so the update path is taken.
        					boolean nameChanged =! playlist.getName().equals(name);
        					playlist.setName(name);
        					playlist.setDescription(descriptionField.getText().toString().trim());
        					String privacy = privateToggle.isChecked() ? "private" : "public";
        					playlist.setPrivacy(privacy);
        					Calendar cal = Calendar.getInstance();
        					// Stamps the modification time as year-month-day, a literal T and
        					// 24-hour time in the device's default zone, with no zone suffix.
        					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        					playlist.setModifiedDate(sdf.format(cal.getTime()));
        					if (nameChanged) {
        						// Re-insert the playlist and its local entry as new records without server ids
                                LocalPlaylist lp = LocalPlaylistRepository.instance.find(session.getId(), playlist.getId());
                                if (lp != null) {
                                	LocalPlaylistRepository.instance.delete(lp.getId());
                                	lp.setServerId(-1);
                                }
                                // The playlist is deleted by its id before it is re-inserted, and
                                // the local entry is re-inserted only if one was found.
                                PlaylistRepository.instance.delete(playlist.getId());
                                // The server's playlist under the old name goes too.
                                PlaylistServerHelper.deletePlaylist(playlist.getServerId(), session.getId());
        						playlist.setServerId(-1);
        						PlaylistRepository.instance.insert(playlist);
        						if (lp != null) {
                                    LocalPlaylistRepository.instance.insert(lp);
        						}
        						// The Me screen is flagged for refresh only on a rename; a plain
        						// update does not flag it.
        						MeActivity.markForRefresh();
        					} else {
        						PlaylistRepository.instance.update(playlist);
        					}
        					// Runs on both paths, with the server ids of the current track list in
        					// list order.
        					DownloadManager.INSTANCE.updatePlaylist(session, playlist, getTrackIds());
        					onSaveComplete();
    					}
                    } else {
                    	Toast.makeText(this, getText(R.string.playlist_name_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finish();
                }
                break;

            case R.id.deleteMenuId:

                new AlertDialog.Builder(this)
                .setMessage(R.string.confirmDeletePlaylist)
                .setCancelable(false)
                .setPositiveButton(R.string.yesDeletePlaylist,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
        					final UserSession session = SessionProvider.instance.getSession();
        					if (session != null) {
        					    // The playlist is refreshed through the query before its server id
        					    // is read for the server delete.
        					    PlaylistQuery.instance.refresh(playlist);
        					    PlaylistServerHelper.deletePlaylist(playlist.getServerId(), session.getId());
        					    MeActivity.markForRefresh();
        					}

                            // The delete result is returned even when there is no session, so the
                            // caller closes its screen either way.
                            Intent data = new Intent();
                            data.putExtra("isPlaylistDeleted", true);
                            setResult(Activity.RESULT_OK, data);

        					finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
                break;
            default:
                break;
        }
        return true;
    }

    private void loadPlaylistFromIntent(final Intent intent) {
        // get the ids of the playlist and its user
        playlistId = intent.getLongExtra("id", 0);
        userServerId = intent.getLongExtra("userServerId", 0);
        // The playlist's name, description and privacy are copied into
        // the header fields.
        playlist = PlaylistRepository.instance.find(playlistId);
        nameField.setText(playlist.getName());
        descriptionField.setText(playlist.getDescription());
        // Any privacy value other than "private" leaves the toggle unchecked.
        boolean isprivate = playlist.getPrivacy().equals("private");
        privateToggle.setChecked(isprivate);
        // Cleared last because setText fires the text watcher, which would otherwise mark the
        // freshly loaded values as a change.
        changed = false;
    }

    private void confirmDiscardChanges() {
        // An unchanged form closes at once; a changed one asks first and stays open if the dialog
        // is cancelled.
        if (changed) {
            new AlertDialog.Builder(this)
            .setMessage(R.string.cancelEditPlaylistMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.discardButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    finish();
                }
            })
            .setNegativeButton(R.string.feedbackCancelButton, null)
            .show();
        } else {
            finish();
        }
    }    

    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

        // Any edit to the name or description, including one that restores the original text,
        // marks the form changed.
        public void afterTextChanged(final Editable s) {
            changed = true;
        }
    };
    
    /**
     * Returns null for a missing or empty track list; otherwise returns the server ids in
     * "trackListIndex" order.
     */
    private static long[] getTrackIds() {
    	long trackIds[] = null;
		List<Song> tracksList = TrackSource.instance.getTracks(getTrackListId(), "trackListIndex");
		if (tracksList != null && tracksList.size() > 0) {
			trackIds = new long[tracksList.size()];
			int i=0;
			for (Song s: tracksList) {
				// A null song is skipped without advancing i, so the unused slots stay 0 at the
				// end. For example, songs a, null, b give [a, b, 0].
				if (s != null) {
                    trackIds[i++] = s.getServerId();
				}
			}
		}
		return trackIds;
    }
}
