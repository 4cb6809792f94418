/*
 * Runs the player screen on top of a bound music service. onCreate unpacks a playlist from the
 * launching intent and copies it into the extras of the service intent. It then starts and binds
 * the service, and a background loop polls the service for position, song details, progress and
 * error state, posting screen updates through newHandler. Prev, next, the playlist picker and the
 * error dialog rebuild the extras from the service's song details and call makeThread to restart
 * and rebind the service. Like, dislike, favorite and add-to-playlist run through DownloadLikes,
 * whose URL selects both the parsing and the resulting dialog or toast. Radio mode fetches similar
 * songs at the last track, rewrites the playlist arrays in the activity and the service together,
 * and reports its progress to the screen through radioHandler messages 0 to 5.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.free.lib.Util;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * The play_song class <code>play_song</code> extends the Activity class of the Android Platform.
 * This class achieves the functions of
 * 		playing the song
 * 		displaying album details of the song
 * 		liking, disliking and marking the song as favorite
 * 		adding the song to a playlist
 * 		supply functionality like share with friends
 * </pre>
 */
public class play_song extends Activity {

	Context ctx;

	/** The Constant MainScreen. Menu item id that opens the main screen. */
    private static final int MainScreen = Menu.FIRST +2;
	
    /** The Constant Search. Menu item id that opens the search screen. */
    private static final int Search = Menu.FIRST + 1;
    
   /**
    * Passed as the application id to facebookClient.authorize when the Facebook entry is picked in
    * the share dialog.
    */
   public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/** The token. */
		String token = "-1";
    
	/**
	 * Set to this in onCreate and onPrepareOptionsMenu; inner classes use it for dialogs,
	 * preferences and the Flurry session calls.
	 */
	Context context;
	/** The Constant Logout. Menu item id that logs the user out of the application. */
	private static final int Logout = Menu.FIRST;
	
	/** The Constant Login. Menu item id that opens the login page when the user is not logged in yet. */
	private static final int Login = Menu.FIRST + 5;

	/** The Constant Quit. Menu item id that stops the music and leaves the application. */
	private static final int Quit = Menu.FIRST + 4;
	/**
	 * Used both as the buffer size of the stream wrappers in loadImageFromUrl and as the chunk
	 * size of copy.
	 */
	static int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Holds values from 0 to 100; the polling loops set it to the played share of the song in
	 * percent.
	 */
	private ProgressBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	/**
	 * Percentage computed from pBarPosition and duration on the polling thread, then applied to
	 * mProgress on the UI thread.
	 */
	private int mProgressStatus = 0;
	/**
	 * Shared backing buffer of mFormatter; stringForTime clears it before each format so the
	 * results do not pile up.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	String pCurrentTime;
	String pEndTime;
	/**
	 * Length of the current song as reported by the service; stringForTime treats it as
	 * milliseconds.
	 */
	Integer duration = 0;
	/**
	 * Playback position read from the service in the same unit as duration; shown through
	 * stringForTime and used for mProgressStatus.
	 */
	Integer pBarPosition = 0;

	/**
	 * Loading dialog, shown while a song is being fetched and dismissed once the service reports
	 * the song started or stopped, or the last song completes.
	 */
	private ProgressDialog pd;
	/**
	 * Service intent reused by startService, bindService and stopService; its extras carry the
	 * whole playlist, so every restart first puts a fresh bundle on it.
	 */
	Intent i;
	/**
	 * Loop flag of the polling threads: bindService's result starts a loop, and clearing it on
	 * error, stop, song change or onStop ends that loop.
	 */
	boolean bind = false;
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected; it stays null until the
	 * asynchronous bind completes, so the polling loops test it on each pass.
	 */
	private IMusicService mBoundService;
	private boolean isPlaying = true;
	private ServiceConnection mConnection; 
	/**
	 * True while a radio fetch runs, so the polling loops do not start a second callRadioService
	 * for the same last song.
	 */
	private boolean processingRadioData = false;
	/**
	 * Set when radio is switched on with the position past the end of the id list; updatePlaylist
	 * then drops the finished song instead of keeping it at index 0.
	 */
	private boolean setArrayFromZero = false;
	Handler newHandler;
	AsyncLoader2 async;
	Button pause ;
	Button prev ;
	Button next ;
	Button radio;
	/**
	 * Shown by radioHandler message 0 while similar songs load and hidden again by messages 1 and
	 * 5.
	 */
	private TextView txtRadioLoading ;
	/**
	 * Radio state, restored from the "radioOn" preference and copied into the service's radioOn
	 * field on each polling pass.
	 */
	boolean radioOn;
	/**
	 * Id of the song the radio is seeded from, chosen in the radio button handler before the
	 * confirmation dialog is shown.
	 */
	String radioSongId;
	String song_name;
	/**
	 * Last playback index read from the service; the handlers compare it with songs_in to enable
	 * or disable the prev and next buttons.
	 */
	int pos;
	/**
	 * Index from the launching extras; it is forwarded to the service and then set to null.
	 */
	Integer position;
	String singer_name;
	String app_type;
	/**
	 * Number of songs the service reports; the last index is songs_in - 1.
	 */
	int songs_in;
	String album_name;
	String cast_name;
	String lyricist_name;
	String director_name;
	String like_name;
	String fav_name;
	String music_name;	
	String year_name;	
	//Song position as passed from Mainscreen
	int song_position;
	String link_name;
	String image;
	String imageUrl;
	String api;
	ImageView img;
	String uid;
	TextView song_n;
	TextView singer_n;
	TextView album_n;
	TextView cast_n;
	TextView lyricist_n;
	TextView like_n;
	TextView fav_n;
	TextView director_n;
	TextView music_n;
	TextView year_n;
	Activity parent;
	Activity activity;
	CharSequence[] items;
	String[] items_singer;
	String[] items_song; 
	String[] items_link;
	String[] items_cast;
	String[] items_lyricist;
	String[] items_director;
	String[] items_music;
	String[] items_albumName;
	String[] items_likes;
	String[] items_fav;
	String[] items_year;
	String[] images;
	String[] links;
	String[] song_ids;
	String mode;
	/**
	 * Selects the image form of the playlist: true means images holds one URL per song, false
	 * means image holds a single album URL.
	 */
	boolean topten;
	Bitmap bitmap;
	Bitmap bm;
	Bitmap defaultImage;
	HashMap<String,Bitmap> imageMap = new HashMap<String,Bitmap>();

	SharedPreferences preferences;
	SharedPreferences.Editor  editor;
	
	/** The no_of_songs. No of songs contained in the album*/
	Integer no_of_songs;
	
	/** The playlist type.. It can be public or private */
	String playlistType;
	/** The free.*/
	boolean free=false;
	/**
	 * Snapshot of the song details taken from the service; getSongDetails copies it into the
	 * items_ arrays before extras are rebuilt.
	 */
	song_playing snObject = new song_playing();
	
	/**
	 * This group of lists is refilled by getSongDetails from snObject and then copied index by
	 * index into the matching String arrays.
	 */
	ArrayList<String> soName= new ArrayList<String>();
    ArrayList<String> siName= new ArrayList<String>();
    ArrayList<String> androidLink = new ArrayList<String>();
    ArrayList<String> castName = new ArrayList<String>();
    ArrayList<String> directorName = new ArrayList<String>();
    ArrayList<String> musicName = new ArrayList<String>();
    ArrayList<String> yearName = new ArrayList<String>();
    ArrayList<String> like = new ArrayList<String>();
    ArrayList<String> favs = new ArrayList<String>();
    ArrayList<String> lyricistName = new ArrayList<String>();
    ArrayList<String> albumNames = new ArrayList<String>();
    ArrayList<String> shareLinks = new ArrayList<String>();
    ArrayList<String> imageList = new ArrayList<String>();
	
	
	/**
	 * Maps a song id to "1" for liked or "-1" for disliked; filled from getlike results or from
	 * the "iLikes" preference, and read when the buttons are redrawn.
	 */
	HashMap<String,String> likesMap;
	/**
	 * Maps a song id to "1" when it is a favorite; filled from getfavorite results or from the
	 * "iFav" preference.
	 */
	HashMap<String,String> favsMap;
	/** The likes button. Likes of the current song are sent to the server using this button*/
	Button likesButton;
	
	/** The dislike button. Dislikes of the current song are sent to the server using this button*/
	Button dislikeButton;
	
	/** The favs button. Favorites of the current song are sent to the server using this button*/
	Button favsButton; 
	
       /**
        * Mirrors the "getLikes" preference; once it is true, the polling loop and onResume stop
        * requesting likes and favorites.
        */
       boolean getLikesDone;
	/** Comma separated song ids whose likes and favorites are fetched from the server*/
	String likes="";
	
	/** The ingetLikes. Set when the likes of the songs have been fetched */
	boolean ingetLikes;
	String currentImageSource ="";
	
	/** The ingetFavs. */
	boolean ingetFavs; 
	/**
	 * Last toast created by createToast.
	 */
	Toast toast;
	
	/** Holds smartlists. */
	HashMap<String,Smarlist> easySmart;

	/** The playlist. */
	CharSequence[] playlist;
	/**
	 * Playlist names for the spinner of the existing-playlist dialog; each name is a key of
	 * easySmart.
	 */
	String[] playlistD;
	
	/** The smart. */
	ArrayList<Smarlist> smart;
	/**
	 * These static share fields are written by the polling loops and read by the share dialog to
	 * build the shared text, link and picture.
	 */
	static String shareSongName;
	static String shareDescription;
	static String shareLink;
	static String shareImageUrl;
	static String shareAlbumName;
	/**
	 * Static result slot: Radio.onPostExecute writes it, the waiting thread in callRadioService
	 * polls it, and updatePlaylist resets it to null.
	 */
	public static String radioResponse = null;
	/**
	 * Ids of the playlist songs, in playlist order; forwarded as "song_ids" and joined into the
	 * likes request.
	 */
	ArrayList<String> songIds;
	/**
	 * Set when the network error dialog is shown and cleared once its Close button has rebuilt the
	 * extras.
	 */
	boolean error = false;
	/**
	 * Appended to singer names cut at 53 characters, so a long name shows as 56 characters.
	 */
	String dots = "...";
	/**
	 * True when the current song is the last one and radio is not extending the list; it keeps the
	 * loading dialog from reopening after the final song completes.
	 */
	boolean lastSong = false; 
	/**
	 * Set by updatePlaylist when the finished song is not kept; callRadioService then restarts the
	 * activity at index 0 of the new list.
	 */
	boolean lastSongCompleted = false;
	/**
	 * Set by the NEXT message; the onCreate polling loop checks it and exits, so only the loop
	 * started by makeThread keeps running.
	 */
	boolean pnPressed = false;
	/** Which of the like, dislike or favorite buttons was pressed. */
	Integer whichButton = 0;
	/** Number of playlists fetched from the server. */
	Integer count;
	/**
	 * Shared by the existing-playlist and new-playlist dialogs; each dialog assigns its own
	 * spinner before it reads the selection.
	 */
	Spinner spin;
	private Facebook facebookClient;
	/**
	 * Message codes for newHandler; the polling loops send them to change button states or report
	 * an error from a worker thread.
	 */
	static final int FIRST_SONG = 1;
	static final int LAST_SONG = 2;
	static final int SECOND_SONG = 3;
	static final int SECOND_LAST_SONG = 4;
	static final int ERROR = 5;
	static final int NEXT = 0;
	static final int PAUSE_PRESSED = 6;
	static final int PLAY_PRESSED = 7;
	static final int IMAGE_RECEIVED = 8;
	
	/**
	 * Permissions requested by facebookClient.authorize before the song is posted.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
	
	/**
	 * The Class Radio. Class for fetching similar song results from server
	 */
	private class Radio extends AsyncTask<String, String, String> {

		/** The response. */
		String response ; 
	
		@Override
		protected String doInBackground(String... urls) {
			// Runs on a worker thread; any failure is printed and leaves response null, which the
			// waiting thread in callRadioService treats as no radio.
			ServerAPIhandler sAPI = new ServerAPIhandler(urls[0],context);
			try {
				response = sAPI.make_connection();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return response;
		}
	
		@Override
		protected void onPostExecute(String response) {
			// Publishes the result through the static field, because the caller polls the field
			// instead of waiting on the task.
			radioResponse = response;
		}
	}


	/**
	 * The Class DownloadLikes. Class for Liking or Disliking the song details and loading it to server.
	 */
	private class DownloadLikes extends AsyncTask<String, String, String> {

		/** The inAddPlaylist. In Add a playlist */
		boolean inAddPlaylist;

		/** The response. */
		String response ; 

