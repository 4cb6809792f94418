/*
 * Shows a paged list of albums for one category, chosen by the "position" extra from the "urls"
 * and "names" arrays in the launching intent. onCreate fetches page one on a worker thread through
 * callUrl. callUrl parses the JSON reply, drops albums flagged MusicRestricted, fills parallel
 * name, description, link and image arrays, and builds IconicRow items; the main thread then
 * installs IconicAdapter. A footer tap fetches the next page through callNextUrl, which merges old
 * and new rows into the same arrays. The fields count, count2, the static paging numbers and
 * netConnection pass results between the worker threads and the posted handlers.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List rows and the arrays passed on a tap stay index-aligned: adapter row i matches
 * items_song[i], items_link[i] and album_image[i].
 */
public class cat_albums_playlist extends common_menu
{
	/**
	 * Album fields (Name, ShortDescription, ApiLink, Photo) keyed by Id in insertion order; the id
	 * list holds the same Ids in parse order and is used to walk this map.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	LinkedHashMap<String, String> ret1 = new LinkedHashMap<String, String>();
	private List<String> id = new ArrayList<String>();
	/**
	 * Number of unrestricted albums in the page last fetched by callNextUrl; the append handler
	 * reads it to know how many returned rows to add.
	 */
	Integer count2;
	Context ctx;
	/**
	 * Paging data from the latest reply, static and so shared by every instance of this screen. A
	 * "null" prev_page or next_page is stored as 0, and next_page 0 means no further page.
	 */
	static Integer total, next_page, prev_page, current_page;
	Integer no_of_rows;
	Integer no_of_pages;
	Integer no_of_end_rows;
	int perpage;
	private LinkedHashMap<String, String> alb;
	HashMap<String, Bitmap> bitMap = new HashMap<String, Bitmap>();
	ArrayList<IconicRow> tobeAdded = new ArrayList<IconicRow>();
	IconicAdapter ic;
	LinearLayout loadingLayout;
	ProgressBar loadingBar;
	Context context;
	/**
	 * Rows loaded so far; the footer sits right after the data rows, so this is also the footer's
	 * list position.
	 */
	Integer count = 0;
	int json_length = 0;
	LinearLayout loadMoreLayout, linear;
	Activity activity;
	HashMap<Integer, Bitmap> bitMap2 = new HashMap<Integer, Bitmap>();
	ArrayList<IconicRow> inNewUrl;
	/**
	 * True while a next-page load runs, so footer taps during that time are ignored.
	 */
	boolean nextPressed = false; 
	PlaylistWrapper wrapper = null;
	ListView listview;
	Activity activ;
	private ProgressDialog pd;
	ListAdapter adap;
	String top_songs_url;
	boolean free = false;
	/**
	 * Outcome of the last fetch: 1 success, 2 a JSONException while parsing, 6 no reply, an "SF"
	 * reply or an I/O error.
	 */
	Integer netConnection = 1;
	/**
	 * Replaced in onCreate by the "urls" extra; song_position indexes into it.
	 */
	String[] song_ids = new String[100];
	int song_position = 0;
	String idname = null;
	String cp;
	String tot;
	boolean musicRestricted;
	TextView loadMoreText;
	TextView label;
	String[] items_song;
	String[] items_singer;
	String[] items_link;
	String[] album_image;
	String[] more_songs;
	String[] more_singers;
	String[] more_links;
	String[] more_images;
	
	Handler mHandler = new Handler();
	int l;
	/**
	 * Running copy of all loaded rows, which callNextUrl reads to rebuild the arrays with room for
	 * a new page.
	 */
	ArrayList<String> temp_songs = new ArrayList<String>();
	ArrayList<String> temp_singers = new ArrayList<String>();
	ArrayList<String> temp_links = new ArrayList<String>();
	ArrayList<String> temp_images = new ArrayList<String>();
	/**
	 * Reads the category URLs and position from the extras and titles the screen with the matching
	 * name plus " Songs". It then builds the "Load more" footer and loads page one.
	 */
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		activ = this;
		
