/*
 * Loads the songs of one album or smartlist from the server and shows them as a list that can be
 * played in order, shuffled, opened per song or shared. onCreate reads parallel arrays and a
 * selected index from the launching intent's extras, then runs callUrl on a background thread.
 * callUrl fetches the JSON, collects one field map per song keyed by song id, and flattens these
 * into parallel arrays in id order. The result code is then posted through mHandler to the main
 * thread, which fills the list with ViewSongAdapter or shows an error. The play, shuffle and
 * list-click handlers pack those same arrays into a Bundle for play_song. Those arrays hold
 * fetched data only after the background call has returned.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry state between onCreate, the fetch thread, the adapters and the click handlers. The
 * per-song arrays filled by callUrl all have length count, and index n of each refers to the song
 * whose id is id.get(n).
 */
public class search_albums_song extends common_menu{
	
	/**
	 * Per-song name, photo and singers, filled by callUrl from the Name, Photo and Singers entries
	 * of each song's map.
	 */
	String[] song_name,images,description;
	private ProgressDialog pd;
	/**
	 * Map being built for the song currently being parsed. A new map is created for each song
	 * object before its keys are read.
	 */
	private LinkedHashMap<String, String> alb;
	/**
	 * Maps a song id to that song's fields and keeps insertion order. A repeated id replaces the
	 * earlier map, while id keeps both entries, so both indexes then read the later map.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> albums= new LinkedHashMap<String, LinkedHashMap<String,String>>();
	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	/**
	 * Map looked up for the current index while callUrl copies fields into the arrays.
	 */
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	
	/**
	 * Song ids in the order the server listed them. Its size always equals count, because both
	 * grow together on each Id key.
	 */
	private ArrayList<String> id = new ArrayList<String>();
	int json_length=0;
	
	/**
	 * The count extra, used to size the arrays read from the intent.
	 */
	Integer count_var;
	/**
	 * Arrays read from the intent extras. The element at song_position describes the entry chosen
	 * before this screen opened.
	 */
	String[] song_ids,items_link,items_song,items_singer,album_image;
	
	TextWrapper wrapper;
	
	/**
	 * items holds the three fixed labels for IconicAdapter. They pair by index with the icons in
	 * resIds.
	 */
	String[] items_cast,items_director,items_music,items_year,items_lyricist,items_likes,items_fav,items_albumName,items=new String[]{"Share this Album","View Album Songs","View Album Videos"},song_link,links;
	/**
	 * The icon at index i goes with the label items[i], so both arrays must keep the same length
	 * and order.
	 */
	Integer[] resIds = { R.drawable.share_icon,R.drawable.song_icon,R.drawable.video_icon};
	Bitmap bm;
	/**
	 * Chunk size used by copy for each read.
	 */
	static int IO_BUFFER_SIZE = 8192;
	
	TextView label;
	
	/**
	 * Static, so the value is shared by every instance. callUrl sets it to true for AlbumSongs
	 * data and to false for SmartlistSongs data.
	 */
	static boolean isAlbum = false;
	Context ctx;
	Context context;
	Activity activity;
	/**
	 * soname is set on the fetch thread and used in the share texts. image is the selected entry's
	 * album image URL. title and videoApi come from an album's Video object.
	 */
	String check,image,soname,title,videoApi;
	int position;
	
	/**
	 * Page link used in every share message. callUrl writes it from each album song's album Link,
	 * so the last song wins, or from SmartlistMeta's Link.
	 */
	String link;
	
	/**
	 * Created while the activity is being constructed, so it posts to the main thread. The fetch
	 * thread uses it to reach the views.
	 */
	Handler mHandler=new Handler();
	
	/**
	 * Application id passed to the Facebook authorize call.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Permissions requested when the share dialog authorizes with Facebook.
     */
    private static final String[] PERMISSIONS =
        new String[] {"publish_stream", "read_stream", "offline_access"};

	/**
	 * Id passed to showDialog by the share button and matched in onCreateDialog.
	 */
	private static final int DIALOG_SHARE_TRIAL = 4;
    private Facebook facebookClient;

	/**
	 * Index of the selected entry in the intent arrays. It is also forwarded unchanged to
	 * play_song.
	 */
	int song_position=0;
	
	/**
	 * Id of the song being parsed; alb is stored under this key once all of the song's keys are
	 * read.
	 */
	String idname=null;
	/**
	 * Number of Id keys seen while parsing. Zero after parsing means there are no songs, and every
	 * flattened array is sized to this value.
	 */
	int count = 0;
	
	/**
	 * Result of callUrl: 1 means songs were parsed, 2 means the JSON could not be parsed, 3 means
	 * no songs were found, and 6 means there was no usable reply or an I/O failure.
	 */
	Integer netConnection=0;
	/**
	 * relatedVideos becomes true when an album's Video object has an Api entry. In that case a
	 * header row is added to the list, which shifts every song's list position up by one.
	 */
	boolean free=false,relatedVideos=false,sa=false;
	