		/**
		 * Sends the request in urls[0] and, based on substrings of that URL, parses the reply or
		 * records which action ran; the UI part is left to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... urls) {
			System.out.println("do in BackGround");
			SharedPreferences preferences;
			// Without a stored successful login no request is sent, the Login screen opens and
			// response stays null, so onPostExecute shows no result.
			preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
			String  login = preferences.getString("login", "unsucc");
			if(login.equalsIgnoreCase("unsucc")) {
				Intent i = new Intent(play_song.this, Login.class);
				  // A negative request code means Android returns no result to this activity.
				  startActivityForResult(i, -4);
			}
			else if(login.equalsIgnoreCase("successful")) {
				// Requests go through ExclusiveHandler with the stored token, unlike the Radio
				// task, which uses ServerAPIhandler.
				ExclusiveHandler sAPI = new ExclusiveHandler(urls[0],token);
				try {
					response = sAPI.make_connection();
					// getlike reply: data.Likes is an array of {SongId, Like}; each entry goes
					// into a fresh likesMap, and the raw array is stored in the "iLikes"
					// preference for later launches.
					if(urls[0].contains("getlike")) { 

						ingetLikes  = true;
						
						JSONObject json = new JSONObject(response);
						
						JSONObject data = json.getJSONObject("data");
						JSONArray likesI = data.getJSONArray("Likes");
						
						likesMap =  new HashMap<String,String>();
						for (int i = 0; i < likesI.length(); i++){
							JSONObject eachlike = likesI.getJSONObject(i);
							String song_id = eachlike.getString("SongId");
							String like = eachlike.getString("Like");
							likesMap.put(song_id, like);
						}
                        //set likes to prefs

						Util.setPrefString(play_song.this, "iLikes", likesI.toString());
                   
					}
					
					else if(urls[0].contains("smartlist/list")) { 
						// A smartlist list reply is parsed on the UI thread in onPostExecute,
						// which also opens the dialogs.
						inAddPlaylist = true;
					}
					else if(urls[0].contains("submitlike")) { 
						// The last path segment gives the vote: a URL ending in "/1" sets 1, and
						// one ending in "/-1" sets 2, because "/-1" does not end with "/1".
						if(urls[0].endsWith("/1")) {
							 whichButton = 1;
						}
						else if(urls[0].endsWith("/-1")) {
							whichButton = 2;
						}
					}
					else if(urls[0].contains("submitfavorite")) { 
						// Favorite submissions set 3; onPostExecute uses the value to choose its
						// toast and the map to update.
						whichButton = 3;
					 }


				else if(urls[0].contains("getfavorite")) { 

					// getfavorite reply: data.Favorites entries use the same SongId and Like keys
					// as likes; the raw array is stored under "iFav".
					JSONObject jsonf = new JSONObject(response);
					JSONObject data = jsonf.getJSONObject("data");
					JSONArray favsI = data.getJSONArray("Favorites");
					
					favsMap =  new HashMap<String,String>();
					for (int i = 0; i < favsI.length(); i++){
						JSONObject eachlike = favsI.getJSONObject(i);
						String song_id = eachlike.getString("SongId");
						String like = eachlike.getString("Like");
						favsMap.put(song_id, like);
					}
                    //set favs to prefs

					Util.setPrefString(play_song.this, "iFav", favsI.toString());
               
				}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Null when the user is not logged in or the request failed before a reply was read.
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// Handles the add-to-playlist case first; otherwise the whichButton value set in
			// doInBackground chooses the like, dislike or favorite result.
			System.out.println("do in onPost");
			
			
			if(inAddPlaylist) { 
			if(response != null) {
				try {
					// data is an object keyed by playlist id; each value is a playlist object with
					// Id, Name, Type and Photo, and the "Global" entry is skipped.
					JSONObject json = new JSONObject(response);
					
					JSONObject data = json.getJSONObject("data");
					JSONArray nameArray = data.names();
					JSONArray valArray = data.toJSONArray(nameArray);
					easySmart = new HashMap<String,Smarlist>();
					smart =  new ArrayList<Smarlist>();
					count = 0;
					for (int i = 0; i < valArray.length(); i++){
						Smarlist sm = new Smarlist();
						
						String playId = nameArray.getString(i);
						String playValue = valArray.getString(i);
						if(!playId.equalsIgnoreCase("Global")) {
							
						JSONObject playlis = new JSONObject(playValue);
						String smartlistId  = playlis.getString("Id");
						sm.setId(smartlistId);
						
						String name = playlis.getString("Name");
						sm.setName(name);
						
						String type = playlis.getString("Type");
						sm.setType(type);
						
						String photo = playlis.getString("Photo");
						sm.setPhoto(photo);
						
						smart.add(sm);
						easySmart.put(name,sm);
						count++;

					}
					}
					// easySmart is keyed by name, so count is the number of distinct names; with
					// two playlists named "Rock", count is 1 and playlistD takes only the first
					// entry of smart.
					count = easySmart.size();
					System.out.println("count ============="+count);
					System.out.println("smart is 0--"+ " > " +smart.size());
					playlistD = new String[count];
					playlist = new CharSequence[count];
					for(int j=0 ;  j<count;j++) {
						Smarlist sme = smart.get(j); 
						System.out.println("smart is  1-- > " +smart.size());
						playlist[j] =  sme.getName()  ;
						playlistD[j] = sme.getName();
						System.out.println("name is --"+ " > " +smart.get(j).getName());
						System.out.println("i is -- > "+ j);
						System.out.println("playlistD[j] is ----- >>>    "+playlistD[j]);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			
			// Shown once the reply is handled, offering either a spinner of existing playlists or
			// the new playlist dialog.
			new AlertDialog.Builder(play_song.this)
			  .setMessage("Add to existing playlist or create a new playlist")
			  .setCancelable(false)
			  .setPositiveButton("Existing Playlist", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			        	  LayoutInflater factory = LayoutInflater.from(play_song.this);
									
							    final View textEntryView = factory.inflate(R.layout.addnewplaylist, null);
							    spin = (Spinner) textEntryView.findViewById(R.id.myPlaylist);
								ArrayAdapter adapter = new ArrayAdapter(play_song.this,
										android.R.layout.simple_spinner_item,playlistD);
								adapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spin.setAdapter(adapter);
								 new AlertDialog.Builder(play_song.this)
								 .setTitle("Select a playlist")
							    .setView(textEntryView)
							    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
							   
							        public void onClick(DialogInterface dialog, int whichButton) {
							        	
							        	// The spinner shows playlistD, whose names are easySmart
							        	// keys, so the selected name leads back to the playlist
							        	// id.
							        	Smarlist some = easySmart.get((String) spin.getSelectedItem());
							        	
							        String smartlistId = some.getId();
							        // Adds the song the service is playing at the moment Save is
							        // pressed to the chosen playlist.
							        api = "https://apps.tunewave.example/api/v1/smartlist/addsong?"+"id=" + uid +
												"&smartlistId=" + smartlistId +"&songId="+ mBoundService.getSongId();
							        
							        final ExclusiveHandler sAPI = new ExclusiveHandler(api,token);
									// The network call runs on its own thread; createToast posts
									// the outcome to the UI thread.
									new Thread(new Runnable() {
										public void run() {
											try {
												String response = sAPI.make_connection();
												JSONObject json = new JSONObject(response);
												String stat  = json.getString("stat");
												if(stat.equalsIgnoreCase("ok")) {
													createToast("Song added to playlist");
												 }
												else
												{
													createToast("Song was not added, please try again");
												}
											} catch (IOException e) {
												createToast("Network Failure! Song was not added, please try again");
												e.printStackTrace();
									
											} catch (JSONException e) {
												createToast("Some problem occurred! Song was not added, please try again");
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
								 .show();
			    }
			  })
			  .setNegativeButton("New Playlist", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			       // Android creates this dialog once through onCreateDialog and shows the same
			       // instance on later calls.
			       showDialog(DIALOG_NEW_PLAYLIST);
			    
			       }
			  })
			.show();
		
			}
			
			else if(whichButton == 1) { 
			// A reply with stat "ok" updates likesMap and the stored "iLikes" copy, so the next
			// polling redraw keeps the smile lit.
			if(response != null) {
				try {
					JSONObject json = new JSONObject(response);
					String stat = json.getString("stat");
					if(stat.equalsIgnoreCase("ok")) {
						if(mBoundService !=null) {
						likesMap.put(mBoundService.getSongId(),"1");

						Util.updateSongStatus(play_song.this, "iLikes", mBoundService.getSongId()+"", "1");
                   }
                    createToast("you liked this song");
					
					}
					else {
						createToast("your like was not saved, please try again");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
				}
		else if(whichButton == 2) {
			// Same flow as a like, storing "-1", which the redraw shows as the lit sad face.
			if(response != null) {
				try {
					
					JSONObject json = new JSONObject(response);
					String stat = json.getString("stat");
					if(stat.equalsIgnoreCase("ok")) {

						if(mBoundService !=null) {
							likesMap.put(mBoundService.getSongId(),"-1");
                          
							Util.updateSongStatus(play_song.this, "iLikes", mBoundService.getSongId()+"", "-1");

					}
						createToast("you disliked this song");
					}
					else {
						createToast("your dislike was not saved, please try again");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
		else if(whichButton == 3) {
			// Stores "1" in favsMap and in the "iFav" preference, so the favorite button stays
			// pressed on the next redraw.
			if(response != null) {
				try {
					
					JSONObject json = new JSONObject(response);
					String stat = json.getString("stat");
					if(stat.equalsIgnoreCase("ok")) {
						
						if(mBoundService !=null) {
							favsMap.put(mBoundService.getSongId(),"1");
				            
							Util.updateSongStatus(play_song.this, "iFav", mBoundService.getSongId()+"", "1");
                         }
						createToast("you marked this song as favorite");
					}
					else {
						createToast("your marking was not saved, please try again");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			}
	
		
	}
		
	}

	

	/** The Constant DIALOG_NEW_PLAYLIST. used for having The Dialog box to create a new playlist */
	private static final int DIALOG_NEW_PLAYLIST = 2;
	private static final int DIALOG_SHARE_TRIAL = 4;
	private static final int DIALOG_RADIO_ON	 = 5;

