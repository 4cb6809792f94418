/*
 * Collects a name, description and privacy choice for a new playlist and submits it, together with
 * any track ids passed in, through the download manager. The screen only stays open for an online,
 * logged-in user. onResume closes it when offline or when login was skipped; otherwise it starts
 * the login screen with request code 10004, unless a login is already pending. AuthManager
 * listener registration is paired across onResume and onPause, and onLoginStateChanged closes the screen
 * when login fails. Back, the cancel action and the create button all go through the same discard
 * dialog or create path.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.EntityChangeListener;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.UserSession;
import com.lorrilio.model.store.SessionProvider;

public class PlaylistCreateActivity extends BaseDelegatingActivity implements ActionBarOwner, EntityChangeListener {

    private EditText nameField;

    private EditText descriptionField;

    private ToggleButton privateToggle;
    
    private Button createButton;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_create);
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        setTitle(R.string.playlistCreateActivityTitle);
        
        nameField = (EditText) findViewById(R.id.nameEditText);
        descriptionField = (EditText) findViewById(R.id.descriptionEditText);
        privateToggle = (ToggleButton) findViewById(R.id.isPrivate);
        createButton = (Button) findViewById(R.id.createPlaylistButton);
        createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createPlaylist();
			}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed in onPause, so the listener is attached only while the
        // screen is in the foreground.
        AuthManager.instance.addEntityChangeListener(this);
        boolean loggedIn = AuthManager.instance.isLoggedIn();
        boolean loginPending = AuthManager.instance.isLoginInProgress();
        boolean loginSkipped = AuthManager.instance.isLoginSkipped();
        // Being offline wins over every login state.
        if (NetworkUtils.isOffline(this)) {
        	finish();
        } else if (loggedIn) {
        	// A logged-in user who has the skipped flag set is still sent away; a plain logged-in
        	// user stays.
        	if (loginSkipped) {
        		finish();
        	}
        } else {
        	// While a login is in progress nothing happens here; the outcome arrives later through
        	// onLoginStateChanged.
        	if (!loginPending) {
        		if (loginSkipped) {
        			// The user has chosen to skip login
        			finish();
        		} else {
        			startActivityForResult(new Intent(this, LoginActivity.class).putExtra("lorrilioAction", "addToNewPlaylist"), 10004);
        		}
        	}
        }
    }

    @Override
    public void onPause() {
        AuthManager.instance.removeEntityChangeListener(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks through the discard dialog.
        showCancelDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu mainMenu) {
        mainMenu.add(Menu.NONE, R.id.cancelMenuId, Menu.NONE, R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mainMenu.add(Menu.NONE, R.id.okMenuId, Menu.NONE, R.string.ok)
            .setIcon(R.drawable.ic_checkmark_holo_dark)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returns true so the menu with both actions is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.okMenuId:
                createPlaylist();
                break;

            case R.id.cancelMenuId:
                showCancelDialog();
                break;
            default:
                break;
        }
        // Returns true for every id, so unknown items are treated as consumed rather than passed
        // to the superclass.
        return true;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if (10004 == requestCode) {
	        // Only a cancelled login closes the screen; RESULT_OK leaves the form open for input.
	        if (resultCode == Activity.RESULT_CANCELED) {
	            finish();
	        }
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    private void showCancelDialog() {
        new AlertDialog.Builder(this)
        .setMessage(R.string.cancelCreatePlaylistMessage)
        .setCancelable(false)
        .setPositiveButton(R.string.discardButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            	finish();
            }
        })
        .setNegativeButton(R.string.feedbackCancelButton, null)
        .show();
    }

    final void createPlaylist() {
		String name = nameField.getText().toString().trim();
		// The trimmed name needs at least two characters. For example, "  a " trims to "a" with
		// length 1, which only shows the error toast.
		if (name.length() >= 2) {
		    UserSession session = SessionProvider.instance.getSession();
		    Playlist playlist = new Playlist();
		    playlist.setName(name);
		    playlist.setDescription(descriptionField.getText().toString().trim());
		    playlist.setPrivacy(privateToggle.isChecked() ? "private" : "public");
		    // Null when the launching intent carries no "serverIds", and that null is passed
		    // straight through to createPlaylist.
		    long trackIds[] = getIntent().getLongArrayExtra("serverIds");
		    DownloadManager.INSTANCE.createPlaylist(session, playlist, trackIds);
		    // finish() only schedules closing, so markForRefresh still runs after it.
		    finish();
		    MeActivity.markForRefresh();
		} else {
			Context context = getApplicationContext();
			Toast.makeText(context, context.getText(R.string.playlist_name_error), Toast.LENGTH_SHORT).show();
		}
    }

    @Override
    public final void onLoginStateChanged(final boolean loggedIn) {
        if (!loggedIn) {
            finish();
        }
    }
	
}
