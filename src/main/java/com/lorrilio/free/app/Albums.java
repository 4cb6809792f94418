/*
 * Shows one album's details and song list, and lets the user play the songs, open related videos
 * or share the album. onCreate reads the album id array, position and image URL from the launching
 * intent, builds the header views and runs callUrl on a worker thread. callUrl fetches the album
 * JSON and fills the text fields and the parallel items_* arrays. A Handler then fills the header
 * and installs IconicAdapter only when the result code is 1. Row clicks and play-all pass the
 * arrays to play_song, and onActivityResult passes a "quit" result further back.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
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

/**
 * Most fields below are written by callUrl on the worker thread and read on the main thread only
 * after mHandler.post has run, so UI code must not use them before the load finishes.
 */
public class Albums extends common_menu{
	
	Activity activity;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS =
		new String[] {"publish_stream","read_stream", "offline_access"};
	private static final int DIALOG_SHARE = 3;
	private static final int DIALOG_SHARE_TRIAL = 4;
	private Facebook facebookClient; 
	Bitmap bm;
	String album_image, imageUrl;
	Handler mHandler = new Handler(); 
	Context context, ctx;
	/**
	 * Maps each song Id to that song's attribute map, in response order; if an Id repeats, the
	 * later map replaces the earlier one while id and count record it twice, so both array slots
	 * get the later song's values.
	 */
	private LinkedHashMap <String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String,String>>();
	private LinkedHashMap<String, String> alb;
	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	LinkedHashMap<String,String> ret = new LinkedHashMap<String,String>();
	/**
	 * Song ids in response order; slot n of every items_* array and of links describes the song
	 * id.get(n).
	 */
	private List<String> id = new ArrayList<String>();
	String title,yearLabel;
	TextView song_name,song_title,almusic,label,year;
	ImageView album_icon;
	int json_length = 0;
	/**
	 * Replaced by the intent's "id" array in onCreate; song_position selects the album id from it.
	 */
	String[] song_ids = new String[100];
	int song_position = 0;
	String idname = null;
	/**
	 * Number of "Id" keys seen across all songs; it sizes every items_* array.
	 */
	int count = 0;
	private ProgressDialog pd;

	
	String link,videoApi, sname, description;
	
	
	/**
	 * Parallel per-song arrays, all of length count, filled at the end of callUrl and null until
	 * then.
	 */
	String[] album, yearp, cast, director, musicby, items_song, items_link, items_singer,
	items_cast, items_director, items_music, items_likes, items_fav, items_year, items_lyricist, items_albumName,lyricist;
	String[] links;
	/**
	 * Set in onStart when the stored app type is "free".
	 */
	boolean free = false;
	// 1 = loaded, 2 = unreadable server response, 6 = no connection or server failure
	Integer netConnection = 1;
	boolean relatedVideos = false;
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only DIALOG_SHARE_TRIAL builds a dialog; any other id returns null.
		switch(id) {
		case DIALOG_SHARE_TRIAL:
			PackageManager pm = getPackageManager();
			Intent main = new Intent(Intent.ACTION_SEND, null);
			main.setType("text/plain");
			main.addCategory(Intent.CATEGORY_DEFAULT);
	
			// With flags 0 this lists every activity that accepts a text/plain ACTION_SEND; items
			// and activity are filled index by index so the clicked index picks both the label and
			// its component.
			final List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
			final CharSequence[] items = new CharSequence[launchables.size()];
			final ActivityInfo activity[] = new ActivityInfo[launchables.size()];
			for(int i=0;i<launchables.size();i++){
				items[i] = launchables.get(i).loadLabel(pm);
				activity[i] = launchables.get(i).activityInfo;
			}
			dialog = new AlertDialog.Builder(this)
			.setTitle("Share this page with")
			.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice goes by label text: "Facebook" and "Twitter" must match ignoring
					// case, any label containing lowercase "mail" gets the long email text, and
					// every other target gets the short text.
					if(items[which].toString().equalsIgnoreCase("Facebook")){
						
						// A new client is created on each Facebook click, replacing the one made
						// in onCreate.
						facebookClient = new Facebook();
						facebookClient.authorize(Albums.this, APP_ID, PERMISSIONS, new Facebook.DialogListener() {
							
							@Override
							public void onFacebookError(FacebookError e) {
								System.out.println("Error: "+e.getMessage());		
							}
							
							@Override
							public void onError(DialogError e) {
								System.out.println("Error: "+e.getMessage());	
							}
							
							@Override
							public void onComplete(Bundle values) {
								// The same listener is passed to the stream.publish dialog, so
								// this method runs again when publishing ends; that second bundle
								// holds post_id, which stops a second publish dialog from opening.
								if(!values.isEmpty()){
									if(!values.containsKey("post_id")){
										Bundle parameters = new Bundle();
										try {
											parameters.putString("message","loving these songs :)");
											// imageUrl comes from the intent, while link and sname
											// come from callUrl and are still null if sharing
											// happens before the load finishes.
											parameters.putString("picture",imageUrl);
		        		    	            parameters.putString("link", link);
		        		    	            parameters.putString("name","Listening to songs from "+sname);
		        		    	            parameters.putString("caption",sname );
		        		    	            parameters.putString("description","I am using Tunebox's Android Application");
		        		    	            facebookClient.dialog(Albums.this, "stream.publish", parameters, this);
										}
										catch (Exception e) {
											System.out.println(e.getMessage());
										}
									}
								}
							}
							
							@Override
							public void onCancel() {
							}
						});
					}
					else if(items[which].toString().equalsIgnoreCase("Twitter")){
						// Setting the component sends the intent straight to the chosen activity,
						// so no second chooser appears.
						ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
						
						Intent i=new Intent(Intent.ACTION_SEND);
						final String tweet = "Listening to songs from "+sname+ " "+link+" via @tunebox";
						i.putExtra(Intent.EXTRA_TEXT, tweet);
						
						i.setComponent(name);
						
						i.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(i);
					}
					else if(items[which].toString().contains("mail")){
						ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
						Intent i=new Intent(Intent.ACTION_SEND);
						String format = "%s\n";
						
						String message = "Hi,\n";								
						
						String body = "I am Listening to songs from "+sname+ " "+link+" using tunebox.example's Android Application and thought you would enjoy it as well\n\n" +
						              "If you don't already have this app you can download it from the Android Market here: http://tunebox.example/android-app";
						
						// The format appends one newline, so "Hi,\n" becomes "Hi,\n\n" and each
						// later part starts on its own line.
						message = String.format(format, message);
						message += String.format(format, body);
						
						final String about = "\nUsing Tunebox's Android Application you can easily play and search, unlimited full length songs, from a variety of Indian music genres like Hindi, Marathi, Pop, Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more. You can even listen to your own or your friends " +
								"playlists from tunebox.example";
						message += String.format(format,about)+
								  String.format(format,"\nHave a great musical time !");
						
						i.putExtra(Intent.EXTRA_TEXT, message);
						i.putExtra(Intent.EXTRA_SUBJECT, "Listening to songs from "+sname+ " on tunebox.example");
						i.setComponent(name);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						
						startActivity(i);
					}
					else{
						ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
						Intent i=new Intent(Intent.ACTION_SEND);
						final String tweet = "Listening to songs from "+sname+ " "+link+" via @tunebox";
						i.putExtra(Intent.EXTRA_TEXT, tweet);
						
						i.setComponent(name);
						
						i.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(i);
					}
				}
			}).create();
		}
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.album_main);
		Bundle b = getIntent().getExtras();
		context = this;
		activity = this;
		final LinearLayout l,l2,l3,l4,l5;
		final LinearLayout.LayoutParams tww;
		LinearLayout.LayoutParams divider_params;
		final TextView t1,t2,t3,t4,t5,t6;
		final ListView listView;
		final ViewGroup.LayoutParams imm;
		Bitmap defaultImage;
		AsyncLoader async = new AsyncLoader();
		
		// The album id is the entry at the given position; for ids {"12","40"} and position 1,
		// album_url ends with "40".
		song_ids = b.getStringArray("id");
		song_position = b.getInt("position");
		imageUrl = b.getString("imageUrl");
	
		final String album_url_a="http://apps.tunebox.example/api/v1/album/details/";
		
		
		final String album_url = album_url_a + song_ids[song_position];
		
		l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		final ImageView album_icon_image = new ImageView(context);
		album_icon_image.setAdjustViewBounds(false);
		// The album icon is fixed at 100 by 100 pixels and stretched to fit by FIT_XY.
		imm = new ViewGroup.LayoutParams(100, 100);
		album_icon_image.setLayoutParams(imm);
		album_icon_image.setScaleType(ImageView.ScaleType.FIT_XY);
		album_icon_image.setPadding(2, 2, 8, 8);
		tww = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		divider_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60);
		l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.VERTICAL);

		l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.VERTICAL);

		l4 = new LinearLayout(context);
		l4.setOrientation(LinearLayout.HORIZONTAL);
		
		l5 = new LinearLayout(context);
		l5.setOrientation(LinearLayout.VERTICAL);
		
		l3.setBackgroundColor(Color.DKGRAY);
		t1 = new TextView(this);
		t1.setTextColor(Color.WHITE);
		t1.setTextSize(20);
		t2 = new TextView(this); 
		  	    		    	   
		t3 = new TextView(this);
		t4 = new TextView(this);
		t5 = new TextView(this);
		t6 = new TextView(this);
		t6.setText("");
		t6.setPadding(5, 0, 0, 3);
		t5.setPadding(5, 5, 0, 0);
		t5.setTextColor(Color.RED);
		t5.setText("New!");
		
		l5.addView(t5);
		l5.addView(t6);
		t4.setTextColor(Color.WHITE);
		t4.setTextSize(20);
		t4.setPadding(60, 17, 0, 0);
		
		l4.addView(t4);
		l4.addView(l5);
		listView = getListView(); 
		defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_pic);

			// If loadDrawable returns a bitmap it is shown at once; otherwise the no_pic default
			// is shown and the callback replaces it when imageLoaded is called.
			Bitmap cachedImage = async.loadDrawable(imageUrl, new AsyncLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					album_icon_image.setImageBitmap(imageBitmap);
				}
			});
			if (cachedImage != null) {
				album_icon_image.setImageBitmap(cachedImage);
			}
			else {
				album_icon_image.setImageBitmap(defaultImage);
			}

		
			// The progress dialog stays up while the worker thread runs; the worker dismisses it,
			// and onPause also dismisses it if the screen is left first.
			pd = Util.getProgressDialog(this, "Loading...", null);
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					// The network call runs off the main thread; its results reach the UI only
					// through mHandler, which was created on the main thread when the activity was
					// built.
					netConnection = callUrl(album_url,context);
					pd.dismiss();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							  // The header and the adapter are added only on success. After a
							  // failure the list stays empty and items_song stays null; no dialog
							  // is shown once the screen is finishing.
							  if(netConnection == 1) {
							  	  t1.setText(sname);
							  	  t2.setText(description);
							  	  t3.setText(yearLabel);
							  	  l2.addView(t1,tww);
							  	  l2.addView(t2,tww);
							  	  l.addView(album_icon_image,imm); 
							  	  l.addView(l2,tww);	  
							  	  // The header is added before the adapter is set and cannot be
							  	  // selected; it takes list position 0, which onListItemClick
							  	  // makes up for.
							  	  listView.addHeaderView(l,null,false);
							  	  setListAdapter(new IconicAdapter(Albums.this));
							  	  DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				        			
				        			Date date1 = new Date();
				        					        		    				
				        			dateFormat.format(date1);
							  }
							  else if(netConnection == 6 && !isFinishing()) {
								  new AlertDialog.Builder(context)
			  	            		.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
			  	            		.setNeutralButton("Close", new DialogInterface.OnClickListener() {
			  						@Override
			  						public void onClick(DialogInterface dlg, int sumthin) {}
			  	            		})
			  	            		.show();
							  }
							  else if(netConnection == 2 && !isFinishing()) {
								  new AlertDialog.Builder(context)
								.setTitle("Please try again!!!!")
								.setMessage("Something went wrong while accessing the server")
								.setNeutralButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int sumthin) {}
								})
								.show();
							  }
					}
					});  
				}
			}).start();
			
			// The button with id shuffle opens the share chooser; showDialog calls onCreateDialog
			// the first time and the activity reuses that dialog afterwards.
			final Button share_with = (Button)findViewById(R.id.shuffle);
			facebookClient = new Facebook();
			share_with.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Albums.this.showDialog(DIALOG_SHARE_TRIAL);
					}
			});
	
			// The button with id share opens RelatedVideos with request code 3, passing videoApi,
			// which stays null when the album has no Video Api entry.
			final Button share =(Button)findViewById(R.id.share);
			share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b2 = new Bundle();
						b2.putString("videoApi", videoApi);
						b2.putString("song_name", sname);
						b2.putString("mode", "album");
						b2.putStringArray("song_albumName", items_albumName);
						Intent i2 = new Intent(Albums.this,RelatedVideos.class);
						i2.putExtras(b2);
						startActivityForResult(i2, 3);
					}
			});
			
			final Button play_all=(Button)findViewById(R.id.playall);
			play_all.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The adapter is set only after a successful load, so before that, or
						// after a failure, play-all does nothing.
						if(getListAdapter()==null) return;
						Intent i = new Intent(context,play_song.class);
						FlurryAgent.onEvent("BUTTON_PLAY_ALL", null);
						Bundle b = new Bundle();
						b.putString("mode", "normal");
						b.putString("type","other");
						b.putString("album_image",album_image);
						// Play-all always starts at index 0 and uses request code 2, the same as a
						// row click.
						b.putInt("position", 0);
						b.putStringArray("song_name", items_song);
						b.putStringArray("singer_name", items_singer);
						b.putStringArray("song_cast", items_cast);
						b.putStringArray("song_music", items_music);
						b.putStringArray("song_lyricist", items_lyricist);
						b.putStringArray("song_director", items_director);
						b.putStringArray("song_year", items_year);
						b.putStringArray("song_likes", items_likes);
						b.putStringArray("song_fav", items_fav);
						b.putStringArray("song_albumName",items_albumName);
						b.putStringArray("link", items_link);
						b.putStringArray("id", song_ids);
						b.putStringArrayList("song_ids", new ArrayList<String>(id));
						b.putInt("song_position", song_position);
						b.putInt("no_of_songs", count);
						b.putStringArray("albumLink", links);
						i.putExtras(b);
						startActivityForResult(i,2);
						
					}
			});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving a paused activity's window.
		if(pd != null && pd.isShowing())
			pd.dismiss();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		final String appKey;
		// The stored APP_TYPE, "free" by default, picks which stored Flurry key starts the
		// session.
		SharedPreferences settings1 = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String appType = settings1.getString("APP_TYPE", "free");
		if(appType.equalsIgnoreCase("free")) {
			free = true;
			appKey = settings1.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
		}
		else {
			appKey = settings1.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
		}
		// Each session started here is ended in onStop, so the two calls stay paired across the
		// activity lifecycle.
		FlurryAgent.onStartSession(context, appKey);
		FlurryAgent.onEvent("ALBUM_VIEW", null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(context);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent i = new Intent(this,play_song.class);
		Bundle b = new Bundle();
		b.putString("mode", "normal");
		b.putString("type","other");
		b.putString("album_image",album_image);
		// The header holds list position 0, so song rows start at position 1; tapping the first
		// song gives position 1, which becomes index 0.
		b.putInt("position", position - 1);
		b.putStringArray("song_name", items_song);
		b.putStringArray("song_cast", items_cast);
		b.putStringArray("song_music", items_music);
		b.putStringArray("song_lyricist", items_lyricist);
		b.putStringArray("song_director", items_director);
		b.putStringArray("song_year", items_year);
		b.putStringArray("song_likes", items_likes);
		b.putStringArray("song_fav", items_fav);
		b.putStringArray("song_albumName",items_albumName);
		b.putStringArray("singer_name", items_singer);
		b.putStringArray("link", items_link);
		b.putStringArray("id", song_ids);
		b.putStringArrayList("song_ids", new ArrayList<String>(this.id));
		b.putInt("song_position", song_position);
		b.putInt("no_of_songs", count);
		b.putStringArray("albumLink", links);
		i.putExtras(b);
		
		startActivityForResult(i,2);
	}
	
	/**
	 * Returns a result code and also stores it in netConnection: 6 for no response, the "SF" reply
	 * or an IOException, 2 for any JSONException, and 1 after all arrays are built. Fields set
	 * before a failure keep their values.
	 */
	private Integer callUrl(String album_url,Context context) {
		ServerAPIhandler sAPI = new ServerAPIhandler(album_url,context);
		JSONArray json_array;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			Date date1 = new Date();
					        		    				
			dateFormat.format(date1);
			
			String response = sAPI.make_connection();
			
			Date date2 = new Date();
	        		    				
			dateFormat.format(date2);
			// A null response and the literal "SF" reply are both handled as a connection failure,
			// and parsing is skipped.
			if(response == null || response.equalsIgnoreCase("SF")) {
				netConnection = 6;
				return netConnection;
			}

			JSONObject json = new JSONObject(response);
			json_array = json.names();
			json_array = json.toJSONArray(json_array);
			JSONObject data = json.getJSONObject("data");
			JSONObject albumMeta = data.getJSONObject("AlbumMeta");
			
			
			// Video is optional; relatedVideos marks that videoApi was found.
			if(albumMeta.has("Video")) {
				JSONObject videos = albumMeta.getJSONObject("Video");
				if(videos.has("Title")) {
					title = videos.getString("Title");
				}
				if(videos.has("Api")) {
					videoApi = videos.getString("Api");
					relatedVideos = true;
				}
			}
			
			
			// Name and Photo are required: getString throws JSONException when they are missing,
			// and the result becomes 2.
			sname = albumMeta.getString("Name");
			if (albumMeta.has("Year")) {
				yearLabel = albumMeta.getString("Year");
				// For a Year of "2010" the label becomes "Year:2010"; without Year, yearLabel
				// stays null and the year view stays blank.
				yearLabel = "Year:"+yearLabel;
			}
			
			if (albumMeta.has("ShortDescription")) {
				description = albumMeta.getString("ShortDescription");
				String dots="...";
				// Only descriptions over 80 characters are cut: a 100-character text becomes its
				// first 80 characters plus "...", 83 in all, while exactly 80 is kept whole.
				if(description.length() > 80) {
					description = description.substring(0, 80);
					description = description+dots;	
				}
			}
			
			
			album_image = albumMeta.getString("Photo");
			
			Date date3 = new Date();
					        		    				
			dateFormat.format(date3);
			
			JSONObject albumSongs = data.getJSONObject("AlbumSongs");
			JSONArray songs = albumSongs.getJSONArray("Songs");
			
			// Each song gets a fresh attribute map, which is stored under the most recent Id seen;
			// a song with no Id key therefore replaces the previous song's map.
			for (int o = 0; o < songs.length(); o++)
			{
				JSONObject song = (JSONObject)(songs.get(o));
				JSONArray keys = song.names();

				alb = new LinkedHashMap<String, String>();
				// values holds the values in the same order as the names in keys, so keys.getString(m) and
				// values.getString(m) always form a key/value pair.
				JSONArray values = song.toJSONArray(keys);
				try {
					for (int m = 0; m < values.length(); m++)
					{
						String s_name = keys.getString(m);
						String s_value = values.getString(m);
						// Every Id key adds one to count and one entry to id, so the arrays get
						// one slot per Id key.
						if(s_name.equalsIgnoreCase("Id")) {
							count++;
							idname = s_value;
							id.add(s_value);
						}
						// Keys match ignoring case but are stored with the server's spelling,
						// while the lookups below use exact names such as "Name" and "Singers".
						if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") || s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites") || s_name.equalsIgnoreCase("Year")
								|| s_name.equalsIgnoreCase("Lyricist") || s_name.equalsIgnoreCase("Link")) {
							// link ends up holding whichever Link, song-level or album-level, was
							// read last; the share texts use it.
							if(s_name.equalsIgnoreCase("Link")) {
								link = s_value;
							}
							alb.put(s_name, s_value);
	
						}
						// The Album value is parsed again as a nested object, and each of its six
						// fields is required, so a missing one gives result 2. Its Lyricist and
						// Year share keys with the song-level values, and whichever is read later
						// wins.
						if(s_name.equalsIgnoreCase("Album")) {
							JSONObject albumvalues = new JSONObject(s_value);
							String cast = albumvalues.getString("Cast");
							alb.put("Cast", cast);
							
							String lyricist = albumvalues.getString("Lyricist");
							alb.put("Lyricist", lyricist);
							
							String director = albumvalues.getString("Director");
							alb.put("Director",director);
							
							String year = albumvalues.getString("Year");
							alb.put("Year",year);
							
							String albumName = albumvalues.getString("Name");
							alb.put("AlbumName",albumName);
							
							String musicBy = albumvalues.getString("Music");
							alb.put("Music",musicBy);
							
							link = albumvalues.getString("Link");
							alb.put("albumLink",link);
						}
					}
					
					albums.put(idname, alb);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
			}
			items_song = new String[count];
			items_singer = new String[count];
			items_link = new String[count];
			items_cast = new String[count];
			items_director = new String[count];
			items_music = new String[count];
			items_likes = new String[count];
			items_fav = new String[count];
			items_year = new String[count];
			items_lyricist = new String[count];
			items_albumName = new String[count];
			links = new String[count];
			
			// Each slot n reads the map stored for id.get(n); an attribute the song did not send
			// comes back as null in that slot.
			for(int n = 0; n < count; n++) {
				ret = albums.get(id.get(n));
				items_song[n] = ret.get("Name");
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

			}
			netConnection = 1;
		} 
		catch (IOException e) {
			netConnection = 6;
			e.printStackTrace();
		} catch (JSONException e) {
			netConnection = 2;
			e.printStackTrace();
		}
		return netConnection;
	}
	
	/**
	 * Backed by items_song, so the list shows one row per song, count rows in all; each call
	 * inflates a new row and fills the song name and singers.
	 */
	class IconicAdapter extends  ArrayAdapter {
		Activity context;
		View row_inflated;
		TextView label;
		TextView singer;
		Context context2;
		
		
		HashMap<String,String> ret = new HashMap<String, String>();
		IconicAdapter(Activity context) {
			// items_song must already be filled, which holds because the adapter is built only
			// when callUrl returned 1.
			super(context,R.layout.album_row,items_song);
			this.context = context;
		}
		
		@Override
		public View getView(int position,View convertView, ViewGroup parent) {
			row_inflated = View.inflate(context, R.layout.album_row, null);
			label = (TextView)row_inflated.findViewById(R.id.song_name);
			label.setText(items_song[position]);
			singer = (TextView)row_inflated.findViewById(R.id.singer_name);
			
			// A missing singer gives null, and a JSON null reads back as the string "null"; in
			// both cases the singer view stays empty.
			if(items_singer[position] != null && !items_singer[position].equalsIgnoreCase("null")) {
				singer.setText(items_singer[position]);
			}
			return row_inflated;
			
		}
	}	
	/**
	 * When a child returns RESULT_OK with quit="quit", this activity returns the same result and
	 * finishes, so each activity in the chain closes in turn.
	 */
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		if(resultCode==RESULT_OK && data != null) {
			if("quit".equalsIgnoreCase(data.getStringExtra("quit"))) {
				Bundle b = new Bundle();
				b.putString("quit", "quit");
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Returns the class name of each activity that accepts a text/plain ACTION_SEND, in the order
	 * the package manager lists them.
	 */
	public List<String> filterFacebook(Context context) {
		PackageManager pManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// PackageManager.MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category.
		// The method returns the class names of all of them.
		List<ResolveInfo> resolveInfo = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ActivityInfo activityInfo;
		List<String> activities = new ArrayList<String>();
		
		for(int i = 0; i < resolveInfo.size(); i++) {
			activityInfo = resolveInfo.get(i).activityInfo;
			activities.add(activityInfo.name);
		}
		return activities;
	}
	
	/**
	 * Reports whether a running service has exactly this class name; the Integer.MAX_VALUE limit
	 * lets getRunningServices return all of them, and an empty list gives false at once.
	 */
	public static boolean isServiceExisted(Context context, String className){
		
		boolean isExisted = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		
		if(serviceList.size()<=0){
			return false;
		}
		for(int i=0; i<serviceList.size(); i++){
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;
			// The comparison is exact and case-sensitive on the full class name, and the loop
			// stops at the first match.
			if(serviceName.getClassName().equals(className)){
				isExisted = true;
				break;
			}
		}
		return isExisted;
			
	}
}
