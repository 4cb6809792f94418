/*
 * Shows a paged list of smartlists fetched from a server URL, which is picked from the launching
 * intent's "urls" array at "position". onCreate runs callUrl on a background thread to parse the
 * JSON "data" object into paging fields, parallel string arrays and IconicRow rows, then posts to
 * the main thread to attach the adapter or show a dialog for the returned status code. A tap on
 * the footer row builds the next page URL and runs callNextUrl, which appends new entries to the
 * same arrays, then adds its rows to the adapter. A tap on any other row opens PlaylistAlbumExtra
 * with the parallel arrays. The count field, the temp_* lists and the static paging fields carry
 * state between these loads.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class playlist_songs_list extends common_menu {

	/**
	 * Paging values parsed from the server's "data" object; being static, they are shared by every
	 * instance of this activity and hold the last page read.
	 */
	static Integer total;
	static Integer current_page;
	static Integer prev_page;
	static Integer next_page;
	Bitmap bm;
	Activity activity;
	String[] song_ids;
	String top_songs_url;
	ArrayList<IconicRow> inNewUrl;
	Context ctx;
	String[] items_singer ;
    String[] items_name ;
    String[] items_song ;
    String[] items_link ;
    String[] more_ids;
    String[] album_image;
    String[] playlist_ids;
	ListAdapter adap;
	String[] more_songs;
	String[] more_singers;
	String[] more_links;
	String[] more_images;
   Context context;
	/**
	 * Number of entries that the most recent callNextUrl call kept; the main-thread loop that adds
	 * rows to the adapter reads it too.
	 */
	Integer count2;
	IconicAdapter ic;
	LinearLayout loadingLayout;
	private ProgressDialog pd;
	private LinkedHashMap<String, LinkedHashMap<String,String>> albums = new LinkedHashMap<String, LinkedHashMap<String,String>>();
	private LinkedHashMap<String, String> alb;
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<IconicRow> tobeAdded = new ArrayList<IconicRow>();
	HashMap<String, String> ret1 = new HashMap<String, String>();
	int json_length=0;
	/**
	 * These lists keep the values already loaded, so that callNextUrl can copy them into arrays
	 * reallocated for the larger total.
	 */
	ArrayList<String> temp_songs = new ArrayList<String>();
	ArrayList<String> temp_singers = new ArrayList<String>();
	ArrayList<String> temp_links = new ArrayList<String>();
	ArrayList<String> temp_images = new ArrayList<String>();
	ArrayList<String> temp_ids = new ArrayList<String>();
	int perpage;
    Handler mHandler = new Handler();
    int song_position =0;
    String idname=null;
    /**
     * Number of rows loaded so far; it also gives the footer's list position, because the footer
     * sits right after the last row.
     */
    Integer count =0;
    boolean musicRestricted;
    HashMap<String,Bitmap> bitMap = new HashMap<String, Bitmap>();
    ListView listview;
    LinearLayout loadMoreLayout;
    TextView loadMoreText;
    TextView label;
    LinearLayout linear;
    ProgressBar loadingBar;
    PlaylistWrapper wrapper = null;
    /**
     * Load status: 1 means smartlists were read, 2 means smartlists was the literal "null", 0
     * means a JSON error or no smartlists key, and 6 means a null or "SF" response or an
     * IOException.
     */
    int netConnection =0;
    boolean free = false;
    /**
     * Set while a next-page load runs, so that a second tap on the footer starts no second
     * request.
     */
    boolean nextPressed = false;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.playlist_main);
        // The extras must hold "urls", "position" and "items_name"; song_position indexes both
        // arrays.
        Bundle b = getIntent().getExtras();
        context = this;
        song_ids = b.getStringArray("urls");
        song_position = b.getInt("position");
        items_name = b.getStringArray("items_name");
        // For example, the entry "Rock" gives the title "Rock Songs".
        String tabName = items_name[song_position];
        tabName = tabName + " Songs";
        setTitle(tabName);
    // The "Load more" footer is built here but is added to the list only after the first load
    // shows more entries than one page holds.
    loadMoreText = new TextView(context);
   	loadMoreText.setText("Load more results");
   	loadMoreText.setTextSize(19);
   	loadMoreText.setHeight(65);
   	loadMoreText.setTextColor(Color.BLUE);
   	LayoutParams tln = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
       tln.setMargins(40, 20, 0, 0);
   	
   	loadMoreLayout = new LinearLayout(this);
   	loadMoreLayout.setLayoutParams(new AbsListView.LayoutParams(
               AbsListView.LayoutParams.FILL_PARENT,
               AbsListView.LayoutParams.WRAP_CONTENT));
   	loadMoreLayout.setBackgroundColor(Color.WHITE);
   	loadMoreLayout.addView(loadMoreText, tln);
        listview = this.getListView();
        adap = this.getListAdapter();
        // The URL chosen here is also the base from which onListItemClick builds each next page
        // URL.
        top_songs_url = song_ids[song_position];
        pd = Util.getProgressDialog(this, "Loading...", null);
        activity = this;

        Ads lorrilioAds = new Ads(this,activity);
        lorrilioAds.show(this,activity);
        final playlist_songs_list playlist_songs_list1 = this;
        // The network call runs off the main thread; its status is kept in netConnection, which
        // the posted Runnable reads.
        new Thread(new Runnable(){
			public void run() {
				netConnection = callUrl(top_songs_url,context);
				pd.dismiss();
				 // Views and dialogs are changed only inside this Runnable, which mHandler runs on
				 // the main thread.
				 mHandler.post(new Runnable(){

					public void run() {
						// Status 1 attaches the list; statuses 2, 0 and 6 each open a dialog whose
						// Close button only dismisses it.
						if(netConnection ==1)
						{
							// The footer is added only when there are more entries than one page
							// holds: with total 45 and perpage 20 it appears; with total 15 it
							// does not.
							if(total> perpage)
                       listview.addFooterView(loadMoreLayout);
							// The adapter is given tobeAdded itself, so rows added through ic.add
							// later go into that same list.
							ic = new IconicAdapter(playlist_songs_list1,tobeAdded,listview);
                           setListAdapter(ic);
						}
						  else if(netConnection ==2)
			                    new AlertDialog.Builder(context)
			                    .setTitle("Playlist not created!!")
			                    .setMessage("Please create your playlist!!")
			                    .setNeutralButton("Close", new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dlg, int sumthin) {
			                        }
			                    })
			                    .show();
			                else if(netConnection == 0)
			                new AlertDialog.Builder(context)
							  .setTitle("Please try again!!!!")
							  .setMessage("Something went wrong while accessing the server")
							  .setNeutralButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int sumthin) {
								}
							})
							.show();
							else if(netConnection==6)
							 new AlertDialog.Builder(context)
							  .setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
							  .setNeutralButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int sumthin) {
								}
							})
							.show();
						}
					});
			}
        }).start();

    }

    /**
     * ic is null until the first load has posted its result, so the refresh runs only after that.
     */
    public void onResume()
	{
		super.onResume();
		 if(ic != null)
			 ic.notifyDataSetChanged();
	}

    /**
     * APP_TYPE defaults to "free", which selects the free key and sets the free flag; any other
     * value selects the paid key. Each start opens a Flurry session and logs one view event.
     */
    public void onStart()
    {
    	super.onStart();
    	SharedPreferences pref = getSharedPreferences("PrefFile", MODE_PRIVATE);
  		String apptype = pref.getString("APP_TYPE", "free");
  		String flurryKey;
  		if(apptype.equalsIgnoreCase("free"))
  		{
  			free=true;
  			flurryKey = pref.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
  		}
  		else
  			flurryKey = pref.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(context, flurryKey);
		FlurryAgent.onEvent("PLAYLIST_VIEW_LATEST",null);
    }

    /**
     * Closes the analytics session that onStart opened.
     */
    public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(context);
	}

    public void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * Dismisses the progress dialog if it still shows, so it is not left attached while the
     * activity is paused.
     */
    public void onPause()
	{
		super.onPause();
		if(pd != null && pd.isShowing())
		    pd.dismiss();
	}

    /**
     * Loop index for the append step in callNextUrl, kept as a field.
     */
    int index;
	/**
	 * Fetches one more page and returns its rows. It returns null only when the response is null
	 * or "SF". Entries are parsed as in callUrl, except that they go into a local map. The item
	 * arrays are rebuilt at length count+count2 from the temp lists, with the new entries appended
	 * after them. count then grows by count2.
	 */
	private ArrayList<IconicRow> callNextUrl(String nextUrl,int start, Context context) {
		List<String> idNext = new ArrayList<String>();
		LinkedHashMap<String, LinkedHashMap<String,String>> albums = new LinkedHashMap<String, LinkedHashMap<String,String>>();
		// count2 and inNewUrl start empty on each call, so they describe only this page.
		count2=0;
		inNewUrl = new ArrayList<IconicRow>();
		ServerAPIhandler ihandler = new ServerAPIhandler(nextUrl, context);
		try {
			String response = ihandler.make_connection();
			// A null body or the text "SF" sets status 6 and returns null; the caller takes null
			// as a network failure.
			if(response == null || response.equalsIgnoreCase("SF"))
			{
				netConnection=6;
			    return null;
			}
			JSONObject json = new JSONObject(response);
			String name;
			String v;
			String value;
			// names() and toJSONArray() give two parallel arrays, so index i pairs each key with
			// its value.
			JSONArray nameArray = json.names();
	        JSONArray valArray = json.toJSONArray(nameArray);
	        for(int i=0; i<valArray.length(); i++) 
	        {
	        	name=nameArray.getString(i);
	        	value=valArray.getString(i);
	        	if(name.equalsIgnoreCase("data"))
	        	{
	        		// getString returns the nested object as JSON text, which is parsed again here
	        		// to walk its keys.
	        		JSONObject jsonData = new JSONObject(value);
	      	      	JSONArray nameData = jsonData.names();
	      	      	JSONArray valueData = jsonData.toJSONArray(nameData);
	      	      	for(int j=0; j<valueData.length();j++)
	      	      	{
	      	      		String n = nameData.getString(j);
	      	      		v = valueData.getString(j);
	      	      		if(n.equalsIgnoreCase("perpage"))
	      	      			perpage = Integer.parseInt(v);
	      	      		if(n.equalsIgnoreCase("total"))
	      	      			total = Integer.parseInt(v);
	      	      		// The literal text "null" is stored as page 0, which onListItemClick reads
	      	      		// as "no page".
	      	      		if(n.equalsIgnoreCase("prev_page"))
	      	      		{
	      	      			if(!v.equalsIgnoreCase("null"))
	      	      				prev_page = Integer.parseInt(v);
	      	      			else
	      	      				prev_page = 0;
	      	      		}
	      	      		if(n.equalsIgnoreCase("next_page"))
	      	      		{
	      	      			if(!v.equalsIgnoreCase("null"))
	      	      				next_page = Integer.parseInt(v);
	      	      			else
	      	      				next_page = 0;
	      	      		}
	      	      		if(n.equalsIgnoreCase("current_page"))
	      	      			current_page = Integer.parseInt(v);
	      	      		if(n.equalsIgnoreCase("smartlists"))
	      	      		{
	      	      			// The smartlists value is read again as an array through index j of
	      	      			// the value array.
	      	      			JSONArray song_values = valueData.getJSONArray(j);
	      	      			for(int o = 0 ; o< song_values.length(); o++)
	      	      			{
	      	      				JSONObject va = (JSONObject) song_values.get(o);
	      	      				JSONArray sa = va.names();
	      	      				alb = new LinkedHashMap<String, String>();
	      	      				JSONArray ve = va.toJSONArray(sa);
	      	      				// The flag is reset for each entry, so a restricted entry does not
	      	      				// hide the next one.
	      	      				musicRestricted = false;
	      	      				try
	      	      				{
	      	      					for(int m =0; m < ve.length(); m++)
									{
										String s_name = sa.getString(m);
										String s_value = ve.getString(m);
										if(s_name.equalsIgnoreCase("Id"))
											idname = s_value;
										if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Description") || s_name.equalsIgnoreCase("ApiLink") || s_name.equalsIgnoreCase("Photo"))
											alb.put(s_name, s_value);
										if(s_name.equalsIgnoreCase("MusicRestricted"))
										{
											if(s_value.equalsIgnoreCase("1"))
												musicRestricted =true;
										}
									}
	      	      					// Only entries whose MusicRestricted is not "1" are counted
	      	      					// and kept, in the order they appear in the response.
	      	      					if(!musicRestricted)
									{
										count2 = count2+1;
										idNext.add(idname);
										albums.put(idname, alb);
									}
	      	      				} catch(IndexOutOfBoundsException e)
	      	      				{
	      	      					e.printStackTrace();
	      	      				}
	      	      			}
	      	      		}
	      	      	}
	        	}
	        }
			try
			{
				// Arrays are sized from count, the rows already shown, plus count2; for example 20
				// + 20 gives 40 slots.
				more_songs = new String[count2];
				more_singers = new String[count2];
				more_links = new String[count2];
				more_images = new String[count2];
				more_ids = new String[count2];
				items_song = new String[count+count2];
				items_singer = new String[count+count2];
				items_link = new String[count+count2];
				album_image = new String[count+count2];
				playlist_ids = new String[count+count2];
				
				// The first count slots are refilled from the temp lists, in their order.
				for(int f = 0 ; f < count; f++)
				{
					items_song[f] = temp_songs.get(f);
					items_singer[f] = temp_singers.get(f);
					items_link[f] = temp_links.get(f);
					album_image[f] = temp_images.get(f);
					playlist_ids[f] = temp_ids.get(f);
				}
				for(int q = 0 ; q < count2; q++)
				{
					IconicRow ir = new IconicRow();
					String Id = idNext.get(q);
					more_ids[q] = Id;
					ret = albums.get(Id);
					String dots = "...";
					try
					{
						name = ret.get("Name");
						// Names longer than 25 characters are cut to 25 and "..." is added, so a
						// 30-character name becomes 28 characters.
						if(name.length()>25)
						{
							name = name.substring(0, 25);
							name = name + dots;
						}
						more_songs[q] = name;
						ir.setSongName(name);
					} catch(NullPointerException ex)
					{
						ex.printStackTrace();
					}
					String description;
					try
					{
						description = ret.get("Description");
						if(description!= null)
						{
						// A description given as the text "null" shows as one space; more than 50
						// characters are cut to 50 plus "...".
						if(description.equalsIgnoreCase("null"))
							description = " ";
						if(description.length() >50)
						{
							description = description.substring(0,50);
							description = description+dots;
						}
						more_singers[q] = description;
						ir.setSingerName(description);
						}
						
					}catch(NullPointerException e)
					{
						e.printStackTrace();
					}
						try
						{
							more_images[q] = ret.get("Photo");
							more_links[q] = ret.get("ApiLink");
						} catch(NullPointerException photoException)
						{
							photoException.printStackTrace();
						}
					// The row is added even when a field lookup failed, so it may show no name or
					// description.
					inNewUrl.add(ir);
				}

			} catch(Exception exception)
			{
				exception.printStackTrace();
			}
		} catch (IOException ioException) {
			// A read failure sets status 6, but the method still runs the append step below and
			// returns the rows gathered so far.
			netConnection = 6;
			ioException.printStackTrace();
		} catch (JSONException e) {
			netConnection =0;
			e.printStackTrace();
		}
		
			// New entries fill slots count to count+count2-1; with count 20 and count2 20 they go
			// in slots 20 to 39.
			for(index = 0; index < count2; index++)
			{
				items_song[index+count] = more_songs[index];
				items_singer[index+count] = more_singers[index];
				items_link[index+count] = more_links[index];
				album_image[index+count] = more_images[index];
				playlist_ids[index+count] = more_ids[index];
			}
			
			// After this step count is the total number of rows, for example 40, which moves the
			// footer position in onListItemClick.
			count = count+count2;
			for(int d=0; d<count;d++)
			{
				temp_songs.add(d, items_song[d]);
				temp_singers.add(d, items_singer[d]);
				temp_links.add(d, items_link[d]);
				temp_images.add(d, album_image[d]);
				temp_ids.add(d, playlist_ids[d]);
			}

	
		return inNewUrl;	
	}

	/**
	 * Loads the first page and returns a status code (see netConnection). Parsed entries go into
	 * the id list and the albums map, then into the parallel arrays and tobeAdded in the same
	 * order. This order lets getView index album_image by row position.
	 */
	private int callUrl(String top_songs_url, Context context) {
		ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url, context);
		String value,name,v;
		try
		{
			String response = ihandler.make_connection();
			if(response == null || response.equalsIgnoreCase("SF"))
			{
				netConnection=6;
			    return netConnection;
			}
			JSONObject json = new JSONObject(response);
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);
			for(int i=0; i< valArray.length(); i++)
			{
				name = nameArray.getString(i);
				value = valArray.getString(i);
				if(name.equalsIgnoreCase("data"))
				{
					JSONObject jsonData = new JSONObject(value);
		      	    JSONArray nameData = jsonData.names();
		      	    JSONArray valueData = jsonData.toJSONArray(nameData);
		      	    for(int j=0; j< valueData.length(); j++)
		      	    {
		      	     	String n = nameData.getString(j);
		      	     	v = valueData.getString(j);
		      	     	if(n.equalsIgnoreCase("perpage"))
		      	    		perpage = Integer.parseInt(v);
		      	    	if(n.equalsIgnoreCase("total"))
		      	    		total = Integer.parseInt(v);
		      	    	if(n.equalsIgnoreCase("prev_page"))
		      	    	{
		      	    		// An empty or "null" prev_page becomes 0.
		      	    		if(!v.equalsIgnoreCase("null") && !v.equalsIgnoreCase(""))
		      	    			prev_page = Integer.parseInt(v);
		      	    		else
		      	    			prev_page = 0;
		      	    	}
		      	    	if(n.equalsIgnoreCase("next_page"))
		      	    	{
		      	    		if(!v.equalsIgnoreCase("null"))
		      	    			next_page = Integer.parseInt(v);
		      	    		else
		      	    			next_page = 0;
		      	    	}
		      	    	if(n.equalsIgnoreCase("current_page"))
	  	      			     current_page = Integer.parseInt(v);
		      	    	// A smartlists value of "null" gives status 2, which shows the "Playlist
		      	    	// not created" dialog.
		      	    	if(n.equalsIgnoreCase("smartlists"))
		      	    	{
		      	    		if(!v.equalsIgnoreCase("null"))
		      	    		{
		      	    		JSONArray song_values = valueData.getJSONArray(j);
		      	    		for(int o = 0 ; o< song_values.length(); o++)
		      	    		{
		      	      			JSONObject va = (JSONObject) song_values.get(o);
		      	      			JSONArray sa = va.names();
		      	      			alb = new LinkedHashMap<String, String>();
		      	      			JSONArray ve = va.toJSONArray(sa);
		      	      			musicRestricted = false;
		      	      			try
		      	      			{
		      	      				for(int m =0; m <ve.length(); m++)
		      	      				{
		      	      					String s_name = sa.getString(m);
										String s_value = ve.getString(m);
										if(s_name.equalsIgnoreCase("Id"))
											idname = s_value;
										if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("Description") || s_name.equalsIgnoreCase("ApiLink") || s_name.equalsIgnoreCase("Photo"))
											alb.put(s_name, s_value);
										if(s_name.equalsIgnoreCase("MusicRestricted"))
										{
											if(s_value.equalsIgnoreCase("1"))
												musicRestricted =true;
										}
		      	      				}
		      	      				if(!musicRestricted)
									{
										count = count+1;
								        id.add(idname);
								        albums.put(idname, alb);
									}
		      	      			} catch(IndexOutOfBoundsException e)
		      	      			{
		      	      			    e.printStackTrace();
		      	      			}
		      	    		}
		      	    		// Status 1 is set once the whole array has been read, even if every
		      	    		// entry was restricted.
		      	    		netConnection=1;
		      	    		}
		      	    		else
		      	    			netConnection = 2;
		      	    	}
		      	     	
		      	     }
		      	}
		      }
	
			// Arrays are sized to the kept entries, so restricted entries leave no gaps.
			items_song = new String[count];
			items_singer = new String[count];
			items_link = new String[count];
			album_image = new String[count];
			playlist_ids = new String[count];
			try
			{
				for (int n = 0 ; n < count; n++)
				{
					IconicRow ir = new IconicRow();
					String Id = id.get(n);
					playlist_ids[n] = Id;
					ret = albums.get(Id);
					String dots = "...";
					// Truncation follows the same rule as in callNextUrl: 25 characters for the
					// name and 50 for the description, plus "...".
					name = ret.get("Name");
					if(name.length()>25)
					{
						name = name.substring(0, 25);
						name = name + dots;
					}
					items_song[n] = name;
					ir.setSongName(name);
					String description = ret.get("Description");
					// Unlike callNextUrl, this lookup is not guarded; any exception is caught by
					// the outer catch, which ends the loop and leaves only the rows built before
					// it.
					if(description.equalsIgnoreCase("null"))
						description = " ";
					if(description.length() >50)
					{
						description = description.substring(0,50);
						description = description+dots;
					}
					items_singer[n] = description;
					ir.setSingerName(description);
					
					items_link[n] = ret.get("ApiLink");
					album_image[n] = ret.get("Photo");			
					
					tobeAdded.add(ir);
				}
				// Seeds the temp lists that callNextUrl copies from when it grows the arrays.
				for(int d=0; d<count;d++)
				{
					temp_songs.add(d, items_song[d]);
					temp_singers.add(d, items_singer[d]);
					temp_images.add(d, album_image[d]);
					temp_links.add(d, items_link[d]);
					temp_ids.add(d, playlist_ids[d]);
				}
			}catch(Exception exception)
			{
				exception.printStackTrace();
			}
			

		} catch (IOException ioException1) {
			netConnection =6;
			ioException1.printStackTrace();
		} catch (JSONException e) {
			netConnection =0;
			e.printStackTrace();
		}
		
		// If the response has no "data" or no "smartlists" key, netConnection keeps the value it
		// had before this call.
		return netConnection;
	}
    
    @Override
    public void onListItemClick(ListView parent,View v, int position, long idNew){
	   Integer footerViewPosition = count;
	   // The footer row sits right after the loaded rows and loads the next page
    	if(position == footerViewPosition)
    	{
    		// A tap on the loading footer while a page loads starts no second load.
    		if(nextPressed)
    			return;
    		// The "Load more" footer is swapped for a "Loading" footer with a progress bar while
    		// the page loads.
    		listview.removeFooterView(loadMoreLayout);
    		
    		loadingLayout = new LinearLayout(this);
    		TextView t2 = new TextView(this);
    		t2.setText("Loading..please wait..");
    		t2.setTextSize(19);
    		t2.setHeight(65);
    		t2.setTextColor(Color.BLUE);
    		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    		LayoutParams tld = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tlp.setMargins(40, 20, 0, 0);
            tld.setMargins(20, 20, 0, 0);
    		 loadingBar = new ProgressBar(this);
    		 loadingBar.setBackgroundResource(R.drawable.rot);
        	loadingLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        	loadingLayout.setBackgroundColor(Color.WHITE);
        	loadingLayout.addView(t2,tlp);
        	loadingLayout.addView(loadingBar,tld);
        		listview.addFooterView(loadingLayout);
    		
    	// next_page is 0 when the server gave "null", which means the current page is the last
    	// one.
    	if(next_page != 0)
    	{
    		String np = next_page.toString();
    		final String nextSong;
    		// The URL is split on "/" and d is set to the last "page" segment. The segments before
    		// it are joined again, each followed by "/", and then "/page/" and the next page
    		// number are added. If no "page" segment is found, d stays 0 and the whole current URL
    		// is used as the base.
    		String[] urlBreak = top_songs_url.split("/");
    		String url;
    		int urlLength = urlBreak.length;
    		int d =0;
    		// Position of the last "page" segment in the current URL
    		for(int p =0; p < urlLength; p++)
    		{
    			if(urlBreak[p].equalsIgnoreCase("page"))
    			{
    				d = p;
    			}
    		}
    		url = new String();
    		for(int q =0; q < d ; q++)
    		{
    			String ub = urlBreak[q]+"/";
    			url = url+ub;
    		}
    		if(d==0)
    			url = top_songs_url;
    		 nextSong = url+"/page/"+np;
    		 // The flag is set before the thread starts, so a tap during the load returns early.
    		 nextPressed = true;
    		 new Thread(new Runnable(){
    	     		public void run() {
    	     			// The network work runs on this thread; the rows are handed to the main
    	     			// thread through mHandler.
    	     			final ArrayList<IconicRow> inNewUrl = callNextUrl(nextSong,count,context);
    	     			
    	     			 
    	     			 mHandler.post(new Runnable(){
    				     	public void run() {
    				     		// Clearing the flag on the main thread lets the footer start a new
    				     		// load.
    				     		nextPressed = false;
    				     		if(inNewUrl!=null)
    				     		{
    				     			listview.removeFooterView(loadingLayout);
    				     			// count2 still holds this page's kept entries, so exactly the
    				     			// new rows are added after the existing ones.
    				     			for(int k = 0; k < count2; k++)
    				     			{
    				     				IconicRow ir = inNewUrl.get(k);
    				     				ic.add(ir);
    				     				
    				     			}
    				     			ic.notifyDataSetChanged();
    				     			// "Load more" comes back only if the server reported a further
    				     			// page.
    				     			if(next_page !=0)
    				     			listview.addFooterView(loadMoreLayout);
    				     		}
    				     		
    				     		else
    				     		{
    				     			// The "Load more" footer comes back so that the page can be asked for again.
    				     			listview.removeFooterView(loadingLayout);
    				     			listview.addFooterView(loadMoreLayout);
    				     			new AlertDialog.Builder(context)
    							    .setTitle("Network Failure!!")
    							    .setMessage("Please check your internet connection and try again!!")
    							    .setNeutralButton("Close", new DialogInterface.OnClickListener() {
    								@Override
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
    	else
        	 new AlertDialog.Builder(this)
    		  .setTitle("No Next Page")
    		  .setMessage("You are viewing the last page!!")
    		  .setNeutralButton("Close", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dlg, int sumthin) {
    			}
    		})
    		.show();
    	}
    	else
    	{

		// A row tap sends every parallel array with the tapped position, so the detail screen can
		// read this and the other loaded entries.
		Intent album_playlist = new Intent(this,PlaylistAlbumExtra.class);
		Bundle b = new Bundle();
		b.putStringArray("album_image", album_image);
		b.putInt("position", position);
		b.putStringArray("song_name", items_song);		
		b.putStringArray("singer_name", items_singer);
		b.putStringArray("link", items_link);
		b.putStringArray("id", song_ids);
		b.putInt("song_position", song_position);
		// no_of_songs is the total loaded so far, including any appended pages.
		b.putInt("no_of_songs", count);
		b.putStringArray("idArray", playlist_ids);
		album_playlist.putExtras(b);
		// Starts the detail screen with request code 9.
		startActivityForResult(album_playlist,9);
    	}
    }
    
    /**
     * Builds one row per IconicRow. Each row's image comes from album_image at the same position,
     * loaded through AsyncLoader, with a default picture shown until the bitmap arrives.
     */
    class IconicAdapter extends ArrayAdapter<IconicRow>{

		HashMap<String, String> ret = new HashMap<String, String>();
		Bitmap defaultImage = null;
		Activity context;
		AsyncLoader async;
		private ListView listView;
		private ArrayList<IconicRow> items ;
		Context context2;
		Integer mPos;
		/**
		 * The default image is decoded once here and reused for every row that has no cached
		 * bitmap yet.
		 */
		IconicAdapter(Activity context, ArrayList<IconicRow> itemlist,ListView listView){
		 super(context,R.layout.common_album_row, itemlist);
		 this.context = context;
		 this.items = itemlist;
		 this.async =  new AsyncLoader();
		 this.listView = listView;
		 defaultImage = BitmapFactory.decodeResource(getResources(),R.drawable.no_pic_small);
		}	

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call instead of reusing convertView, and the shared
			// wrapper field is replaced each time.
			View row_inflated = View.inflate(context,R.layout.common_album_row, null);
			wrapper = new PlaylistWrapper(row_inflated);
			row_inflated.setTag(wrapper);
			
			IconicRow ir = items.get(position);
			wrapper.getSongName().setText(ir.getSongName());
			wrapper.getSingerName().setText(ir.getSingerName());
			ImageView imgview = wrapper.getIcon();
			
			// The ImageView is tagged with its image URL so that the load callback can find the
			// view still showing that URL.
			String imageUrl = album_image[position];
			imgview.setTag(imageUrl);
			// loadDrawable returns a bitmap it already holds, or null; in the null case the
			// callback later sets the image on the tagged view and refreshes the list.
			Bitmap cachedImage = async.loadDrawable(album_image[position], new AsyncLoader.ImageCallback() {
					
				   public void imageLoaded(Bitmap imageBitmap,  String imageUrl ) {
				       ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				       if (imageViewByTag != null ) {
				           imageViewByTag.setImageBitmap(imageBitmap);
				       }
				       notifyDataSetChanged();
				   }
			});
			// A bitmap that is already available is shown now; otherwise the default picture stays
			// until the callback runs.
			if (cachedImage != null)
			{
				imgview.setImageBitmap(cachedImage);
			}
			else
			{
				imgview.setImageBitmap(defaultImage);
			}
			
			return row_inflated;
		}
	}
}