	/**
	 * Builds the share chooser for DIALOG_SHARE_TRIAL and returns null for any other id. Managed
	 * dialogs are created once, so the app list is taken when the dialog is first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_SHARE_TRIAL:
				final PackageManager pm = getPackageManager();
				
				final Intent main = new Intent(Intent.ACTION_SEND, null);
				main.setType("text/plain");
				main.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Lists the activities that accept a plain-text ACTION_SEND. Labels and
				// ActivityInfo are stored at the same index, so `which` in the click handler
				// selects both.
				final List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
					
				final CharSequence[] shareLabels = new CharSequence[launchables.size()];
				final ActivityInfo[] activity = new ActivityInfo[launchables.size()];
				for (int i = 0; i < launchables.size(); i++) {
					shareLabels[i] = launchables.get(i).loadLabel(pm);
					activity[i] = launchables.get(i).activityInfo;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Chain together various setter methods to set the dialog characteristics
				
				builder.setTitle("Share this page with")
				.setItems(shareLabels, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
						// The branch is chosen by the app's display label, and the tests run in
						// order. A label equal to Facebook goes through the SDK, Twitter gets a
						// short text, and any label containing "mail" (for example "Email" or
						// "Gmail") gets a long message with a subject. Every other app gets the
						// short text.
						if (shareLabels[which].toString().equalsIgnoreCase("Facebook")) {
	
							// A new client is created on each Facebook choice and authorized
							// first. The post is made from the authorization's onComplete.
							facebookClient = new Facebook();
							
							facebookClient.authorize(search_albums_song.this, APP_ID, PERMISSIONS, new Facebook.DialogListener() {
						        public void onComplete(Bundle values) {
						            // The same listener is passed to the publish dialog, so
						            // onComplete also runs after posting. An empty bundle, or one
						            // that carries post_id, opens no further dialog.
						            if( !values.isEmpty() && !values.containsKey("post_id")) {
						            	 try {
						 	            	Bundle parameters = new Bundle();
						 	                parameters.putString("message", "loving these songs :)");
						 	                // image comes from the intent extras, and link comes
						 	                // from callUrl, so link is still unset if the share
						 	                // happens before the fetch finishes.
						 	                parameters.putString("picture",image);
						 	                parameters.putString("link",link);
						 	                parameters.putString("name","Listening to Songs from "+soname);
						 	                parameters.putString("caption", soname);
						 	                parameters.putString("description","I am using Melodia's Android Application");
						 	                facebookClient.dialog(search_albums_song.this, "stream.publish", parameters, this);
						 	            	
						 	            } catch (Exception e) { 
						 	            	System.out.println(e.getMessage());
						 	            }
						            }
						        }
						    
						        public void onCancel() {
						        }
						    
						        public void onError(DialogError e) {
						            System.out.println("Error: " + e.getMessage());
						        }
						        
						        public void onFacebookError(FacebookError e) {
						            System.out.println("Error: " + e.getMessage());
						        }
							});
						}else if(shareLabels[which].toString().equalsIgnoreCase("Twitter")) {
							
							// Uses an explicit component built from the chosen activity, so the
							// intent goes straight to that app with no second chooser.
							final ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
                            final Intent i = new Intent(Intent.ACTION_SEND);
                            final String msg = "Listening to songs from "+soname+" "+link+" via @melodia";
                            i.putExtra(Intent.EXTRA_TEXT, msg);
                            i.setComponent(name);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(i);
                            
						}else if(shareLabels[which].toString().contains("mail") || shareLabels[which].toString().contains("Mail")) {
							 final ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
	                         final Intent i = new Intent(Intent.ACTION_SEND);
	                         
	                         // Each paragraph goes through this format, which adds a trailing
	                         // newline.
	                         final String format = "%s\n";
	                         
	                         String msg = "Hi,\n";
	                         // Example: "Hi,\n" becomes "Hi,\n\n", which leaves a blank line after
	                         // the greeting.
	                         msg = String.format(format, msg);
	                         String temp = "I am Listening to songs from "+soname+" "+link+" using melodia.example's Android Application and thought you would enjoy it as well" +
	                         		"\n\nIf you don't already have this app you can download it from the Android Market here: http://melodia.example/android-app";
	                         msg = msg + String.format(format, temp);
	                         
	                         temp = "\nUsing Melodia's Android Application you can easily play and search, unlimited full length songs, from a variety of Indian music genres like Hindi, Marathi, Pop, Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more. You can even listen to your own or your friends playlists from melodia.example";
	                         msg = msg + String.format(format, temp);
	                         
	                         temp = "\nHave a great musical time !";
	                         msg = msg + String.format(format, temp);
	                         
	                         final String subject = "Listening to songs from "+soname+" on melodia.example";
	                         
	                         i.putExtra(Intent.EXTRA_TEXT, msg);
	                         i.putExtra(Intent.EXTRA_SUBJECT,subject);
	                         i.setComponent(name);
	                         i.addCategory(Intent.CATEGORY_DEFAULT);
	                         
	                         startActivity(i);
						} else {
							// Any other app gets the same one-line text as the Twitter branch,
							// with no subject.
							final ComponentName name = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
	                         final Intent i = new Intent(Intent.ACTION_SEND);
	                         final String internet_msg = "Listening to songs from "+soname+" "+link+" via @melodia";
	                         i.putExtra(Intent.EXTRA_TEXT, internet_msg);
	                         i.setComponent(name);
	                         i.addCategory(Intent.CATEGORY_DEFAULT);
	                         startActivity(i);
						}
				}
				});
				
				// Created once and then reused by showDialog for this id.
				dialog = builder.create();
				break;
			default:
				dialog = null;
		}
		
		return dialog;
	}

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	// The launching intent must carry extras, because b is used straight away without a null
    	// check.
    	Bundle b = getIntent().getExtras(); 
    	check = b.getString("check");
    	
    	setContentView(R.layout.song_extra_page);
    	    	
       	context = this;
        
        // Views from the song_extra_page layout. The related-videos row below is built in code and
        // attached only if the fetch sets relatedVideos.
        final ImageView imageAlbum = (ImageView)findViewById(R.id.image);
        final TextView sName = (TextView)findViewById(R.id.songName);
        sName.setTextSize(20);
        sName.setTextColor(Color.BLACK);
        
        final ImageView videoIcon =new ImageView(this);
        videoIcon.setBackgroundResource(R.drawable.video_icon);
        
        final ImageView rightArrow = new ImageView(this);
        rightArrow.setBackgroundResource(R.drawable.song_right_button_round);

        final TextView relatedText = new TextView(this);
        relatedText.setTextSize(20);
        relatedText.setPadding(10,5,25,5);
        relatedText.setTextColor(Color.BLACK);
        relatedText.setGravity(Gravity.CENTER_VERTICAL);
        relatedText.setText("Watch Related Videos");
        
        final LinearLayout relatedRow =new LinearLayout(this);
        // The label gets a fixed height of 60 pixels, and the icons wrap their content.
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(10,0,0, 0);
        final  LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        endParams.setMargins(5,0, 5, 0);
        relatedRow.addView(videoIcon ,iconParams);
        relatedRow.addView(relatedText ,textParams);
        relatedRow.addView(rightArrow , endParams);
        relatedRow.setGravity(Gravity.CENTER_VERTICAL);

        final TextView aName = (TextView)findViewById(R.id.albumName);
        aName.setTextSize(15);
        aName.setTextColor(Color.BLACK);
        
        final ListView listView = getListView();
        
        // Each array is replaced by the extra of the shown key. They must all be at least
        // song_position + 1 long, or the indexing below throws.
        count_var=b.getInt("count");
        song_ids = new String[count_var];
        song_ids=b.getStringArray("id");
        items_link = new String[count_var];
        items_link=b.getStringArray("link");
        items_song = new String[count_var];
        items_song=b.getStringArray("song_name");
        items_singer = new String[count_var];
        items_singer=b.getStringArray("singer_name");
        album_image = new String[count_var];
        album_image=b.getStringArray("album_image");	 
        
        song_position=b.getInt("position");
        
        		// This one image URL serves as the header picture, the Facebook share picture and
        		// play-all's album_image.
        		image = album_image[song_position];
    			
    			setTitle(items_song[song_position]);
    			
    			Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_pic);
    			
    			// A bitmap the loader returns at once is shown directly. Otherwise the no_pic
    			// default is shown, and the callback sets any bitmap it delivers later.
    			AsyncLoader async = new AsyncLoader();
    			
    			final Bitmap cachedImage = async.loadDrawable(image, new AsyncLoader.ImageCallback() {
    					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
    						imageAlbum.setImageBitmap(imageDrawable);
    					}
    			});    		

    			if (cachedImage != null) {
    				imageAlbum.setImageBitmap(cachedImage);
    			}else {
    				imageAlbum.setImageBitmap(defaultImage);
    			}
    			
    			// URL of the selected entry, which is the address callUrl fetches.
    			final String song_url=items_link[song_position];
    			
    			// Progress dialog that is dismissed when callUrl returns, or in onPause if the
    			// user leaves first.
    			pd = Util.getProgressDialog(this, "Loading...", null);
    			
    			activity = this;
    			// The activity is kept in a local because `this` inside the Runnables below would
    			// refer to the Runnable.
    			final  search_albums_song page = this;
    			
    			// The network call runs on a new thread so the main thread is not blocked. View
    			// work is posted back through mHandler.
    			new Thread(new Runnable(){
    	        	public void run(){
    	        		
    	        		soname = items_song[song_position];
    	        		final String singerName=items_singer[song_position];
    	        		
    	        		// Blocks until the reply is parsed. By the time it returns, the arrays,
    	        		// count, link and relatedVideos have been set.
    	        		netConnection=callUrl(song_url,context);
    		    		pd.dismiss();

    		    		// Views may only be changed on the main thread, so the result is handled
    		    		// in a Runnable posted there.
    		    		mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Nothing is shown on a screen that the user has already left.
								if(isFinishing())
									return;
								// Code 1 fills the list, 2 shows a server error dialog, 3 writes
								// the no-songs message into noPlaylist, and 6 shows a connection
								// dialog.
								if(netConnection==1) {
		    		    			sName.setText(soname);
		    		    			aName.setText(singerName);

		    		    			// The header must be added before setListAdapter. Once it is,
		    		    			// list position 0 is the header and song n appears at position
		    		    			// n + 1.
		    		    			if(relatedVideos) {
		    		    				listView.addHeaderView(relatedRow,null,true);

		    		    			}
		    		    			// Built only now, because ViewSongAdapter takes song_name as
		    		    			// its backing array and that array exists only after a
		    		    			// successful parse.
		    		    			setListAdapter(new ViewSongAdapter(page));

		    		    		} else if (netConnection == 2 ) {
		    		    			new AlertDialog.Builder(context)
		    		    				.setTitle("Please try again!!!!")
		    		    				.setMessage("Something went wrong while accessing the server")
		    		    				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		    		    					public void onClick(DialogInterface dlg, int sumthin) {}
		    		    				})
		    		    				.show();

		    		    		}  else if(netConnection == 3) {
		    		    			((TextView)findViewById(R.id.noPlaylist)).setText("No Songs in this Playlist");
		    		    		} else if (netConnection == 6) {
		    		    			// Code 6 covers a null or "SF" reply as well as an
		    		    			// IOException.
		    		    			new AlertDialog.Builder(context)
			    		    				.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
			    		    				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
			    		    					public void onClick(DialogInterface dlg, int sumthin) {}
			    		    				})
			    		    				.show();
		    		    		}
							
							}
						});
    	        	}
    			}).start();

    			// Opens the share chooser built in onCreateDialog.
    			Button share = (Button)findViewById(R.id.share);
	    		share.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    					showDialog(DIALOG_SHARE_TRIAL);
	    			}
	    		});

	    		// Plays every song in server order, starting at position 0.
	    		Button play_all = (Button)findViewById(R.id.playNow);
	        	play_all.setOnClickListener(new OnClickListener() {
		    		public void onClick(View arg0) {
		    			Intent i = new Intent(context, play_song.class);
		    			
		    			FlurryAgent.onEvent("BUTTON_PLAY_ALL",null);

		    		   	// Uses the same keys as the shuffle handler and onListItemClick. Here type
		    		   	// is "other" and album_image is a single string, whereas those handlers
		    		   	// pass "topten" and a per-song array.
		    		   	Bundle b = new Bundle();
		    		   	b.putString("mode","normal");
		    		   	b.putString("type","other");
		    		   	b.putString("album_image", image);
		    		   	b.putInt("position",0);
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
						b.putInt("song_position",song_position);
						b.putInt("no_of_songs", count);
						b.putStringArrayList("song_ids", id);
		    		   	b.putStringArray("albumLink", links);
		    		   	i.putExtras(b);
		    		   	startActivityForResult(i,2);
		    		}
		    		
		    	});
	        	
	        	// Builds a random order of the songs and starts play_song with every per-song
	        	// array rearranged into that order.
	        	Button shuffle = (Button)findViewById(R.id.shuffle);
	        	
	        	shuffle.setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						
						//Random no generator
						HashMap<Integer , Integer> temp_rand=new HashMap<Integer , Integer>();
						// temp_rand maps each output slot to a source index, and cnt counts how
						// many slots are filled.
						Integer cnt=0;
						String[] shuffle_songs=new String[count],
								  shuffle_singers=new String[count],
								  shuffle_links=new String[count],
								  shuffle_images=new String[count],
								  shuffle_cast=new String[count],
								  shuffle_director=new String[count],
								  shuffle_music=new String[count],
								  shuffle_year=new String[count],
								  shuffle_lyricist=new String[count],
								  shuffle_likes=new String[count],
								  shuffle_favs=new String[count],
								  shuffle_albumNames=new String[count],
								  shuffle_link=new String[count];
						ArrayList<String> shuffle_id=new ArrayList<String>();
					    // Draws numbers from 0 to count - 1 and keeps only unused ones, so the
					    // slots end up holding a permutation. Example with count 3: the draws 2,
					    // 2, 0, 1 give {0:2, 1:0, 2:1}. When count is 0 the loop does not run.
					    while(cnt!=count){
					    	Random random = new Random();
					    	Integer number = random.nextInt(count);
					    	
							// containsValue scans every value, so each draw costs time in
							// proportion to the slots already filled.
							if(!temp_rand.containsValue(number)){
								temp_rand.put(cnt, number);
								cnt++;
							}
						}
					    
					    for(int o=0;o<count;o++){
					    	Integer shuffledPosition = temp_rand.get(o);
					    }
					    
					    // Copies every field of source song posit into slot cnt, so all the arrays
					    // stay aligned. With {0:2, ...}, slot 0 receives song 2's name, singer,
					    // link and id.
					    for (cnt = 0; cnt < count; cnt++){
					    	Integer posit = temp_rand.get(cnt);
					    	
					    	shuffle_singers[cnt]=description[posit];
					    	shuffle_songs[cnt]=song_name[posit];
					    	shuffle_links[cnt]=song_link[posit];
					    	shuffle_images[cnt]=images[posit];
					    	
					    	shuffle_cast[cnt]=items_cast[posit];
							shuffle_director[cnt]=items_director[posit];	
							shuffle_music[cnt]=items_music[posit];	
							shuffle_year[cnt]=items_year[posit];
							shuffle_lyricist[cnt]=items_lyricist[posit];
						    shuffle_likes[cnt]=items_likes[posit];	
						    shuffle_favs[cnt]=items_fav[posit];	
						    shuffle_albumNames[cnt]=items_albumName[posit];
						    shuffle_link[cnt]=links[posit];
						    shuffle_id.add(cnt,id.get(posit));
					    }
					    
					    // images is assigned only when callUrl found at least one song, so null
					    // leads to the empty-playlist alert.
					    if(images != null) {
						    
							   Intent i=new Intent(context,play_song.class);
							   Bundle b=new Bundle();
							   b.putString("mode","normal");
							   b.putString("type","topten");
							   b.putStringArray("album_image", shuffle_images);
							   b.putInt("position",0);
							   b.putStringArray("song_name", shuffle_songs);
							   b.putStringArray("singer_name", shuffle_singers);
							   b.putStringArray("song_cast", shuffle_cast);
							   b.putStringArray("song_music", shuffle_music);
							   b.putStringArray("song_lyricist", shuffle_lyricist);
							   b.putStringArray("song_director", shuffle_director);
							   b.putStringArray("song_year", shuffle_year);
							   b.putStringArray("song_likes", shuffle_likes);
							   b.putStringArray("song_fav", shuffle_favs);
							   b.putStringArray("song_albumName", shuffle_albumNames);
							   b.putStringArray("link", shuffle_links);
							   // The id array from the intent is passed in its original order. The
							   // shuffled ids go under song_ids.
							   b.putStringArray("id", song_ids);
							   b.putInt("song_position",song_position);
							   b.putStringArrayList("song_ids", shuffle_id);
							   b.putStringArray("albumLink", links);
							   b.putInt("no_of_songs", count);
							   i.putExtras(b);
							   startActivityForResult(i,2); 
						    	
						    } else {
						    		new AlertDialog.Builder(context)
		    		    				.setTitle("No songs in this playlist!!")
		    		    				.setMessage("Please try some playlist!!")
		    		    				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		    		    					public void onClick(DialogInterface dlg, int sumthin) {}
		    		    				})
		    		    				.show();
						    	
						    }					
					}            		
	        	});
    }
    
    /**
     * Three-row adapter that pairs the items labels with the resIds icons by position. It inflates
     * a fresh row on every call.
     */
    class IconicAdapter extends ArrayAdapter {
    	Context context2;
		Activity context;
		
