/*
 * Shows the songs of one server-side smart playlist, with two header rows that rename or delete
 * the playlist. onCreate reads parallel song arrays and a position from the intent extras and uses
 * the link at that position as the playlist URL. callUrl runs on a background thread, parses the
 * JSON into per-song arrays and AlbumRow items, and returns a status code; the UI thread then
 * either attaches the headers and PlaylistAdapter or shows an error dialog for that code. Header
 * clicks read token and uid from the local SQLite table and either open Login or show the rename
 * or delete dialog, while song clicks pass the parallel arrays to the player screen. The loader
 * thread, the dialogs and the adapter share the activity's fields, so smartlistId, token and uid
 * must be filled before any server request uses them.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class playlist_album extends common_menu{

	//defining private dialog constants for dialog creation
	private static final int DIALOG_RENAME_PLAYLIST = 2;
	private static final int DIALOG_DELETE_PLAYLIST = 1;

	//creatng class elements
	private LinkedHashMap<String,LinkedHashMap<String,String>> albums = new LinkedHashMap<String,LinkedHashMap<String,String>>();
	/**
	 * Field map for the song that callUrl is currently parsing; it is stored in albums once all of
	 * that song's keys have been read.
	 */
	private LinkedHashMap<String,String> alb;
	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> ret = new HashMap<String, String>();
	/**
	 * Song ids in response order. Index n here matches index n in every per-song array that
	 * callUrl allocates, and count equals its size.
	 */
	private ArrayList<String> id = new ArrayList<String>();
	/**
	 * Ids taken from the intent extras, not the playlist's own songs; they are forwarded unchanged
	 * to the player as "id".
	 */
	String[] song_ids;
	int json_length = 0;
	Handler mHandler = new Handler();
	/**
	 * Load status set by callUrl and read on the UI thread: 1 songs loaded, 2 playlist empty, 0
	 * parse failure or no Songs key, 6 network failure.
	 */
	int netConnection = 0;
	String[] images;
	String[] description;
	String image;
	/**
	 * Index into the intent arrays that selects which playlist to load; it is also forwarded to
	 * the player as "song_position".
	 */
	int song_position = 0;
	String[] song_name;
	String api;
	String uid;
	Context ctx;
	String[] album_image;
	String link; 
	String token;
	TextWrapper wrapper;
	String idname = null;
	/**
	 * Number of song objects that carried an Id key; it sizes the per-song arrays and is forwarded
	 * as "no_of_songs".
	 */
	int count=0;
	/**
	 * Buffer size used by copy: 8 * 1024 = 8192 bytes per read.
	 */
	static int IO_BUFFER_SIZE = 8 * 1024;
	Context context;
	String[] song_link;
	String[] links;
	String[] items_link;
	String[] items_cast;
	String[] items_director;
	String[] items_music;
	String[] items_singer;
	String[] items_likes;
	String[] items_fav;
	String[] items_year;
	String[] items_lyricist;
	String[] items_albumName;
	String[] items_song;
	String soname;
	String voname;
	/**
	 * Rows backing PlaylistAdapter; the per-row delete button removes entries from this same list.
	 */
	ArrayList<AlbumRow> playlistItems = new ArrayList<AlbumRow>();
	/**
	 * Read from the "myPlay" extra in onCreate and checked for each row in
	 * PlaylistAdapter.getView.
	 */
	boolean myPlay; //enables the per-song delete button
	Spinner spin;
	PlaylistAdapter pa;
	Toast toast;
    private ProgressDialog pd;
	TextView label;
	TextView t1;
	Bitmap bm;
	String playlistType;
	Activity activity;
	String smartListId;
	/**
	 * Set from SmartlistMeta.Id in callUrl and used in the delete, rename and deletesong request
	 * URLs.
	 */
	String smartlistId;
	/**
	 * Set to true in onStart when the APP_TYPE preference is "free" or absent.
	 */
	boolean free = false;
	/**
	 * Shows toast
	 * @param str
	 */
	public void createToast(final String str){
		// The rename worker thread calls createToast, so the toast is built and shown through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				toast = Toast.makeText(playlist_album.this, str, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Does the string processing and replaces space with '+'
	 * @param toReplace
	 * @param replaceWith
	 * @param inString
	 * @return
	 */
	public static String replaceCharInString(
			final char toReplace, final String replaceWith, final String inString){
		// Builds the result one character at a time. For example, replaceCharInString(' ', "+", "a
		// b") gives "a+b", an empty input returns "", and a null input throws NullPointerException
		// at length().
		String cleanedString = "";
		for(int i=0; i<inString.length(); i++){
			if(inString.charAt(i) == toReplace){
				cleanedString += replaceWith;
			}else{
				cleanedString += inString.charAt(i);
			}
		}
		return cleanedString;
	}

	/**
	 * This method is used to create dialog based on the dialog constants
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Reached through showDialog. Any id other than the two constants returns null.
		switch(id) {
		case DIALOG_DELETE_PLAYLIST:
			dialog = new AlertDialog.Builder(playlist_album.this)
			.setTitle("Are you sure you want to delete this playlist ")

			/**
			 * This is okay button and onclickListener which handles okay button operation
			 */
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				// Sends the delete request on a worker thread and finishes the activity
				// immediately, without waiting for the server's answer; an IOException is only
				// printed.
				public void onClick(DialogInterface dialog, int whichButton) {

					//deletes the playlist on the server
					String api = "https://apps.musicapp.example/api/v1/smartlist/delete?id="+uid+"&smartlistId="+smartlistId;
					// uid comes from the token table read in onListItemClick, and smartlistId was
					// stored by callUrl during loading.
					final ExclusiveHandler sAPI = new ExclusiveHandler(api, token);
					new Thread(new Runnable() {
						public void run() {
							try {
								sAPI.make_connection();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					finish();
				}
			})

			/**
			 * No button operation.
			 */
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.create();
			break;
		case DIALOG_RENAME_PLAYLIST:
			LayoutInflater factory1 = LayoutInflater.from(playlist_album.this);
			// The inflated layout provides both the name field uname_id and the playlistType
			// spinner read in the Save handler.
			final View textEntryView1 = factory1.inflate(R.layout.addexistingplaylist, null);

			//changing the dropdown item style
			spin = (Spinner)textEntryView1.findViewById(R.id.playlistType);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					playlist_album.this, R.array.playlistType, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter);

			dialog = new AlertDialog.Builder(playlist_album.this)
			.setTitle("Rename this Playlist")
			.setView(textEntryView1)
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					//getting the string value
					EditText text = (EditText) textEntryView1.findViewById(R.id.uname_id);
					// Read on the UI thread before the worker starts, and final so the worker's
					// Runnable can capture it.
					final String name = text.getText().toString();

					//getting playlist type
					playlistType = (String)spin.getSelectedItem();
					new Thread(new Runnable() {
						public void run() {
							try {
								//encodes the name for the query string (spaces become '+')
								String playlist = URLEncoder.encode(name, "UTF-8");

								//renames the playlist on the server
								String api = "https://apps.musicapp.example/api/v1/smartlist/edit?id="+uid+"&smartlistId="+smartlistId+"&name="+playlist+"&type="+playlistType;
								ExclusiveHandler sAPI = new ExclusiveHandler(api, token);
								// A null response shows no toast. Otherwise the "stat" value
								// decides the toast, and a body without "stat" raises
								// JSONException, which is only printed.
								String response = sAPI.make_connection();
								if(response != null){
									JSONObject json = new JSONObject(response);
									String str = json.getString("stat");
									if(str.equalsIgnoreCase("ok")){
										createToast("Playlist created successfully");
									}else{
										createToast("Playlist was not created, please try again");
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.create();
			break;	
		default:
			dialog = null;

		}return dialog;

	}

	/**
	 * Does the creation of listview with 2 rename and delete playlist and displays the songs in below
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.playlistedit);
		// The extras bundle must be present, or the getStringArray calls below fail.
		Bundle b = getIntent().getExtras();
		context = this;

		//getting global list view and creating rename and delete button with respective image and text
		ListView listView = getListView();
		final ImageView renameIcon = new ImageView(this);
		final ImageView deleteIcon = new ImageView(this);
		renameIcon.setBackgroundResource(R.drawable.rename_icon);
		deleteIcon.setBackgroundResource(R.drawable.delete_playlist_icon);
		final TextView renameText = new TextView(this);
		final TextView deleteText=new TextView(this);
		renameText.setTextSize(20);
		/** Setting the color of the text */
		renameText.setTextColor(Color.BLACK);
		renameText.setGravity(Gravity.CENTER_VERTICAL);
		deleteText.setTextSize(20);
		/** Setting the color of the text */
		deleteText.setTextColor(Color.BLACK);
		deleteText.setGravity(Gravity.CENTER_VERTICAL);
		renameText.setText("rename this playlist");
		deleteText.setText("delete this playlist");

		//creating linear layout for 2 sets
		LinearLayout renameRow = new LinearLayout(this);
		LinearLayout deleteRow = new LinearLayout(this);
		// Text views get a fixed height of 60 pixels so both header rows have the same height.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,60);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		renameRow.addView(renameIcon,iconParams);
		renameRow.addView(renameText,textParams);
		renameRow.setGravity(Gravity.CENTER_VERTICAL);
		deleteRow.addView(deleteIcon,iconParams);
		deleteRow.addView(deleteText,textParams);
		deleteRow.setGravity(Gravity.CENTER_VERTICAL);

		//getting the bundle values 
		song_ids = b.getStringArray("id");
		items_link = b.getStringArray("link");
		items_song = b.getStringArray("song_name");
		items_singer = b.getStringArray("singer_name");
		album_image = b.getStringArray("album_image");
		song_position = b.getInt("position");
		// All five arrays are indexed by the same song_position, so each must hold at least
		// position + 1 entries.
		image = album_image[song_position];
		// The link at the chosen position is the playlist URL that the loader thread fetches.
		final String song_url = items_link[song_position];
		final String s = song_ids[song_position];
		soname = items_song[song_position];
		voname = items_singer[song_position];
		setTitle(soname);
		myPlay = b.getBoolean("myPlay");

		//creating global progress dialog
		pd = Util.getProgressDialog(playlist_album.this,"Loading...", null);  
		activity = this;
		final playlist_album playlist_album1 = this;

		/**
		 * Loads the playlist from the server in the background. The progress dialog is shown
		 * while loading; afterwards the songs (or an error dialog) are shown on the UI thread.
		 */
		new Thread(new Runnable(){
			@Override
			public void run() {
				// callUrl runs off the UI thread and fills every per-song array and playlistItems
				// before the posted Runnable reads them.
				netConnection = callUrl(song_url,context);

				pd.dismiss();
				/**
				 * This is the post handler which displays the songs of the playlist
				 */
				mHandler.post(new Runnable() {
					public void run() {
						if(netConnection == 1){
							// Both headers are added before setListAdapter, so they take list
							// positions 0 and 1, which onListItemClick depends on.
							listView.addHeaderView(renameRow, null, true);
							listView.addHeaderView(deleteRow, null, true);
							pa = new PlaylistAdapter(playlist_album1, playlistItems);
							setListAdapter(pa);
						}else if(netConnection == 2){
							// Status 2 means the Songs value was the literal "null". A response
							// with no Songs key at all leaves the status at 0 and shows the retry
							// dialog instead.
							new AlertDialog.Builder(context)
							.setTitle("Playlist Emplty!!")
							.setMessage("Please create your list!!")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
								}
							})
							.show();
						}else if(netConnection == 0){
							new AlertDialog.Builder(context)
							.setTitle("Please try again!!!!")
							.setMessage("Something went wrong while accessing the server")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
								}
							})
							.show();
						}else if(netConnection == 6){
							new AlertDialog.Builder(context)
							.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {

								}
							})
							.show();
						}

					}
				});
			}

		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
        super.onPause();
        // Closes the loading dialog if the user leaves while the fetch is still running, so it
        // does not remain attached to a paused activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// Chooses the Flurry key by app type. A missing APP_TYPE defaults to "free", which also
		// sets the free flag.
		SharedPreferences appPreferences  = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String appNamePref = appPreferences.getString("APP_TYPE", "free");
		String flurryKey = null;
		if(appNamePref.equalsIgnoreCase("free")){
			free = true;
			flurryKey = appPreferences.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
		}else{
			flurryKey = appPreferences.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
		}
		FlurryAgent.onStartSession(context, flurryKey);
	}

	/** 
	 * Ends the Flurry session.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Ends the Flurry session that onStart opened.
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static method to copy input stream into Output stream
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads up to 8192 bytes at a time and writes only the count actually read, until read
		// returns -1. Neither stream is closed.
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Does the list click listener which defines the actions when a user clicks each item of the list
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long idNew) {
		// Positions 0 and 1 are the rename and delete header rows added in onCreate.
		if(position == 0 || position == 1){
			uid = null;
			// "-1" means no stored login. It stays "-1" if the table is empty or the query throws,
			// and that sends the user to Login.
			token = "-1";
			SQLiteDatabase myDb = openOrCreateDatabase("db_token", MODE_PRIVATE, null);
			try {
				if(myDb != null) {
					// Only the first row of tb_token is read.
					Cursor c = myDb.rawQuery("SELECT token,uid FROM tb_token", null);
					if (c != null) {
						if (c.moveToFirst()) {
							token = c.getString(0);
							uid = c.getString(1);

						}
						c.close();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (myDb != null) {
					myDb.close();
				}
			}

			if(token.equalsIgnoreCase("-1")){
				Intent i = new Intent(playlist_album.this,Login.class);
				startActivityForResult(i, -4);
			}else{
				// Position 1 is the delete header and position 0 is the rename header.
				if(position == 1){
					showDialog(DIALOG_DELETE_PLAYLIST);
				}else{
					showDialog(DIALOG_RENAME_PLAYLIST);
				}
			}	
		}else{
			Intent i = new Intent(this, play_song.class);
			Bundle b = new Bundle();

			b.putString("mode", "normal");
			b.putString("type", "topten");
			b.putStringArray("album_image", images);
			// The two header rows are subtracted, so tapping list position 2 opens song index 0.
			b.putInt("position", position - 2);
			b.putStringArray("song_name", song_name);
			b.putStringArray("singer_name", description);
			b.putStringArray("song_cast", items_cast);
			b.putStringArray("song_music", items_music);
			b.putStringArray("song_lyricist", items_lyricist);
			b.putStringArray("song_director", items_director);
			b.putStringArray("song_year", items_year);
			b.putStringArray("song_likes", items_likes);
			b.putStringArray("song_fav", items_fav);
			b.putStringArray("song_albumName", items_albumName);
			b.putStringArray("link", song_link);
			b.putStringArray("id", song_ids);
			b.putInt("song_position", song_position);
			b.putInt("no_of_songs", count);
			b.putStringArrayList("song_ids", id);
			b.putStringArray("albumLink", links);

			i.putExtras(b);
			// images stays null when callUrl returned before allocating the arrays, for example
			// after a network failure; in that case a dialog appears instead of the player.
			if(images != null){
				startActivityForResult(i, 2);
			}else{
				new AlertDialog.Builder(context)
				.setTitle("No Songs in this playlist!!")
				.setMessage("Please check other playlist!!")
				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
					}
				})
				.show();
			}
		}
	}

	/**
	 * Fetches the playlist from the given URI, fills the song arrays and list rows and returns
	 * a status: 1 songs found, 2 empty playlist, 0 bad response, 6 network problem
	 * @param song_url
	 * @param context
	 * @return
	 */
	private int callUrl(String song_url, Context context) {
		ServerAPIhandler sAPI = new ServerAPIhandler(song_url, context);
		try {

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			Date date = new Date();
			dateFormat.format(date);
			// Refills the token and uid fields that the rename, delete and deletesong requests use
			// later.
			SQLiteDatabase myDb = openOrCreateDatabase("db_token", MODE_PRIVATE, null);
			try {
				if(myDb != null) {
					Cursor c = myDb.rawQuery("SELECT token,uid FROM tb_token", null);
					if (c != null) {
						if (c.moveToFirst()) {
							token = c.getString(0);
							uid = c.getString(1);

						}
						c.close();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (myDb != null) {
					myDb.close();
				}
			}
			//make connection and get the json response string from server
			String response = sAPI.make_connection();
			Date date1 = new Date();
			dateFormat.format(date1);

			// A null body or the marker string "SF" is treated as a network failure, status 6.
			if(response == null || (response.equalsIgnoreCase("SF"))){
				netConnection = 6;
				return netConnection;
			}
			JSONObject json = new JSONObject(response);
			// names() and toJSONArray(names) produce parallel arrays, so index i pairs each key
			// with its value; the same pattern repeats at every nesting level below.
			JSONArray nameArray=json.names();
			JSONArray valArray=json.toJSONArray(nameArray);
			for(int i=0;i<valArray.length();i++){
				String name=nameArray.getString(i);
				String value=valArray.getString(i);

				if(name.equalsIgnoreCase("data") ){
					JSONObject jsonData = new JSONObject(value);
					// SmartlistMeta and its Id are required. If either is missing, a JSONException
					// makes the whole load return 0.
					JSONObject smartlist = jsonData.getJSONObject("SmartlistMeta");
					smartlistId = smartlist.getString("Id");

					JSONArray nameData=jsonData.names();
					JSONArray valueData=jsonData.toJSONArray(nameData);
					for(int j=0;j<valueData.length();j++){
						String n=nameData.getString(j);
						String v=valueData.getString(j);
						if(n.equalsIgnoreCase("SmartlistSongs")){
							JSONObject smart = new JSONObject(v);
							JSONArray smart_name=smart.names();
							JSONArray smart_value=smart.toJSONArray(smart_name);
							for(int k=0;k<smart_value.length();k++){
								String smartName=smart_name.getString(k);
								String smartValue=smart_value.getString(k);
								if(smartName.equalsIgnoreCase("Songs")){
									// A JSON null read through getString yields the text "null",
									// which marks an empty playlist.
									if(smartValue.equalsIgnoreCase("null")){
										netConnection = 2;
									}else{
										netConnection = 1;
										// The song array is read again by index k as a JSONArray,
										// rather than parsed from its string form.
										JSONArray song_values = smart_value.getJSONArray(k);
										for (int o = 0; o < song_values.length(); o++) {
											JSONObject va = (JSONObject) song_values.get(o);
											JSONArray sa=va.names();
											alb = new LinkedHashMap<String, String>();
											JSONArray ve=va.toJSONArray(sa);
											try {
												for (int m = 0; m < (ve.length()); m++) {
													String s_name = sa.getString(m);
													String s_value = ve.getString(m);
													// Each Id adds one to count and one entry to id, and
													// becomes the key under which this song's map is
													// stored.
													if(s_name.equalsIgnoreCase("Id")){
														count ++;
														idname = s_value;
														id.add(s_value);

													}
													// Only these song keys are kept. If the Album key is
													// processed after Photo, the album photo then
													// overwrites the song photo.
													if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") ||
															s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Photo") ||
															s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites") || s_name.equalsIgnoreCase("Link")){
														if(s_name.equalsIgnoreCase("Link")){
															link = s_value;
														}
														alb.put(s_name,s_value);
													}

													/**
													 * Album values in the edit mode
													 */
													if(s_name.equalsIgnoreCase("Album")){
														// Cast, Lyricist, Director, Year, Name, Music and
														// Photo are required in Album, and any missing one
														// aborts the load with status 0. The album name is
														// stored as AlbumName so it does not clash with the
														// song's Name.
														JSONObject albumvalues = new JSONObject(s_value);    											
														String cast = albumvalues.getString("Cast");
														alb.put("Cast", cast);

														String lyricist = albumvalues.getString("Lyricist");
														alb.put("Lyricist", lyricist);

														String director = albumvalues.getString("Director");
														alb.put("Director", director);

														String year = albumvalues.getString("Year");
														alb.put("Year", year);

														String albumName = albumvalues.getString("Name");
														alb.put("AlbumName",albumName);


														String musicBy = albumvalues.getString("Music");
														alb.put("Music", musicBy);

														String photo = albumvalues.getString("Photo");
														alb.put("Photo", photo);
														
														// Link is optional in Album, and only when it is
														// present does the song get an albumLink.
														if(albumvalues.has("Link")){
															link = albumvalues.getString("Link");
															alb.put("albumLink",link);
														}
													}
												}
												// Inside the try, so an IndexOutOfBoundsException
												// skips storing only this song.
												albums.put(idname,alb);
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Every array has count slots and follows the order of id.
			song_name = new String[count];
			description = new String[count];
			song_link = new String[count];
			images = new String[count];
			items_cast = new String[count];
			items_director = new String[count];
			items_music = new String[count];
			items_likes = new String[count];
			items_fav = new String[count];
			items_year = new String[count];
			items_lyricist = new String[count];
			items_albumName = new String[count];
			links = new String[count];

			for(int n=0;n<count;n++){
				AlbumRow ar = new AlbumRow();
				String Id = id.get(n);
				ar.setSongId(Id);
				// Looks up the song by its position in id. For example, with id = ["a","b"], n = 0
				// reads albums.get("a").
				ret = albums.get(Id);
				String name = ret.get("Name");
				// Name, Singers and AppLink are expected on every song; only their literal "null"
				// text is replaced with a single space.
				if(name.equalsIgnoreCase("null")){
					name = " ";
				}
				song_name[n] = name;
				ar.setSongName(name);
				
				String singers = ret.get("Singers");
				if(singers.equalsIgnoreCase("null")){
					singers = " ";
				}
				ar.setSingerName(singers);
				description[n] = singers;
				
				String link = ret.get("AppLink");
				if(link.equalsIgnoreCase("null")){
					link = " ";
				}
				ar.setLink(link);
				song_link[n] = link;
				
				// The remaining fields are copied as they are and may be null if the server
				// omitted them.
				images[n] = ret.get("Photo");
				ar.setImageUrl(images[n]);

				items_cast[n] = ret.get("Cast");
				items_director[n] = ret.get("Director");
				items_music[n] = ret.get("Music");
				items_likes[n] = ret.get("Likes");
				items_fav[n] = ret.get("Favorites");
				items_year[n] = ret.get("Year");
				items_lyricist[n] = ret.get("Lyricist");
				items_albumName[n] = ret.get("AlbumName");
				ar.setAlbumName(items_albumName[n]);
				links[n] = ret.get("albumLink");
				ar.setAlbumLink(links[n]);
				playlistItems.add(ar);
			}

		} catch (IOException e1) {
			// An IOException gives status 6 and a JSONException gives status 0. Arrays and rows
			// built before the exception are kept.
			netConnection = 6;
			e1.printStackTrace();
		} catch (JSONException e) {
			netConnection = 0;
			e.printStackTrace();
		}return netConnection;

	}

	
	/**
	 * Binds each AlbumRow to a playlist_album_row view. It shows a per-row delete button when
	 * myPlay is set, and its option button opens SongExtraPage with that row's data.
	 */
	class PlaylistAdapter extends ArrayAdapter<AlbumRow> implements AdapterView.OnItemClickListener {
		Context context2;
		AlbumRow ir;
		Integer mPos;
		TextWrapper wrapper;
		Activity context;
		private ArrayList<AlbumRow> items;

		PlaylistAdapter(Activity context,
				ArrayList<AlbumRow> items) {
			// The album_row id given to super is not used for drawing, because getView inflates
			// its own layout.
			super(context, R.layout.album_row, items);
			this.context = context;
			this.items = items;
		}

		/**
		 * Does the listView binding of current list with the list items from server
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row_inflated=convertView;
			// Recycled rows reuse the TextWrapper stored in their tag, so the child views are
			// looked up only once per row view.
			if(row_inflated==null) {
				row_inflated=View.inflate(context, R.layout.playlist_album_row, null);
				wrapper=new TextWrapper(row_inflated);
				row_inflated.setTag(wrapper);
			}else{
				wrapper=(TextWrapper)row_inflated.getTag();
			}

			ir = items.get(position);
			mPos = position;
			wrapper.getSongName().setText(ir.getSongName());
			wrapper.getSingerName().setText(ir.getSingerName());
			Button btn = (Button)row_inflated.findViewById(R.id.option);

			// The position is stored in each button's tag, so the click handlers read the row at
			// click time rather than a captured value.
			Integer pos = position;

			if(myPlay){
				Button delete = (Button)row_inflated.findViewById(R.id.deleletePlaylist);
				delete.setVisibility(Button.VISIBLE);
				delete.setTag(pos);
				delete.setHapticFeedbackEnabled(true);
				delete.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The row is removed locally before the server request, so the list
						// shrinks right away whatever the response is.
						mPos = (Integer) v.getTag();
						ir = items.get(mPos);
						items.remove(ir);
						// If Util returns null, the token and uid read earlier stay in use.
						List<String> tokenAndUid = Util.getTokenAndUid(openOrCreateDatabase("db_token", MODE_PRIVATE, null));
						if (tokenAndUid != null) {
							token = tokenAndUid.get(0);
							uid = tokenAndUid.get(1);
						}
						String api = "https://apps.musicapp.example/api/v1/smartlist/deletesong?id="+uid+"&smartlistId="+smartlistId+"&songId="+ir.getSongId();
						final ExclusiveHandler sAPI = new ExclusiveHandler(api, token);
						new Thread(new Runnable() {
							public void run() {
								try {
									String response = sAPI.make_connection();
									Log.i("response", "" + response);

								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
						// pa is this same adapter, so the list redraws without the removed row.
						pa.notifyDataSetChanged();
						notifyDataSetInvalidated();
					}
				});

			}

			btn.setTag(pos);
			btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Bundle b = new Bundle();
					mPos = (Integer) v.getTag();
					ir = items.get(mPos);
					// Passes the tapped row's fields, including imageUrl, to SongExtraPage.
					Intent extraSongPage = new Intent(context, SongExtraPage.class);
					b.putString("songName", ir.getSongName());
					b.putString("singerName",ir.getSingerName());
					b.putString("songId", ir.getSongId());
					b.putString("link", ir.getLink());
					b.putString("albumLink", ir.getAlbumLink());
					b.putString("albumName", ir.getAlbumName());
					b.putString("imageUrl", ir.getImageUrl());
					extraSongPage.putExtras(b);
					context.startActivity(extraSongPage);
				}
			});

			return(row_inflated); 
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View viewClicked, int mPos,
				long id) {
			Bundle b = new Bundle();
			// The mPos parameter hides the field of the same name and indexes items directly.
			ir = items.get(mPos);	
			Intent extraSongPage = new Intent(context, SongExtraPage.class);
			b.putString("songName", ir.getSongName());
			b.putString("singerName",ir.getSingerName());
			b.putString("songId", ir.getSongId());
			b.putString("link", ir.getLink());
			b.putString("albumLink", ir.getAlbumLink());
			b.putString("albumName", ir.getAlbumName());
			extraSongPage.putExtras(b);
			context.startActivity(extraSongPage);
		}
	}

	/**
	 * Binds the song_name and description arrays to album_row views. song_name must already be
	 * filled, because it is passed to super when the adapter is built.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context2;
		HashMap<String,String> ret = new HashMap<String, String>();
		Activity context;
		IconicAdapter(Activity context) {
			super(context, R.layout.album_row, song_name);
			this.context = context;
		}

		/**
		 * Does the listView binding of current list with the list items from server
		 */
		@Override
		public View getView(int position,View convertView,ViewGroup parent) {	
			View row_inflated=convertView;
			if(row_inflated==null) {
				row_inflated=View.inflate(context, R.layout.album_row, null);
				wrapper=new TextWrapper(row_inflated);
				row_inflated.setTag(wrapper);
			}else{
				wrapper=(TextWrapper)row_inflated.getTag();
			}

			// The same position indexes both parallel arrays, so they must have equal length.
			wrapper.getSongName().setText(song_name[position]);
			wrapper.getSingerName().setText(description[position]);

			return(row_inflated); 
		}

	}
}