	/** Shows a short toast with the given text. */
	public void createToast(final String text) {
		// Posts the toast to the UI thread, so worker threads such as the playlist requests can
		// call this method.
		runOnUiThread(new Runnable() {
			public void run() {
				toast = Toast.makeText(play_song.this, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * Builds a new string one character at a time, putting replaceWith in place of each match; for
	 * example, ' ' with "+" turns "my list" into "my+list".
	 */
	public static  String replaceCharInString(char toReplace, String replaceWith, String inString) {
		
		  // what gets replaced           new string element      target string
                 
		String cleanedString = "";
		
		for (int i =0; i<inString.length(); i++) {
			
			if (inString.charAt(i) == toReplace) {
				cleanedString = cleanedString + replaceWith;
			}
			else {
				cleanedString = cleanedString + inString.charAt(i);
			}
		}
		
		return cleanedString;
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id builds its dialog once; Android caches the result, so the share target list is
		// captured when the dialog is first shown.
		switch (id) {
		case DIALOG_SHARE_TRIAL:
			// Lists every activity that accepts ACTION_SEND plain text; the shareLabels and
			// activity arrays share the same index, so the clicked position picks the component.
			PackageManager pm = getPackageManager();
            Intent main = new Intent(android.content.Intent.ACTION_SEND,null);
            
            main.setType("text/plain");
            main.addCategory(Intent.CATEGORY_DEFAULT);
            
            
            List<ResolveInfo> launchables = pm.queryIntentActivities(main,0);
            final CharSequence[] shareLabels = new CharSequence[launchables.size()];
            final ActivityInfo[] activity = new ActivityInfo[launchables.size()];
            for (int i = 0; i < launchables.size(); i++){
            	shareLabels[i] = launchables.get(i).loadLabel(pm);
                activity[i] = launchables.get(i).activityInfo;
            }
			
			  return new AlertDialog.Builder(this)
	          .setTitle("Share this page with")
	          .setItems(shareLabels, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  
	            	  // Targets are matched by their visible label, so "Facebook" goes through the
	            	  // SDK and the others through explicit share intents.
	            	  if(shareLabels[which].toString().equalsIgnoreCase("Facebook")) {
	            	  facebookClient = new Facebook();
	            	  
	            	  facebookClient.authorize(play_song.this, APP_ID, PERMISSIONS, new Facebook.DialogListener() {
							
							@Override
							public void onFacebookError(FacebookError e) {
								System.out.println("Error: " + e.getMessage());
								
							}
							
							@Override
							public void onError(DialogError e) {
								System.out.println("Error: " + e.getMessage());								
							}
							
							@Override
							public void onComplete(Bundle values) {
								// The same listener is passed to the publish dialog, so it is
								// called again after a post; the "post_id" key marks that second
								// call, which returns instead of opening another dialog.
								if(!values.isEmpty() ) {
			                           
		                                 if(values.containsKey("post_id")) {
		                              	   return;
		                                 }
		                                 try {						
			                                 Bundle parameters = new Bundle();

			                                 parameters.putString("message", "loving this song :)");
			                                 parameters.putString("picture", shareImageUrl);
			                                 parameters.putString("link", shareLink);
			                                 parameters.putString("name", "Listening to song " + shareSongName+ " from "+ shareAlbumName);
			                                 parameters.putString("caption", shareAlbumName);
			                                 parameters.putString("description", "I am using Tunewave's Android Application");
			                             
			                                 // Opens the stream.publish dialog with the message,
			                                 // picture, link, name, caption and description set
			                                 // just above.
			                                 facebookClient.dialog(play_song.this , "stream.publish", parameters, this);
			                                 
			                             }
			                             catch (Exception e) {

			                                 System.out.println(e.getMessage());
			                              }
							}
								
							}
							
							@Override
							public void onCancel() {
								
							}
						});
                  } else if(shareLabels[which].toString().equalsIgnoreCase("Twitter")) {
	              		       
            	  // Starts the Twitter target directly through its component, sending a short text
            	  // with the song, album, share link and a via tag.
            	  ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
 	  	            Intent i = new Intent(android.content.Intent.ACTION_SEND);
 	  	         
 	  	            String added = "via @tunewave";

 	  		   	                    String shareText = "Listening to song " + shareSongName + " from "+ shareAlbumName;
 	  		   	                  shareText = shareText + " " + shareLink + " " + added;
 						    i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

 	  	            i.setComponent(name);
 	  	            i.addCategory(Intent.CATEGORY_DEFAULT);
 	  	            startActivity(i);
		}
	            	  else if(shareLabels[which].toString().contains("mail") || shareLabels[which].toString().contains("Mail")) {
	            		  ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
				            Intent i = new Intent(android.content.Intent.ACTION_SEND);

				 		   	// Each call with "%s\n" adds one part followed by a newline, so the
				 		   	// body is built as lines.
				 		   	String format = "%s\n";
				 		   	String msg = "Hi,\n";
				 		   	
				 		   	String added = " using tunewave.example's Android Application and thought you would enjoy it as well";

				    		   	                    String shareText = "I am Listening to song " + shareSongName + " from " + shareAlbumName;
				    		   	                  shareText = shareText + " " + shareLink + added + "\n\nIf you don't already have this app you can download it from the Android Market here: http://download.tunewave.example/android-app";
				    		   	                    msg = String.format(format,msg);
				    		   	                    msg = msg + String.format(format,shareText);

 							    msg = msg + String.format(format,"\nUsing Tunewave's Android Application you can easily play and search, unlimited full length songs, from a variety of Indian music genres like Hindi, Marathi, Pop, Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more. You can even listen to your own or your friends playlists from tunewave.example");
 							    msg = msg + String.format(format,"\nHave a great musical time !");
 							   i.putExtra(android.content.Intent.EXTRA_TEXT, msg);
 		            				i.putExtra(android.content.Intent.EXTRA_SUBJECT,"Listening to song " + shareSongName + " from " + shareAlbumName  +" on tunewave.example");

 				            i.setComponent(name);
				            i.addCategory(Intent.CATEGORY_DEFAULT);
				            startActivity(i);
	            	  }
	  		else{
	    		// Any other target gets the same short text as the Twitter target.
	    		ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
	            Intent i = new Intent(android.content.Intent.ACTION_SEND);

	    		   	                    String shareText = "Listening to song " + shareSongName+ " from " + shareAlbumName;
	    		   	                 shareText = shareText + " " + shareLink;

	     		   	                shareText = shareText+" via @tunewave";
	    		   	                    
				    i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	  		
	            i.setComponent(name);
	            i.addCategory(Intent.CATEGORY_DEFAULT);
	            startActivity(i);
		}
	    	              }
	          })
	         
	          .create();

		case DIALOG_RADIO_ON:
			try {
			// Confirms radio mode; OK starts the similar-song fetch through callRadioService only
			// when the service is bound.
			return new AlertDialog.Builder(play_song.this)
			.setTitle(null)
			.setMessage("Tunewave Radio will play songs similar to the current song once completed")
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mBoundService != null)
						callRadioService(radioSongId);
				}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.create();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// on failure, falls through to the new playlist dialog

		case DIALOG_NEW_PLAYLIST:
		   
		    // Asks for a name and, from the R.array.playlistType spinner, a type; Save creates the
		    // playlist with the current song in it.
		    final View textEntryView = LayoutInflater.from(play_song.this).inflate(R.layout.addexistingplaylist, null);
		    /** Assign a local variable named spin to hold the Spinner variable */
		    spin = (Spinner) textEntryView.findViewById(R.id.playlistType);
					
		    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(play_song.this,
	            R.array.playlistType, android.R.layout.simple_spinner_item);
			adapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter); 

			  return new AlertDialog.Builder(play_song.this)
			    .setTitle("New Playlist Name")
			    .setView(textEntryView)
			    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
			   
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        	EditText text = (EditText)textEntryView.findViewById(R.id.uname_id);
			        	
			        	 playlistType = (String) spin.getSelectedItem();
			        	/**populate the string variable playlist with the name of the playlist the user wants */
			        String playlist = text.getText().toString();
			        // Spaces in the name become '+' before the name is placed in the query string.
			        playlist = replaceCharInString(' ',"+",playlist);
			        
			        String api = "https://apps.tunewave.example/api/v1/smartlist/create?"+"id=" + uid +
								"&name=" + playlist +"&type="+ playlistType +"&songId="+ mBoundService.getSongId();
			        
			        final ExclusiveHandler sAPI = new ExclusiveHandler(api,token);
					new Thread(new Runnable() {
						public void run() {
							try {
								/**
								 * 	 * Call the HttpMethod make_connection() method 
								 * 	 */
								String response = sAPI.make_connection();
								// A null reply shows no toast; a stat other than "ok" shows a
								// retry message.
								if(response != null) {
									JSONObject json = new JSONObject(response);
									String stat  = json.getString("stat");
									if(stat.equalsIgnoreCase("ok")) {
										createToast("Playlist created and Song added to it");
									 }
									else
									{
										createToast("Playlist was not created, please try again");
									}
								}
							} catch (IOException e) {
								createToast("Network Failure! Playlist was not created, please try again");
								e.printStackTrace();
					
							} catch (JSONException e) {
								createToast("Some error occurred! Playlist was not created, please try again");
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
		}

		// Any other dialog id produces no dialog.
		return null;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context= this;
		
		int orientation = this.getResources().getConfiguration().orientation;
		// Setup runs only in portrait; in landscape the activity builds no views, handlers or
		// service binding.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		
		activity = this;

		preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
	    editor = preferences.edit();
	  
	    //get default pic
	    defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_pic);

		// Created here without being started.
		async = new AsyncLoader2();
		
		/** show a progress bar
		 */
		
		pd = Util.getProgressDialog(this, "Loading...", null);
		parent = this;
		
		   /** Get preference file */
			preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		
		/** Gets extras from mainscreen*/
		 Bundle args = getIntent().getExtras(); 
		 // "normal" means the extras carry a full playlist to hand to the service; other modes
		 // rely on the service that is already running.
		 mode = args.getString("mode");
		 if(mode.equalsIgnoreCase("normal") ) {
			 String type = args.getString("type");
			 // "other" brings one album image for all songs; any other type brings one image per
			 // song and sets topten.
			 if(type.equalsIgnoreCase("other")){
			 topten = false;
			 image = args.getString("album_image");
			 }
			 else {
				 topten = true;
				 images = args.getStringArray("album_image");

			 }
			 position = args.getInt("position");
			 items_song = args.getStringArray("song_name");
			 items_cast = args.getStringArray("song_cast");
				items_director = args.getStringArray("song_director");	
				items_music = args.getStringArray("song_music");	
             items_year = args.getStringArray("song_year");
             
             items_albumName = args.getStringArray("song_albumName");
             links = args.getStringArray("albumLink");

             // Seeds the share fields from the chosen song until the first polling pass replaces
             // them with the service's values.
             shareSongName = items_song[position];
             shareAlbumName = items_albumName[position];
             shareLink = links[position];

			 items_likes =  args.getStringArray("song_likes");

			 items_fav =  args.getStringArray("song_fav");
				items_lyricist = args.getStringArray("song_lyricist");

			 items_singer = args.getStringArray("singer_name");
			 items_link = args.getStringArray("link");
			 no_of_songs = args.getInt("no_of_songs");
			 songIds = args.getStringArrayList("song_ids");
			 
			 // A launch without radioOn set turns radio off in the preferences; the commit comes
			 // after the likes request is set up.
			 if(!args.getBoolean("radioOn", false)) {
				 editor.putBoolean("radioOn", false);
			 }
		 }
		 
				/** token and userId are variables used for logging into of application*/
				token = "-1";
				uid = null;
				List<String> lst = null;
				// A stored token and user id are read here; with no stored row, token stays "-1"
				// and uid stays null.
				SQLiteDatabase myDB=openOrCreateDatabase("db_token", MODE_PRIVATE, null);
			/**check if token is present */
				
				lst = Util.getTokenAndUid(myDB);
				if(lst  != null) {
					token = lst.get(0);	
					uid = lst.get(1);
				}
				
			/** Intent for the background music service that plays the list of songs */
			
				i = new Intent(this, IMusicService.class);
		
		// In normal mode a running service is stopped first, so it restarts with the new playlist
		// extras.
		if(mode.equalsIgnoreCase("normal")) {

		/** Check if the service to play a music is Running or not running.
		 */
		
		if(isServiceExisted(this,"com.lorrilio.free.app.IMusicService") ) {
			stopService(i);
		}
		/** The bundle created to send data from this activity to the service*/
		 Bundle extras = new Bundle();
		
		 // The image data moves into the extras and the field is cleared; getSongDetails fills it
		 // again later.
		 if(topten ) {
			 extras.putStringArray("album_image", images);
			 extras.putString("type", "topten");
			 images = null;
		 }
		 else {
			 extras.putString("album_image", image);
			 extras.putString("type", "other");
			 image = null;

		 }
		 extras.putInt("position",position);
		 extras.putStringArray("song_name", items_song);
		 extras.putStringArray("singer_name", items_singer);
		 extras.putStringArray("link", items_link);
		 extras.putStringArray("song_cast", items_cast);
			extras.putStringArray("song_music", items_music);
             extras.putStringArray("song_lyricist", items_lyricist);
             extras.putStringArray("song_director", items_director);
             extras.putStringArray("song_year", items_year);

             extras.putStringArray("song_likes", items_likes);
			 extras.putStringArray("song_fav", items_fav);
			 
			 extras.putStringArray("song_albumName", items_albumName);

			 extras.putStringArray("albumLink", links);
			 
			 extras.putStringArrayList("song_ids", songIds);
			 extras.putInt("no_of_songs", no_of_songs);
			/**put all extras */
		 i.putExtras(extras);
		 
		 // Cleared after forwarding; later restarts rebuild them from the service through
		 // getSongDetails.
		 items_song=null;
		 items_singer=null;
		 items_link=null;
		 position=null;
		}
		
		// Read before the fetch so a completed fetch is not repeated; the "getLikes" flag is set
		// below when the requests go out.
		getLikesDone = preferences.getBoolean("getLikes", false);
		/** get likes and favorites of the songs */

		if(!token.equalsIgnoreCase("-1")) {
			// Joins songIds into a comma list; starting from an empty likes, ids 5, 9 and 12 give
			// "5,9,12".
			if(mode.equalsIgnoreCase("normal"))
			{
	          for(int i = 0;i<no_of_songs;i++)
	          {
	        	  if(i ==no_of_songs-1) {
	        		  likes = likes + songIds.get(i);
		        	       }
	        	  else {
	        	  likes =likes +songIds.get(i)+",";
	        	  }
	          }
			String getLikes = "https://apps.tunewave.example/api/v1/song/getlike/"+likes+"/"+uid;
			// Likes and favorites are two separate DownloadLikes tasks, each filling its own map.
			new DownloadLikes().execute(getLikes);
			editor.putBoolean("getLikes", true);

			String getFavs = "https://apps.tunewave.example/api/v1/song/getfavorite/"+likes+"/"+uid;
			new DownloadLikes().execute(getFavs);
			}
		else {
			//fetch like and fav  for all songs from pref
			likesMap = 	Util.getLikesFavFromPref(this,"iLikes") ;
			favsMap	=	Util.getLikesFavFromPref(this,"iFav") ;
		}
		}
		// Saves the radioOn and getLikes values written above in one commit.
		editor.commit();
		
		// Runs on the main thread, so the polling threads use it for every change to buttons,
		// dialogs and the album image.
		newHandler = new Handler() {

			public void handleMessage(Message msg) {
				
				switch (msg.what) {

				case NEXT:
					pnPressed = true;
					break;
				case FIRST_SONG:
					prev.setEnabled(false);
					break;
				case LAST_SONG:
					next.setEnabled(false);
					lastSong = true;
					break;
				case SECOND_SONG:
					prev.setEnabled(true);
					break;
				case SECOND_LAST_SONG:
					next.setEnabled(true);
					break;
				case ERROR:
				    
					// if playing from radio function, continue
					if(radioOn && pos == FIRST_SONG) {
						changeSong(pos, false, false);	
						
						return;
					}
					bind = false;
					error = true;
					new AlertDialog.Builder(context)
				 	.setTitle("Network Failure!!")
					.setMessage("Please check your internet connection and try again.!!")
					
					.setNeutralButton("Close", new AlertDialog.OnClickListener() {
						
						public void onClick(DialogInterface dlg,
								int sumthin) {
							
							// Close rebuilds the service extras from the service's details at its
							// current position and calls makeThread, restarting the same song.
							snObject = mBoundService.getSongDetails();
							Integer pos = mBoundService.getPosition();
					        getSongDetails(snObject);   
					     
					          topten = mBoundService.isTopTen();
							
							//call bundles again
							Bundle extras = new Bundle();
							if(topten ) {
							 extras.putStringArray("album_image", images);
							  extras.putString("type", "topten");
							
							}
							else {
								extras.putString("album_image", image);
								 extras.putString("type", "other");
							}
							 extras.putInt("position",pos);
							 extras.putStringArray("song_name", items_song);
							 extras.putStringArray("singer_name", items_singer);
							 extras.putStringArray("link", items_link);
							 extras.putStringArray("song_cast", items_cast);
							extras.putStringArray("song_music", items_music);
                             extras.putStringArray("song_lyricist", items_lyricist);
                             extras.putStringArray("song_director", items_director);
                             extras.putStringArray("song_year", items_year);

                             extras.putStringArray("song_likes", items_likes);
							 extras.putStringArray("song_fav", items_fav);
							 
							 extras.putStringArray("song_albumName", items_albumName);
							 extras.putStringArray("albumLink", links);
                             
							 extras.putStringArrayList("song_ids", songIds);
							 extras.putInt("no_of_songs", no_of_songs);

							 i.putExtras(extras);
							 error = false;
				        
						        makeThread();
						}
					}).show();
					break;
				case PAUSE_PRESSED: 
					pause.setBackgroundResource(R.drawable.play);
					break;
				case PLAY_PRESSED:
					pause.setBackgroundResource(R.drawable.pause);	
					break;
				case IMAGE_RECEIVED:
					img.setImageBitmap(bm);
					break;
					}
				 super.handleMessage(msg);
}
			
};

		 // Keeps the bound service object for direct calls; the cast works because the binder
		 // comes from IMusicService.LocalBinder.
		 mConnection = new ServiceConnection() {
			/** This is called when the connection with the service has been
		     * established, giving us the service object we can use to
		     * interact with the service
		     * */
			 public void onServiceConnected(ComponentName className,IBinder service) {
		        // Because we have bound to a explicit service that we know is running
		        // in our own process, we can cast its IBinder to a concrete class
		        // and directly access it.
		        mBoundService = ((IMusicService.LocalBinder)service).getService();
		        
		    }

		    public void onServiceDisconnected(ComponentName className) {
		        // This is called when the connection with the service has been
		        // unexpectedly disconnected -- that is, its process crashed.
		       mBoundService = null;
		    }
		};
		
		// The views found here are used by handler runnables that only run after onCreate returns
		// on the main thread.
		setContentView(R.layout.playsong_radio);
		song_n = (TextView) findViewById(R.id.ps_song_name);
		singer_n = (TextView) findViewById(R.id.ps_singer_name);
		img = (ImageView) findViewById(R.id.album_pic);

	    // Shows ads on this screen.
	    Ads lorrilioAds = new Ads(this, activity);
	    lorrilioAds.show(this, activity);
	    
	    preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
	 	editor = preferences.edit();
	 	getLikesDone = preferences.getBoolean("getLikes", false);
	 	/** Starts the thread that binds the service and keeps the screen updated with the playing song */
	 	new Thread(new Runnable() {
		public void run() {
		
			// The if has no braces, so only startService depends on normal mode; bindService runs
			// in every mode.
			if(mode.equalsIgnoreCase("normal"))

		    startService(i);  
			
		    bind = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		    
		    while (bind && !pnPressed) {
		    	preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
			     editor = preferences.edit();
		        getLikesDone = preferences.getBoolean("getLikes", false);

			// A one-time likes and favorites fetch once the user is logged in and the service is
			// connected; the flag is committed before the tasks start so the next pass skips this.
			if(preferences.getString("login", "unsucc").equalsIgnoreCase("successful") && mBoundService != null && !getLikesDone) {
        	  for(int i = 0;i<mBoundService.getNoSongs();i++)
		          {
		        	  if(i ==mBoundService.getNoSongs()-1) {
		        		  likes = likes + mBoundService.getSongIds().get(i);
		        	       }
		        	  else {
		        	  likes =likes +mBoundService.getSongIds().get(i)+",";
		        	  }
		          }
				String getLikes = "https://apps.tunewave.example/api/v1/song/getlike/"+likes+"/"+uid;
				editor.putBoolean("getLikes", true);
				editor.commit();
				new DownloadLikes().execute(getLikes);
				
				String getFavs = "https://apps.tunewave.example/api/v1/song/getfavorite/"+likes+"/"+uid;
				new DownloadLikes().execute(getFavs);
			
			}
		   
		if(mBoundService!= null) {
			if(mBoundService != null) {
	    		// A service error ends this loop and shows the network failure dialog through the
	    		// ERROR message.
	    		if(mBoundService.isError()) {
	    			bind = false;
	    			newHandler.sendEmptyMessage(ERROR);
	    		}
				// When the service reports isUpgrade and APP_TYPE is "free", polling stops;
				// otherwise only a service error ends it here.
				if(!mBoundService.isUpgrade()) {
					if(mBoundService.isError()) {
		    			bind = false;
		    		}
					
				}
				else {
					app_type = preferences.getString("APP_TYPE", "free");
					if(app_type.equalsIgnoreCase("free")) {
	    			bind = false;
					}
					
				}
			}	
		    	// A stopped service ends polling and removes any loading dialog.
		    	if(mBoundService.sStopped()) {
		    		pd.dismiss();
		    		  bind = false;
		    	}
		    	  
		    	  if(mBoundService != null) {
		    	    pos = mBoundService.getPosition();
		    	    songs_in = mBoundService.getNoSongs();
		    	    //radio 
		    	    mBoundService.radioOn = radioOn;
		    	  }
		  	    
		  	    // Button states follow the position; with 5 songs, index 0 disables prev, 1
		  	    // enables prev, 3 enables next and 4 disables next unless the radio starts a
		  	    // fetch.
		  	    if (pos == 0) {  	  	    	
		  	    	newHandler.sendEmptyMessage(FIRST_SONG);
		  	    }
		  	    if (pos == songs_in - 1) {
		  	    	// On the last song with radio on, no LAST_SONG is sent; similar songs are
		  	    	// fetched so the list grows instead.
		  	    	if(radioOn && !processingRadioData) {
                            // fetch similar songs from server and play them
		  	    		callRadioService(mBoundService.songIds.get(pos));
		  	    	}
		  	    	else {
		  	    		lastSong = true;
		  	    		newHandler.sendEmptyMessage(LAST_SONG);
		  	    	}
		  	    }
		  	    else if(pos < songs_in - 1){
		  	    	lastSong = false;
		  	    }
		  	    if (pos == 1) {
		  	    	newHandler.sendEmptyMessage(SECOND_SONG);
		  	    }
		  	    if (pos == songs_in - 2) {
		  	    	newHandler.sendEmptyMessage(SECOND_LAST_SONG);
		  	    }		  	    
		  	    
		  	  song_name = mBoundService.getSong_name();
		    	shareLink = mBoundService.getLink();
		    	singer_name = mBoundService.getSinger_name();
		    	image = mBoundService.getImage();
		    	album_name = mBoundService.getAlbumName();
		    	
		  	  shareSongName = song_name;
		    	shareAlbumName = album_name;

		    	try {
					if(mBoundService.sStarted()) {
						
					    // Widened with 100L before dividing, so long positions do not overflow
					    // int; 90000 of 180000 gives 50.
					    pBarPosition = mBoundService.getCurrentPosition();
					    duration = mBoundService.getDuration();
			    		
					    if(mProgress != null && duration > 0) {
			    		mProgressStatus = (int) (100L * pBarPosition / (duration));
					    }
					}
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
				
				shareImageUrl = image;
			
		    	// The album image is downloaded on this worker thread on each pass, since the UI
		    	// thread may not do network work.
		    	bitmap = loadImageFromUrl(image);		
				
				newHandler.post(new Runnable() {
					public void run() {
						
						if(mBoundService.sStarted()) {
							pd.dismiss();
						}
						
						mBoundService.mediaCompleted();
						// After a completed song that is not the last, the loading dialog shows
						// for the next one and the service's static completed flag is reset.
						if(mBoundService.getSongCompleted()) {
							if(!lastSong) {
								if(pd == null || !pd.isShowing())
									pd = Util.getProgressDialog(play_song.this, "Loading...", null);
								IMusicService.completed = false;
							}
							
							// At the last index there is no next song to wait for, so the dialog
							// is dismissed.
							if(pos == songs_in - 1) {
								pd.dismiss();
							}
							
						}
						
						  String  labelName = song_name;
						  labelName += " Song";
								
							setTitle(labelName);
	
	    				mProgress.setProgress(mProgressStatus);
	    				mEndTime.setText(stringForTime(duration));
	            		mCurrentTime.setText(stringForTime(pBarPosition));
	            		song_n.setText(song_name);
						
						// Names that are null or the text "null" are not shown; names over 53
						// characters are cut to 53 and given dots.
						if(singer_name != null && !singer_name.equalsIgnoreCase("null")){
							if(singer_name.length() > 53) {
								singer_name = singer_name.substring(0, 53);
								singer_name = singer_name + dots;
							
							}
							singer_n.setText(singer_name);
				
						}

						// All three buttons are reset first, then lit from likesMap and favsMap,
						// so a song without a stored entry shows all off.
						likesButton.setBackgroundResource(R.drawable.smile_off);
						dislikeButton.setBackgroundResource(R.drawable.sad_off);
						favsButton.setBackgroundResource(R.drawable.button_unpressed);
						if(mBoundService!=null) { 
						if(likesMap != null ) { 
							if(likesMap.containsKey(mBoundService.getSongId())) { 
						if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
		            			likesButton.setBackgroundResource(R.drawable.smile_on);
		                   }
		                   else if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("-1")) {
		                	   dislikeButton.setBackgroundResource(R.drawable.sad_on);
		         		}
		                	}
						}
					if(favsMap != null ) { 
					//fav button
					if(favsMap.containsKey(mBoundService.getSongId())) { 
						if(favsMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
						favsButton.setBackgroundResource(R.drawable.button_pressed);
						favsButton.setTextColor(Color.WHITE);
					}
					}
					}
						}
    	
					if(bitmap != null) {
						img.setImageBitmap(bitmap);
					}
						else  {
							img.setImageBitmap(defaultImage);
						}
						                      }
			              });                   }
			                                   }
		                                      }
	                                          }).start();
	
	
		// The views are assigned here, after the polling thread starts; its posted runnables run
		// on the main thread only after onCreate returns.
		pause = (Button) findViewById(R.id.pause);
		pause.setBackgroundResource(R.drawable.pb);
		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		radio = (Button) findViewById(R.id.radio_button); 
		mProgress = (ProgressBar) findViewById(R.id.mediacontroller_progress);

		txtRadioLoading = (TextView) findViewById(R.id.radio_loading); 

		/** Get the time views, Type cast them to TextView.
		 */
		mEndTime = (TextView) findViewById(R.id.time);
		mCurrentTime = (TextView) findViewById(R.id.currentTime);
		mFormatBuilder = new StringBuilder();

		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		likesButton = (Button) findViewById(R.id.like);
		likesButton.setBackgroundResource(R.drawable.smile_off);

		// Lights the smile at once; the submitlike request with vote 1 goes out only when logged
		// in, otherwise the Login screen opens.
		likesButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				likesButton.setBackgroundResource(R.drawable.smile_on);

				String uri = "http://apps.tunewave.example/api/v1/song/submitlike/"+mBoundService.getSongId()+"/"+uid+"/1";
				preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
				editor = preferences.edit();
				
				String  login = preferences.getString("login", "unsucc");
				
				if(login.equalsIgnoreCase("successful")){
					
					String likesUrl = "https://apps.tunewave.example/api/v1/song/submitlike/"+mBoundService.getSongId()+"/"+uid+"/1";
					
					new DownloadLikes().execute(likesUrl);
				}
				else {
					Intent i=new Intent(play_song.this,Login.class);
                    startActivityForResult(i, -4);

				}
				if(token.equalsIgnoreCase("-1")) {
				}	
			
			}
		});
		
		favsButton = (Button) findViewById(R.id.favs);
		favsButton.setBackgroundResource(R.drawable.button_unpressed);

		// Marks the button at once; DownloadLikes itself opens Login when the user is not logged
		// in.
		favsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				favsButton.setBackgroundResource(R.drawable.button_pressed);
				favsButton.setTextColor(Color.WHITE);
			
				String url = "http://apps.tunewave.example/api/v1/song/submitfavorite/"+mBoundService.getSongId()+"/"+uid+"/1";
								
				String favUrl = "https://apps.tunewave.example/api/v1/song/submitfavorite/"+mBoundService.getSongId()+"/"+uid +"/1";
				
					new DownloadLikes().execute(favUrl);
			}   
		});
		