		/**
		 * The backing list is items, so the row count is fixed at three.
		 */
		IconicAdapter(Activity context) {
			super(context, R.layout.song_extra_row, items);
			this.context = context; 
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row_inflated = View.inflate(context, R.layout.song_extra_row, null);
			TextView label = (TextView)row_inflated.findViewById(R.id.song_name);
			label.setText(items[position]);
			ImageView img = (ImageView)row_inflated.findViewById(R.id.listImage);
			img.setImageResource(resIds[position]);
			return row_inflated;
		}
    }
    
	@Override
    public void onResume() {
        super.onResume();
        
    }
	
	/**
	 * Copies until read returns -1 at end of stream, writing only the bytes actually read on each
	 * pass. Neither stream is closed here, and any IOException goes to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// Example: a 20000-byte stream takes passes of 8192, 8192 and 3616 bytes.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	/**
	 * Lists the fetched songs, with song_name as the backing array. Rows are reused through a
	 * TextWrapper stored in each row's tag.
	 */
	class ViewSongAdapter extends ArrayAdapter {
    	Context context2;
		Activity context;
		
		Integer mPos;
		
		TextWrapper wrapper;
		
		ViewSongAdapter(Activity context) {
			super(context, R.layout.album_row, song_name);
			this.context = context; 
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row=convertView;
			
			// A recycled row already holds its TextWrapper, so the child views are looked up only
			// when a row is first inflated.
			if(row==null) {
				row = View.inflate(context,R.layout.album_row,null);
				wrapper=new TextWrapper(row);
				row.setTag(wrapper);
			}else{
				wrapper=(TextWrapper)row.getTag();
			}
			mPos = position;
			wrapper.getSongName().setText(song_name[position]);
			// The second line shows the album name from the Album object, not the singers.
			wrapper.getSingerName().setText(items_albumName[position]);	
			
			Button btn = (Button)row.findViewById(R.id.option);
			// The row's position is stored on the button because rows are reused and mPos is
			// shared by all rows. The click handler reads the tag to find the song that was
			// tapped.
			btn.setTag(Integer.valueOf(position));
			btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					final Bundle b=new Bundle();
			    	
	    		  	mPos = (Integer) v.getTag();
	    		  	
	    		  	// Opens the detail page for one song, passing that song's fields from the
	    		  	// aligned arrays.
	    		  	Intent extraSongPage = new Intent(context,SongExtraPage.class);
	    		  	
	    		  	b.putString("songName", song_name[mPos]);
	    		  	b.putString("singerName", description[mPos]);
	    		  	b.putString("songId", id.get(mPos));
	    		  	b.putString("link", song_link[mPos]);
	    		  	b.putString("albumLink", links[mPos]);
	    		  	b.putString("albumName", items_albumName[mPos]);
	    		  	b.putString("imageUrl",images[mPos]);
	    		  	
	    		  	extraSongPage.putExtras(b);
	    		  	context.startActivity(extraSongPage);
				}
				
			});
			
			return(row);
		}
    }
	
	/**
	 * With a related-videos header, position 0 opens RelatedVideos. Every other tap starts
	 * play_song at the tapped song.
	 */
	public void onListItemClick(ListView parent, View v, int position, long idNew) {
		
		if(position==0  && relatedVideos==true) {

			Bundle b=new Bundle();
			b.putString("videoApi",videoApi);
			b.putString("song_name",soname);
			b.putString("mode","album");
			b.putStringArray("song_albumName", items_albumName);
			b.putInt("position",position);

			Intent i = new Intent(this,RelatedVideos.class);
			i.putExtras(b);
			startActivityForResult(i, 3);
		} else {
			Intent i=new Intent(this,play_song.class);

			   Bundle b=new Bundle();
			   b.putString("mode","normal");
			   b.putString("type","topten");
			   b.putStringArray("album_image", images);
			   // Removes the header offset. Example: with the header, a tap at position 3 starts
			   // song index 2, and without it, song index 3.
			   b.putInt("position",relatedVideos ? (position-1):position);
			   b.putStringArray("song_name", song_name);
			   b.putStringArray("song_cast", items_cast);
			   b.putStringArray("song_music", items_music);
			   b.putStringArray("song_lyricist", items_lyricist);
			   b.putStringArray("song_director", items_director);
			   b.putStringArray("song_year", items_year);
			   b.putStringArray("song_likes", items_likes);
			   b.putStringArray("song_fav", items_fav);
			   b.putStringArray("song_albumName", items_albumName);
			   b.putStringArray("singer_name", description);
			   b.putStringArray("link", song_link);
			   b.putStringArray("id", song_ids);
			   b.putStringArrayList("song_ids", id);
			   b.putInt("song_position",song_position);
			   b.putStringArray("albumLink", links);
			   b.putInt("no_of_songs", count);
			   i.putExtras(b);
			   startActivityForResult(i,2);
		   }
		
	}
	