		no_of_rows = 0;
		Bundle b = getIntent().getExtras();
		context = this;
		song_ids = b.getStringArray("urls");
		song_position = b.getInt("position");
		setContentView(R.layout.playlist_main);
		activity = this;		
		Ads da = new Ads(this, activity);
		da.show(this, activity);
		String[] items_name = b.getStringArray("names");
		String tab_name = items_name[song_position] + " Songs";
		setTitle(tab_name);
		top_songs_url = song_ids[song_position];
		
		//Configure layout for the "Load More" option in particular list
		loadMoreText = new TextView(context);
		loadMoreText.setText("Load more results");				
		loadMoreText.setTextSize(19);		
		loadMoreText.setHeight(65);		
		loadMoreText.setTextColor(Color.BLUE);
		
		LinearLayout.LayoutParams tln = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tln.setMargins(40, 20, 0, 0);
		LinearLayout layout = (LinearLayout)findViewById(R.id.main_layout);
		loadMoreLayout = new LinearLayout(this);
		// List children take ListView.LayoutParams, so the footer gets those rather than
		// LinearLayout ones.
		loadMoreLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		loadMoreLayout.setBackgroundColor(Color.WHITE);
		
		//add the load more view to the layout
		loadMoreLayout.addView(loadMoreText, tln);			
		
		listview = getListView();
		