		Button addP = (Button)findViewById(R.id.addPlaylist);
		// Requests the user's playlists; DownloadLikes parses them and opens the add-to-playlist
		// dialogs.
		addP.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String uri = "http://apps.tunewave.example/api/v1/smartlist/list/"+uid;
				String existingPlaylist = "https://apps.tunewave.example/api/v1/smartlist/list/"+uid;

				new DownloadLikes().execute(existingPlaylist);
     		}
		});
		
		dislikeButton = (Button) findViewById(R.id.dislike);
		dislikeButton.setBackgroundResource(R.drawable.sad_off);

		// Sends vote -1 for the current song through submitlike; onPostExecute stores "-1" on
		// success.
		dislikeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dislikeButton.setBackgroundResource(R.drawable.sad_on);

				String dislikesUrl = "https://apps.tunewave.example/api/v1/song/submitlike/"+mBoundService.getSongId()+"/"+uid+"/-1";
				
				new DownloadLikes().execute(dislikesUrl);
			}
		});

        Button Share = (Button) findViewById(R.id.share);
	    
	    // Opens the share target list created in onCreateDialog.
	    Share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				showDialog(DIALOG_SHARE_TRIAL);
			
			}
		});


	preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
	editor = preferences.edit();
	
	// Restores the saved radio state; while radio is on, the button shows the radio_off_button
	// image.
	radioOn = preferences.getBoolean("radioOn", false);
	
	if(mBoundService != null) {
		mBoundService.radioOn = radioOn;
	}
	
	if(radioOn ) {
	 radio.setBackgroundResource(R.drawable.radio_off_button);
	}
	radio.setOnClickListener(new View.OnClickListener() {
		
		// Turning radio off is saved at once; turning it on picks a seed song and asks for
		// confirmation, and radioOn becomes true only when callRadioService gets songs.
		public void onClick(View v) {
			
			if(radioOn ) {
				radioOn = false;
				radio.setBackgroundResource(R.drawable.radio_on_button);
				editor.putBoolean("radioOn", radioOn);
				editor.commit();
				
			}
			else {
				// turn radio on
			
				// check position
				if(pos >= mBoundService.songIds.size()) {
					setArrayFromZero  = true;
					radioSongId = mBoundService.songIds.get(pos - 1);
				}
				else {
				radioSongId = mBoundService.songIds.get(pos);
				}
				showDialog(DIALOG_RADIO_ON);
			}
			mBoundService.radioOn = radioOn;
		}
	});

	// Lists the service's song names; picking one restarts the service at that index through
	// changeSong.
	img.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			try {
				// if radio is on, show nothing
				if(!radioOn) {
			items = mBoundService.song_name;
	        AlertDialog.Builder builder = new AlertDialog.Builder(play_song.this);
	        builder.setTitle("Playlist");
	        builder.setItems(items,new DialogInterface.OnClickListener() {
	        	    
	        	    public void onClick(DialogInterface dialog, int item) {
	        	    	changeSong(item, true, false);
	        		}
	           });
	        AlertDialog alert = builder.create();
	        alert.show();
			}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	});
	
	// Only acts while bound; onPausePressed returns the new playing state, which picks the button
	// image.
	pause.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
        	
        		if (bind) {
        			isPlaying = mBoundService.onPausePressed();
        			if(isPlaying) 
        				pause.setBackgroundResource(R.drawable.pause_buttonn);
        			else
        				pause.setBackgroundResource(R.drawable.pb);
        		}
                        }
                   });

		// Does nothing at index 0; otherwise it stops the current service loop and restarts the
		// service at pos - 1 with extras rebuilt from the service's details.
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				pause.setBackgroundResource(R.drawable.pb);
				if(!next.isEnabled())
				next.setEnabled(true);

				Integer pos = mBoundService.getPosition();
	      if(pos!=0) {     
	    	  if(mBoundService != null && isServiceExisted(context,"com.lorrilio.free.app.IMusicService") ) {  
	    		  mBoundService.nextPressed();
			    	// The NEXT message sets pnPressed so the onCreate polling loop ends before
			    	// makeThread starts a new one.
			    	newHandler.sendEmptyMessage(NEXT);
				stopService(i) ;
				bind = false;	    

	      } 
	      if(pd == null || !pd.isShowing())
				pd = Util.getProgressDialog(play_song.this, "Loading...", null);
	      
	      snObject = mBoundService.getSongDetails();
	      getSongDetails(snObject);   
	     bind = false;
	          topten = mBoundService.isTopTen();
			
			//call bundles again
			Bundle extras = new Bundle();
			if(topten ) {
			 extras.putStringArray("album_image", images);
			  extras.putString("type", "topten");
			
			}
			else {
				extras.putString("album_image", image);
				 extras.putString("type", "other");
			}
			 extras.putInt("position",pos-1);
			 extras.putStringArray("song_name", items_song);
			 extras.putStringArray("singer_name", items_singer);
			 extras.putStringArray("song_cast", items_cast);
			extras.putStringArray("song_music", items_music);
             extras.putStringArray("song_lyricist", items_lyricist);
             extras.putStringArray("song_director", items_director);
             extras.putStringArray("song_year", items_year);

             extras.putStringArray("song_likes", items_likes);
			 extras.putStringArray("song_fav", items_fav);
			 
			 extras.putStringArray("song_albumName", items_albumName);

	    	 extras.putStringArray("link", items_link);
			 extras.putStringArrayList("song_ids", songIds);
			 extras.putInt("no_of_songs", no_of_songs);
			 extras.putStringArray("albumLink", links);

			 i.putExtras(extras);
			 
		        makeThread();
	      }
	       }
	
		});
       
        // Moves to pos + 1 unless the current song is the last one; the service is stopped and
        // restarted through makeThread with the rebuilt extras.
        next.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View arg0) {
                    
				pause.setBackgroundResource(R.drawable.pb);
				if(!prev.isEnabled())
				prev.setEnabled(true);
				
				Integer pos = mBoundService.getPosition();
				Integer posi = pos+1;
				if(posi != no_of_songs) {
					 mBoundService.nextPressed();
				    	newHandler.sendEmptyMessage(NEXT);
					stopService(i) ;
				    	bind = false;
				    	 if(pd == null || !pd.isShowing())
								pd = Util.getProgressDialog(play_song.this, "Loading...", null);
				    	
				    	snObject = mBoundService.getSongDetails();
					    getSongDetails(snObject);   

					    topten = mBoundService.isTopTen();
				        
						bind = false;
					
					Bundle extras = new Bundle();
					if(topten ) {
					 extras.putStringArray("album_image", images);
					  extras.putString("type", "topten");
					 }
					else {
						extras.putString("album_image", image);
						 extras.putString("type", "other");
					}
					 extras.putInt("position",pos+1);
					 extras.putStringArray("song_name", items_song);
					 extras.putStringArray("singer_name", items_singer);
					 extras.putStringArray("song_cast", items_cast);
					extras.putStringArray("song_music", items_music);
                     extras.putStringArray("song_lyricist", items_lyricist);
                     extras.putStringArray("song_director", items_director);
                     extras.putStringArray("song_year", items_year);

                     extras.putStringArray("song_likes", items_likes);
					 extras.putStringArray("song_fav", items_fav);
					 
					 extras.putStringArray("song_albumName", items_albumName);

			    	 extras.putStringArray("link", items_link);
					 extras.putStringArray("albumLink", links);

			    	 extras.putStringArrayList("song_ids", songIds);
					 extras.putInt("no_of_songs", no_of_songs);
					
					 i.putExtras(extras);
					        
				        makeThread();
				}
				}
	});
			
		}
	}
	
	/**
	 * Load image from url.
	 *
	 * @param url the url
	 * @return the bitmap
	 */
	public Bitmap loadImageFromUrl(String url){
        	// Reads the whole image into memory, then decodes it; any failure yields null, and
        	// callers then show defaultImage.
        	Bitmap bitmap = null;
        	try {
        		InputStream in =  new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

        		final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        		final BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
        		copy(in, out);
        		out.flush();

        		final byte[] data = dataStream.toByteArray();
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inSampleSize = 2;

        		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return bitmap;
        }
	
	/**
	 * Copy.
	 *
	 * @param in the in
	 * @param out the out
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in IO_BUFFER_SIZE chunks until read returns -1 at end of stream.
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

	/**
	 * Image continuous.
	 *
	 * @param image the image
	 */
	public void imageContinuous(String image) {
		// Downloads and decodes an image at half width and height, then posts one screen refresh
		// with the current song fields.
		URL aURL;
		try {
			aURL = new URL(image);

		HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
       
        BufferedInputStream bis = new BufferedInputStream(is, 8000);
        BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes a quarter of the pixels, so a 600x600 cover becomes 300x300.
		options.inSampleSize = 2;
		options.inTempStorage = new byte[8000];

		final Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);

		newHandler.post(new Runnable() {

			public void run() {
				
				// Shows the loading dialog after a completed song that is not the last one, and
				// dismisses it at the last index or once the service has started.
				if(mBoundService.getSongCompleted()) {
					if(!lastSong) {
						if(pd == null || !pd.isShowing())
							pd = Util.getProgressDialog(play_song.this, "Loading...", null);
					}
					
					if(pos == songs_in - 1) {
						pd.dismiss();
					}
					
				}
				
				if(mBoundService.sStarted()) {
					pd.dismiss();
				}
				
				setTitle(song_name);
           		
                mProgress.setProgress(mProgressStatus);
                
           		mEndTime.setText(stringForTime(duration));
           		
           		 mCurrentTime.setText(stringForTime(pBarPosition));
           		song_n.setText(song_name);
           		singer_n.setText(singer_name);
			
			if(bitmap != null) {
				img.setImageBitmap(bitmap);
			}
					}
	              });
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	   public void onStop() {
	        super.onStop();
	    
	        // Clearing bind ends any polling loop, so no updates are posted while the activity is
	        // stopped.
	        bind = false;
	        SharedPreferences  preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
	       boolean showingVDO= preferences.getBoolean("showingVDO", false);
	    // While the "showingVDO" preference is set, the service stays bound and the Flurry session
	    // stays open.
	    if(!showingVDO) {   
	        if(isServiceExisted(this,"com.lorrilio.free.app.IMusicService")) {
	        	if(mBoundService != null) {
	        			unbindService(mConnection);
	        	}
	        	if(bind )
	        		bind = false;
	        }
				FlurryAgent.onEndSession(context);
	        }
	    }
	
	/**
	 * Copies the song details of the given object into the song arrays of this activity.
	 */
	public void getSongDetails(song_playing snObject) {
				// Copies every detail list of the snapshot into arrays of getNoOfSongs length; any
				// exception is printed and leaves the arrays partly filled.
				try { 
       	 
	    	 if(mBoundService.isTopTen()) {
    	 imageList = snObject.getImages();}
    	 else{image = snObject.getImage();}
	    	  soName = snObject.getSongName();
    	 
    	  siName = snObject.getSingerName();

           androidLink = snObject.getLink();
           castName = snObject.getCasts();
           directorName = snObject.getDirectors();

           musicName = snObject.getMusics();
           like = snObject.getLikes();
           
           favs = snObject.getFavs();
           
          lyricistName = snObject.getLyricist();
  
           yearName = snObject.getYears();
          albumNames = snObject.getAlbums();
 
           shareLinks = snObject.getLinkName();
       
          songIds = snObject.getSongId();
      
    	  items_song = new String[snObject.getNoOfSongs()];
      	items_singer = new String[snObject.getNoOfSongs()];
              items_link = new String[snObject.getNoOfSongs()];
              images = new String[snObject.getNoOfSongs()];
              
              items_cast = new String[snObject.getNoOfSongs()];
          	items_director = new String[snObject.getNoOfSongs()];
          	             items_music = new String[snObject.getNoOfSongs()];
              items_year = new String[snObject.getNoOfSongs()];
          	items_lyricist = new String[snObject.getNoOfSongs()];
          	items_likes= new String[snObject.getNoOfSongs()];
          	items_fav= new String[snObject.getNoOfSongs()];
          	items_albumName= new String[snObject.getNoOfSongs()];
          	
          	 no_of_songs = snObject.getNoOfSongs();

          	links = new String[snObject.getNoOfSongs()];
    	  
    	  for(int j=0;j<snObject.getNoOfSongs();j++)
    	  {
    		  items_song[j] = soName.get(j);
      		items_singer[j] = siName.get(j);
              items_link[j] = androidLink.get(j);

              items_cast[j] = castName.get(j);
          	items_director[j] = directorName.get(j);
          	             items_music[j] = musicName.get(j);
              items_year[j] = yearName.get(j);
          	items_lyricist[j] = lyricistName.get(j);
          	items_likes[j] = like.get(j);
          	items_fav[j] = favs.get(j);
          	items_albumName[j] = albumNames.get(j);
          	links[j] = shareLinks.get(j);
          	// Per-song images are copied only for lists with one image per song; otherwise image
          	// already holds the single album image.
          	if(mBoundService.isTopTen()) {
          	images[j]  = imageList.get(j);
          	}
    	  }

}
catch(Exception e) {
	e.printStackTrace();
}
			}

	/**
	 * Method to initiate a new thread
	 */
	public void makeThread() {
		
		 // Restarts the service with the extras now on i, binds it and runs the same polling as
		 // onCreate, without the pnPressed exit or the likes fetch.
		 new Thread(new Runnable() {
		      public void run() {
		    	  startService(i);    
					 bind = bindService(i, mConnection, Context.BIND_AUTO_CREATE);	
			    	  img = (ImageView) findViewById(R.id.album_pic);

		    	while (bind) {
			    	
		    		if(mBoundService != null) {
			    		if(mBoundService.isError()) {
			    			bind = false;
			    			newHandler.sendEmptyMessage(ERROR);
			    		}
			    		if(mBoundService != null) {
			    		mBoundService.radioOn = radioOn;
						if(!mBoundService.isUpgrade()) {
						if(mBoundService.isError()) {
			    			bind = false;
			    			       		}
						
						}
						else {
							app_type = preferences.getString("APP_TYPE", "free");
							if(app_type.equalsIgnoreCase("free")) {
			    			bind = false;
						}
						
					}
				}
				    	    	if(mBoundService.sStopped()) {
				    	    		pd.dismiss();
				    	    		  bind = false;
				    	    	}
				    			pos = mBoundService.getPosition();
				    			songs_in = mBoundService.getNoSongs();
			    	    
			    	    if (pos == 0) {
			    	    	newHandler.sendEmptyMessage(FIRST_SONG);
			    	    }
			    	    // Unlike the onCreate loop, LAST_SONG is sent even when a radio fetch
			    	    // starts; radioHandler message 2 enables next again once songs arrive.
			    	    if (pos == songs_in - 1) {
			    	    	newHandler.sendEmptyMessage(LAST_SONG);
			    	    	if(!processingRadioData && radioOn) {
			    	    		//get new songs
			    	    		callRadioService(mBoundService.songIds.get(pos));

			    	    	}
			    	    }
			    	    else if(pos < songs_in - 1){
			    	    	lastSong = false;
			    	    }
			    	    if (pos == 1) {
			    	    	newHandler.sendEmptyMessage(SECOND_SONG);
			    	    }
			    	    if (pos == songs_in - 2) {
			    	    	newHandler.sendEmptyMessage(SECOND_LAST_SONG);
			    	    }
			    	song_name = mBoundService.getSong_name();
					  
			    	singer_name = mBoundService.getSinger_name();

			    	image = mBoundService.getImage();

			    	shareLink  = mBoundService.getLink();
			    	album_name = mBoundService.getAlbumName();
			    		shareSongName = song_name;

				    	shareAlbumName = album_name;
				    	
			    	try {
						if(mBoundService.sStarted()) {
							
						    pBarPosition = mBoundService.getCurrentPosition();
						    duration = mBoundService.getDuration();
				    		
						    if(mProgress != null && duration > 0) {
				    		// Same percentage as in onCreate, widened to long so long songs do not
				    		// overflow.
				    		mProgressStatus = (int) (100L * pBarPosition / (duration));
						    }
						}
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
		    		
					shareImageUrl = image;
		    		
					bm = loadImageFromUrl(image);
					
					newHandler.post(new Runnable() {
						
						public void run() {
							
							if(mBoundService.sStarted()) {
								pd.dismiss();
							}
							if(mBoundService.getSongCompleted()) {
								if(!lastSong) {
									
									if(pd == null || !pd.isShowing())
										pd = Util.getProgressDialog(play_song.this, "Loading...", null);
									IMusicService.completed = false;
								}
								
								if(pos == songs_in - 1) {
									pd.dismiss();
								}
							}

								setTitle(song_name+" Song");
		
		    				mProgress.setProgress(mProgressStatus);
		    				
		    				mEndTime.setText(stringForTime(duration));
		            		mCurrentTime.setText(stringForTime(pBarPosition));

		            		song_n.setText(song_name);
		            		if(singer_name != null && !singer_name.equalsIgnoreCase("null")) {
		            			if(singer_name.length() > 53) {

			            			singer_name = singer_name.substring(0, 53);
			            			singer_name = singer_name + dots;
			            		
			            		}
		            			singer_n.setText(singer_name);
		            		
		            		}
		    				
		    				//set likes button
							likesButton.setBackgroundResource(R.drawable.smile_off);
							dislikeButton.setBackgroundResource(R.drawable.sad_off);
							favsButton.setBackgroundResource(R.drawable.button_unpressed);
							if(mBoundService!=null) { 
							if(likesMap != null ) { 
								if(likesMap.containsKey(mBoundService.getSongId())) { 
							if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
			            			likesButton.setBackgroundResource(R.drawable.smile_on);
			                   }
			                   else if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("-1")) {
			                	   dislikeButton.setBackgroundResource(R.drawable.sad_on);
			         		}
			                	}
							}
						if(favsMap != null ) { 
						//fav button
						if(favsMap.containsKey(mBoundService.getSongId())) { 
							if(favsMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
							favsButton.setBackgroundResource(R.drawable.button_pressed);
							favsButton.setTextColor(Color.WHITE);
						}
						}
						}
							}
		    				
		    				if(bm != null) {
		    					img.setImageBitmap(bm);
		    				}
		    					else  {
		    						img.setImageBitmap(defaultImage);
		    				}
                            }
		              });
		    	 
			    		}
		    	}
		    	
		      }
		    }).start();
		
	}
	
	/**
	 * Formats a time in milliseconds as [h:]mm:ss.
	 *
	 * @param timeMs the time ms
	 * @return the string
	 */
	private synchronized String stringForTime(int timeMs) {
		// Splits milliseconds into parts; 3725000 gives 1:02:05, while 65000 has no hour part and
		// gives 01:05.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		// Clears the shared buffer, because the Formatter appends to it on each call.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString(); 
		} 
		else {
			 return mFormatter.format("%02d:%02d", minutes, seconds).toString(); 
		}
		
	}

	@Override
	public void onStart() {
		/** Starts the session for Flurry Analytics*/
		
		super.onStart();
		// Flurry sessions start only in portrait; the key comes from preferences and depends on
		// whether APP_TYPE is "free".
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		
		SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String app_type = preferences.getString("APP_TYPE", "free");
		String flurryKey;

		if(app_type.equalsIgnoreCase("free")) {
			
			free = true;
			flurryKey = preferences.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
		}
		else {
		//paid	
			  flurryKey = preferences.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");

		}
		
		/** Used to start session to use Flurry Analytics*/
		FlurryAgent.onStartSession(context, flurryKey);
		
	}
	}

	@Override
	public void onRestart() {
		
		super.onRestart();
		// On return to the activity, a new intent and connection rebind to the running service
		// without starting it, and polling resumes; this loop has no radio handling.
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		activity = this;

		i = new Intent(this, IMusicService.class);
		
		/** The mConnection is anonymous class used to bind the service with this activity in order to access its methods */
		mConnection = new ServiceConnection() {
			/** This is called when the connection with the service has been
		     * established, giving us the service object we can use to
		     * interact with the service
		     * */
			 public void onServiceConnected(ComponentName className,IBinder service) {
		        // Because we have bound to a explicit service that we know is running
		        // in our own process, we can cast its IBinder to a concrete class
		        // and directly access it.
		        mBoundService = ((IMusicService.LocalBinder)service).getService();
		        
		    }

		    public void onServiceDisconnected(ComponentName className) {
		        // This is called when the connection with the service has been
		        // unexpectedly disconnected -- that is, its process crashed.
		       mBoundService = null;
		    }
		};
	
		new Thread(new Runnable() {
		public void run() {
			
			// Only binds; without startService, it relies on BIND_AUTO_CREATE or on a service that
			// is still running.
			bind = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			
			song_n = (TextView) findViewById(R.id.ps_song_name);
			singer_n = (TextView) findViewById(R.id.ps_singer_name);

			img = (ImageView) findViewById(R.id.album_pic);
			
		while (bind ) {
				
		if(mBoundService != null) {
				
				if(mBoundService.isError()) {
	    			bind = false;
					newHandler.sendEmptyMessage(ERROR);
				}
				if(!mBoundService.isUpgrade()) {
				if(mBoundService.isError()) {
	    			bind = false;
	    			       		}
				
				}
				else {
					app_type = preferences.getString("APP_TYPE", "free");
					if(app_type.equalsIgnoreCase("free")) {
	    			bind = false;
				}
				
			}
	
			if(mBoundService.sStopped()) {
				
				pd.dismiss();
	    		  bind = false;
	    	}
    	    
			pos = mBoundService.getPosition();
		    songs_in = mBoundService.getNoSongs();
	   	  
    	    if (pos == 0) {
    	    	newHandler.sendEmptyMessage(FIRST_SONG);
    	    }
    	    if (pos == songs_in - 1) {
    	    	newHandler.sendEmptyMessage(LAST_SONG);
    	    }
    	    if (pos == 1) {
    	    	newHandler.sendEmptyMessage(SECOND_SONG);
    	    }
    	    if (pos == songs_in - 2) {
    	    	newHandler.sendEmptyMessage(SECOND_LAST_SONG);
    	    }
    	   
	    	song_name = mBoundService.getSong_name();
	    	singer_name = mBoundService.getSinger_name();
	    	image = mBoundService.getImage();
	    	
	    	album_name = mBoundService.getAlbumName();
	    	shareLink = mBoundService.getLink();
	    	
	    	shareSongName = song_name;
	    	shareAlbumName = album_name;
	    	
	    	      try {
					if(mBoundService.sStarted()) {
						pd.dismiss();
			    	  
						pBarPosition = mBoundService.getCurrentPosition();
						duration = mBoundService.getDuration();
			    		
			    		if(mProgress != null && duration > 0)
			    		mProgressStatus = (int) (100L * pBarPosition / (duration));
					}
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
				      shareImageUrl = image;
				
			bitmap = loadImageFromUrl(image);
			
			newHandler.post(new Runnable() {
				public void run() {
					
					if(mBoundService.sStarted()) {
						pd.dismiss();
					}
					if(mBoundService.getSongCompleted()) {
						if(!lastSong) {
							
							if(pd == null || !pd.isShowing())
								pd = Util.getProgressDialog(play_song.this, "Loading...", null);
						}	
						if(pos == songs_in - 1) {
							pd.dismiss();
						}
					}

						setTitle(song_name+" Song");
					
					/** sets the position of mProgress*/
    				
    				mProgress.setProgress(mProgressStatus);
    				
    				mEndTime.setText(stringForTime(duration));
            		mCurrentTime.setText(stringForTime(pBarPosition));
	
            		song_n.setText(song_name);
            		
            		if(singer_name != null && !singer_name.equalsIgnoreCase("null")) {
            			if(singer_name.length() > 53) {

	            			singer_name = singer_name.substring(0, 53);
	            			singer_name = singer_name + dots;
	            		
	            		}
            			singer_n.setText(singer_name);
            		
            		}
            		
            		likesButton.setBackgroundResource(R.drawable.smile_off);
					dislikeButton.setBackgroundResource(R.drawable.sad_off);
                   //set likes button
					favsButton.setBackgroundResource(R.drawable.button_unpressed);
					if(mBoundService!=null) { 
					if(likesMap != null ) { 
						if(likesMap.containsKey(mBoundService.getSongId())) { 
					if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
	            			likesButton.setBackgroundResource(R.drawable.smile_on);
	                   }
	                   else if(likesMap.get(mBoundService.getSongId()).equalsIgnoreCase("-1")) {
	                	   dislikeButton.setBackgroundResource(R.drawable.sad_on);
	         		}
	                	}
					}
					
				if(favsMap != null ) { 
				//fav button
				if(favsMap.containsKey(mBoundService.getSongId())) { 
					if(favsMap.get(mBoundService.getSongId()).equalsIgnoreCase("1")) {
					favsButton.setBackgroundResource(R.drawable.button_pressed);
					favsButton.setTextColor(Color.WHITE);
				}
				}
				}
   	}
				
				if(bitmap != null) {
					img.setImageBitmap(bitmap);
				}
					else  {
						img.setImageBitmap(defaultImage);
					}
				                  }
		              });
		                               }
	                                      }
		}
                          }).start();
	}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// The token and user id are reloaded on each resume, since login or logout may have
		// happened on another screen.
		preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
	
		/** token and userId are variables used for logging into of application*/
		token = "-1";
		uid = null;
		List<String> lst = null;
		SQLiteDatabase myDB=openOrCreateDatabase("db_token", MODE_PRIVATE, null);
		
			lst = Util.getTokenAndUid(myDB);
			if(lst  != null) {
				token = lst.get(0);	
				uid = lst.get(1);
			}
			
			preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
			editor = preferences.edit();
			getLikesDone = preferences.getBoolean("getLikes", false);
		// Starts the likes and favorites fetch here when the service was already bound before the
		// flag was set.
		if(mBoundService != null && !getLikesDone) {
			 
				preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
				editor  = preferences.edit();
			if(preferences.getString("login", "unsucc").equalsIgnoreCase("successful")){

				  for(int i = 0;i<mBoundService.getNoSongs();i++)
		          {
		        	  if(i ==mBoundService.getNoSongs()-1) {
		        		  likes = likes + mBoundService.getSongIds().get(i);
		        	       }
		        	  else {
		        	  likes =likes +mBoundService.getSongIds().get(i)+",";
		        	  }
		          }
					String getLikes = "https://apps.tunewave.example/api/v1/song/getlike/"+likes+"/"+uid;
					editor.putBoolean("getLikes", true);
					editor.commit();
					new DownloadLikes().execute(getLikes);
					
					String getFavs = "https://apps.tunewave.example/api/v1/song/getfavorite/"+likes+"/"+uid;
					new DownloadLikes().execute(getFavs);
				}
			}
	}
	
	/**
	 * Dismisses the progress dialog when the activity is paused.
     */
	@Override
	public void onPause() {
		super.onPause();

		// Dismisses the loading dialog so it does not stay attached to a paused window.
		if(pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		String  login;
		context= this;
		
		preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
	    editor  = preferences.edit();
		login= preferences.getString("login", "unsucc");
		
		// Every item is removed before adding, so repeated menu preparation does not duplicate
		// entries; Login or Logout depends on the stored login state.
		menu.removeItem(Login);
		menu.removeItem(Logout);
		menu.removeItem(Search);
		menu.removeItem(MainScreen);
		menu.removeItem(Quit);
		if(login.equalsIgnoreCase("successful")) { 
		
		menu.add(0, Logout, 0, R.string.menu_logout).setIcon(R.drawable.logout);
	}
        else{
		menu.add(0, Login, 0, R.string.menu_login).setIcon(R.drawable.menu_login);
	}
		
		menu.add(0, Search, 0, R.string.menu_search).setIcon(R.drawable.search_on);
		menu.add(0, MainScreen, 0, R.string.menu_mainscreen).setIcon(R.drawable.mainscreen);
		menu.add(0, Quit, 0, R.string.menu_quit).setIcon(R.drawable.onoff);

		return result;
	}
	
	/**
	 * Deletes the stored login token after logout, so that a new login
	 * starts from an empty token table.
	 */
	private void delete_token() {
		// Empties tb_token so that later reads find no token and token stays "-1".
		SQLiteDatabase myDb=openOrCreateDatabase("db_token", MODE_PRIVATE, null);
		myDb.execSQL("delete from tb_token");
		myDb.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		context= this;

		switch (item.getItemId()) {
		// Logout clears the login preference and the stored token, stops playback and closes the
		// screen.
		case Logout:
			preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
		    editor  = preferences.edit();
		    editor.putString("login", "unsucc");
		    editor.commit();
			delete_token();
			i = new Intent(this, IMusicService.class);
			if(isServiceExisted(this,"com.lorrilio.free.app.IMusicService"))
			stopService(i);
			finish();
			break;

		case Search :
			
			 i = new Intent(play_song.this,FrontPage.class);
			startActivity(i);
	        	break;
            case MainScreen:
			
			i = new Intent(play_song.this, FrontPage.class);
			startActivityForResult(i,4);
			break;
			
            // Quit stops the song, unbinds and stops the service, then finishes and opens the home
            // screen.
            case Quit:
            	
    			Intent serviceIntent = new Intent(play_song.this, IMusicService.class);
    			bind = false;
    			if(isServiceExisted(this, "com.lorrilio.free.app.IMusicService")) { 
                    mBoundService.stopSong();	
                    
                    	 unbindService(mConnection);
                    
                    	bind = false;
                        stopService(serviceIntent);
    			}
    			Intent intent = new Intent();
   			    intent.setAction(Intent.ACTION_MAIN);
   				intent.addCategory(Intent.CATEGORY_HOME);
				finish();
				startActivity(intent);
    			break;	

            case Login:
                
            	Intent it = new Intent(play_song.this,Login.class);
            	  startActivityForResult(it, -4);
                break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks if is service existed.
	 *
	 * @param context the context
	 * @param className the classname
	 * @return the boolean
	 */
	public static boolean isServiceExisted(Context context,java.lang.String className) {
	    // Scans every running service and compares its class name with className.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
	    if (!(serviceList.size()>0)) {
	        return false;
	    }
	    for (int i=0; i<serviceList.size(); i++) {
	    	ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
	        ComponentName serviceName = serviceInfo.service;
	        if (serviceName.getClassName().equals(className)) {
	            return true;
	            
	        }
	    }
	    return false;
	}

	/**
	 * Call similar song webservice in a thread
	 */
	private void callRadioService(String radioSongId) {
		
		// Marks a fetch as running and shows the loading state through message 0 before the
		// request starts.
		processingRadioData = true;
		radioHandler.sendEmptyMessage(0);
		String songId = mBoundService.getSongId();
		String radioApi;
		
		getTokenAndUserId();
		
		   // The request uses the service's current song id, with user_id added only when a user
		   // is logged in.
		   radioApi	= "http://apps.tunewave.example/api/v1/radio/song/"+songId + 
				(uid == null ? "" : "?user_id="+uid);
		Radio rd = new Radio();
		rd.execute(new String[] { radioApi });
		 
	         // wait in a thread until the radio response has arrived
					new Thread(new Runnable() {
				            public void run() {
				            	try {
				            		// Polls once per second until a response is stored or the task
				            		// finishes; a finished task with a null response means the
				            		// fetch failed.
				            		while(radioResponse == null && rd.getStatus() != AsyncTask.Status.FINISHED) {
				            			Thread.sleep(1000);
				            		}
				            		// On failure, radio is switched off and message 5 restores the
				            		// buttons and saves radioOn as false.
				            		if(radioResponse == null) {
				            			// no answer: the radio is off
				            			radioOn = false;
				            			processingRadioData = false;
				            			radioHandler.sendEmptyMessage(5);
				            			return;
				            		}
				            		// update Playlist
				            		updatePlaylist(radioResponse);
				            		
				            		radioOn = true;
				            		radioHandler.sendEmptyMessage(1);
				            		processingRadioData = false;
				            		
				            		// When the finished song was dropped from the new list, the
				            		// activity restarts at the first new song through changeSong.
				            		if(lastSongCompleted) {
				            			song_name = mBoundService.song_name[0];
				            			singer_name = mBoundService.singer_name[0];

				            			image = images[0];
				            			
				            			changeSong(0,true, true);
				            		}
				            		
				            	} catch (InterruptedException e) {
				    				e.printStackTrace();
				    			}
		        }
		 
		   }).start();        
	}
	
	// get the response and parse it with JSONParser
	// then update the arrays of the service
	private void updatePlaylist(String response) {
		
		// Builds a new playlist from the radio reply and writes it into the activity arrays and
		// the service; unless lastSongCompleted, the current song is kept at index 0.
		String idname = "";
		LinkedHashMap<String,LinkedHashMap<String,String>> albums = new LinkedHashMap();
	     LinkedHashMap<String,String> ret = new LinkedHashMap<String,String>();

		 int count = 0;
		 ArrayList<String> id = new ArrayList<String>();
		 lastSongCompleted = false;
		try {
			
			// Only a completed song with setArrayFromZero set is dropped from the new list.
			if(mBoundService.getSongCompleted() && setArrayFromZero) {
				lastSongCompleted = true;
			}
			// keep the current song in array
			if(!lastSongCompleted) {
				// Takes the current song's fields from the service arrays, using the same keys
				// that are read from the reply below.
				ret.put("Singers",  mBoundService.singer_name[mBoundService.position]);

				ret.put("AppLink",  mBoundService.link[mBoundService.position]);
					ret.put("Cast",  mBoundService.items_cast[mBoundService.position]);	
					ret.put("Director",  mBoundService.items_director[mBoundService.position]);	
					ret.put("Music",  mBoundService.items_music[mBoundService.position]);
			           ret.put("Year",  mBoundService.items_year[mBoundService.position]);
	                   ret.put("Lyricist", mBoundService.items_lyricist[mBoundService.position]);
			          ret.put("Likes",  mBoundService.items_likes[mBoundService.position]);
	                   ret.put("Favorites",  mBoundService.items_fav[mBoundService.position]);
	                   ret.put("AlbumName",  mBoundService.items_albumName[mBoundService.position]);
						ret.put("albumLink",  mBoundService.links[mBoundService.position]);
						ret.put("Id", mBoundService.songIds.get(mBoundService.position));
						ret.put("name", mBoundService.song_name[mBoundService.position]);
			}
		
			if(response != null) {
				topten = true;
				mBoundService.topten = true;
				JSONObject json = new JSONObject(response);
				
				JSONObject data = json.getJSONObject("data");
				JSONArray nameArray = data.names();
				JSONArray valArray = data.toJSONArray(nameArray);
				// data maps keys to song objects; each object's Id, top-level fields and nested
				// Album fields go into one map stored under that song's id.
				for (int o = 0; o < valArray.length(); o++){
					JSONObject song = (JSONObject) valArray.get(o);
					JSONArray keys = song.names();
					
					LinkedHashMap<String,String> alb = new LinkedHashMap();
					
					JSONArray values = song.toJSONArray(keys);
					boolean isSong = false;
					int m = 0;
		            try {
					for(m = 0; m < values.length();m++) {
						String s_name = keys.getString(m);
						String s_value = values.getString(m);
						
						if(s_name.equalsIgnoreCase("Id")) {
							
							count ++;
							idname = s_value;
							id.add(s_value);
							isSong = true;
						}
						if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") || 
								s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Likes")|| 
								s_name.equalsIgnoreCase("Favorites")|| s_name.equalsIgnoreCase("Year")|| 
								s_name.equalsIgnoreCase("Lyricist") || s_name.equalsIgnoreCase("Link")) {
							if(s_name.equalsIgnoreCase("Link")) {

							}
							isSong = true;
							alb.put(s_name,s_value);
						}
						// Album is a nested object whose Cast, Lyricist, Director, Year, Name,
						// Music, Link and Photo are flattened into the song map.
						if(s_name.equalsIgnoreCase("Album")) {
							JSONObject albumvalues = new JSONObject(s_value);
							String cast = albumvalues.getString("Cast");
							alb.put("Cast",cast);
							String lyricist = albumvalues.getString("Lyricist");
							alb.put("Lyricist",lyricist);
							String director = albumvalues.getString("Director");
							alb.put("Director",director);
							String year = albumvalues.getString("Year");
							alb.put("Year",year);
							String albumName = albumvalues.getString("Name");
							alb.put("AlbumName",albumName);
							String musicBy = albumvalues.getString("Music");
							alb.put("Music",musicBy);
							String link = albumvalues.getString("Link");
							alb.put("albumLink",link);
							
							alb.put("Photo",  albumvalues.getString("Photo"));
							isSong = true;
						}
						
					}
			
					if(isSong)
					albums.put(idname, alb);
		            }
		            catch (IndexOutOfBoundsException e) {
		            	e.printStackTrace();
					}
				}
				          // count is the number of songs with an Id plus one for the kept song; 3
				          // returned songs with the current one kept give 4.
				          if(!lastSongCompleted) {
							count++;
				          }
				        items_song = new String[count];
				        items_singer = new String[count];
				        items_link = new String[count];
                       
				        items_cast = new String[count];
    	             	items_director = new String[count];
    	             	             items_music = new String[count];
    	             	             items_likes= new String[count];
    	             	items_fav = new String[count];
                              items_year = new String[count];
    	      				items_lyricist = new String[count];
     			    	    items_albumName = new String[count];
     			    	    links = new String[count];

     				        // The service arrays are replaced with arrays of the new size, so
     				        // every index from 0 to count - 1 is written by setArrayValue.
     				        mBoundService.song_name = new String[count];
     				        mBoundService.singer_name = new String[count];
     				        
     				        mBoundService.items_cast = new String[count];
         	             	mBoundService.items_director = new String[count];
         	             	             mBoundService.items_music = new String[count];
         	             	mBoundService.items_year = new String[count];
         	      				
         	    	    mBoundService.items_albumName = new String[count];
         	    	    mBoundService.items_fav = new String[count];
         	      			
         	      			mBoundService.items_likes= new String[count];
         	      		mBoundService.items_lyricist = new String[count];
         	         	mBoundService.links = new String[count];
         	         mBoundService.link = new String[count];	
         	         mBoundService.images = new String[count];
         	         images = new String[count];
         	        snObject.imageList = new ArrayList<String>();
         	      	mBoundService.imageList = new ArrayList<String>();
         	        mBoundService.snObject.imageList = new ArrayList<String>();
         
				mBoundService.no_of_songs = count;
				songs_in = count;
				no_of_songs = count;
				mBoundService.snObject.no_of_songs = count;

				int n = 0;
				if(!lastSongCompleted) {
					// The kept entry gets the current image as its photo.
					if(!ret.containsKey("Photo") || "".equalsIgnoreCase(ret.get("Photo"))) {
						ret.put("Photo", image); 
					}
					setArrayValue(0, ret.get("Id"), ret.get("name"), ret);
					n = 1;
				}
				// With the current song kept, index p takes id p - 1, so for count 4 indexes 1 to
				// 3 use ids 0 to 2.
				for(int p = n; p<count ;p++) { 
					String Id;
					if(!lastSongCompleted)
					 Id = id.get(p-1);
					else
						Id = id.get(p);
					
				    ret = albums.get(Id);
				    String name = ret.get("Name");
				    setArrayValue(p, Id, name, ret);
				}
				// Playback of the new list starts from index 0; message 2 enables next when there
				// is at least one song.
				pos = 0;
				mBoundService.position  =0;
				  if(count>pos) {
				radioHandler.sendEmptyMessage(2);
				  }
				
	 		}
			radioResponse	= null;

		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();

		}
		
		// Cleared whether or not parsing succeeded.
		setArrayFromZero = false;
		
	}

	/** Stores the details of one song at the given index, in this activity and in the service. */
	private void setArrayValue(int n, String Id, String name, LinkedHashMap<String,String> ret) {
		// Writes entry n in the activity arrays, the service arrays and the service lists; add(n,
		// ...) inserts into the lists, moving later items up by one.
		try {
		items_song[n] = name;
		items_singer[n] = ret.get("Singers");
		items_link[n] = ret.get("AppLink");
		links[n] = ret.get("albumLink");
		items_cast[n] = ret.get("Cast");
		items_director[n] = ret.get("Director");
    	items_music[n] = ret.get("Music");
    	items_likes[n] = ret.get("Likes");
    	items_fav[n] = ret.get("Favorites");
        items_year[n] = ret.get("Year");
		items_lyricist[n] = ret.get("Lyricist");
		items_albumName[n] = ret.get("AlbumName");
				
		mBoundService.songIds.add(n,Id);
		mBoundService.soName.add(n, name);
		mBoundService.siName.add(n, ret.get("Singers"));
        mBoundService.androidLink.add(n, ret.get("AppLink"));
        mBoundService.castName.add(n, ret.get("Cast")); 
        mBoundService.directorName.add(n, ret.get("Director"));
        mBoundService.musicName.add(n, ret.get("Music"));
    	
        mBoundService.yearName.add(n, ret.get("Year"));
       mBoundService.lyricistName.add(n, ret.get("Lyricist"));
       mBoundService.like.add(n, ret.get("Likes"));
	    mBoundService.favs.add(n, ret.get("Favorites"));
       mBoundService.albumNames.add(n, ret.get("AlbumName"));
       mBoundService.shareLinks.add(n, ret.get("albumLink"));

		mBoundService.song_name[n] = items_song[n];
		mBoundService.singer_name[n] = items_singer[n];
		mBoundService.items_cast[n] = items_cast[n];
		mBoundService.items_director[n] = items_director[n];
    	mBoundService.items_music[n] = items_music[n];
        mBoundService.items_year[n] = items_year[n];
    			
    	mBoundService.items_albumName[n] = items_albumName[n];
    	mBoundService.items_fav[n] = items_fav[n];
    	mBoundService.items_likes[n] = items_likes[n];
		mBoundService.items_lyricist[n] = items_lyricist[n];
       	mBoundService.links[n] = items_link[n];	
       	mBoundService.link[n] = links[n];
       	
       	// Images are inserted at n when the snapshot list already has more than n entries, and
       	// appended otherwise.
       	if(ret.containsKey("Photo")) {
       	   mBoundService.images[n] = ret.get("Photo");
       	   images[n] = ret.get("Photo");
       	   if(snObject.getImages().size() > n) {
       		snObject.imageList.add(n, ret.get("Photo"));
       		      	   mBoundService.imageList.add(n, ret.get("Photo"));
             	   mBoundService.snObject.imageList.add(n, ret.get("Photo"));

       	   }
       	   else {
       		snObject.imageList.add(ret.get("Photo"));
       		      	   mBoundService.imageList.add(ret.get("Photo"));
             	   mBoundService.snObject.imageList.add(ret.get("Photo"));

       	   }
       	}
		}
catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Change song to play.
	 * @param songIndex the index of the song to play
	 * @param getSongDetails whether to reload the song details from the service
	 * @param restartActivity whether to restart this activity with the new playlist
	 */
	private void changeSong(int songIndex, boolean getSongDetails, boolean restartActivity) {
		
		// Stops the service and rebuilds its extras for songIndex, either restarting this screen
		// with the radio playlist or restarting the service in place.
		try {
			stopService(i);
			bind = false;
			if(!restartActivity) {
				// Only the in-place restart shows the loading dialog here; a restarted activity
				// shows its own.
				radioHandler.sendEmptyMessage(4);
			}
			
			if(getSongDetails) {
				snObject = mBoundService.getSongDetails();
				getSongDetails(snObject);
			}
			Bundle extras = 	new Bundle();
			if(topten) {
			 extras.putStringArray("album_image",images);
			 extras.putString("type", "topten");
			 extras.putInt("position",songIndex);
			 extras.putStringArray("song_name", items_song);
			 extras.putStringArray("singer_name", items_singer);
			 extras.putStringArray("song_cast", items_cast);
			 extras.putStringArray("song_music", items_music);
             extras.putStringArray("song_lyricist", items_lyricist);
             extras.putStringArray("song_director", items_director);
             extras.putStringArray("song_year", items_year);
             extras.putStringArray("song_likes", items_likes);
			 extras.putStringArray("song_fav", items_fav);
			 extras.putStringArray("song_albumName", items_albumName);
			 extras.putStringArray("link", items_link);
			 extras.putStringArray("albumLink", links);
			 extras.putStringArrayList("song_ids", songIds);
			 extras.putInt("no_of_songs", no_of_songs);
			}
			else {
				extras.putString("album_image", image);
				 extras.putString("type", "other");
						 extras.putInt("position",songIndex);
				 extras.putStringArray("song_name", items_song);
				 extras.putStringArray("singer_name", items_singer);
				 extras.putStringArray("song_cast", items_cast);
				 extras.putStringArray("song_music", items_music);
	             extras.putStringArray("song_lyricist", items_lyricist);
	             extras.putStringArray("song_director", items_director);
	             extras.putStringArray("song_year", items_year);
	             extras.putStringArray("song_likes", items_likes);
				 extras.putStringArray("song_fav", items_fav);
				 extras.putStringArray("song_albumName", items_albumName);
				 extras.putStringArray("link", items_link);
				 extras.putStringArray("albumLink", links);
				 extras.putStringArrayList("song_ids", songIds);
				 extras.putInt("no_of_songs", no_of_songs);
			}
			// Relaunches this activity with mode "normal", type "topten" and radioOn true, so
			// onCreate restarts the service with the radio playlist.
			if(restartActivity) { 
				extras.putString("mode", "normal");
				extras.putString("type", "topten");
				// send position
				extras.putInt("song_position", songIndex);
				extras.putBoolean("radioOn", true);
				Intent i = new Intent(play_song.this, play_song.class);
				i.putExtras(extras);
				startActivityForResult(i, 2);
				
			}
			else {
				// Uses the service intent field, not the local intent declared in the other
				// branch.
				this.i.putExtras(extras);
			makeThread();
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets token and uid, then reads them again from db_token; with no stored row they stay "-1"
	 * and null.
	 */
	private void getTokenAndUserId() {
		List<String> lst = null;
		token = "-1";
		uid = null;
		SQLiteDatabase myDB=openOrCreateDatabase("db_token", MODE_PRIVATE, null);
		
			lst = Util.getTokenAndUid(myDB);
			if(lst  != null) {
				token = lst.get(0);	
				uid = lst.get(1);
			}
	}
	
	/** The radiohandler. Used to handle the UI updates of the radio feature*/
	Handler radioHandler = new Handler() {

		// Radio states: 0 loading, 1 on, 2 next song ready, 3 show new song details, 4 loading
		// dialog, 5 failed.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 0:
				// radio is loading
				next.setEnabled(false);
				txtRadioLoading.setVisibility(View.VISIBLE);
					radio.setEnabled(false);
				break;
			case 1:
				// radio is on
				txtRadioLoading.setVisibility(View.INVISIBLE);
				radio.setEnabled(true);
				radio.setBackgroundResource(R.drawable.radio_off_button);
				// Radio state is saved only after songs arrive, so a failed fetch does not leave
				// it marked on.
				editor.putBoolean("radioOn", true);
				editor.commit();
				
				break;
			case 2:
				// next song loaded
				next.setEnabled(true);
				lastSong = false;
				break;
			case 3:
				// new songs
				song_n.setText(song_name);
       		singer_n.setText(singer_name);		
			bitmap = loadImageFromUrl(image);

				if(bitmap != null) {
					img.setImageBitmap(bitmap);
				}
					else  {
						img.setImageBitmap(defaultImage);
				}
				
				break;
				
			case 4:
				// show the progress dialog
				if(pd == null || !pd.isShowing())
					pd = Util.getProgressDialog(play_song.this, "Loading...", null);
				break;
			case 5:
				// radio could not be loaded
				txtRadioLoading.setVisibility(View.INVISIBLE);
				radio.setEnabled(true);
				radio.setBackgroundResource(R.drawable.radio_on_button);
				// On failure next becomes usable again unless the current song is the last one.
				next.setEnabled(!lastSong);
				editor.putBoolean("radioOn", false);
				editor.commit();
				break;
			}
		}
	};
}
