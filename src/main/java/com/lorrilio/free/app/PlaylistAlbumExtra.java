/*
 * Shows one playlist picked from arrays passed in the launching Intent. onCreate reads those
 * extras and starts a worker thread that runs callUrl to fetch and parse the playlist's songs. The
 * result code is posted back through mHandler, which then fills the list through PlaylistAdapter
 * or shows an error dialog. callUrl fills a set of parallel String arrays indexed by song order,
 * plus the id list and playlistItems; the play, shuffle and row-click handlers pack those arrays
 * into a Bundle for play_song. onCreateDialog builds the delete, rename and share dialogs, and the
 * first two send requests with the token and uid that callUrl reads from the local database.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAlbumExtra extends common_menu {
	/**
	 * Per-song photo URLs filled by callUrl. It stays null until at least one song is parsed, and
	 * the play, shuffle and row-click handlers test it to detect an empty playlist.
	 */
	String images[];
	/**
	 * Per-song album links, aligned by index with images; an entry is null when that song's Album
	 * object has no Link.
	 */
	String links[];
	/**
	 * Per-song singer names, shown in rows and passed on as singer_name; a server value of "null"
	 * becomes a single space.
	 */
	String description[];
	String items[],songId;
	/**
	 * songName and albumName are the chosen entries of the song_name and singer_name extras, used
	 * as title, subtitle and in share texts; link is overwritten as each song is parsed.
	 */
	String link,songName,albumName,singerName;
	/**
	 * song_ids comes from the id extra and is passed on unchanged; song_name and song_link are
	 * per-song arrays that callUrl allocates with count entries.
	 */
	String[] song_ids,album_image,song_name,song_link;
	Integer resIds[];
	ImageView imageAlbum;
	TextView t1;
	HashMap<String, Smarlist> easySmart;
	ArrayList<Smarlist> smart=new ArrayList<Smarlist>();
	/**
	 * Index into every array extra, selecting this playlist's name, link, image and id.
	 */
	Integer pos;
	/**
	 * count is the number of songs parsed; it is reset at the start of each parse and sizes every
	 * per-song array. song_position indexes song_ids to get the id that decides ownership.
	 */
	Integer count = 0,song_position,noOfSongs;
	String playlistLink;
	Bitmap bm;
	String image,playlistD[],api,albumLink;
	Context context,ctx;
	Activity activity;
	CharSequence[] playlist;
	private LinkedHashMap<String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String, String>>();  // song id -> song properties
	private LinkedHashMap<String, String> alb;  // property name -> property value of the song being parsed
	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	/**
	 * Property map of the song being copied out in callUrl's second loop.
	 */
	HashMap<String, String> ret = new HashMap<String, String>();
	/**
	 * Song ids in server order, one appended per Id key; index n here lines up with index n of
	 * every per-song array and of playlistItems.
	 */
	private ArrayList<String> id = new ArrayList<String>();
	String[] items_singer,  items_link,items_lyricist, items_song ;
	String[] items_director, items_year, items_cast, items_music, items_likes, items_fav, items_albumName, playlist_ids;
	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables run there
	 * and may touch views.
	 */
	Handler mHandler = new Handler();
	/**
	 * smartListId comes from the idArray extra and names the playlist in delete and rename
	 * requests. token and uid are read from the local tb_token table by callUrl, so those requests
	 * depend on that load having run.
	 */
	String smartListId,token,uid;
	/**
	 * Result code of callUrl, written on the worker thread and read in the Runnable posted back to
	 * the main thread.
	 */
	int netConnection=0;
	Spinner spin;
	Toast toast;
	PlaylistAdapter pa;
	/**
	 * Dialog ids shared by showDialog and the switch in onCreateDialog; each must be distinct.
	 */
	private static final int DIALOG_DELETE_PLAYLIST = 1;
	private static final int DIALOG_RENAME_PLAYLIST = 2;
	private static final int DIALOG_SHARE_TRIAL = 4;
	String idname=null;
    /**
     * True when the playlist id contains public, private or fan. It adds the header row and shifts
     * list positions in onListItemClick.
     */
    boolean myPlay;
	private ProgressDialog pd;
	boolean free = false;	
	String playlistType;
	/**
	 * Rows for PlaylistAdapter, one AlbumRow per parsed song, in the same order as id.
	 */
	ArrayList<AlbumRow> playlistItems = new ArrayList<AlbumRow>();
	private Facebook facebookClient;
    /**
     * smartlistId is the id from the server's SmartlistMeta, separate from smartListId taken from
     * the Intent.
     */
    String smartlistId,soname,voname;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Permission names requested from the Facebook client on the share path.
     */
    private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
    static int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Labels paired index by index with resIds2, in the shape IconicAdapter takes.
     */
    String[] items2 = {"Share this Playlist", "View Playlist Songs", "Favorite this Playlist", "Rename the Playlist",
            "Delete the Playlist"};
    Integer[] resIds2 = {R.drawable.share_icon, R.drawable.song_icon, R.drawable.star_off, R.drawable.rename,
            R.drawable.btn_close_normal};
    
    /**
     * Wraps the toast in runOnUiThread so worker threads, such as the rename request, can report
     * results; the last toast shown is kept in the toast field.
     */
    public void createToast(final String s){
		runOnUiThread(new Runnable() {
			public void run() {
				toast = Toast.makeText(PlaylistAlbumExtra.this, s, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_extra_page);
		context = this;
		// The launching Intent must supply every extra read here; pos and song_position index
		// these arrays, so an index past an array's end throws.
		Bundle b = getIntent().getExtras();
		pos = b.getInt("position");
		items_song = b.getStringArray("song_name");
        items_singer = b.getStringArray("singer_name");
        items_link = b.getStringArray("link");
        album_image =  b.getStringArray("album_image");
        noOfSongs = b.getInt("no_of_songs");
        song_ids = b.getStringArray("id");
        song_position = b.getInt("song_position");
        songName = items_song[pos];
        albumName = items_singer[pos];
        playlistLink = items_link[pos];
        playlist_ids = b.getStringArray("idArray");
        smartListId = playlist_ids[pos];
        String tabName = songName + " Songs";
        setTitle(tabName);
		image = album_image[pos];
		// Builds the "Edit playlist" header row in code: an icon and a label 60 pixels high, laid
		// out horizontally. It is attached later, and only when loading succeeds for an owned
		// playlist.
		LinearLayout wl = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 60);
		LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wl.setGravity(Gravity.CENTER_VERTICAL);
		ImageView editIcon = new ImageView(this);
		editIcon.setBackgroundResource(R.drawable.icn_edit_playlist);
		TextView editText = new TextView(this);
		editText.setTextSize(20);
		editText.setPadding(10, 5, 25, 5);
		editText.setTextColor(Color.BLACK);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setText("Edit playlist");
		wl.addView(editIcon, lp_btn);
		wl.addView(editText, lp);
		
		
		
		// The ownership id is taken from song_ids at song_position, not at pos.
		String playlistId = song_ids[song_position];
		final ListView listView = getListView();
		
		TextView sName = (TextView) findViewById(R.id.songName);
		sName.setText(songName);
        sName.setTextSize(20f);
        sName.setTextColor(Color.BLACK);
		AsyncLoader async = new AsyncLoader();
		imageAlbum = (ImageView) findViewById(R.id.image);
                
		Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.no_pic);
		// A non-null return is shown at once; otherwise no_pic is shown, and the callback replaces
		// it when it is invoked with the bitmap.
		Bitmap cachedImage = async.loadDrawable(image,
				new AsyncLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						imageAlbum.setImageBitmap(imageBitmap);
					}
		});
		if (cachedImage != null) {
			imageAlbum.setImageBitmap(cachedImage);
		} else {
			imageAlbum.setImageBitmap(defaultImage);
		}
		TextView aName = (TextView) findViewById(R.id.albumName);
		aName.setText(albumName);
        aName.setTextSize(18f);
        aName.setTextColor(Color.BLACK);
		//Only playlists whose id marks them as public, private or fan get the edit header row.
		if(playlistId.contains("public") || playlistId.contains("private") || playlistId.contains("fan")) {
			// Show "edit" option; end result is "myPlay" = true.
			myPlay = true;
		}
		else {
			myPlay = false;
		}
		
		// The progress dialog covers the network load and is dismissed in the posted Runnable
		// whatever the result code.
		pd = Util.getProgressDialog(this, "Loading...", null);
		
		final String song_url = items_link[pos];
		// The request runs off the main thread. Its result is handed back through mHandler, so
		// views and the adapter are only touched on the main thread.
		new Thread(new Runnable() {
            public void run() {
                netConnection = callUrl(song_url, PlaylistAlbumExtra.this);
                mHandler.post(new Runnable() {
                    public void run() {

                      	pd.dismiss();
                      	// Code 1 means callUrl filled playlistItems and the arrays. The header is
                      	// added before setListAdapter, because older ListView versions reject
                      	// addHeaderView once an adapter is set.
                      	if(netConnection==1) {
                      		if(myPlay){
                      			listView.addHeaderView(wl, null, true);
                      		}
                      		pa = new PlaylistAdapter(PlaylistAlbumExtra.this, playlistItems);
                      		setListAdapter(pa);
                      	}
                      	else if(netConnection==2) {
                    		new AlertDialog.Builder(context)
    	                    .setTitle("Playlist Emplty!!")
    	                    .setMessage("Please create your list!!")
    	                    .setNeutralButton("Close", new DialogInterface.OnClickListener() {
    	                        public void onClick(DialogInterface dlg, int sumthin) {
    	                        }
    	                    })
    	                    .show();
                    	}
                      	else if(netConnection==0) {
                      		new AlertDialog.Builder(context)
                          	.setTitle("Please try again!!!!")
                          	.setMessage("Something went wrong while accessing the server")
                           	.setNeutralButton("Close", new DialogInterface.OnClickListener() {
       	                        public void onClick(DialogInterface dlg, int sumthin) {
       	                        }
                           	})
                            .show();
                      	}
                        else if(netConnection==6) {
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
		
		
		Button share = (Button) findViewById(R.id.share);
		// Opens the share chooser built in onCreateDialog; Android creates that dialog on first
		// use and reuses it afterwards.
		share.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  showDialog(DIALOG_SHARE_TRIAL);
			  }
		  });
		
		Button shuffle = (Button) findViewById(R.id.shuffle);
		shuffle.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  if(images == null) {
					  return;	// no songs loaded
				  }
				  //play the playlist songs in random order.
				  HashMap<Integer, Integer> shuffleOrder = new HashMap<Integer, Integer>();
				  Integer cnt = 0;
				  
				  //create new arrays to pass the shuffled songs
				  String[] shuffle_songs = new String[count];
				  String[] shuffle_singers = new String[count];
				  String[] shuffle_links = new String[count];
				  String[] shuffle_images = new String[count];
			
				  String[] shuffle_cast = new String[count];
				  String[] shuffle_director = new String[count];
				  String[] shuffle_music = new String[count];
				  String[] shuffle_year = new String[count];
				  String[] shuffle_lyricist = new String[count];
				  String[] shuffle_likes = new String[count];
				  String[] shuffle_favs = new String[count];
				  String[] shuffle_albumNames = new String[count];
				  String[] shuffle_link = new String[count];
				  ArrayList<String> shuffle_id = new ArrayList<String>();
				  
				  // Ends once every slot holds a distinct index; later slots need more draws as
				  // fewer indexes stay free.
				  while(cnt.intValue()!=count.intValue()) {
					  Random random = new Random();
					  Integer number = random.nextInt(count);
					  if(!shuffleOrder.containsValue(number)) {
						  shuffleOrder.put(cnt, number);
						  cnt++;
					  }
				  }
				  
				  for(int o=0;o<count;o++) {
					  Integer integer = shuffleOrder.get(o);
				  }
				  cnt = 0;
				  // Copies each per-song array in shuffled order, so position cnt of every new
				  // array describes the same source song posit.
				  while(cnt<count) {
					  Integer posit = shuffleOrder.get(cnt);
					  shuffle_singers[cnt] = description[posit];
					  shuffle_songs[cnt] = song_name[posit];
					  shuffle_links[cnt] = song_link[posit];
					  shuffle_images[cnt] = images[posit];
					  shuffle_cast[cnt] = items_cast[posit];
					  shuffle_director[cnt] = items_director[posit];
					  shuffle_music[cnt] =items_music[posit];
					  shuffle_year[cnt] = items_year[posit];
					  shuffle_lyricist[cnt] = items_lyricist[posit];
					  shuffle_likes[cnt] = items_likes[posit];
					  shuffle_favs[cnt] = items_fav[posit];
					  shuffle_albumNames[cnt] = items_albumName[posit];
					  shuffle_link[cnt]=links[posit];
					  shuffle_id.add(cnt, id.get(posit));
					  cnt++;
				  }
				  Intent i = new Intent(context, play_song.class);
				  Bundle b=new Bundle();
				  b.putString("mode", "normal");
				  b.putString("type","topten");
				  b.putStringArray("album_image", shuffle_images);
				  // Playback starts at position 0 of the shuffled arrays.
				  b.putInt("position",0);
				  b.putStringArray("song_name", shuffle_songs);
				  b.putStringArray("song_cast",shuffle_cast);
				  b.putStringArray("song_music",shuffle_music);
				  b.putStringArray("song_lyricist",shuffle_lyricist);
				  b.putStringArray("song_director",shuffle_director);
				  b.putStringArray("song_year",shuffle_year);
				  b.putStringArray("song_likes",shuffle_likes);
				  b.putStringArray("song_fav",shuffle_favs);
				  b.putStringArray("song_albumName",shuffle_albumNames);
				  b.putStringArray("singer_name", shuffle_singers);
				  b.putStringArray("link", shuffle_links);
				  // The id key still carries the unshuffled song_ids extra, while the shuffled
				  // song ids go under song_ids.
				  b.putStringArray("id", song_ids);
				  b.putStringArrayList("song_ids", shuffle_id);		//---shuffled ids
				  b.putInt("song_position",song_position);
				  b.putInt("no_of_songs", count);
				  b.putStringArray("albumLink",links);
				  i.putExtras(b);
			      startActivityForResult(i, 2);
			  }
		  });
		
		Button playAll = (Button) findViewById(R.id.playNow);
		// Sends the arrays in server order from position 0. The Bundle is built before the check,
		// and play_song is started only when images shows that songs were loaded.
		playAll.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  Intent i = new Intent(PlaylistAlbumExtra.this, play_song.class);
			      Bundle b=new Bundle();
				  b.putString("mode", "normal");
				  b.putString("type","topten");
				  b.putStringArray("album_image", images);
				  b.putInt("position",0);
				  b.putStringArray("song_name", song_name);
				  b.putStringArray("singer_name", description);
				  b.putStringArray("song_cast",items_cast);
				  b.putStringArray("song_music",items_music);
				  b.putStringArray("song_lyricist",items_lyricist);
				  b.putStringArray("song_director",items_director);
				  b.putStringArray("song_year",items_year);
				  b.putStringArray("song_likes",items_likes);
				  b.putStringArray("song_fav",items_fav);
				  b.putStringArray("song_albumName",items_albumName);
				  b.putStringArray("link", song_link);
				  b.putStringArray("id", song_ids);
				  b.putInt("song_position",song_position);
				  b.putInt("no_of_songs", count);
				  b.putStringArrayList("song_ids", id);
				  b.putStringArray("albumLink",links);
				  i.putExtras(b);
				  if(images!=null){
				      startActivityForResult(i, 2);
				  }
				  else{
					  new AlertDialog.Builder(PlaylistAlbumExtra.this)
						.setTitle("No Songs in this playlist!!")
	    				.setMessage("Please check other playlist!!")
	    				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dlg, int sumthin) {
	    					}
	    				})
						.show();
				  }
			  }
		});
    }
	
	/**
	 * Builds a new string with each cTarget replaced by sTarget: ('a', "xy", "banana") gives
	 * "bxynxynxy", and an empty s gives an empty result. Each append copies the string built so
	 * far.
	 */
	public static String replaceCharInString(char cTarget, String sTarget, String s) {
	     String result = "";

	     for (int cpt=0;cpt<s.length(); cpt++)
	     {
	        if (s.charAt(cpt)==cTarget)
	           result += sTarget;
	        else
	           result += s.charAt(cpt);
	     }
	     return result;
	}
	
	
	// Returns 1 when songs were loaded, 2 for an empty playlist, 0 on a parse error, 6 on a network failure.
	private int callUrl(String url, Context context) {
		// The handler is created first but connects only after the database read below.
		ServerAPIhandler sAPI = new ServerAPIhandler(url, context);
		try {
			// Reads the saved token and uid from the first row of tb_token; an empty table leaves
			// both as they were. The database is closed in finally even when the query throws.
			SQLiteDatabase myDb = openOrCreateDatabase("db_token", Context.MODE_PRIVATE, null);
			try {
				if (myDb != null) {
					Cursor c = myDb.rawQuery("SELECT token,uid FROM tb_token", null);
					if (c != null ) {
						if  (c.moveToFirst()) {
							token = c.getString(0);
							uid = c.getString(1);
						}
						c.close();
					}
				}
			}
			catch (SQLException e2) {
				e2.printStackTrace();
			}
			finally {
				if (myDb != null) myDb.close();
			}
			
			// An SF reply is handled like no reply at all, as a network failure.
			String response = sAPI.make_connection();
			if(response==null || response.equalsIgnoreCase("SF")) {
				netConnection = 6;
				return netConnection;
			}
			else {
				// count must restart at zero here, because every Id key met during the walk adds
				// one.
				count=0;
				// Walks the top-level keys looking for data. A reply without data or Songs leaves
				// netConnection unchanged and count at zero, so the earlier code is returned: 0 on
				// the first load.
				JSONObject json = new JSONObject(response);
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);
				for (int i = 0; i < valArray.length(); i++) {
					String name = nameArray.getString(i);
	                String value = valArray.getString(i);
	                if (name.equalsIgnoreCase("data")) {
						JSONObject jsonData = new JSONObject(value);
						
						// SmartlistMeta with Id and Link must be present; getJSONObject and
						// getString throw JSONException on a missing key, and that becomes code 0.
						JSONObject smartlist = jsonData.getJSONObject("SmartlistMeta");
						smartlistId = smartlist.getString("Id");
						albumLink = smartlist.getString("Link");
						JSONArray nameData = jsonData.names();
		  				JSONArray valueData = jsonData.toJSONArray(nameData);
		  				for (int j = 0; j < valueData.length(); j++) {
		  					// new (outer) loop. grab key and value
		                    String n = nameData.getString(j);
		                    String v = valueData.getString(j);
		                    if (n.equalsIgnoreCase("SmartlistSongs")) {	
								JSONObject smart = new JSONObject(v);
								JSONArray smart_name = smart.names();
								JSONArray smart_value = smart.toJSONArray(smart_name);
								for (int k = 0; k < smart_value.length(); k++) {									
									String smartName = smart_name.getString(k);
					                String smartValue = smart_value.getString(k);
					                if ( smartName.equalsIgnoreCase("Songs") ) {
					                	// Songs given as JSON null reads back as the string
					                	// "null", which marks an empty playlist.
					                	if (smartValue.equalsIgnoreCase("null")) {
											netConnection = 2;
										}
										else {
											netConnection = 1;
											JSONArray song_values = smart_value.getJSONArray(k);	
											// Each song is an object of key-value pairs. alb
											// collects the kept keys and is stored under the
											// song's Id once all its keys have been read.
											for(int o=0; o < song_values.length(); o++) {
												JSONObject song = (JSONObject) song_values.get(o);
												JSONArray keys = song.names();
												alb = new LinkedHashMap<String, String>();
												JSONArray values = song.toJSONArray(keys);	
												try {
													for (int m = 0; m < values.length(); m++) {		//values.length = # of innerloop values.
														
														String s_name = keys.getString(m);	//these are inner loop names. (keys)
														String s_value = values.getString(m);	// inner loop values
														if (s_name.equalsIgnoreCase("Id")) {
															count++;	//only Id is unique in Smartlist songs array
															// idname carries the id to the albums.put after the
															// key loop, so the song is stored correctly wherever
															// Id falls among its keys.
															idname =  s_value;
															id.add(s_value);
														}
														// Only these keys are kept. The song's Photo and the
														// album's Photo write the same entry, so whichever
														// comes later in key order wins.
														if (s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers")
																|| s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Photo")
																|| s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites")
																|| s_name.equalsIgnoreCase("Link")) {
															if(s_name.equalsIgnoreCase("Link"))
																link = s_value;
															alb.put(s_name, s_value);
														}
														// if key name is "Album", the value may be further divided into more inner-inner loops (sub-loops)
														if (s_name.equalsIgnoreCase("Album")) {
															// Album is a nested object. Each getString here
															// throws JSONException when its key is missing,
															// which turns the whole load into code 0; only Link
															// is optional.
															JSONObject albumvalues = new JSONObject(s_value);	// convert the value to json, to parse again.
															String cast = albumvalues.getString("Cast");			// now get the desired values from the json.
															alb.put("Cast",cast);
															String lyricist = albumvalues.getString("Lyricist");
															alb.put("Lyricist",lyricist);
															String director = albumvalues.getString("Director");
															alb.put("Director",director);
															String year = albumvalues.getString("Year");
															alb.put("Year",year);
															String albumName = albumvalues.getString("Name");
															alb.put("AlbumName", albumName);
															String musicBy = albumvalues.getString("Music");
															alb.put("Music",musicBy);
															String photo = albumvalues.getString("Photo");
															alb.put("Photo",photo);	
															if(albumvalues.has("Link")) {
																link = albumvalues.getString("Link");
																alb.put("albumLink",link);
															}
														}
													}
													// all names and values fetched for a songId. Put these entries in albums table.
													albums.put(idname, alb);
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
					
				if(count == 0) {
					return netConnection;	// no songs: the arrays stay null
				}
				//allocate arrays with the count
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
				
		            for(int n=0; n < count; n++) {
		            	AlbumRow ar = new AlbumRow();	
					
						String Id = id.get(n);
						ar.setSongId(Id);
						// ret is the property map stored under the nth id.
						ret = albums.get(Id);	
					
						String name = ret.get("Name");
						// The server's literal null becomes a single space, so the row shows blank
						// text.
						if(name.equalsIgnoreCase("null")) {
							name = " ";
						}
						song_name[n] = name;
						ar.setSongName(name);
					
						String singers = ret.get("Singers");
						if(singers.equalsIgnoreCase("null")) {
							singers = " ";
						}
						ar.setSingerName(singers);
						description[n] = singers;
					
						String link = ret.get("AppLink");
						if(link.equalsIgnoreCase("null")) {
							link = " ";
						}
						ar.setLink(link);
						song_link[n] = link;
					
						// Photo, the album fields, Likes and Favorites are copied as received,
						// without the null-to-space substitution.
						images[n] = ret.get("Photo");
						ar.setImageUrl(images[n]);
				
						items_cast[n] = ret.get("Cast");
					
						items_director[n] = ret.get("Director");
					
						items_music[n] = ret.get("Music");
					
						items_likes[n] = ret.get("Likes");
					
						items_fav[n] = ret.get("Favorites");
					
						items_year[n]= ret.get("Year");
					
						items_lyricist[n] = ret.get("Lyricist");
						
						items_albumName[n] = ret.get("AlbumName");
						ar.setAlbumName(items_albumName[n]);
						
						// albumLink exists only when the Album object had a Link, so links[n] may
						// be null.
						links[n] = ret.get("albumLink");
						ar.setAlbumLink(links[n]);
					
						playlistItems.add(ar);
					}								
			}
		} catch (IOException e1) {
			// Failures map to codes: an IOException gives 6 and a JSONException gives 0.
			netConnection = 6;
			e1.printStackTrace();
		} catch (JSONException e) {
				netConnection = 0;
				e.printStackTrace();
		}
		return netConnection;
	}
	
	
	/**
	 * Shows a label and an icon per row from two arrays aligned by index; resIds needs at least as
	 * many entries as items. Each getView inflates a fresh row and ignores convertView.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;
		String[] items;
		Integer[] resIds;
		Context context2;
		
		IconicAdapter(Activity context, String[] items, Integer[] resIds){
			super(context, R.layout.song_extra_row, items);
			this.context = context;
			this.items = items;
			this.resIds = resIds;
		}
		public View getView(int position, View convertView, ViewGroup parent){

			View row_inflated = View.inflate(context, R.layout.song_extra_row, null);
	    	TextView label = (TextView) row_inflated.findViewById(R.id.song_name);
			label.setText(items[position]);
			
			ImageView img = (ImageView) row_inflated.findViewById(R.id.listImage);
			img.setImageResource(resIds[position]);
			return(row_inflated);
		}
	
	}
	
	/**
	 * this list adapter is used in the playlist songs UI.
	 */
	class PlaylistAdapter extends ArrayAdapter<AlbumRow> implements AdapterView.OnItemClickListener {
		Activity context;
		Context context2;
		private ArrayList<AlbumRow> items;
		/**
		 * ir and mPos hold the row last bound or clicked and are overwritten by every getView and
		 * click.
		 */
		AlbumRow ir;
		Integer mPos;
		TextWrapper wrapper;
		PlaylistAdapter(Activity context, ArrayList<AlbumRow> items){
			super(context, R.layout.album_row, items);
			this.context = context;
			this.items = items;
		}
		/**
		 * Reuses convertView and its TextWrapper tag when one is given, so only new rows are
		 * inflated; the wrapper field ends up pointing at the last bound row.
		 */
		public View getView(int position, View convertView, ViewGroup parent){

			View row_inflated;

	    	if (convertView == null) {
				row_inflated = View.inflate(context, R.layout.playlist_album_row, null);
				wrapper = new TextWrapper(row_inflated);
	            row_inflated.setTag(wrapper);
	    	} else {
	    		row_inflated = convertView;
	    		wrapper = (TextWrapper)row_inflated.getTag();
	    	}

			ir = items.get(position);
			mPos = position;
			wrapper.getSongName().setText(ir.getSongName());
			wrapper.getSingerName().setText(ir.getSingerName());
			
			// The option button's tag is reset to this row's position on every bind, so a recycled
			// row's listener opens the song it now shows rather than the one first bound to it.
			Button btn = (Button) row_inflated.findViewById(R.id.option);
			Integer pos = position;
			btn.setTag(pos);
			btn.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  Bundle b=new Bundle();
					  mPos = (Integer) v.getTag();
					  ir = items.get(mPos);
					  // Opens SongExtraPage with the row's song fields, including the image URL.
					  Intent extraSongPage = new Intent(context, SongExtraPage.class);
					  b.putString("songName", ir.getSongName());
					  b.putString("singerName", ir.getSingerName());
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
		
		/**
		 * Builds the same Bundle as the option button, without imageUrl.
		 */
		public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
			Bundle b=new Bundle();
			ir = items.get(position);
			Intent extraSongPage = new Intent(context, SongExtraPage.class);
			b.putString("songName", ir.getSongName());
			b.putString("singerName", ir.getSingerName());
			b.putString("songId", ir.getSongId());	
			b.putString("link", ir.getLink());
			b.putString("albumLink", ir.getAlbumLink());
			b.putString("albumName", ir.getAlbumName());
			extraSongPage.putExtras(b);
			context.startActivity(extraSongPage);
		}
	}
	
	
	/**
	 * Android calls this once per dialog id and reuses the returned dialog afterwards, so the
	 * rename spinner and the list of share targets are built on first use only; unknown ids return
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case DIALOG_DELETE_PLAYLIST:
				return new AlertDialog.Builder(this)
        		.setTitle("Are you sure you want to delete this playlist ")
        		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// The delete request carries uid and smartListId and runs on its own
        				// thread; finish() follows at once, without waiting for or reading the
        				// reply.
        				String api = "https://apps.musicservice.example/api/v1/smartlist/delete?id="+uid+"&smartlistId="+smartListId;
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
        		.setNegativeButton("No", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        			/* User clicked Cancel */
        			dialog.cancel();
        			}
        		})
        	.create();
			
			case DIALOG_RENAME_PLAYLIST:
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflates the entry view that holds the name field and the type spinner; the
				// spinner lists R.array.playlistType.
				final View textEntryView = factory.inflate(R.layout.addexistingplaylist, null);	 
				spin = (Spinner) textEntryView.findViewById(R.id.playlistType);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.playlistType, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin.setAdapter(adapter);      
				return new AlertDialog.Builder(this)
				.setTitle("Rename this Playlist")
				.setView(textEntryView)
    			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				EditText text = (EditText) textEntryView.findViewById(R.id.uname_id);
        				// The name and the spinner's type are read on the main thread when Save is
        				// pressed. Only the name is URL-encoded; the type goes into the query as
        				// it stands.
        				final String name = text.getText().toString();
        				playlistType = (String) spin.getSelectedItem();
        				new Thread(new Runnable() {
        					public void run() {
		        				try {
		        					String encodedName = URLEncoder.encode(name, "UTF-8");
		        					String api = "https://apps.musicservice.example/api/v1/smartlist/edit?id="+uid+"&smartlistId="+smartListId+"&name="+encodedName+"&type="+playlistType;
		        					ExclusiveHandler sAPI = new ExclusiveHandler(api, token);
									String response = sAPI.make_connection();
									// The reply is read as JSON, and a stat of ok counts as
									// success. A null reply or an exception only prints a trace
									// and shows no toast.
									if(response!=null) {
										JSONObject json = new JSONObject(response);
										String stat = json.getString("stat");
										if(stat.equalsIgnoreCase("ok")) {
											createToast("Playlist created successfully");
										}
										else {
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
        			/* User clicked Cancel */
        			dialog.cancel();
        			}
        		})
        		.create();
			case DIALOG_SHARE_TRIAL :
				// Lists every installed activity that accepts ACTION_SEND with text/plain. items1
				// and activity are aligned by index, so the tapped label's index picks its
				// component.
				final PackageManager pm = getPackageManager();
				final Intent main=new Intent(Intent.ACTION_SEND, null);
				main.setType("text/plain");
				main.addCategory(Intent.CATEGORY_DEFAULT);
				List launchables=pm.queryIntentActivities(main, 0);
				final CharSequence[] items1 = new CharSequence[launchables.size()];
				final ActivityInfo[] activity = new ActivityInfo[launchables.size()];
				int i = 0;
				while(i < launchables.size()){
					items1[i] = ((ResolveInfo) launchables.get(i)).loadLabel(pm);
					activity[i] = ((ResolveInfo) launchables.get(i)).activityInfo;
					i++;
				}

				return new AlertDialog.Builder(this)
				.setTitle("Share this playlist with")
				.setItems(items1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// User selected an item.
						if(items1[which].toString().equalsIgnoreCase("Facebook")){
							facebookClient = new Facebook();
							  // authorize opens the login flow; on success, onComplete opens a
							  // stream.publish dialog that uses this same listener.
							  facebookClient.authorize(PlaylistAlbumExtra.this, APP_ID, PERMISSIONS,
							    new Facebook.DialogListener() {
							        public void onComplete (Bundle values) {
							        	// Because the listener is reused, the publish dialog's own
							        	// completion arrives here too; an empty bundle or one
							        	// holding post_id ends the chain instead of opening
							        	// another dialog.
							        	if ((values.isEmpty()) || (values.containsKey("post_id"))) {
							                return;
							            }
							        	try{
											  Bundle parameters = new Bundle();
											  parameters.putString("message", "loving these songs :)");
											  parameters.putString("link", albumLink);
											  parameters.putString("name", "Listening to songs from "+songName);
											  parameters.putString("caption", songName);
											  parameters.putString("description", "I am using Tunebox's Android Application");
											  facebookClient.dialog(PlaylistAlbumExtra.this, "stream.publish", parameters, this);
										  }
										  catch (Exception e) {
												System.out.println(e.getMessage());
										  }
							        }
	
							        public void onCancel() {}
	
							        public void onError(DialogError e) {
							        	System.out.println("Error: " + e.getMessage());
							        }
	
							        public void onFacebookError(FacebookError e) {
							        	System.out.println("Error: " + e.getMessage());
							        }
							    });
						}
						else if(items1[which].toString().equalsIgnoreCase("Twitter")){
							// Sends the short share text straight to the chosen component rather
							// than through a chooser.
							ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
							Intent i = new Intent(Intent.ACTION_SEND);
							String text = "Listening to song "+songName+" from "+albumName+" "+albumLink+" via @tunebox";
							i.putExtra(Intent.EXTRA_TEXT, text);
							i.setComponent(name);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(i);
						}
						else if(items1[which].toString().contains("mail")){
							ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
							Intent i = new Intent(Intent.ACTION_SEND);
							// Each paragraph goes through "%s\n", which appends a newline, so the
							// body has the greeting, the main text, the feature text and the
							// sign-off each on its own line.
							String formatString = "%s\n";
							String text = "Hi,\n";
							String text1 = "I am Listening to song "+songName+" from "+albumName+" "+albumLink+" using Tunebox.example's Android Application and thought you would enjoy it as well\n\nIf you don't already have this app you can download it from the Android Market here: http://tunebox.example/android-app";
				        	text = String.format(formatString,text);
					        text = text + String.format(formatString,text1);
					        String text2 = "\nUsing Tunebox's Android Application you can easily play and search, unlimited full length songs, from a variety of Indian music genres like Hindi, Marathi, Pop, Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more. You can even listen to your own or your friends playlists from Tunebox.example";
					        text = text + String.format(formatString,text2);
					        String text3 = "\nHave a great musical time !";
					        text = text + String.format(formatString, text3);		
							i.putExtra(Intent.EXTRA_TEXT,text);
							i.putExtra(Intent.EXTRA_SUBJECT, "Listening to song "+songName+" from "+albumName+" on Tunebox.example");
							i.setComponent(name);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(i);
						}
						else {
						    // Any other target gets the same short text as the Twitter branch,
						    // sent to its own component.
						    ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
						    Intent i = new Intent(Intent.ACTION_SEND);
						    String text = "Listening to song "+songName+" from "+albumName+" "+albumLink+" via @tunebox";
						    i.putExtra(Intent.EXTRA_TEXT, text);
						    i.setComponent(name);
						    i.addCategory(Intent.CATEGORY_DEFAULT);
						    startActivity(i);
						}
					}

					
				})
				.create();		
	    	default: return null;
		}
	}
	
	/**
	 * With myPlay, the header row sits at list position 0 and opens playlist_album with the extras
	 * this screen received. Other positions are shifted down by one before playback, so position 3
	 * starts play_song at song index 2.
	 */
	public void onListItemClick(ListView l, View v, int position, long idNew) {
    	//Code to check myPlay (user is owner = true)
		if(myPlay)
		{
			if(position==0) {
				Intent album_playlist = new Intent(this, playlist_album.class);
	    		Bundle b=new Bundle();
	    		b.putStringArray("album_image", album_image);
	    		b.putInt("position", pos);
	    		b.putStringArray("song_name", items_song);
	    		b.putStringArray("singer_name", items_singer);
	    		b.putStringArray("link", items_link);
	    		b.putStringArray("id", song_ids);
	    		b.putInt("song_position", song_position);
	    		b.putInt("no_of_songs", noOfSongs);
	    		b.putBoolean("myPlay", myPlay);
	    		album_playlist.putExtras(b);
	    		startActivityForResult(album_playlist, 9);	
			}
			else {
		    	Intent i = new Intent(this, play_song.class);
			    Bundle b=new Bundle();
			    b.putString("mode", "normal");
				b.putString("type","topten");
				b.putStringArray("album_image", images);
				b.putInt("position",position-1);
				b.putStringArray("song_name", song_name);
				b.putStringArray("singer_name", description);
				b.putStringArray("song_cast",items_cast);
				b.putStringArray("song_music",items_music);
				b.putStringArray("song_lyricist",items_lyricist);
				b.putStringArray("song_director",items_director);
				b.putStringArray("song_year",items_year);
				b.putStringArray("song_likes",items_likes);
				b.putStringArray("song_fav",items_fav);
				b.putStringArray("song_albumName",items_albumName);
				b.putStringArray("link", song_link);
				b.putStringArray("id", song_ids);
				b.putInt("song_position",song_position);
				b.putInt("no_of_songs", count);
				b.putStringArrayList("song_ids", id);
				b.putStringArray("albumLink",links);
				i.putExtras(b);
				if(images!=null){
				    startActivityForResult(i, 2);
				}
				else{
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
		else {
			// Without the header, the list position is the song index itself.
			Intent i = new Intent(this, play_song.class);
		    Bundle b=new Bundle();
		    b.putString("mode", "normal");
			b.putString("type","topten");
			b.putStringArray("album_image", images);
			b.putInt("position",position);
			b.putStringArray("song_name", song_name);
			b.putStringArray("singer_name", description);
			b.putStringArray("song_cast",items_cast);
			b.putStringArray("song_music",items_music);
			b.putStringArray("song_lyricist",items_lyricist);
			b.putStringArray("song_director",items_director);
			b.putStringArray("song_year",items_year);
			b.putStringArray("song_likes",items_likes);
			b.putStringArray("song_fav",items_fav);
			b.putStringArray("song_albumName",items_albumName);
			b.putStringArray("link", song_link);
			b.putStringArray("id", song_ids);
			b.putInt("song_position",song_position);
			b.putInt("no_of_songs", count);
			b.putStringArrayList("song_ids", id);
			b.putStringArray("albumLink",links);
			i.putExtras(b);
			if(images!=null){
	    		startActivityForResult(i, 2);
	  		}
	  		else{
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
}