		adap = getListAdapter();
		//Load the first page in the background and show an appropriate error message if it fails
		pd = Util.getProgressDialog(this, "Loading...", null);
		new Thread(new Runnable(){
			public void run() {	
				
				// Runs on the worker thread, so the fetch and every cover download in callUrl stay
				// off the UI thread.
				netConnection = callUrl(top_songs_url, context);
				
				pd.dismiss();
				// View changes must run on the main thread, so the outcome is posted through
				// mHandler, which was created with the activity.
				mHandler.post(new Runnable() {
					public void run() {
						if(netConnection == 1)
						{
							// The footer is shown only when the category holds more albums than
							// one page: total 45 with perpage 20 adds it, total 12 does not. It is
							// added before the adapter is set.
							if(total > perpage)
							{
								listview.addFooterView(loadMoreLayout);
							}
							// The adapter wraps tobeAdded, the list callUrl filled, so rows
							// appended later through ic.add land in that same list.
							ic = new IconicAdapter(activ, tobeAdded, listview);		  
							setListAdapter(ic);
						}
						else if(netConnection == 2)
						{
							// Code 2: parsing the reply threw a JSONException.
							new AlertDialog.Builder(context).setTitle("Please try again!!!!").setMessage("Something went wrong while accessing the server").setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
								}}).show();
						}
						else if(netConnection == 6)
						{
							new AlertDialog.Builder(context).setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!").setNeutralButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
								}}).show();
						}
					}
				});
			}
		}).start();		
	}
	public void onResume() 
	{		
		super.onResume();
	}
	public void onStart()
	{
		super.onStart();
		// The analytics key depends on the stored APP_TYPE; with no stored value it counts as
		// free, which also sets the free flag.
		SharedPreferences pp = getSharedPreferences("PrefFile", MODE_PRIVATE);
        String flurry_key;
        if(pp.getString("APP_TYPE", "free").equalsIgnoreCase("free")){
        	free = true;
        	flurry_key = pp.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");	
    	}else {
    		flurry_key = pp.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
    	}
        FlurryAgent.onStartSession(context, flurry_key);
		
	} 
	public void onStop()
	{	
		super.onStop();
		// Ends the Flurry session opened in onStart, so start and end stay paired for each visible
		// period.
		FlurryAgent.onEndSession(context);
	}
	public void onPause()
	{	
		super.onPause();	
		// The loading dialog may still be up if the activity pauses during the first fetch, so it
		// is dismissed here.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}		
	}
	public void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Fetches one more page, appends its unrestricted albums after the existing count rows, and
	 * returns the new rows, or null for a null or "SF" response.
	 */
	private ArrayList<IconicRow> callNextUrl(String nextUrl, int start, Context context) 
	{
		List<String> idNext = new ArrayList<String>();
		LinkedHashMap<String, LinkedHashMap<String, String>> albums2 = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		// Reset on each call; the append handler in onListItemClick reads count2 after this
		// returns.
		count2 = 0;		
		inNewUrl = new ArrayList<IconicRow>();		
		ServerAPIhandler ihandler = new ServerAPIhandler(nextUrl, context);
		try {
			String response = ihandler.make_connection();
			// A null or "SF" reply ends the load early with code 6. Returning null leaves count
			// and the arrays untouched, so the footer handler shows the network error and offers
			// the page again.
			if(response == null || response.equalsIgnoreCase("SF")){
				netConnection = 6;
				return null;
			}
			// The top level is walked key by key; only its "data" object is used, and inside it
			// the paging numbers and the albums array.
			JSONObject json = new JSONObject(response);
			JSONArray nameArray=json.names();
			JSONArray valArray=json.toJSONArray(nameArray);
			for(int i=0;i<valArray.length();i++) {
				String named = nameArray.getString(i);
				String value = valArray.getString(i);															
				if(named.equalsIgnoreCase("data"))
				{
					JSONObject jsonData = new JSONObject(value);
					JSONArray nameData=jsonData.names();
					JSONArray valueData=jsonData.toJSONArray(nameData);
					for(int j=0;j<valueData.length();j++) {
						String n = nameData.getString(j);
						String v = valueData.getString(j);
						if(n.equalsIgnoreCase("perpage")) {
							perpage = Integer.parseInt(v);
						}
						if(n.equalsIgnoreCase("total")) {
							total = Integer.parseInt(v);
						}
						if(n.equalsIgnoreCase("prev_page")) {
							if(v.equalsIgnoreCase("null"))
								prev_page = 0;
							else {
								prev_page = Integer.parseInt(v);
							}
						}
						if(n.equalsIgnoreCase("next_page")) {
							if(v.equalsIgnoreCase("null"))
								next_page = 0;
							else {
								next_page = Integer.parseInt(v);
							}
						}
						if(n.equalsIgnoreCase("current_page")) {
							current_page = Integer.parseInt(v);
							cp = v;
						}														
						if(n.equalsIgnoreCase("albums"))
						{
							JSONArray song_values = valueData.getJSONArray(j);
							for(int o=0;o<song_values.length();o++) {
								JSONObject va=(JSONObject) song_values.get(o);
								JSONArray sa=va.names();
								// A fresh map per album, local to this method, so this page's
								// albums go into albums2 and never into the first page's albums
								// map.
								LinkedHashMap<String, String> alb = new LinkedHashMap<String, String>();
								// Reset for each album and set when its MusicRestricted is "1",
								// which keeps the album out of this page and out of count2.
								musicRestricted = false;
								JSONArray ve=va.toJSONArray(sa);
								try {
									for(int m=0;m<ve.length();m++) {
										String s_name=sa.getString(m);
										String s_value=ve.getString(m);
										if(s_name.equalsIgnoreCase("Id")) {
											idname = s_value;
										}										
										if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("ShortDescription") || s_name.equalsIgnoreCase("ApiLink") || s_name.equalsIgnoreCase("Photo"))
										{
											alb.put(s_name, s_value);
										}
										if(s_name.equalsIgnoreCase("MusicRestricted") && s_value.equalsIgnoreCase("1"))
										{										
											musicRestricted = true;																		
										}								
									}
									if(musicRestricted == false)
									{
										count2 = count2 + 1;							
										// Ids are recorded in reply order, so the new rows come
										// out in the server's order.
										idNext.add(idname);									
										albums2.put(idname, alb);
									}
								}
								catch(IndexOutOfBoundsException e)
								{
									e.printStackTrace();
								}
								
							}
							
						}
					}
				} 
			}
			try {
			// Merged arrays sized count + count2 hold the old rows first, then this page. The old
			// rows are copied from the temp lists, which still describe the count rows loaded
			// before.
			more_songs = new String[count2];
			more_singers = new String[count2];
			more_links = new String[count2];
			more_images = new String[count2];
			items_song = new String[count + count2];
			items_singer = new String[count + count2];
			items_link = new String[count + count2];
			album_image = new String[count + count2];
			for(int f = 0; f < count; f++) {
				items_song[f] = temp_songs.get(f);
				items_singer[f] = temp_singers.get(f);
				items_link[f] = temp_links.get(f);
				album_image[f] = temp_images.get(f);
			}
			for(int q = 0;q < count2;q ++) { 
				IconicRow ir = new IconicRow();
				String Id = idNext.get(q);
				ret = albums2.get(Id);
				String dots = "...";
				try {
					String name = ret.get("Name");
					// A name over 25 characters is cut to 25 plus "...", so a 30-character name
					// shows as 28 characters.
					if(name.length()>25)
					{
						name=name.substring(0,25);
						name=name+dots;
					}
					more_songs[q] = name;	
					ir.setSongName(name);
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					String description = ret.get("ShortDescription");
					// The literal text "null" becomes a single space; anything over 50 characters
					// is cut to 50 plus "...".
					if(description.equalsIgnoreCase("null"))
						description = " ";
					if(description.length()>50)
					{
						description=description.substring(0,50);
						description=description+dots;
					}
					more_singers[q] = description;
					ir.setSingerName(description);
				}
				catch(NullPointerException e) {
					e.printStackTrace();
				}
				try {
					more_images[q] = ret.get("Photo");
					more_links[q] = ret.get("ApiLink");
					try {
						// The cover is fetched now on the worker thread and cached in bitMap by
						// URL. A failed download only leaves the row without a bitmap, and the row
						// is still added.
						URL aURL = new URL(more_images[q]);
						URLConnection conn = aURL.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						Bitmap bm2 = BitmapFactory.decodeStream(bis);
						bitMap.put(more_images[q], bm2);
						bis.close();
						is.close();
						ir.setBitmap(bm2);
					} catch (IOException e) {}
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				inNewUrl.add(ir);
			}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
		catch (IOException e) {
			
			netConnection = 6;
			e.printStackTrace();
		} catch (JSONException e) {
			netConnection = 2;
			e.printStackTrace();
		}
		// Fills the tail of the merged arrays, so new row l lands at list position count + l. With
		// 20 old rows and 8 new, they fill positions 20 through 27.
		for(l = 0;l < count2; l++)
		{
			items_song[count+l] = more_songs[l];
			items_singer[count+l] = more_singers[l];
			items_link[count+l] = more_links[l];
			album_image[count+l] = more_images[l];
		}
		// count now covers both pages and so also becomes the new footer position.
		count = count + count2;
		// add(d, …) inserts rather than replaces, so the temp lists grow by the whole count on
		// each call. Indices 0 to count - 1 still always hold the merged rows in order, and that
		// is the only range the next call reads.
		for(int d = 0; d<count; d++)
		{
			temp_songs.add(d, items_song[d]);
			temp_singers.add(d, items_singer[d]);
			temp_links.add(d, items_link[d]);
			temp_images.add(d, album_image[d]);
		}
		return inNewUrl;						
	}
	/**
	 * Loads the first page. It parses like callNextUrl but into the albums, id and tobeAdded
	 * fields and builds the arrays from scratch. It returns the outcome code, also kept in
	 * netConnection.
	 */
	private Integer callUrl(String top_songs_url,Context context)	
	{
		ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url, context);
		try {
			String response = ihandler.make_connection();
			if(response == null || response.equalsIgnoreCase("SF")){
				netConnection = 6;
			}else{
				JSONObject json = new JSONObject(response);
				JSONArray nameArray=json.names();
				JSONArray valArray=json.toJSONArray(nameArray);
				for(int i=0;i<valArray.length();i++) {
					String named = nameArray.getString(i);
					String value = valArray.getString(i);															
					if(named.equalsIgnoreCase("data"))
					{
						JSONObject jsonData = new JSONObject(value);
						JSONArray nameData=jsonData.names();
						JSONArray valueData=jsonData.toJSONArray(nameData);
						for(int j=0;j<valueData.length();j++) {
							String n = nameData.getString(j);
							String v = valueData.getString(j);
							if(n.equalsIgnoreCase("perpage")) {
								perpage = Integer.parseInt(v);
							}
							if(n.equalsIgnoreCase("total")) {
								total = Integer.parseInt(v);
							}
							if(n.equalsIgnoreCase("prev_page")) {
								if(v.equalsIgnoreCase("null"))
									prev_page = 0;
								else {
									prev_page = Integer.parseInt(v);
								}
							}
							if(n.equalsIgnoreCase("next_page")) {
								if(v.equalsIgnoreCase("null"))
									next_page = 0;
								else {
									next_page = Integer.parseInt(v);
								}
							}
							if(n.equalsIgnoreCase("current_page")) {
								current_page = Integer.parseInt(v);
								cp = v;
							}						
							
							if(n.equalsIgnoreCase("albums"))
							{
								JSONArray song_values = valueData.getJSONArray(j);
								for(int o=0;o<song_values.length();o++) {
									JSONObject va=(JSONObject) song_values.get(o);
									JSONArray sa=va.names();
									alb = new LinkedHashMap<String, String>();
									musicRestricted = false;
									JSONArray ve=va.toJSONArray(sa);
									try {
										for(int m=0;m<ve.length();m++) {
											String s_name=sa.getString(m);
											String s_value=ve.getString(m);
											if(s_name.equalsIgnoreCase("Id")) {
												idname = s_value;
											}
											if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("ShortDescription") || s_name.equalsIgnoreCase("ApiLink") || s_name.equalsIgnoreCase("Photo"))
											{
												alb.put(s_name, s_value);
											}
											if(s_name.equalsIgnoreCase("MusicRestricted") && s_value.equalsIgnoreCase("1"))
											{
												musicRestricted = true;
											}									
										}
										if(musicRestricted == false)
										{
											// count starts at 0, so after this loop it equals the
											// number of unrestricted albums on page one.
											count = count + 1;		
											id.add(idname);
											albums.put(idname, alb);
										}
										ret1 = albums.get(idname);
									}
									catch (IndexOutOfBoundsException e) {
										e.printStackTrace();
									}
									
								}							
								
							}
						}
					} 
				}
				no_of_rows = count;
				try {
					items_singer = new String[count];
					items_song = new String[count];
					items_link = new String[count];
					album_image = new String[count];
					// Each kept Id yields one IconicRow in parse order, with the same truncation
					// as callNextUrl: names past 25 characters and descriptions past 50 are cut
					// and end in "...".
					for(int q = 0;q < count;q ++) { 
						IconicRow ir = new IconicRow();
						String Id = id.get(q);
						ret = albums.get(Id);
						String dots = "...";
						try {
							String name = ret.get("Name");
							if(name.length()>25)
							{
								name=name.substring(0,25);
								name=name+dots;
							}
							items_song[q] = name;
							ir.setSongName(name);
						}
						catch (NullPointerException e) {
							e.printStackTrace();
						}
						try {
							String description = ret.get("ShortDescription");
							if(description.equalsIgnoreCase("null"))
								description = " ";
							if(description.length()>50)
							{
								description=description.substring(0,50);
								description=description+dots;
							}
							items_singer[q] = description;
							ir.setSingerName(description);
						}
						catch(NullPointerException e) {
							e.printStackTrace();
						}
						try {
							items_link[q] = ret.get("ApiLink");
							album_image[q] = ret.get("Photo");
						}
						catch (NullPointerException e) {
							e.printStackTrace();
						}	
						// Each cover is downloaded here and kept in bitMap by its URL; a failed
						// download is ignored and the row is still added.
						try {
							URL aURL = new URL(album_image[q]);
							URLConnection conn = aURL.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							Bitmap bm2 = BitmapFactory.decodeStream(bis);
							bitMap.put(album_image[q], bm2);
							bis.close();
							is.close();
							ir.setBitmap(bm2);
						} catch (IOException e) {}
						tobeAdded.add(ir);
					}
					// The temp lists are empty on this first load, so these inserts simply append
					// in order for callNextUrl to read later.
					for(int d = 0; d<count; d++)
					{
						temp_songs.add(d, items_song[d]);
						temp_singers.add(d, items_singer[d]);
						temp_images.add(d, album_image[d]);
						temp_links.add(d, items_link[d]);
					}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}								
				// Reached whenever no IOException or JSONException escaped the parse, so code 1
				// means the reply was read, even if some rows were built with missing fields.
				netConnection = 1;
			}			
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
	 * A tap at position count is the footer (Load more or the loading row); any other position
	 * opens that album.
	 */
	public void onListItemClick(ListView parent, View v, int position,long id) 
	{
		Integer row_position = position;
		int footerViewPosition = count;
		if(position == footerViewPosition) {
			// A tap on the loading footer while a page loads starts no second load.
			if(nextPressed)
				return;
			// Swaps the Load more footer for a loading row with a spinner while the next page is
			// fetched.
			listview.removeFooterView(loadMoreLayout);								
			loadingLayout = new LinearLayout(this);
			TextView t2 = new TextView(this);				
			t2.setText("Loading..please wait..");
			t2.setTextColor(Color.BLUE);				
			t2.setTextSize(19);				
			t2.setHeight(65);
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams tld = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tlp.setMargins(40, 20, 0, 0);
			tld.setMargins(20, 20, 0, 0);
			loadingBar = new ProgressBar(this);
			loadingBar.setBackgroundResource(R.drawable.rot);
			loadingLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT));
			loadingLayout.setBackgroundColor(Color.WHITE);
			loadingLayout.addView(t2, tlp);
			loadingLayout.addView(loadingBar, tld);				
			listview.addFooterView(loadingLayout);
			// next_page 0 means the last reply reported no further page, so no request is made and
			// a notice is shown instead.
			if(next_page != 0)
			{
				String np = next_page.toString();
				// The next URL is always derived from the first page's URL: the prefix before the
				// last "page" segment is kept and "/page/N" is appended. With no "page" segment d
				// stays 0 and the whole URL is kept, so ".../albums" with next_page 3 becomes
				// ".../albums/page/3".
				String urlBreak[] = top_songs_url.split("/");
				int urlLength = urlBreak.length;
				//check the part of url which corresponds to the next page number
				int d = 0;
				for(int p=0; p<urlLength; p++)
				{
					if(urlBreak[p].equalsIgnoreCase("page"))
					{
						d = p;
					}
				}
				String url = new String();
				for(int q=0; q<d; q++)
				{
					String ub = urlBreak[q]+"/";
					url = url+ub;
				}
				if(d == 0)
				{
					url = top_songs_url;
				}
				final String nextSong = url+"/page/"+np;
				// Set before the thread starts, so a second tap while it runs returns at once.
				nextPressed = true;
				new Thread( new Runnable() {
					public void run()
					{
						// The fetch runs off the main thread; its result list and count2 are read
						// back in the posted runnable.
						final ArrayList<IconicRow> inNewUrl = callNextUrl(nextSong, count, context);
						mHandler.post(new Runnable() {
							public void run() {
								nextPressed = false;
								//append the newly loaded rows to the adapter
								if(inNewUrl != null) {				  
									listview.removeFooterView(loadingLayout);								
									// Only the first count2 entries are added, matching the rows
									// built for this page; ic.add also appends them to tobeAdded,
									// the list behind the adapter.
									for(int k=0;k<count2;k++) {
										IconicRow ir = inNewUrl.get(k);
										ic.add(ir);
									}
									ic.notifyDataSetChanged();
									// The Load more footer returns only while the server reports
									// another page, so after the last page the list ends without a
									// footer.
									if(next_page != 0)
									{
										listview.addFooterView(loadMoreLayout);
									}								
								}
								else
								{				
									// The "Load more" footer comes back so that the page can be asked for again.
									listview.removeFooterView(loadingLayout);
									listview.addFooterView(loadMoreLayout);
									new AlertDialog.Builder(context).setTitle("Network Failure!!").setMessage("Please check your internet connection and try again!!").setNeutralButton("Close", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int sumthin) {
										}}).show();				
								}
								
							}
						});
					}
				}).start();						
			}
			else
			{
				new AlertDialog.Builder(context).setTitle("No Next Page").setMessage("You are viewing the last page!!").setNeutralButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
					}}).show();
			}								
		}
		else {
			// Passes the merged arrays, the tapped position, the category URLs and index and the
			// row count, so the next screen can index the same rows; request code 2 tags the
			// result.
			Intent album_playlist = new Intent(this,search_albums_song.class);
			Bundle b = new Bundle();
			b.putStringArray("album_image", album_image);	
			b.putInt("position", position);
			b.putStringArray("song_name", items_song);
			b.putStringArray("singer_name", items_singer);
			b.putStringArray("link", items_link);
			String s = items_link[position];
			b.putStringArray("id", song_ids);
			b.putInt("song_position", song_position);
			b.putInt("no_of_songs", count);
			album_playlist.putExtras(b);
			startActivityForResult(album_playlist, 2);			
		}

	}
	/**
	 * Row adapter over the IconicRow list. Text comes from each row, while the cover URL is read
	 * from the activity's album_image at the same position.
	 */
	class IconicAdapter extends ArrayAdapter<IconicRow> {
		Context context2;
		Activity context;
		AsyncLoader async;
		HashMap<String, String> ret = new HashMap<String, String>();
		private ArrayList<IconicRow> items;
		Bitmap defaultImage = null;
		private ListView listView;

		/**
		 * Keeps the same list given to ArrayAdapter, so rows added with add() are visible through
		 * items.get. The placeholder cover is decoded once here.
		 */
		IconicAdapter(Activity context,ArrayList<IconicRow> items, ListView listView) {
			super(context,R.layout.playlist_row,items);
			this.context = context;
			this.items = items;
			this.async = new AsyncLoader();
			this.listView = listView;
			defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_pic_small);
		}
		public View getView(int position,View convertView,ViewGroup parent)
		{
			// A new row view is inflated on every call instead of reusing convertView, so each row
			// gets its own wrapper.
			View row_inflated = View.inflate(context, R.layout.playlist_row, null);
			wrapper = new PlaylistWrapper(row_inflated);
			row_inflated.setTag(wrapper);
			IconicRow ir = items.get(position);				
			wrapper.getSongName().setText(ir.getSongName());
			wrapper.getSingerName().setText(ir.getSingerName());
			ImageView imgview = wrapper.getIcon();						
			String imageUrl = album_image[position];
			// The ImageView is tagged with its cover URL so the callback can find the view still
			// showing that URL. A view redrawn for another row in the meantime will not match.
			imgview.setTag(imageUrl);
			// When loadDrawable returns null the placeholder shows until imageLoaded sets the
			// cover on the tagged view and refreshes the list.
			Bitmap cachedImage = async.loadDrawable(album_image[position], new AsyncLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
					notifyDataSetChanged();
				}
			});
			if (cachedImage != null) {
				imgview.setImageBitmap(cachedImage);
			} else {
				imgview.setImageBitmap(defaultImage);
			}								
			return(row_inflated);
		}
	}
}
