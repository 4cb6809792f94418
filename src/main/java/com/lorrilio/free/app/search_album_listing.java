/*
 * Runs an album or smartlist search against a remote API and shows the results as a paged list.
 * onCreate builds the search URL and fetches the first page on a worker thread through callUrl.
 * callUrl parses the JSON into parallel string arrays and IconicRow objects, and the main-thread
 * handler then hands those rows to IconicAdapter. A tap on the "Load more results" footer asks
 * callNextUrl for the next page. callNextUrl grows the same arrays, and the shared count field
 * keeps them aligned with the list positions. A tap on any other row opens search_albums_song with
 * the arrays and the tapped position.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * List screen built on common_menu, whose list view, title and adapter calls it uses; every field
 * below is shared between the worker threads and the main-thread handler posts.
 */
public class search_album_listing extends common_menu {
	
	
	
	Activity activity;
	
	Context ctx;
	IconicAdapter ic;
	LinearLayout ll;
	/**
	 * Text form of current_page as last parsed from the response.
	 */
	String cp;
	ProgressBar pd2;
	Handler mHandler = new Handler();
	/**
	 * Row titles; items, singer_name, links and myRemoteImages are parallel arrays indexed by list
	 * position and reallocated after each page.
	 */
	String[] items;
	ListAdapter adap;
	String[] items_year;
	String[] items_lyricist;
	String[] items_director;
	String[] items_cast;
	String[] items_music;
	String[] items_likes;
	String[] items_fav;
	String[] singer_name;
	String[] links;
	String[] items_albumName;
	String[] album_image;
	/**
	 * Kept fields of each unrestricted entry from the first page, keyed by entry id; id holds the
	 * keys in the order they were kept.
	 */
	private LinkedHashMap<String,LinkedHashMap<String,String>> exclusive = new LinkedHashMap<String,LinkedHashMap<String,String>>();
	HashMap<String, Bitmap> bitMap = new HashMap<String,Bitmap>();
	/**
	 * Backing list for IconicAdapter, filled by callUrl and later extended through ic.add.
	 */
	ArrayList<IconicRow> tobeAdded = new ArrayList<IconicRow>();
	HashMap<String,String> ret1 = new HashMap<String,String>();
	LinkedHashMap<String,String> ret = new LinkedHashMap<String,String>();
	private List<String> id = new ArrayList<String>();
	int json_length=0;
	String[] song_ids = new String[100];
	String[] names=new String[100];
	int song_position=0;
	String idname=null;
	/**
	 * Image URL per row; IconicAdapter.getView reads it by position, so it must be at least as
	 * long as the adapter's list.
	 */
	String[] myRemoteImages;
	/**
	 * Results per page from the response; the footer is only added when total exceeds it.
	 */
	int perpage;
	
	/**
	 * "Load more results" footer; its position in the list equals count.
	 */
	LinearLayout l3;
	/**
	 * Number of rows kept so far, across all pages; onListItemClick also uses it as the footer's
	 * position.
	 */
	Integer count = 0;
	ListView listview;
	TextView t;
	TextView label;
	LinearLayout linear;
	/**
	 * Paging state from the latest response; next_page is set to 0 when the server sends null or
	 * an empty value, and 0 means no further page. Being static, these fields are shared by every
	 * instance of this screen.
	 */
	static Integer prev_page,next_page,current_page,total;
	/**
	 * Copies of the parallel arrays that callNextUrl reads back before it reallocates them; only
	 * their first count entries are current.
	 */
	ArrayList<String> temp_songs = new ArrayList<String>();
	ArrayList<String> temp_singers = new ArrayList<String>();
	ArrayList<String> temp_links = new ArrayList<String>();
	ArrayList<String> temp_images = new ArrayList<String>();
	