/**
 * Fetches song_url and walks the reply as data, then AlbumSongs or SmartlistSongs, then Songs,
 * then each song object. Each song's fields are gathered into albums and then flattened into the
 * arrays by id order. The result code is stored in netConnection and also returned.
 */
private Integer callUrl(String song_url, Context context) {
	    ServerAPIhandler apiHandler = new ServerAPIhandler(song_url,context);
		String data = null;
    	JSONObject json;

		try {
			// A null reply or the text "SF" counts as failure code 6, and no parsing is attempted.
			data = apiHandler.make_connection();
			
			if (data == null || (data.equalsIgnoreCase("SF"))) {
				netConnection=6;
			} else {

				json=new JSONObject(data);
			   	
				// names() and toJSONArray(names) give keys and values at matching indexes, which
				// lets the loop look up "data" by name regardless of case.
				org.json.JSONArray names = json.names();
	    		org.json.JSONArray value = json.toJSONArray(names);
				    		
	    		for (int i=0;i < value.length(); i++) {
	    			
	        		String name = names.getString(i);
	        		// getString on a nested object returns its JSON text, which is parsed again
	        		// below.
	        		String objectValue = value.getString(i);
	        		
	        		// Only the data key is read; every other top-level key is skipped.
	        		if(name.equalsIgnoreCase("data")) {
	                    
	                    json=new JSONObject(objectValue);
	                    
	                    org.json.JSONArray dataNames = json.names();
	                    org.json.JSONArray dataValues = json.toJSONArray(dataNames);
	                    
	                    for(int j=0;j<dataValues.length();j++) {
	                    	String dataName = dataNames.getString(j);
	                    	String dataValue = dataValues.getString(j);
	                    	
	                    	// For album data, each Album object can also set link, title, videoApi
	                    	// and relatedVideos.
	                    	if(dataName.equalsIgnoreCase("AlbumSongs")) {
	                    		
	                    		FlurryAgent.onEvent("SEARCH_VIEW_ALBUMS", null);
	                    		isAlbum=true;
	                    		
	                    		// Songs is found by scanning the keys case-insensitively.
	                    		JSONObject smart=new JSONObject(dataValue);
	                    		org.json.JSONArray smart_name=smart.names();
	        					org.json.JSONArray smart_value=smart.toJSONArray(smart_name);

	        		    		for (int k=0 ; k < smart_value.length(); k++) {
	        		    			String smartName= smart_name.getString(k);
	        		    			String smartValue = smart_value.getString(k);
	        		    			
	        		    			if(smartName.equalsIgnoreCase("Songs") && smartValue != null) {
	        		    					// Reads the same element again, this time as an array
	        		    					// of song objects.
	        		    					org.json.JSONArray song_values=smart_value.getJSONArray(k);
	        		    					for(int o=0;o<song_values.length();o++) {
	        		    						JSONObject song = (JSONObject) song_values.get(o);
	        		    						org.json.JSONArray keys = song.names();

	        		    						alb = new LinkedHashMap<String, String>();
	        		    						org.json.JSONArray values = song.toJSONArray(keys);

	        		    						try { 
	        		    							for(int m=0;m<values.length();m++) {
	        		    								String s_name = keys.getString(m);
	        		    								String s_value = values.getString(m);
	      
	        		    								// Each Id adds one song to count and id. idname
	        		    								// keeps the last Id seen, so a song object with no
	        		    								// Id is stored under the previous song's id.
	        		    								if(s_name.equalsIgnoreCase("Id")) {
	        		    		            				count++;
	        		    		            				idname = s_value;
	        		    		            				id.add(s_value);
    		    		            			        } 
	        		    								
	        		    								// Only these keys are copied, under the server's own
	        		    								// spelling. The flattening step looks them up with
	        		    								// exact case, such as "Name" and "AppLink".
	        		    								if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") || 
	        		    										s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Photo")
	        		    										|| s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites")
	        		    										|| s_name.equalsIgnoreCase("Link")) {

	        		    									alb.put(s_name, s_value);
	        		    				            }
	        		    								
	        		    								// Every listed Album field is read with getString,
	        		    								// so a missing field throws JSONException and the
	        		    								// whole call returns 2.
	        		    								if(s_name.equalsIgnoreCase("Album")) {
	        		    									JSONObject albumvalues=new JSONObject(s_value);
	        		    									
	        		    									String cast = albumvalues.getString("Cast");
	        		    									alb.put("Cast", cast);
	        		    									
	        		    									String lyricist = albumvalues.getString("Lyricist");
	        		    									alb.put("Lyricist", lyricist);
	        		    									
	        		    									String director = albumvalues.getString("Director");
	        		    									alb.put("Director", director);
	        		    									
	        		    									String year = albumvalues.getString("Year");
	        		    									alb.put("Year", year);
	        		    									
	        		    									String albumName = albumvalues.getString("Name");
	        		    									alb.put("AlbumName", albumName);
	        		    									
	        		    									String musicBy = albumvalues.getString("Music");
	        		    									alb.put("Music", musicBy);
	        		    									
		        		    								// Writes the same Photo key as the song's own entry,
		        		    								// so whichever is processed later is kept.
		        		    								String photo = albumvalues.getString("Photo");
		        		    								alb.put("Photo", photo);
	        		    									
	        		    									// Overwrites the shared link for each album song, so
	        		    									// sharing uses the last song's album link.
	        		    									link = albumvalues.getString("Link");
		        		    								alb.put("albumLink", link);		        		    									
	        		    									
	        		    									// A Video object with a Musiclabel qualifies only
	        		    									// when the label differs from the excluded value,
	        		    									// while one with no Musiclabel always qualifies.
	        		    									// When several songs qualify, the last Api and Title
	        		    									// are kept.
	        		    									if((albumvalues.has("Video"))){
	        		    										if(albumvalues.has("Musiclabel")) {
	        		    											if(!(albumvalues.getString("Musiclabel").equalsIgnoreCase("Tseries"))) {
	        		    												JSONObject videos = albumvalues.getJSONObject("Video");
	        		    												if(videos.has("Title")) {
	        		    													title=videos.getString("Title");
	        		    												}
	        		    												if(videos.has("Api")) {
	        		    													videoApi=videos.getString("Api");
	        		    													relatedVideos = true;
	        		    												}
	        		    											}
	        		    										} else {
	        		    											JSONObject videos = albumvalues.getJSONObject("Video");
	        		    											if(videos.has("Title")) {
	        		    												title=videos.getString("Title");
	        		    											}
	        		    											if(videos.has("Api")) {
	        		    												videoApi=videos.getString("Api");
	        		    												relatedVideos = true;
	        		    											}
	        		    										}
	        		    									}
	        		    								}
	        		    							}
	        		    							// Stored only after all the song's keys are read.
	        		    							// The catch below handles only
	        		    							// IndexOutOfBoundsException; a JSONException leaves
	        		    							// the whole call and returns 2.
	        		    							albums.put(idname,alb);
	        	    			    				
	        		    						} catch(IndexOutOfBoundsException e) { 
	        		    							e.printStackTrace();
	        		    						}
	        		    					}
	        		    				}
	        		    			}
	                    	} else if(dataName.equalsIgnoreCase("SmartlistSongs")) {
	                    		
	                    		// Playlist metadata is read from the same data object. If
	                    		// SmartlistMeta is missing, JSONException makes the result 2.
	                    		JSONObject smartlist = json.getJSONObject("SmartlistMeta");
	                    		link = smartlist.getString("Link");
	                    		
	                    		FlurryAgent.onEvent("SEARCH_VIEW_PLAYLISTS", null);
	                    		isAlbum=false;
	                    		
	                    		JSONObject smart=new JSONObject(dataValue);
	                    		org.json.JSONArray smart_name=smart.names();
	        					org.json.JSONArray smart_value=smart.toJSONArray(smart_name);

	        		    		for (int k=0 ; k < smart_value.length(); k++) {
	        		    			String smartName= smart_name.getString(k);
	        		    			String smartValue = smart_value.getString(k);
	        		    			
	        		    			// Playlist songs are parsed the same way as album songs,
	        		    			// except that Link is not copied and no Video object is read.
	        		    			if(smartName.equalsIgnoreCase("Songs")) {
	        		    					org.json.JSONArray song_values=smart_value.getJSONArray(k);
	        		    					for(int o=0;o<song_values.length();o++) {
	        		    						JSONObject song = (JSONObject) song_values.get(o);
	        		    						org.json.JSONArray keys = song.names();

	        		    						alb = new LinkedHashMap<String, String>();
	        		    						org.json.JSONArray values = song.toJSONArray(keys);

	        		    						try { 
	        		    							for(int m=0;m<values.length();m++) {
	        		    								String s_name = keys.getString(m);
	        		    								String s_value = values.getString(m);
	      
	        		    								if(s_name.equalsIgnoreCase("Id")) {
	        		    		            				count++;
	        		    		            				idname = s_value;
	        		    		            				id.add(s_value);
    		    		            			        } 
	        		    								
	        		    								if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") || 
	        		    										s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Photo")
	        		    										|| s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites")
	        		    										|| s_name.equalsIgnoreCase("Favorites")) {

	        		    									alb.put(s_name, s_value);
	        		    				            }
	        		    								
	        		    								if(s_name.equalsIgnoreCase("Album")) {
	        		    									JSONObject albumvalues=new JSONObject(s_value);
	        		    									
	        		    									String cast = albumvalues.getString("Cast");
	        		    									alb.put("Cast", cast);
	        		    									
	        		    									String lyricist = albumvalues.getString("Lyricist");
	        		    									alb.put("Lyricist", lyricist);
	        		    									
	        		    									String director = albumvalues.getString("Director");
	        		    									alb.put("Director", director);
	        		    									
	        		    									String year = albumvalues.getString("Year");
	        		    									alb.put("Year", year);
	        		    									
	        		    									String albumName = albumvalues.getString("Name");
	        		    									alb.put("AlbumName", albumName);
	        		    									
	        		    									String musicBy = albumvalues.getString("Music");
	        		    									alb.put("Music", musicBy);
	        		    									
		        		    								String photo = albumvalues.getString("Photo");
		        		    								alb.put("Photo", photo);
	        		    									
	        		    									String albumLink = albumvalues.getString("Link");
	        		    									alb.put("albumLink", albumLink);
	        		    								}	
	        		    							}
	        		    							albums.put(idname,alb);
	        	    			    				
	        		    						} catch(IndexOutOfBoundsException e) { 
	        		    							e.printStackTrace();
	        		    						}
	        		    					}
	        		    				}
	        		    			}
	                    		}
	                    	}
	                    }
	        		}
				
				// Builds every array with length count and fills index n from
				// albums.get(id.get(n)). Example: ids [a, b] give song_name[0] =
				// albums.get(a).get("Name"). A key the song lacked becomes null in its array.
				if(count!=0)
				{
					song_name=new String[count];
					description=new String[count];
					song_link=new String[count];
					images=new String[count];
					items_cast=new String[count];
					items_director=new String[count];
					items_music=new String[count];
					items_likes=new String[count];
					items_fav=new String[count];
					items_year=new String[count];
					items_lyricist=new String[count];
					items_albumName=new String[count];
					links=new String[count];
					
				    // Index order follows id, not the key order of albums, so the arrays stay in
				    // the order the server listed the songs.
				    for (int n = 0; n < count; n++) {
				    	String Id = id.get(n);
				    	  
				        ret = albums.get(Id);
				        	
				    	song_name[n]=ret.get("Name");
				        description[n]=ret.get("Singers");
				        song_link[n]=ret.get("AppLink");
				        images[n]=ret.get("Photo");
				        
				        items_cast[n]=ret.get("Cast");
						items_director[n]=ret.get("Director");	
						items_music[n]=ret.get("Music");	
						items_likes[n]=ret.get("Likes");	
						items_fav[n]=ret.get("Favorites");	
						items_year[n]=ret.get("Year");
						items_lyricist[n]=ret.get("Lyricist");
						items_albumName[n]=ret.get("AlbumName");
						links[n]=ret.get("albumLink");
						
				    }
				    // At least one song was parsed, so the caller fills the list.
				    netConnection=1;
				} else {
					// A reply with no Id keys means an empty list, and callers are given code 3.
					netConnection=3;
				}
			}
		} catch(IOException e1) {
			// A network failure is treated the same way as an empty or "SF" reply.
			netConnection=6;
			e1.printStackTrace();
		} catch (JSONException e) {
			// A malformed reply, or a missing field read with getString, ends parsing here with
			// code 2.
			netConnection=2;
			e.printStackTrace();
		}
		// The field is returned as well, and the fetch thread assigns it to netConnection again.
		return netConnection;
	}
    
    /**
     * Starts the analytics session with a key taken from preferences, and sets free when APP_TYPE
     * is "free" or missing.
     */
    public void onStart()
    {
         super.onStart();
         String FLURRY_KEY = "";
         
         // Preferences are read on each start, so a change in APP_TYPE takes effect the next time
         // this screen starts.
         SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
       
 		String lorrilio_version = preferences.getString("APP_TYPE", "free");
 		
 		if( lorrilio_version.equalsIgnoreCase("free")) {
 			free=true;
 			FLURRY_KEY = preferences.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
 		} else {
 			FLURRY_KEY = preferences.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
 		}
         // Paired with onEndSession in onStop, so each visible period forms one session.
         FlurryAgent.onStartSession(context, FLURRY_KEY);  
    }
    
    /**
     * Dismisses the progress dialog when the user leaves before the fetch ends, so it does not
     * outlive the window.
     */
    @Override
	public void onPause() {
		super.onPause();
		if ((pd != null) && pd.isShowing()) {
			pd.dismiss();
		}
	}
    
    /**
     * Closes the session opened in onStart, using the same context.
     */
    public void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(context);
    }
    
    public void onDestroy() {
    	super.onDestroy();
    }
}
