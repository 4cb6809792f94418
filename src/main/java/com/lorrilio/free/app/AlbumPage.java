/*
 * Shows one album's songs and launches playback, sharing and related videos from them. onCreate
 * reads the caller's id array, position and image URLs from the intent, shows the cover and a
 * progress dialog, then runs callUrl on a worker thread to fetch the album JSON and fill the
 * parallel per-song arrays. A Handler post then fills the title, text and list on the main thread,
 * adding a video header row when relatedVideos is set. List taps, Play All and Shuffle all hand
 * the same arrays to play_song in a Bundle, so every array must stay index-aligned with the id
 * list. The share button builds a chooser of text-sharing apps, with separate handling for
 * Facebook, mail and other targets.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPage extends common_menu
{
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted from the worker
	 * thread run on the main thread, where views may be touched.
	 */
	Handler mHandler=new Handler();
	TextView song_name,song_title,label,year,almusic;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID"; 
	String album_image;
	/**
	 * Maps each song id to that song's field map, filled in callUrl. Lookups go through the id
	 * list, so a repeated id makes both positions read the later song's map.
	 */
	private LinkedHashMap<String, LinkedHashMap < String,String > > albums = new LinkedHashMap<String,LinkedHashMap < String,String > >();
	/**
	 * Scratch reference that callUrl reuses for each song map while copying fields into the
	 * arrays.
	 */
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	private LinkedHashMap<String,String> alb;
	/**
	 * Song ids in response order; index n here matches index n of every items_ array and of links.
	 */
	private ArrayList<String> id = new ArrayList<String>();
	int json_length=0;
	String link,sname,imageUrl,description,yearLabel,title,videoApi;
	Context context,ctx;
	Activity activity;

	/**
	 * Per-song arrays of length count, built by callUrl; items_list is one longer and its slot 0
	 * stays null.
	 */
	String[] items_list,items_cast,items_fav,items_director,items_music,items_year,items_lyricist,items_link;
	String[] items_singer,items_albumName,items_likes,album;
	String[] items_song;
	String[] items={"Share this Album","View Album Songs","watch related rideos"};
	/**
	 * IconicAdapter reads item and resId at the same position, so these two arrays must keep the
	 * same length.
	 */
	String[] item={"watch related videos"};
	Integer[] resId={R.drawable.video_icon};
	Integer[] resIds={R.drawable.share_icon,R.drawable.song_icon,R.drawable.video_icon};	
	/**
	 * Replaced in onCreate by the caller's "id" array, so this initial size is not used for
	 * lookups.
	 */
	String[] song_ids = new String[100];
	/**
	 * Permissions requested from the Facebook SDK before the publish dialog opens.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream","read_stream", "offline_access"};
	/**
	 * Index into both song_ids and albumIms chosen by the caller; it selects which album to load.
	 */
	int song_position=0;
	String idname=null;
	private Facebook facebookClient;
	private ProgressDialog pd;
	/**
	 * Number of songs that carried an Id key; it sizes every per-song array and is only ever
	 * incremented, once per Id seen.
	 */
	int count=0;
	boolean free=false;
	/**
	 * Id handed to showDialog; onCreateDialog builds the share chooser for it.
	 */
	private static final int DIALOG_SHARE_TRIAL = 4;
	Bitmap bm;
	String[] albumIms,musicby,cast,director,yearp,lyricist,links;
	ImageView album_icon;
	/**
	 * Load status from callUrl: 1 loaded, 6 no usable response or an I/O error, 2 a JSON parse
	 * error. Written on the worker thread and read in the posted runnable.
	 */
	Integer netConnection=1;
	/**
	 * Set by callUrl when the album has a video API; it adds a header row at list position 0,
	 * shifting every song down by one.
	 */
	boolean relatedVideos=false;
	/**
	 * The activity keeps the dialog after the first showDialog call, so the list of share targets
	 * is a snapshot taken on first use. Labels and ActivityInfo go into two arrays at the same
	 * index, so the click's which picks both.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog=null;
		
		
		switch(id)
		{
		case DIALOG_SHARE_TRIAL:
			PackageManager pm = getPackageManager();
			Intent main = new Intent(Intent.ACTION_SEND, null);
			main.setType("text/plain");
			main.addCategory(Intent.CATEGORY_DEFAULT);

			// Asks the package manager for every activity that accepts plain-text ACTION_SEND; if
			// none match, the dialog shows an empty list.
			List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
			final CharSequence[] items1=new CharSequence[launchables.size()];
			final ActivityInfo[] activity=new ActivityInfo[launchables.size()];

			for(int i=0;i<launchables.size();i++)
			{
				items1[i]=launchables.get(i).loadLabel(pm);
				activity[i]=launchables.get(i).activityInfo;
			}

			
			
			dialog = new AlertDialog.Builder(this)
			.setTitle("Share this album with")
			.setItems(items1, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) 
		        {

		        	// Targets are chosen by their visible label: exact Facebook, then the second
		        	// named label, then any label containing mail, else the generic path. A label
		        	// that matches none of these gets the short text.
		        	if(items1[which].toString().equalsIgnoreCase("Facebook"))
		        	{
		        		// After login, onComplete gets a Bundle without post_id and opens
		        		// stream.publish with this same listener. When the post is made, the
		        		// callback comes back with post_id and the chain stops.
		        		facebookClient = new Facebook();
						
						facebookClient.authorize(AlbumPage.this, APP_ID, PERMISSIONS, new Facebook.DialogListener() {
						    public void onComplete(Bundle values) {
						    	if(!values.isEmpty()){
					    			 // a result carrying a post id means the post is already done
					    			 if(!values.containsKey("post_id"))
	{
							     try {
										
										
							         Bundle parameters = new Bundle();
							         parameters.putString("message", "listening to some great songs :)");
							 
							         // imageUrl is the caller's cover URL; link and sname are set
							         // by callUrl, so before the load ends they are null and
							         // appear as the text null.
							         parameters.putString("picture", imageUrl);
							 
							         parameters.putString("link",link);
							 
							         parameters.putString("name","Listening to Songs from " + sname);
							 
							         parameters.putString("caption",sname);
							 
							         parameters.putString("description", "I am using Tunebox's Android Application");
							 
							         facebookClient.dialog(AlbumPage.this, "stream.publish", parameters, this);
							 
								    } 
							     catch (Exception e) { 
							            System.out.println(e.getMessage());
							        }
							 	}
					    	}
							
						    }
	
						    public void onError(DialogError e) {
						    	System.out.println("Error: " + e.getMessage());
						    }
	
						    public void onFacebookError(FacebookError e) {
						    	 System.out.println("Error: " + e.getMessage());
						    }
	
						    public void onCancel() {
						    }
						});
			
		        	}
		        	else if(items1[which].toString().equalsIgnoreCase("Twitter"))
		        	{
	 
				    	// Setting an explicit component sends the intent straight to the chosen
				    	// app, skipping a second system chooser.
				    	ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
				    	Intent i=new Intent(android.content.Intent.ACTION_SEND);
				    	
				    	String text = "Listening to songs from " + sname + " " + link + " via @tunebox";
					    	
					    	
					    i.putExtra(Intent.EXTRA_TEXT, text);
					    i.setComponent(name);
					    i.addCategory(Intent.CATEGORY_DEFAULT);
					    startActivity(i);
	
			    		
		        	}
		        	else if(items1[which].toString().contains("mail")||(items1[which].toString().contains("Mail")))
	        	{

			    	ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
			    	Intent i=new Intent(android.content.Intent.ACTION_SEND);
	
			    	// Each piece is passed through "%s\n", so the body reads "Hi," then each
			    	// paragraph, each ending in a newline.
			    	String format = "%s\n";
			    	
			    	String subject = "Hi,"; 
	
			        subject =String.format(format, subject);
			        
			        
			        String text1="\nI am Listening to songs from "+sname+" "+link+" using tunebox.example's Android Application and thought you would enjoy it as well"+"\n\nIf you don't already have this app you can download it from the Android Market here: http://bit.ly/tunebox-android-app";
			        subject = subject+String.format(format, text1);
			        String text2 = "\nUsing Tunebox's Android Application you can easily play and search, unlimited full length songs, from a variety of Indian music genres like Hindi, Marathi, Pop, Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more. You can even listen to your own or your friends playlists from tunebox.example";
			         subject=subject+String.format(format, text2);
			         String text3 = "\nHave a great musical time !";
			         subject=subject+String.format(format, text3);
			 
			        i.putExtra(Intent.EXTRA_TEXT, subject);
			        i.putExtra(Intent.EXTRA_SUBJECT, "Listening to songs from "+sname+" on tunebox.example");	
			    	i.setComponent(name);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(i);
	
		    	
			
		        	}
		        	
	
		        	else
		        	{
			    	

		        		
		        		ComponentName name=new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
				    	Intent i=new Intent(android.content.Intent.ACTION_SEND);
				    	
				    	String text = "Listening to songs from " + sname + " " + link + " via @tunebox";
					    	
					    	
					    i.putExtra(Intent.EXTRA_TEXT, text);
					    i.setComponent(name);
					    i.addCategory(Intent.CATEGORY_DEFAULT);
					    startActivity(i);
	
		        	}
		        	
		        }
			    }).create();
			
		}
		return dialog;
	}
	
	/**
	 * Position counts the header row. With relatedVideos true, position 0 opens RelatedVideos and
	 * a tap at position 3 plays song index 2. Without the header, position is the song index
	 * itself.
	 */
	public void onListItemClick(ListView parent, View v, int position, long idNew)
	{

		if(position==0&&relatedVideos)
		{
			Bundle b2=new Bundle();
			b2.putString("videoApi",videoApi);
			b2.putString("song_name",sname);
			b2.putString("mode","album");
			b2.putStringArray("song_albumName",items_albumName);
			b2.putInt("position",position);
			Intent i2 = new Intent(this, RelatedVideos.class);
			i2.putExtras(b2);
			startActivityForResult(i2,3);			
		}
		else
		{
			Intent i = new Intent(this, play_song.class);
			Bundle b=new Bundle();
			b.putString("mode", "normal");
			b.putString("type","other");
			b.putString("album_image",album_image);
			b.putInt("position", relatedVideos?position-1:position);
			b.putStringArray("song_name",items_song);
			b.putStringArray("song_cast",items_cast);
			b.putStringArray("song_music",items_music);
			b.putStringArray("song_lyricist",items_lyricist);
			b.putStringArray("song_director", items_director);
			b.putStringArray("song_year", items_year);
			b.putStringArray("song_likes", items_likes);
			b.putStringArray("song_fav", items_fav);
			b.putStringArray("song_albumName", items_albumName);
			b.putStringArray("singer_name",items_singer);
			b.putStringArray("link",items_link);
			// The caller's id array and song_position are forwarded unchanged; the per-song ids
			// travel in the song_ids list.
			b.putStringArray("id",song_ids);
			b.putStringArrayList("song_ids",id);
			b.putInt("song_position",song_position);
			b.putInt("no_of_songs",count);
			b.putStringArray("albumLink",links);
			i.putExtras(b);
			startActivityForResult(i,2);
		}
	}
	/**
	 * Needs extras with "id", "position" and "imageUrl"; albumIms and song_ids must both have an
	 * entry at position.
	 */
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.song_extra_page);
	

		Bundle b=getIntent().getExtras();
		context=this;	
		activity=this;	
		AsyncLoader loader=new AsyncLoader();
		
		song_ids = b.getStringArray("id");
		song_position = b.getInt("position");
		albumIms=b.getStringArray("imageUrl");
		imageUrl=albumIms[song_position];
		String album_url_a="http://apps.tunebox.example/api/v1/album/details/";
		// The album request URL is the fixed prefix followed by the selected id.
		String album_url=album_url_a+song_ids[song_position];
		ImageView imageAlbum = (ImageView) findViewById(R.id.image);
		TextView sName=(TextView) findViewById(R.id.songName);
		sName.setTextSize(20);
		
		// Builds the "Watch Related Videos" header row in code: video icon, label, right button.
		// It is attached only once the load has set relatedVideos.
		ImageView wrv=new ImageView(this);
		
		wrv.setBackgroundResource(R.drawable.video_icon);
		ImageView wrv_end=new ImageView(this);
		wrv_end.setBackgroundResource(R.drawable.song_right_button_round);
		
		TextView wrvt=new TextView(this);
		wrvt.setTextSize(20);
		wrvt.setPadding(10, 5, 25, 5);
		wrvt.setTextColor(Color.BLACK);
		wrvt.setGravity(Gravity.CENTER_VERTICAL);
		wrvt.setText("Watch Related Videos");
		

		LinearLayout wl=new LinearLayout(this);

		// Label row height is a fixed 60 pixels, since LayoutParams sizes are in pixels.
		LayoutParams thw=new LayoutParams(
				LayoutParams.WRAP_CONTENT, 60);

		LayoutParams tlw=new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlw.setMargins(10, 0, 0, 0);
		LayoutParams l_song_icon=new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		l_song_icon.setMargins(5, 0, 5, 0);
		
		wl.addView(wrv,tlw);
		wl.addView(wrvt,thw);
		wl.addView(wrv_end,l_song_icon);
		
		wl.setGravity(Gravity.CENTER_VERTICAL);
		sName.setTextColor(Color.BLACK);
		TextView aName=(TextView) findViewById(R.id.albumName);
		aName.setTextSize(15);
		aName.setTextColor(Color.GRAY);
		
		final ListView listView=this.getListView();
		activity=this;
		
		
		Bitmap defaultImage=BitmapFactory.decodeResource(this.getResources(),R.drawable.no_pic);
		// The loader returns a cached bitmap at once or null; when it returns null the default
		// picture shows until the callback delivers the real one.
		Bitmap cachedImage = loader.loadDrawable(imageUrl, new AsyncLoader.ImageCallback() {
	        public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
	        	imageAlbum.setImageBitmap(imageBitmap);
	        }
	    });
	     
	    if(cachedImage != null)
	    	imageAlbum.setImageBitmap(cachedImage);
	    else
	    	imageAlbum.setImageBitmap(defaultImage);

		
	    
	    // Shown before the worker starts; the worker dismisses it when callUrl returns, and
	    // onPause dismisses it if the user leaves first.
	    pd=Util.getProgressDialog(this, "Loading...",null);
	    // Kept as a named reference because inside the anonymous Runnable, this refers to the
	    // Runnable rather than the activity.
	    AlbumPage page = this;
		
		new Thread(new Runnable() {
			public void run() 
			{
				
				// Network and parsing stay off the main thread; only the posted runnable below
				// touches views.
				netConnection=callUrl(album_url,context);
				pd.dismiss();
				mHandler.post(new Runnable(){		
				
					public void run()
					{
						// Status 1 fills the views. Statuses 6 and 2 each show their own dialog
						// (none once the screen is finishing), and the list stays empty.
						if(netConnection==1){
							String title=sname+" Songs";
							setTitle(title);
							sName.setText(sname);
							aName.setText(description);
							if(relatedVideos)
							{
							// The header is added before setListAdapter, the order older ListView
							// versions require for header views.
							listView.addHeaderView(wl,null,true);
							}
							setListAdapter(new ViewSongAdapter(page));
							
						}
						else if(netConnection==6 && !isFinishing()){
							new AlertDialog.Builder(context)
							.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {} })
								.show();
						}
						else if(netConnection==2 && !isFinishing()){
							new AlertDialog.Builder(context).setTitle("Please try again!!!!")
							.setMessage("Something went wrong while accessing the server")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {} }).show();
						}
					}
			
				});
			} 
		}).start();	
		// Shuffle plays the loaded songs in a random order, starting at the first slot.
		Button shuffle = (Button) findViewById(R.id.shuffle);
		shuffle.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) 
			{				
					// Nothing to shuffle until the songs are listed (still loading, or the load failed).
					if(getListAdapter()==null) return;
					// Builds a random permutation by drawing indexes and rejecting repeats; with
					// count 3 it draws until slots 0, 1 and 2 each hold a different index. With
					// count 0 the loop never runs and the player gets empty arrays.
					HashMap<Integer,Integer> shuffleOrder = new HashMap<Integer,Integer>();
					Integer cnt=0;
					FlurryAgent.onEvent("BUTTON_SHUFFLE", null);
					String[] shuffle_songs=new String[count];
					String[] shuffle_singers=new String[count];
					String[] shuffle_links=new String[count];
					String[] shuffle_cast=new String[count];
					String[] shuffle_director=new String[count];
					String[] shuffle_music=new String[count];
					String[] shuffle_year=new String[count];
					String[] shuffle_lyricist=new String[count];
					String[] shuffle_likes=new String[count];
					String[] shuffle_favs=new String[count];
					String[] shuffle_albumNames=new String[count];
					String[] shuffle_link=new String[count];
					ArrayList<String> shuffle_id = new ArrayList<String>();
					// build a random permutation of the song indexes
					while(cnt!=count)
					{
						Random random = new Random();
						Integer number=random.nextInt(count);
						if(!shuffleOrder.containsValue(number))
						{
							shuffleOrder.put(cnt,number);cnt++;
						}
					}
					for(int o=0;o<count;o++)
					{
						Integer shuffledPosition=shuffleOrder.get(o);
					}
					// Every field array is read through the same shuffled index, so each slot
					// still describes a single song.
					for(cnt=0;cnt<count;cnt++)
					{
						Integer posit=shuffleOrder.get(cnt);
						shuffle_singers[cnt]=items_singer[posit];
						shuffle_songs[cnt]=items_song[posit];
						shuffle_links[cnt]=items_link[posit];
						shuffle_cast[cnt]=items_cast[posit];
						shuffle_director[cnt]=items_director[posit];
						shuffle_music[cnt]=items_music[posit];
						shuffle_year[cnt]=items_year[posit];
						shuffle_lyricist[cnt]=items_lyricist[posit];
						shuffle_likes[cnt]=items_likes[posit];
						shuffle_favs[cnt]=items_fav[posit];
						shuffle_albumNames[cnt]=items_albumName[posit];
						// links holds album links and goes out under "albumLink"; items_link holds
						// each song's AppLink and goes out under "link".
						shuffle_link[cnt]=links[posit];
						
						// Adding at cnt appends, because cnt always equals the list's current size
						// here.
						shuffle_id.add(cnt, id.get(posit));
					}
					Intent i = new Intent(context, play_song.class);
					Bundle b=new Bundle();
					b.putString("mode", "normal");
					b.putString("type","other");
					b.putString("album_image",album_image);
					b.putInt("position", 0);
					b.putStringArray("song_name",shuffle_songs);
					b.putStringArray("singer_name",shuffle_singers);
					b.putStringArray("song_cast",shuffle_cast);
					b.putStringArray("song_music",shuffle_music);
					b.putStringArray("song_lyricist",shuffle_lyricist);
					b.putStringArray("song_director", shuffle_director);
					b.putStringArray("song_year", shuffle_year);
					b.putStringArray("song_likes", shuffle_likes);
					b.putStringArray("song_fav", shuffle_favs);
					b.putStringArray("song_albumName", shuffle_albumNames);
					b.putStringArray("link",shuffle_links);
					// The caller's id array and position are not shuffled; only the per-song data
					// is.
					b.putStringArray("id",song_ids);
					b.putInt("song_position",song_position);
					b.putInt("no_of_songs",count);
					b.putStringArrayList("song_ids",shuffle_id);
					b.putStringArray("albumLink",shuffle_link);
					i.putExtras(b);
					startActivityForResult(i,2);
				
			}
		});
		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) 
			{
				// Works before the load ends, but the shared text then holds null for the album
				// name and link.
				showDialog(DIALOG_SHARE_TRIAL);
			}
			
		});
		Button play_all = (Button) findViewById(R.id.playNow);
		play_all.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) 
			{
				// Same guard as shuffle; the list adapter exists only after a successful load, and
				// Play All then starts at song 0 in album order.
				if(getListAdapter()==null) return;
				Intent i = new Intent(context, play_song.class);
				FlurryAgent.onEvent("BUTTON_PLAY_ALL", null);
				Bundle b=new Bundle();
				b.putString("mode", "normal");
				b.putString("type","other");
				b.putString("album_image",album_image);
				b.putInt("position", 0);
				b.putStringArray("song_name",items_song);
				b.putStringArray("singer_name",items_singer);
				b.putStringArray("song_cast",items_cast);
				b.putStringArray("song_music",items_music);
				b.putStringArray("song_lyricist",items_lyricist);
				b.putStringArray("song_director", items_director);
				b.putStringArray("song_year", items_year);
				b.putStringArray("song_likes", items_likes);
				b.putStringArray("song_fav", items_fav);
				b.putStringArray("song_albumName", items_albumName);
				b.putStringArray("link",items_link);
				b.putStringArray("id",song_ids);
				b.putInt("song_position",song_position);
				b.putInt("no_of_songs",count);
				b.putStringArrayList("song_ids",id);
				b.putStringArray("albumLink",links);
				i.putExtras(b);
				startActivityForResult(i,2);
				
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog when the screen leaves the foreground before the load
		// ends.
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}
	@Override
	public void onResume() {
			super.onResume();    	    

	}
	@Override
	public void onStart() 
	{
		super.onStart();

		// APP_TYPE defaults to "free"; the analytics key comes from the preference for that type
		// and falls back to the constant.
		SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String flurryKey = "YOUR_FLURRY_API_KEY";
		String app_type=preferences.getString("APP_TYPE", "free");
		
		if(app_type.equalsIgnoreCase("free"))
		{
			flurryKey=preferences.getString("FLURRY_FREE_KEY", flurryKey);//for free app
			free=true;
		}
		else
		{
			flurryKey = preferences.getString("FLURRY_PAID_KEY", flurryKey); // for paid app.			

		}

		// Starts the analytics session here; onStop ends it, so the two calls stay paired per
		// visible period.
		FlurryAgent.onStartSession(context, flurryKey);

		FlurryAgent.onEvent("ALBUM_VIEW", null);

	}
	@Override
	public void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(context);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	


	/**
	 * Backed by items_song, so it can only be built after callUrl has filled the arrays. Rows are
	 * recycled through a TextWrapper kept in each row's tag.
	 */
	class ViewSongAdapter extends ArrayAdapter 
						{
		Context context2;
		Integer mPos;
		Activity context;
		TextWrapper wrapper;
		
		ViewSongAdapter(Activity context) 
		{
			super(context, R.layout.album_row,items_song);
			this.context = context;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row_inflated = convertView;

			if (convertView == null) 
			{
				row_inflated = View.inflate(context, R.layout.album_row, null);
				                           
				wrapper = new TextWrapper(row_inflated);
				row_inflated.setTag(wrapper);
			}
			else 
			{				
				wrapper = (TextWrapper) row_inflated.getTag();
			}

			// The field holds whichever row was bound last, so the button handler reads its row
			// from the button's tag instead.
			mPos = position;
			
			wrapper.getSongName().setText(items_song[position]);
			// The second line of each row shows the album name from items_albumName.
			wrapper.getSingerName().setText(items_albumName[position]);
			
			Button btn = (Button)row_inflated.findViewById(R.id.option);

			Integer pos = position;
			// The tag is reset on every bind, so a recycled row's button points at its current
			// position.
			btn.setTag(pos);
			

			btn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{									
					Bundle b=new Bundle();
					mPos = (Integer)v.getTag();
					Intent extraSongPage = new Intent(context, SongExtraPage.class);
					b.putString("songName", items_song[mPos]);
					b.putString("singerName", items_singer[mPos]);
					// id and the items_ arrays share indexes, so mPos picks the same song in each.
					b.putString("songId", id.get(mPos));
					b.putString("link",items_link[mPos]);
					b.putString("albumLink",links[mPos]);
					b.putString("albumName",items_albumName[mPos]);
					b.putString("imageUrl", album_image);
					extraSongPage.putExtras(b);
					context.startActivity(extraSongPage);
					
				}
			});
			
			return(row_inflated);
		}
	}

	
	/**
	 * A one-row list that pairs item labels with resId icons; it inflates a new row on every call
	 * instead of reusing convertView.
	 */
	class IconicAdapter extends ArrayAdapter 
	{
		Context context2;
		Activity context;
		
		
		IconicAdapter(Activity context) 
		{
			super(context, R.layout.song_extra_row,item);
			this.context=context;
		}

		@Override		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row_inflated = View.inflate(context, R.layout.song_extra_row, null);
			
			TextView label=(TextView)row_inflated.findViewById(R.id.song_name);
			label.setText(item[position]); //Label for Video is set here
			
			ImageView	img=(ImageView)row_inflated.findViewById(R.id.listImage);
			img.setImageResource(resId[position]); //Set the resource for images
			return(row_inflated);
		}
	}

	/**
	 * Runs on the worker thread and fills the album and song fields, then returns the status
	 * stored in netConnection. A null response or the text "SF" gives 6, an IOException gives 6
	 * and a JSONException gives 2.
	 */
	private Integer callUrl(String album_url,Context context) 
	{
		ServerAPIhandler sAPI;		
		sAPI = new ServerAPIhandler(album_url,context);
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    //get current date time with Date()
		    Date date = new Date();
		    dateFormat.format(date);
			
			String response = sAPI.make_connection();
			Date newdate=new Date();
			dateFormat.format(newdate);
			
			if ((response != null) && (!response.equalsIgnoreCase("SF"))){
				
			JSONObject json = new JSONObject(response);
			JSONArray nameArray = json.names();
			json.toJSONArray(nameArray);
			JSONObject data=json.getJSONObject("data");
			JSONObject albumMeta=data.getJSONObject("AlbumMeta");
			// Related videos are offered only when the album has a Video object and its Musiclabel
			// is not one particular value; relatedVideos needs the Api key as well.
			if(albumMeta.has("Video")){
				if(!(albumMeta.has("Musiclabel")&&((albumMeta.getString("Musiclabel")).equalsIgnoreCase("Tseries"))))
				{
					JSONObject videos=albumMeta.getJSONObject("Video");
				
				if(videos.has("Title")){
					title=videos.getString("Title");
				}
				if(videos.has("Api")){
					videoApi=videos.getString("Api");
					relatedVideos = true;
				}
				}
			}
			// Name and Photo are read with getString, so an album missing either one ends the load
			// with status 2.
			sname=albumMeta.getString("Name");
					
			if(albumMeta.has("Year")){
				yearLabel=albumMeta.getString("Year");
				yearLabel = "Year:"+yearLabel;
				}
			if(albumMeta.has("ShortDescription")){
				
				description=albumMeta.getString("ShortDescription");
				String dots = "...";
			
				// A 100-character description becomes its first 80 characters plus "...", 83 in
				// all; one of exactly 80 is kept as it is.
				if(description.length()>80){
					description=description.substring(0, 80);
					description = description+dots;
				}
			}
			
			album_image=albumMeta.getString("Photo");

			Date date3 = new Date();
		    dateFormat.format(date3);
		    
			JSONObject albumSongs=data.getJSONObject("AlbumSongs");
			JSONArray songs=albumSongs.getJSONArray("Songs");
			// Keys and values come from the same names array, so index m of each refers to the
			// same field.
			for(int o=0;o<songs.length();o++)
			{
				
				JSONObject song = (JSONObject) songs.get(o);
				JSONArray keys = song.names();	
				alb = new LinkedHashMap<String,String>();
			    JSONArray values = song.toJSONArray(keys);
			    
    			
    			try {
				    for (int m = 0; m < values.length(); m++) {
				    	    String s_name = keys.getString(m);
							String s_value  = values.getString(m);
							
							
				    		// idname keeps its last value. A song without Id is stored under the
				    		// previous song's id and replaces its map, or under null if it is the
				    		// first song.
				    		if(s_name.equalsIgnoreCase("Id"))
				    		{
				    			count++;
				    			idname=s_value;
				    			id.add(s_value);
				    			
				    		}
				    		if(s_name.equalsIgnoreCase("Name")||s_name.equalsIgnoreCase("Singers")||s_name.equalsIgnoreCase("AppLink")||
				    			s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites")||
				    			s_name.equalsIgnoreCase("Year")||s_name.equalsIgnoreCase("Lyricist")||s_name.equalsIgnoreCase("Link")){
					    		
				    			// link is also set from each Album object, so afterwards it holds
				    			// whichever link was read last; the share texts use that value.
				    			if(s_name.equalsIgnoreCase("Link")){
									link=s_value;
								}
					    		
					    		alb.put(s_name, s_value);

				    		}
				    		// The nested Album value is parsed again from its string form; a
				    		// missing field throws JSONException and fails the whole load with
				    		// status 2. Its Year and Lyricist replace the song-level ones if Album
				    		// is read after them.
				    		if(s_name.equalsIgnoreCase("Album"))
				    		{
				    			JSONObject albumvalues=new JSONObject(s_value);
				    	    		String cast=albumvalues.getString("Cast");
				    	    		alb.put("Cast", cast);
				    	    		String lyricist=albumvalues.getString("Lyricist");
				    	    		alb.put("Lyricist", lyricist);
				    	    		String director=albumvalues.getString("Director");
				    	    		alb.put("Director", director);
				    	    		String year=albumvalues.getString("Year");
				    	    		alb.put("Year", year);
				    	    		String albumName=albumvalues.getString("Name");
				    	    		alb.put("AlbumName", albumName);
				    	    		String musicBy=albumvalues.getString("Music");
				    	    		alb.put("Music", musicBy);
				    	    		link=albumvalues.getString("Link");
				    	    		alb.put("albumLink", link);
				    		}
				    		
				    		
				    }
				    albums.put(idname, alb);
		    			} 	
    			catch(IndexOutOfBoundsException e){
    				e.printStackTrace();
    			}
			}
			// Every array is sized by count; items_list is filled from index 1, leaving slot 0
			// empty.
			items_song=new String[count];
			items_list=new String[count+1];
			items_singer=new String[count];
			items_link=new String[count];
			items_cast=new String[count];
			items_director=new String[count];
			items_music=new String[count];
			items_likes=new String[count];
			items_fav=new String[count];
			items_year=new String[count];
			items_lyricist=new String[count];
			items_albumName=new String[count];
			links = new String[count];
			for(int n=0;n<count;n++)
			{
				// Reads songs back in id order; a field missing from a song's map leaves null in
				// that array slot.
				ret=albums.get(id.get(n));
				String name=ret.get("Name");
				items_song[n]=name;
				items_list[n+1]=name;
				items_singer[n]=ret.get("Singers");
				items_link[n]=ret.get("AppLink");
				links[n]=ret.get("albumLink");
				items_cast[n]=ret.get("Cast");
				items_director[n]=ret.get("Director");
				items_music[n]=ret.get("Music");
				items_likes[n]=ret.get("Likes");
				items_fav[n]=ret.get("Favorites");
				items_year[n]=ret.get("Year");
				items_lyricist[n]=ret.get("Lyricist");
				items_albumName[n]=ret.get("AlbumName");
				
				
				
				
			}
			
			
				
						
			// Status 1 is set only after every array is filled, so the posted runnable never sees
			// it with partial data.
			netConnection=1;
			
			}
			else{

					netConnection=6;
				
			}
			
			
		} 
		catch (IOException e) 
		{
			netConnection=6;			
			e.printStackTrace();
			
		}
		catch (JSONException e)
		{
			netConnection=2;			
			e.printStackTrace();
			
		}
		return netConnection;
	}
	
}