	Integer no_of_pages;
	ArrayList<String> temp_cast = new ArrayList<String>();
	ArrayList<String> temp_director = new ArrayList<String>();
	ArrayList<String> temp_music = new ArrayList<String>();
	ArrayList<String> temp_year = new ArrayList<String>();
	ArrayList<String> temp_likes = new ArrayList<String>();
	ArrayList<String> temp_favs = new ArrayList<String>();
	ArrayList<String> temp_lyricist = new ArrayList<String>();
	ArrayList<String> temp_albumName = new ArrayList<String>();
	ViewWrapper wrapper=null;
	boolean free = false;
	boolean musicRestricted;
	private ProgressDialog pd;
	boolean searchAlbums=false;
	Context context;
	int l;
	/**
	 * Rows kept from the page most recently parsed by callNextUrl.
	 */
	Integer count2;
	 ArrayList<IconicRow> inNewUrl;
	 /**
	  * Search URL for the first page; the next-page URL is derived from it.
	  */
	 String top_songs_url;
	 String tot;
	 String[] more_songs;
	 String[] more_singers;
	 String[] more_links;
	 String[] more_images;
	 String[] more_year;
	 String[] more_lyricist;
	 String[] more_director;
	 String[] more_cast;
	 String[] more_music;
	 String[] more_likes;
	 String[] more_favs;
	 String[] more_albumNames;
	 /**
	  * Set only when callUrl hits a JSONException, which selects the no-results dialog.
	  */
	 boolean jsonException =false;
	 /**
	  * True while a next-page request runs, so footer taps during that time are ignored.
	  */
	 boolean nextPressed =false;
	 /**
	  * Result code: 1 parsed, 3 JSON error, 6 null, "SF" or IOException response; the handler in
	  * onCreate also shows a dialog for 2.
	  */
	 Integer netConnection=1;
	 
	 /**
	  * The "sr" extra; it picks the album or smartlist endpoint and is passed on to
	  * search_albums_song.
	  */
	 String check;
	 String search_string;
	 /**
	  * Field map that the parsing loops refill for each entry before storing it by id.
	  */
	 private LinkedHashMap<String,String> exclu = null;
	 
