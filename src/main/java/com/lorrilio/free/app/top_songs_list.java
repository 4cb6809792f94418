/*
 * Shows the songs fetched from the music server for one entry chosen on the previous screen, and
 * hands them to the play_song screen. onCreate starts a worker thread whose callUrl downloads and
 * parses the JSON and fills the AlbumRow list and a set of parallel per-song arrays. It then posts
 * back through mHandler to attach the adapter or show an error dialog. The Play All button, the
 * Shuffle button and a row tap all read those arrays only once the adapter exists, and pack them
 * into a Bundle for play_song; Shuffle first reorders every array by one random permutation.
 * onStart and onStop bracket a Flurry analytics session whose key depends on the stored app type.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class top_songs_list extends common_menu {

	/**
	 * Rows for the list adapter, rebuilt by callUrl on the worker thread; index n matches index n
	 * of every per-song array below.
	 */
	ArrayList<AlbumRow> items;
	String[] album_image;
	LinkedHashMap<String,String> ret;
	TextWrapper wrapper;
	Context context;
	Context ctx;
	private ProgressDialog pd;
	private MediaPlayer mMediaPlayer;
	String link;
	Activity activity;
	/**
	 * Song id to that song's flattened field map, filled while parsing and read back in id order
	 * to build the arrays.
	 */
	private LinkedHashMap<String, LinkedHashMap<String,String>> albums;
	
	/**
	 * Parallel arrays, one slot per parsed song, all sized by count and filled in the order ids
	 * appear in id; the click handlers pass them unchanged (or permuted together by Shuffle) to
	 * play_song.
	 */
	String[] items_song;           
	String[] items_singer;
	String[] items_cast, items_director ,items_music , items_likes, items_fav, items_year, items_lyricist,items_albumName;
	String[] items_link;
	String[] song_ids;
	TextView label;
	String[] links;
	private LinkedHashMap<String,String> alb;
	/**
	 * Song ids in response order, one entry per "Id" key seen, so duplicates stay as separate
	 * entries.
	 */
	private ArrayList<String> id;
	ArrayList<String> shuffleIds;
	boolean free = false;
	int json_length = 0;
	int song_position=0;
	String idname =null;
	/**
	 * Number of "Id" keys seen while parsing; it sizes every per-song array and is sent to
	 * play_song as no_of_songs.
	 */
	int count = 0;
	/**
	 * Written on the worker thread by callUrl and read in the Runnable posted to mHandler, which
	 * picks what the UI shows.
	 */
	Integer netConnection = 1;
	/**
	 * Built while the activity object is created, so it is bound to the main thread and posted
	 * Runnables run there, where views and dialogs may be touched.
	 */
	Handler mHandler = new Handler();
	
	public void onCreate(Bundle icicle) {
    	
    	    super.onCreate(icicle);
    	    setContentView(R.layout.album_main_topsongs);	    
            Bundle b = getIntent().getExtras();
            context = this;
            id = new ArrayList<String>();
            albums = new LinkedHashMap<String, LinkedHashMap<String,String>>();
            ret = new LinkedHashMap<String, String>();
            shuffleIds = new ArrayList<String>();
            // The extras must carry "urls", "position" and "items_name"; the entry at position in
            // urls is the key sent to the server, and the same position in items_name gives the
            // title, e.g. "Top 10" becomes "Top 10 Songs".
            song_ids = b.getStringArray("urls");
            song_position = b.getInt("position");
            final String album_url_a = "http://apps.musicstream.example/api/v1/album/details/";
            final String top_songs_url = song_ids[song_position];
            String album_url = album_url_a + top_songs_url;
            String[] items_name = b.getStringArray("items_name");
            String tab_name = items_name[song_position] + " Songs";
            setTitle(tab_name);
            pd = Util.getProgressDialog(this, "Loading...", null);
            activity = this;
            
            	Ads lorrilioAds = new Ads(this, activity);
		    	lorrilioAds.show(this, activity);
		    	
		   
        	// The network call runs off the main thread; all view work waits for the posted
        	// Runnable below.
        	new Thread(new Runnable() {
    			public void run() {
    				// callUrl returns 1 on success, 2 when the JSON cannot be parsed, and 6 when
    				// the request fails or the response is null or "SF". Other values, and a
    				// failure once the screen is finishing, show nothing.
    				netConnection = callUrl(top_songs_url,context);
    				pd.dismiss();
    				mHandler.post(new Runnable() {
    					public void run() {
    						if (netConnection == 1) {
    						// Reached only after callUrl has filled items and every array, so the
    						// adapter and the click handlers see complete data.
    						setListAdapter(new AlbumAdapter(top_songs_list.this, items));
    						}
    						else if (netConnection == 2 && !isFinishing())
    						{
    							// Shown when the body was received but was not the expected JSON
    							// shape; the isFinishing check keeps a dialog from opening on a
    							// closing screen.
    							new AlertDialog.Builder(context)
    							.setTitle("Please try again!!!!")
    							.setMessage("Something went wrong while accessing the server")
    							.setNeutralButton("Close", 
    							new DialogInterface.OnClickListener() { 
    							public void onClick(DialogInterface dlg, int sumthin) {
    							} 
    							}).show();
    							}
    							else if (netConnection == 6 && !isFinishing()) {
    								new AlertDialog.Builder(context)
    								.setMessage(
    						"Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
    						.setNeutralButton("Close",
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dlg, int sumthin) {
    									}
    								}).show();
    		}
    	}
    });
    			}
        	}).start();
    	
    
    Button play_all = (Button) findViewById(R.id.playall);
    play_all.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Before loading finishes, or after a failed load, the arrays are null or unfilled, so
			// the tap is ignored.
			if (getListAdapter() == null) return;
			Intent i = new Intent(context,play_song.class);
			Bundle b = new Bundle();
			b.putString("mode", "normal");
			b.putStringArray("album_image", album_image);
			// Playback starts from the first song; the row tap passes the tapped position instead.
			b.putInt("position", 0); 
			b.putStringArray("song_name", items_song);
        	b.putString("type", "topten");
        	b.putStringArray("singer_name", items_singer);
        	b.putStringArray("song_cast", items_cast);
        	b.putStringArray("song_music", items_music);
        	b.putStringArray("song_lyricist", items_lyricist);
        	b.putStringArray("song_director", items_director);
        	b.putStringArray("song_year", items_year);
        	b.putStringArray("song_likes", items_likes);
        	b.putStringArray("song_fav", items_fav);
        	b.putStringArray("song_albumName",items_albumName);
        	b.putStringArrayList("song_ids", id);
        	b.putStringArray("link", items_link);
        	b.putStringArray("id", song_ids);
        	b.putInt("song_position", song_position);
        	b.putStringArrayList("song_ids", id);
        	b.putInt("no_of_songs", count);
        	b.putStringArray("albumLink",links);
			i.putExtras(b);        	
			// Request code 2 is shared by all three ways of opening play_song.
			startActivityForResult(i,2);
		}
	});
    Button shuffle = (Button) findViewById(R.id.shuffle);
    shuffle.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing to shuffle until the songs are listed (still loading, or the load failed).
			if (getListAdapter() == null) return;
			// Maps each output slot to the original song index it takes; each original index is
			// used exactly once.
			HashMap<Integer,Integer> permutation = new HashMap<Integer,Integer>();
			Integer cnt = 0;
			// Every shuffled array has the same length as the originals so play_song gets matching
			// parallel arrays.
			String[] shuffle_songs = new String[count] ;           
        	String[] shuffle_singers = new String[count];
        	String[] shuffle_links  = new String[count];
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
			
			// build a random permutation: slot index -> original song index
			while(cnt!=count)
			{
				// Rejection sampling: draws are retried until an unused index appears. With count
				// 3, draws 2, 2, 0, 1 give slot 0 to 2, slot 1 to 0 and slot 2 to 1, the second 2
				// being rejected. With count 0 the loop never runs, so nextInt is never called
				// with 0.
				Random random = new Random();
				Integer number = random.nextInt(count);
				if(!permutation.containsValue(number))
				{
					permutation.put(cnt,number);
					cnt = cnt + 1;
				}
				
			}
			for(int o = 0;o<count;o++)
			{
				Integer integer = permutation.get(o);
			}
			// Cleared first because the list is a field and would otherwise keep ids from an
			// earlier shuffle.
			shuffleIds.clear();
			for(cnt = 0; cnt<count; cnt = cnt+1)
			{
				// The same source index is used for every array, so a song's name, singer, links
				// and album details stay together after reordering.
				Integer posit = permutation.get(cnt);
				shuffleIds.add(id.get(posit));
				shuffle_singers[cnt] = items_singer[posit];
				shuffle_songs[cnt] = items_song[posit];
				shuffle_links[cnt] = items_link[posit];
				shuffle_images[cnt] = album_image[posit];
				
				shuffle_cast[cnt] = items_cast[posit];
				shuffle_director[cnt] = items_director[posit];
				shuffle_music[cnt] = items_music[posit];
				shuffle_year[cnt] = items_year[posit];
				shuffle_lyricist[cnt] = items_lyricist[posit];
				shuffle_likes[cnt] = items_likes[posit];
				shuffle_favs[cnt] = items_fav[posit];
				shuffle_albumNames[cnt] = items_albumName[posit];
				shuffle_link[cnt] = links[posit];
			}
			
			Intent i = new Intent(context,play_song.class);
			Bundle b = new Bundle();
			b.putString("mode", "normal");
        	b.putString("type", "topten");
        	b.putStringArray("album_image",shuffle_images);
        	b.putInt("position", 0);
        	b.putStringArray("song_name",shuffle_songs);
        	b.putStringArray("song_cast", shuffle_cast);
        	b.putStringArray("song_music", shuffle_music);
        	b.putStringArray("song_lyricist", shuffle_lyricist);
        	b.putStringArray("song_director", shuffle_director);
        	b.putStringArray("song_year", shuffle_year);
        	b.putStringArray("song_likes", shuffle_likes);
        	b.putStringArray("song_fav", shuffle_favs);
        	b.putStringArray("song_albumName", shuffle_albumNames);
        	b.putStringArray("singer_name",shuffle_singers);
        	b.putStringArray("link", shuffle_links);
        	// The source id array and song_position go through unshuffled; only per-song data is
        	// permuted.
        	b.putStringArray("id", song_ids);
        	b.putInt("song_position", song_position);
        	b.putStringArrayList("song_ids",shuffleIds);
        	b.putInt("no_of_songs", count);
        	b.putStringArray("albumLink",shuffle_link);
			i.putExtras(b);	    	
			startActivityForResult(i,2);
			
			
		}
	});
}
    
    
    public void onResume()
    {
    	super.onResume();
   
    	
    }
   
    public void onStart()
    {
    	super.onStart();
    	
    	String key = "";
    	
		// APP_TYPE defaults to "free" when unset, and the check ignores case; any other value
		// selects the paid key. The free flag is set here and never cleared.
		SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String value = preferences.getString("APP_TYPE", "free");
		if(value.equalsIgnoreCase("free"))
		{
			free = true;
			key = preferences.getString("FLURRY_FREE_KEY","YOUR_FLURRY_API_KEY"); // free key
		}
		else
			key = preferences.getString("FLURRY_PAID_KEY","YOUR_FLURRY_API_KEY"); // paid key

    	// Paired with onEndSession in onStop, so each visible period of the screen forms one
    	// analytics session.
    	FlurryAgent.onStartSession(context, key);
    	FlurryAgent.onEvent("TOP_SONGS_LATEST", null);
    }
    public void onStop()
    {
    	super.onStop();
    	FlurryAgent.onEndSession(context);
    	
    }
    public void onDestroy()
    {
    	super.onDestroy();
    	
    }
    
  
    @Override
 	public void onPause() {
 		super.onPause();
 		// Dismisses a loading dialog still up when the screen is paused, so it does not stay
 		// attached to a window that is going away.
 		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
 	}
       
    /**
     * Same extras as Play All, except playback starts at the tapped row; position indexes the
     * per-song arrays, which match the adapter's order.
     */
    public void onListItemClick(ListView parent, View v, int position, long idNew) {
    	
    	
    	Intent i = new Intent(this,play_song.class);
    	Bundle b = new Bundle();
    
    	b.putString("mode", "normal");
    	b.putString("type", "topten");
    	b.putStringArray("album_image", album_image);
    	b.putInt("position", position);
    	b.putStringArray("song_name", items_song);
    	b.putStringArray("song_cast", items_cast);
    	b.putStringArray("song_music", items_music);
    	b.putStringArray("song_lyricist", items_lyricist);
    	b.putStringArray("song_director", items_director);
    	b.putStringArray("song_year", items_year);
    	b.putStringArray("song_likes", items_likes);
    	b.putStringArray("song_fav", items_fav);
    	b.putStringArray("song_albumName", items_albumName);
    	b.putStringArray("singer_name", items_singer);
    	b.putStringArray("link", items_link);
    	b.putStringArray("id", song_ids);
    	b.putStringArrayList("song_ids", id);
    	b.putInt("song_position", song_position);
    	b.putInt("no_of_songs", count);
    	b.putStringArray("albumLink",links);
    	i.putExtras(b);    	
        startActivityForResult(i,2);
        	
		
	       }
            
    
    /**
     * Fetches and parses the song list and fills the fields read by the UI and click handlers.
     * Returns 1 once all arrays are built, 6 for a failed or empty request, and 2 for malformed
     * JSON; it also stores the result in netConnection.
     */
    private Integer callUrl(String top_songs_url,Context context) {
    	
    	ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url,context);
    	try {
    		String response = ihandler.make_connection();
    		if (response == null || response.equalsIgnoreCase("SF")) {
    			netConnection = 6;
    			return netConnection;
    		}
    		// Expected shape: an object with "data", holding a "Songs" array of song objects; a
    		// missing key throws JSONException and yields 2.
    		JSONObject json = new JSONObject(response);
    		
    		JSONArray nameArray = json.names();
    		JSONArray valArray = json.toJSONArray(nameArray);
    			JSONObject data = json.getJSONObject("data");
    			JSONArray song_values = data.getJSONArray("Songs");
              	items = new ArrayList<AlbumRow>();                       
              	for(int o=0;o<song_values.length();o++)
              	{ 
              		JSONObject va = (JSONObject) song_values.get(o);
              		JSONArray sa = va.names();
              		// One fresh map per song; it is stored under that song's id after all its keys
              		// are read.
              		alb = new LinkedHashMap<String, String>();
              		JSONArray ve = va.toJSONArray(sa);
              		try
              		{
              			for(int m=0;m<ve.length();m++)
              			{
                  			String s_name = sa.getString(m);
                  			String s_value = ve.getString(m);
                  			
                  			// Each Id key adds a slot: count grows, the id is appended, and idname
                  			// names the map stored at the end of this song.
                  			if(s_name.equalsIgnoreCase("Id")){
        						count = count + 1;
        						idname = s_value;
        						id.add(s_value);
        					}
                  			if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Singers") || s_name.equalsIgnoreCase("AppLink") || s_name.equalsIgnoreCase("Likes") || s_name.equalsIgnoreCase("Favorites") || s_name.equalsIgnoreCase("Link"))
        					{
            					// A song-level Link is kept in the link field so it can stand in
            					// when the album has none.
            					if(s_name.equalsIgnoreCase("Link"))
            					{
            						link = s_value;
            					}
            					
            					alb.put(s_name, s_value);
        					}
                  			if(s_name.equalsIgnoreCase("Album"))
                  			{
                  				// The Album value is itself a JSON object; its fields are copied
                  				// into the song's map under the names read below, and Name becomes
                  				// AlbumName to avoid clashing with the song's own Name.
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
                  				alb.put("AlbumName", albumName);
                  				
                  				String musicBy = albumvalues.getString("Music");
                  				alb.put("Music", musicBy);	
                  				
                  				String photo = albumvalues.getString("Photo");
                  				alb.put("Photo",photo);  
                  				
                  				// albumLink is the album's own Link when present, otherwise
                  				// whatever the link field holds at this point, which depends on
                  				// key order and on earlier songs.
                  				if(albumvalues.has("Link"))
                  					link = albumvalues.getString("Link");
                  				
            					alb.put("albumLink", link);
                  				
                  				
                  			}
                  			
              			}
              			
              			// Keyed by the last Id seen; if two songs share an id, the later map
              			// replaces the earlier, and both slots then show the later song's data.
              			albums.put(idname, alb);
              		}
              		catch(IndexOutOfBoundsException e)
              		{
              			e.printStackTrace();
              		}
              		
              		
              	}
              	
              	// Arrays are sized only now, once count is known.
              	album_image = new String[count];
    			items_song = new String[count];           
    	    	items_singer = new String[count];
    	    	items_cast = new String[count]; items_director = new String[count] ;items_music = new String[count] ; items_likes = new String[count]; items_fav = new String[count];items_year = new String[count]; items_lyricist = new String[count];items_albumName = new String[count];
    	    	links = new String[count];
    	    	items_link = new String[count];
    	    	song_ids = new String[count];
    	       
    	    	for(int n=0; n<count;n++)
    	    	{
    	    			AlbumRow ar = new AlbumRow();
    	    			
    	    			String Id = id.get(n);
    	    			ar.setSongId(Id);
    	    			// Looks up each id's map in list order, so slot n of every array describes
    	    			// the n-th id in the response.
    	    			ret = albums.get(Id);
    	    			
    	    			String name = ret.get("Name");
    	    			items_song[n] = name;
    	    			ar.setSongName(name);
    	    			items_singer[n] = ret.get("Singers");
    	    			ar.setSingerName(items_singer[n]);
    	    			items_link[n] = ret.get("AppLink");
    	    			ar.setLink(items_link[n]);
    	    			album_image[n] = ret.get("Photo");
    	    			ar.setImageUrl(album_image[n]);
    	    			items_cast[n] = ret.get("Cast");
    	    			items_director[n] = ret.get("Director");
    	    			items_music[n] = ret.get("Music");
    	    			items_likes[n] = ret.get("Likes");
    	    			items_fav[n] = ret.get("Favorites");
    	    			items_year[n] = ret.get("Year");
    	    			items_lyricist[n] = ret.get("Lyricist");
    	    			items_albumName[n] = ret.get("AlbumName");
    	    			links[n] = ret.get("albumLink");
    	    			ar.setAlbumLink(links[n]);
    	    			ar.setAlbumName(items_albumName[n]);
    	   
    	    		
    	    		items.add(ar);
    	    			
    	    	}
    	    	// Reached only if parsing and array building both finished without an exception.
    	    	netConnection = 1;
    		
		} catch (IOException e1) {
			netConnection = 6;
			e1.printStackTrace();
		} catch (JSONException e) {
			netConnection = 2;
			e.printStackTrace();
		} 
		return netConnection;
    }
		    	
	/**
	 * An ArrayAdapter over the song names that shows the song and singer name for each row.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;
		Context context2;
		HashMap<String,String> ret = new HashMap<String,String>();
		
		
		IconicAdapter(Activity context) {
			// Backed by items_song, so it must be built only after callUrl has filled that array.
			super(context, R.layout.album_row, items_song);
			this.context = context;
		}
		
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
					
			View row=convertView;
			
			// Recycles row views: a new row is inflated and tagged with a TextWrapper once, and a
			// reused row takes the wrapper from its tag, avoiding repeated inflation.
			if(row==null) {
				row=View.inflate(context, R.layout.album_row, null);
				
				wrapper=new TextWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper=(TextWrapper)row.getTag();
			}
			
			wrapper.getSongName().setText(items_song[position]);
			wrapper.getSingerName().setText(items_singer[position]);
		
			return row;
		}
	 
	}
	
}