		/**
		 * Reads the search extras, builds the footer and URL, and starts the first fetch. The
		 * progress dialog stays up until the worker thread dismisses it. Only once callUrl returns
		 * does the handler post create the adapter, so rows are never shown half-built.
		 */
		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.mainl);
			
			// Assumes both "search_string" and "sr" extras are present; a missing "sr" would throw
			// on equalsIgnoreCase.
			Bundle b = this.getIntent().getExtras();
			this.getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			context = this;	
			search_string = b.getString("search_string");
			check = b.getString("sr");
			if(check.equalsIgnoreCase("search albums")){
				searchAlbums=true;
			}
			else{
				searchAlbums=false;
			}
			t = new TextView(context);
			t.setText("Load more results");
			t.setTextSize(19);
			t.setHeight(65);
			t.setTextColor(Color.BLUE);
			LinearLayout.LayoutParams tln = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tln.setMargins(40, 20, 0, 0);
			l3 = new LinearLayout(this);
			l3.setLayoutParams(new ListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			l3.setBackgroundColor(Color.WHITE);
			l3.addView(t,tln);
			this.getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			// Album searches hit the album endpoint; every other "sr" value goes to the smartlist
			// endpoint.
			if(searchAlbums){
				setTitle(search_string + " :Search");
				top_songs_url="http://apps.music-service.example/api/v1/search/album";
			}
			else {
				setTitle(search_string + " :Search");
				top_songs_url="http://apps.music-service.example/api/v1/search/smartlist";
			}
			// The term is sent encoded; the '+' that the search screens put for each space stays.
			top_songs_url =top_songs_url + "/"+ Uri.encode(search_string, "+");
			listview=getListView();
			adap=getListAdapter();
			pd = Util.getProgressDialog(this,"Loading...",null);
			activity=this;
			Ads lorrilioAds = new Ads(this,activity);
			lorrilioAds.show(this,activity);
			final search_album_listing page = this;
							
			// Network and parsing run off the main thread; only the mHandler post touches views.
			new Thread(new Runnable() {
				 public void run() {	
						
					netConnection = callUrl(top_songs_url,context);
					pd.dismiss();
					
					// Back on the main thread, the code chosen by callUrl picks the list or one of
					// the dialogs.
					mHandler.post(new Runnable() {
						public void run() {
							
							if(netConnection==1){
								
								// For example, with total 45 and perpage 20, more pages exist and
								// the footer is added before the adapter is set.
								if(total>perpage)
									listview.addFooterView(l3);
								
									ic = new IconicAdapter(page, tobeAdded,listview);
									setListAdapter(ic);
									
							}
							else if(netConnection==3){
								// A JSON failure here is reported as "no results" for the chosen
								// search type.
								if(jsonException){
									if(searchAlbums){
									new AlertDialog.Builder(context)
									.setTitle("No Album search results found for "+ search_string)
									.setMessage("Please try some other search term")
									.setNeutralButton("Close", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int sumthin) {
										}
									}).show();}
									else{
										new AlertDialog.Builder(context)
										.setTitle("No Playlist search results found for "+ search_string)
										.setMessage("Please try some other search term")
										.setNeutralButton("Close", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dlg, int sumthin) {
											}
										}).show();}
								}
							}
							else	if(netConnection==2){
								
								new AlertDialog.Builder(context)
								.setTitle("Please try again!!!!")
								.setMessage("Something went wrong while accessing the server")
								.setNeutralButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int sumthin) {
									}
								}).show();}
							else if(netConnection.intValue()==6){
							
								new AlertDialog.Builder(context)					
								.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
								.setNeutralButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int sumthin) {
									}
								}).show();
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

		/**
		 * Starts the analytics session with the key for the stored app type, which counts as
		 * "free" when none is stored.
		 */
		@Override
		public void onStart() {
			super.onStart();
			SharedPreferences preferences = getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
			String appType = preferences.getString("APP_TYPE", "free");
			String flurryKey = "";
			if(appType.equalsIgnoreCase("free")){
				free = true;
				flurryKey = preferences.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
			}
			else{
				flurryKey = preferences.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
			}
			FlurryAgent.onStartSession(context, flurryKey);
			
		}

		/**
		 * Ends the session begun in onStart.
		 */
		@Override
	    public void onStop() {
			super.onStop();
			FlurryAgent.onEndSession(context);
		}

		/**
		 * Dismisses the loading dialog if it is still showing when the screen is paused.
		 */
		@Override
		public void onPause(){
			super.onPause();
			if(pd!=null)
			{
				if(pd.isShowing())
					pd.dismiss();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		
		/**
		 * Splits taps between result rows and the footer, which sits right after the last of the
		 * count rows.
		 */
		@Override 
		public void onListItemClick(ListView parent, View v,int position, long id) {
			Integer footerViewPosition = count.intValue();
			
			if(position !=footerViewPosition ){
				
				// Passes the whole parallel arrays plus the tapped index, so search_albums_song
				// reads its entry by position. Result code 2 identifies the request.
				Intent albums= new Intent(this,search_albums_song.class);								
				Bundle b= new Bundle();
				 b.putStringArray("id",song_ids);
				b.putInt("position",position);
				 b.putString("check", check);
				b.putStringArray("link", links);
				b.putStringArray("song_name", items);
				b.putStringArray("singer_name", singer_name);
				b.putStringArray("album_image", myRemoteImages);
				b.putInt("count", count);
				albums.putExtras(b);
				startActivityForResult(albums,2);
				
			}
			else
			{				
				// A tap on the loading footer while a page loads starts no second load.
				if(nextPressed)
					return;
				// Swaps the "Load more" footer for a loading footer with a spinner while the next
				// page loads.
				listview.removeFooterView(l3);
				ll = new LinearLayout(this);
				TextView t2 = new TextView(this);
				t2.setText("Loading..please wait..");
				t2.setTextSize(19);
				t2.setHeight(65);
				t2.setTextColor(Color.BLUE);
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams tld = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tlp.setMargins(40, 20, 0, 0);
				tld.setMargins(20, 20, 0, 0);
				pd2 = new ProgressBar(this);
				pd2.setBackgroundResource(R.drawable.rot);
				ll.setLayoutParams(new ListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				ll.addView(t2,tlp);
				ll.addView(pd2,tld);
				ll.setBackgroundColor(Color.WHITE);
				listview.addFooterView(ll);
				// When next_page is 0 the last page is already shown, so no request is made.
				if(next_page==0){
					new AlertDialog.Builder(context)
					.setTitle("No Next Page")
					.setMessage("You are viewing the last page!!")
					.setNeutralButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
						}
					}).show();
					return;
				}
			
				String np = next_page.toString();
				// Rebuilds the URL up to the last "page" path segment, if any. For a base of
				// .../search/album/rock no segment is "page", so d stays 0 and the request goes to
				// .../search/album/rock/page/2 when next_page is 2.
				String[] urlBreak = top_songs_url.split("/");
				int urlLength = urlBreak.length;
				int d=0,p=0;
				for(p=0;p<urlLength;p++){
				if(urlBreak[p].equalsIgnoreCase("page"))
					d=p;
				}
				String url = new String();
				for(int q=0;q<d;q++){
					String ub = urlBreak[q] +"/";
					url = url + ub;
					
				}
				if(d==0)
					url = top_songs_url;
				final String nextSong = url + "/page/" + np;
				// Set before the thread starts, so a second footer tap is dropped until the
				// handler clears it.
				nextPressed = true;
				new Thread(new Runnable() {
					 public void run() {
						// callNextUrl updates count, count2 and the arrays on this worker thread,
						// before the post below adds the rows.
						final ArrayList<IconicRow> inNewUrl = callNextUrl(nextSong,count,context);
						mHandler.post(new Runnable() {
							public void run() {
								nextPressed = false;
								if(inNewUrl!=null){	
									listview.removeFooterView(ll);						
									// Adds exactly the count2 rows callNextUrl kept, which keeps
									// adapter positions in step with the grown arrays.
									for(int i=0;i<count2.intValue();i++){
									IconicRow ir = inNewUrl.get(i);									
									ic.add(ir);									
								}	
								ic.notifyDataSetChanged();		
								// The footer only comes back while the server still reports a next
								// page.
								if(next_page.intValue()!=0)
								listview.addFooterView(l3);
								return;
								
								}
								// callNextUrl returns null for a null or "SF" response. The "Load
								// more" footer comes back so that the page can be asked for again.
								listview.removeFooterView(ll);
								listview.addFooterView(l3);
								new AlertDialog.Builder(context)
									.setTitle("Network Failure!!")
									.setMessage("Please check your internet connection and try again!!")
									.setNeutralButton("Close", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int sumthin) {
										}
									}).show();
							}
						});
						
					}
					
				}).start();
				
			}
		}						
		
		
		
		
		
		/**
		 * Fetches one more page, parses it the same way as callUrl, and extends the parallel
		 * arrays. The arrays grow from count to count + count2, and count is advanced by count2.
		 * Returns the new rows for the adapter, or null for a null or "SF" response.
		 */
		private ArrayList<IconicRow> callNextUrl(String nextUrl,int start,Context context){		//functions makes connection to server to get addtional links if there is mode than one page.
			// Entry ids of this page in response order; albums maps each id to its kept fields.
			List<String> idNext = new ArrayList<String>();
			LinkedHashMap<String,LinkedHashMap<String,String>> albums = new  LinkedHashMap<String,LinkedHashMap<String,String>>();
			// Reset per call, since the arrays below grow by exactly this many slots.
			count2 = 0;
			inNewUrl = new ArrayList<IconicRow>();
			
			ServerAPIhandler ihandler = new ServerAPIhandler(nextUrl,context);
			try{
			String response = ihandler.make_connection();
			// Sets code 6 and returns null so the click handler restores the footer and reports a
			// network failure.
			if(response == null || response.equalsIgnoreCase("SF"))
			{	netConnection=6;
					return null;
			}
			
			JSONObject json = new JSONObject(response);		//Jsonobject
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);
			for(int i=0;i<valArray.length();i++){
				String named = nameArray.getString(i);
				String value = valArray.getString(i);
				if(named.equalsIgnoreCase("data")){
					JSONObject jsonData = new JSONObject(value);
					JSONArray nameData = jsonData.names();
					JSONArray valueData = jsonData.toJSONArray(nameData);				
						
					
					for(int j=0;j<valueData.length();j++){
						String n = nameData.getString(j);						
						String v = valueData.getString(j);
						if(n.equalsIgnoreCase("perpage"))
							perpage = Integer.parseInt(v);
						if(n.equalsIgnoreCase("total"))
							total= Integer.parseInt(v);
						// A prev_page or next_page of null or empty becomes 0; any other value
						// must parse as an integer or the exception is caught as a JSON error.
						if(n.equalsIgnoreCase("prev_page"))
							if(v.equalsIgnoreCase("null") || v.equalsIgnoreCase("")){								
								prev_page=0;
							}
							else{
								prev_page = Integer.parseInt(v);
							}
						if(n.equalsIgnoreCase("next_page"))
						{
							if(v.equalsIgnoreCase("null") || v.equalsIgnoreCase("") ){
								next_page = 0;
								}
							else
							{	
								next_page = Integer.parseInt(v);
							}}
						if(n.equalsIgnoreCase("current_page"))
							{
								current_page = Integer.parseInt(v);
								cp = v;
							}
						
						// An "albums" object is keyed by album id, and each value is parsed as a
						// JSON object of fields.
						if(n.equalsIgnoreCase("albums")){
							
							JSONObject albumsObject = new JSONObject(v);
							JSONArray albumIds = albumsObject.names();
							JSONArray albumValues = albumsObject.toJSONArray(albumIds);
							
							for(int t =0;t<albumValues.length();t++){
								
								String name=albumIds.getString(t);										
								String albumValue=albumValues.getString(t);																	//get the value.
								JSONObject album= new JSONObject(albumValue);
								JSONArray keys = album.names();
								JSONArray values = album.toJSONArray(keys);
								json_length = values.length();
								 exclu = new LinkedHashMap<String, String>();
								musicRestricted=false;
								
								for(int k =0;k<values.length();k++){
									String homeNam = keys.getString(k);
									String homeVal = values.getString(k);
									
										// Only these fields of an album are kept; albums keep no
										// iPhoneLink, so their link later comes from ApiLink.
										if(homeNam.equalsIgnoreCase("ShortDescription") || homeNam.equalsIgnoreCase("Music") || homeNam.equalsIgnoreCase("Photo") || homeNam.equalsIgnoreCase("Name") || homeNam.equalsIgnoreCase("ApiLink"))
											exclu.put(homeNam, homeVal);
										// An entry whose MusicRestricted is "1" is parsed but
										// dropped, so it never gets a row or array slot.
										if(homeNam.equalsIgnoreCase("MusicRestricted") && homeVal.equalsIgnoreCase("1"))
										 musicRestricted=true;
								}
								if(musicRestricted==false){
								count2++;
								String idName= name;
								idNext.add(idName);
							    albums.put(idName, exclu);
								}
								}
								
							}
							// A "smartlists" value is a JSON array of entry objects, whose id
							// comes from the "Id" field.
							if(n.equalsIgnoreCase("smartlists")){
								JSONArray song_values =valueData.getJSONArray(j);
								
								for(int o=0;o<song_values.length();o++){
									// Skips JSON null entries; org.json's NULL object compares
									// equal to null.
									if(!song_values.get(o).equals(null)){
									JSONObject entry = (JSONObject) song_values.get(o);
									JSONArray keys = entry.names();
									 exclu = new LinkedHashMap<String, String>();
									JSONArray values = entry.toJSONArray(keys);
									musicRestricted=false;
									try{
									for(int m=0;m<values.length();m++){
										
										String s_name = keys.getString(m);
										String s_value = values.getString(m);
										if(s_name.equalsIgnoreCase("Id")){
											
											idname = s_value;
										}
										if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("ShortDescription") || s_name.equalsIgnoreCase("iPhoneLink") || s_name.equalsIgnoreCase("Photo") || s_name.equalsIgnoreCase("ApiLink")){
											
											
											exclu.put(s_name, s_value);
										}
										if(s_name.equalsIgnoreCase("MusicRestricted") && s_value.equalsIgnoreCase("1")){
											musicRestricted=true;
										}
										
									}
									if(musicRestricted==false){
									count2++;
									
									idNext.add(idname);
								    albums.put(idname, exclu);
									}
									}
									catch(IndexOutOfBoundsException e){
										e.printStackTrace();
									}
									
									}
									
								}
							}
						}
					}
				}
			
			try{
				// The new page's values are gathered in these count2-long arrays first and copied
				// into the grown arrays after the try blocks.
				more_songs=new String[count2];
				more_singers=new String[count2];
				more_links=new String[count2];
				more_images=new String[count2];
	
		// The grown arrays start with the previous count values, read back from the temp lists.
		items = new String[count+count2];
		singer_name = new String[count+count2];
		links = new String[count+count2];
		myRemoteImages = new String[count+count2];
	
		for(int f=0;f<count;f++){
			items[f] = temp_songs.get(f);
			singer_name[f] = temp_singers.get(f);
			links[f] = temp_links.get(f);
			myRemoteImages[f] = temp_images.get(f);
			
		}
		
		for(int k=0;k<count2;k++){
			IconicRow ir = new IconicRow();
			String Id = idNext.get(k);										//ArrayList of all the id.
			ret = albums.get(Id);												///Get the hsahmap for the corresponding id, and get the map corresponding to name, singer and image and parse it.
						
			// Names longer than 25 characters are cut to 25 and "..." is appended. For example, a
			// 30-character name shows as 28 characters. The literal string "null" becomes a single
			// space.
			if(ret.get("Name")!=null)
			{				
				String name = ret.get("Name");
				String dots = "...";
				if(name.length()>25){
					name = name.substring(0,25);
					 name = name + dots;
				}
			
				if(name.equalsIgnoreCase("null"))
				{
					name=" ";
				}
				
				more_songs[k]=name;
				ir.setSongName(name);
				}
			
			if(ret.get("ShortDescription")!=null)
			{
				String sname = ret.get("ShortDescription");
				String dots = "...";
				// Descriptions are cut the same way, but at 30 characters.
				if(sname.length()>30){
					sname = sname.substring(0,30);
					 sname = sname + dots;
				}
			
				if(sname.equalsIgnoreCase("null"))
				{
					sname=" ";
				}
				more_singers[k]=sname;
				ir.setSingerName(sname);
			}
			
			if(ret.get("Photo")!=null)
			{
					String photo = ret.get("Photo");
				
					if(photo.equalsIgnoreCase("null"))
					{
						photo =" ";
					}
					more_images[k]=photo;
			}
			// Every kept entry gets a row, so row positions match the array indexes.
			inNewUrl.add(ir);
			
			// iPhoneLink is preferred; ApiLink is used only when there is no iPhoneLink.
			if(ret.get("iPhoneLink")!=null)
			{
				String link = ret.get("iPhoneLink");
				if(link.equalsIgnoreCase("null"))
			{
					link=" ";
				}
				more_links[k]=link;
			}
			else if(ret.get("ApiLink")!=null){
				String link = ret.get("ApiLink");
				if(link.equalsIgnoreCase("null"))
				{
					link=" ";
				}
				more_links[k]=link;
			}
			
		}
			}
			
			

			
				catch (Exception e) {
				e.printStackTrace();
			}

			
				}
			 catch (IOException e1) {
				netConnection=6;
				e1.printStackTrace();
			} catch (JSONException e) {
				netConnection=3;
				e.printStackTrace();
			}
			// Fills slots count to count+count2-1. For example, with 10 rows shown and 8 new ones,
			// indexes 10 to 17 are filled.
			for(l=0;l<count2;l++)
			 { 
			
			items[count+l]=more_songs[l];
			singer_name[count+l] = more_singers[l];
			links[count+l] = more_links[l];
			myRemoteImages[count+l] = more_images[l];
			}
			// count advances only here, after the rows are filled, so the footer position seen by
			// onListItemClick moves by count2.
			count=count + count2;
		
			// add(d, ...) inserts at the front rather than replacing, so each list grows by count
			// per call. Its first count entries always equal the current arrays, which is all the
			// next call reads. For example, 10 then 20 rows leave 30 entries, of which the first
			// 20 are current.
			for(int d=0;d<count;d++)
			{
				temp_songs.add(d, items[d]);
				temp_singers.add(d, singer_name[d]);
				temp_links.add(d, links[d]);
				temp_images.add(d, myRemoteImages[d]);
			}
		
			return inNewUrl;
			
				
		}

		
		/**
		 * Fetches and parses the first page into exclusive and id, counting kept entries in count.
		 * It then builds the parallel arrays and the tobeAdded rows and returns the status code
		 * that onCreate's handler switches on.
		 */
		private Integer callUrl(String top_songs_url,Context context){
			ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url,context);
			
			try{
			String response = ihandler.make_connection();
			// A null or "SF" response is treated like a network failure, with code 6.
			if(response == null || response.equalsIgnoreCase("SF"))
			{	netConnection=6;
					return netConnection;				
			}	
			
			JSONObject json = new JSONObject(response);		//Jsonobject
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);
			for(int i=0;i<valArray.length();i++){
				String named = nameArray.getString(i);
				String value = valArray.getString(i);
				if(named.equalsIgnoreCase("data")){
					JSONObject jsonData = new JSONObject(value);
					JSONArray nameData = jsonData.names();
					JSONArray valueData = jsonData.toJSONArray(nameData);				
						
					
					for(int j=0;j<valueData.length();j++){
						String n = nameData.getString(j);						
						String v = valueData.getString(j);
						if(n.equalsIgnoreCase("perpage"))
							perpage = Integer.parseInt(v);
						if(n.equalsIgnoreCase("total"))
							total= Integer.parseInt(v);
						if(n.equalsIgnoreCase("prev_page"))
							if(v.equalsIgnoreCase("null") || v.equalsIgnoreCase("")){								
								prev_page=0;
							}
							else{
								prev_page = Integer.parseInt(v);
							}
						if(n.equalsIgnoreCase("next_page")){
							if(v.equalsIgnoreCase("null") || v.equalsIgnoreCase("")){
								next_page = 0;
								}
							else{
								next_page = Integer.parseInt(v);
							}}
						if(n.equalsIgnoreCase("current_page")){
							current_page = Integer.parseInt(v);
							cp = v;
						}
						
						
						// Parses albums exactly as callNextUrl does, but stores them in exclusive
						// and id and counts them in count.
						if(n.equalsIgnoreCase("albums")){
							
							JSONObject albumsObject = new JSONObject(v);
							JSONArray albumIds = albumsObject.names();
							JSONArray albumValues = albumsObject.toJSONArray(albumIds);
							
							for(int t =0;t<albumValues.length();t++){
								
								String name=albumIds.getString(t);										
								String albumValue=albumValues.getString(t);																	//get the value.
								JSONObject album= new JSONObject(albumValue);
								JSONArray keys = album.names();
								JSONArray values = album.toJSONArray(keys);
								json_length = values.length();
								 exclu = new LinkedHashMap<String, String>();
								musicRestricted=false;
								
								for(int k =0;k<values.length();k++){
									String homeNam = keys.getString(k);
									String homeVal = values.getString(k);
									
										if(homeNam.equalsIgnoreCase("ShortDescription") || homeNam.equalsIgnoreCase("Music") || homeNam.equalsIgnoreCase("Photo") || homeNam.equalsIgnoreCase("Name") || homeNam.equalsIgnoreCase("ApiLink"))
											exclu.put(homeNam, homeVal);
										if(homeNam.equalsIgnoreCase("MusicRestricted") && homeVal.equalsIgnoreCase("1"))
										 musicRestricted=true;
								}
								// count grows only for unrestricted entries, so array sizes and
								// row positions skip restricted ones.
								if(musicRestricted==false){
								count++;
								String idName= name;
								id.add(idName);
							    exclusive.put(idName, exclu);
								}
								}
								
							}
							// Smartlist entries are read in array order, taking the id from the
							// "Id" field and the same field set as in callNextUrl.
							if(n.equalsIgnoreCase("smartlists")){
								JSONArray song_values =valueData.getJSONArray(j);
								
								for(int o=0;o<song_values.length();o++){
									
									JSONObject entry = (JSONObject) song_values.get(o);
									JSONArray keys = entry.names();
									 exclu = new LinkedHashMap<String, String>();
									musicRestricted=false;
									JSONArray values = entry.toJSONArray(keys);
									
									try{
									for(int m=0;m<values.length();m++){
										
										String s_name = keys.getString(m);
										String s_value = values.getString(m);
										if(s_name.equalsIgnoreCase("Id")){
											
											idname = s_value;
										}
										if(s_name.equalsIgnoreCase("Name") || s_name.equalsIgnoreCase("ShortDescription") || s_name.equalsIgnoreCase("iPhoneLink") || s_name.equalsIgnoreCase("Photo") || s_name.equalsIgnoreCase("ApiLink")){
											
											
											exclu.put(s_name, s_value);
										}
										if(s_name.equalsIgnoreCase("MusicRestricted") && s_value.equalsIgnoreCase("1")){
											musicRestricted=true;
										}
										
									}
									if(musicRestricted==false){
									count++;
									
									id.add(idname);
								    exclusive.put(idname, exclu);
									}
									}
									catch(IndexOutOfBoundsException e){
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			
				
				
				// Arrays are sized to the kept entries only, so index k matches the k-th id and
				// the k-th adapter row.
				items = new String[count];
				singer_name = new String[count];
				links = new String[count];
				myRemoteImages = new String[count];
			
				// Applies the same truncation, "null" replacement and link preference as
				// callNextUrl.
				for(int k=0;k<count;k++){
					IconicRow ir = new IconicRow();
					String Id = id.get(k);										//ArrayList of all the id.
					ret = exclusive.get(Id);												///Get the hsahmap for the corresponding id, and get the map corresponding to name, singer and image and parse it.
				
					if(ret.get("Name")!=null)
					{				
						String name = ret.get("Name");
						String dots = "...";
						if(name.length()>25){
							name = name.substring(0,25);
							 name = name + dots;
						}
					
						if(name.equalsIgnoreCase("null"))
						{
							name=" ";
						}
						
						items[k]=name;
						ir.setSongName(name);
						}
					
					if(ret.get("ShortDescription")!=null)
					{
						String sname = ret.get("ShortDescription");
						String dots = "...";
						if(sname.length()>30){
							sname = sname.substring(0,30);
							 sname = sname + dots;
						}
					
						if(sname.equalsIgnoreCase("null"))
						{
							sname=" ";
						}
						singer_name[k]=sname;
						ir.setSingerName(sname);
					}
					if(ret.get("Photo")!=null)
					{
							String photo = ret.get("Photo");
							
							if(photo.equalsIgnoreCase("null"))
							{
								photo =" ";
							}
							myRemoteImages[k]=photo;					
					}
					// Every kept entry becomes an adapter row, as in callNextUrl.
					tobeAdded.add(ir);
					if(ret.get("iPhoneLink")!=null)
					{
						String link = ret.get("iPhoneLink");
						if(link.equalsIgnoreCase("null"))
					{
							link=" ";
						}
						links[k]=link;
					}
					else if(ret.get("ApiLink")!=null){
									String link = ret.get("ApiLink");
									if(link.equalsIgnoreCase("null"))
									{
										link=" ";
									}
									links[k]=link;
								}
					
				}				
				// Seeds the temp lists that callNextUrl reads its first count values from.
				for(int d=0;d<count;d++)
				{
				temp_songs.add(d, items[d]);
				temp_singers.add(d, singer_name[d]);
				
				temp_images.add(d, myRemoteImages[d]);
				temp_links.add(d, links[d]);
				}						
					
				// Code 1 is set only after every array and row is built.
				netConnection=1;
				
			} catch (IOException e1) {
				// I/O failures give code 6, which shows the connection dialog.
				netConnection=6;
				e1.printStackTrace();
			} catch (JSONException e) {
				Log.i("JSONException occuring", "JSONException");
				// The flag distinguishes a parse failure from other failures for the no-results
				// dialog.
				jsonException =true;
				netConnection=3;
				e.printStackTrace();
			}
			
			return netConnection;
		
	}
	
	/**
	 * Adapter whose row list is tobeAdded. Text comes from each IconicRow, and the image URL comes
	 * from myRemoteImages at the same position.
	 */
	class IconicAdapter extends ArrayAdapter<IconicRow>{
		
		Activity context;
		HashMap<String,String> ret = new HashMap<String,String>();
		private ArrayList<IconicRow> items;
		AsyncLoader async;
		private ListView listView;
		Bitmap defaultImage=null;
		Context context2;
		/**
		 * The default image is decoded once here and reused for every row whose bitmap is not
		 * cached yet.
		 */
		IconicAdapter(Activity context,ArrayList<IconicRow> items,ListView listView){				
				super(context,R.layout.exclusive,items);
				this.context=context;
				this.items=items;
				async = new AsyncLoader();
				this.listView = listView;
				defaultImage = BitmapFactory.decodeResource(
						  getResources(),R.drawable.no_pic_small);		
				
		}
		
		/**
		 * Inflates a fresh row for every call and fills it from the IconicRow at that position.
		 */
		@Override
		public View getView(int position,View convertView,ViewGroup parent){   
			View row_inflated =null;
						
			row_inflated= View.inflate(context,R.layout.exclusive,null);			
			wrapper = new ViewWrapper(row_inflated);
			row_inflated.setTag(wrapper);
			
			IconicRow ir = items.get(position);			
			wrapper.getSongName().setText(ir.getSongName());  		
			wrapper.getSingerName().setText(ir.getSingerName());  		
			ImageView imgview = wrapper.getIcon();
			// The view is tagged with its image URL so the load callback can find the view still
			// showing that URL.
			String imageUrl = myRemoteImages[position];
			imgview.setTag(imageUrl);
			// Returns a cached bitmap if there is one; otherwise the callback runs once the image
			// has loaded.
			Bitmap cachedImage = async.loadDrawable(myRemoteImages[position], new AsyncLoader.ImageCallback(){
							
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// If the row has scrolled away no view carries that tag, the lookup returns
					// null, and the bitmap is not set.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
					// Refreshes the list so rows built later pick up the newly cached image.
					notifyDataSetChanged();
				}
									
				});
			
			// Shows the default image until the real one arrives through the callback.
			if (cachedImage != null) {
				imgview.setImageBitmap(cachedImage);
			} else {
				imgview.setImageBitmap(defaultImage);
			}
			
			
			return(row_inflated);
		}
		
	}
				
}
