/*
 * Shows song search results in a paged list and starts playback of the chosen songs. onCreate
 * builds the request URL from the extras and fetches the first page on a worker thread through
 * callUrl. That call fills the parallel items_* arrays, the temp_* lists and the adapter's rows,
 * then posts the result back to the UI thread. Tapping the footer fetches the next page with
 * callNextUrl, which grows those arrays and count, and the new rows are appended to the adapter. A
 * row tap, "play all" or "shuffle" passes the arrays to play_song, so those arrays must be filled
 * before any of them is used.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Most fields are written by callUrl or callNextUrl on a worker thread and read on the UI
	 * thread inside mHandler.post, after the worker has finished writing them.
	 */
	public class SearchSong extends ListActivity{

		Activity activity;
		Context context,ctx;
		String top_songs_url,search_string;
		String nextSong;
		/**
		 * These paging values are static, so all instances of this activity share them. They are
		 * overwritten from "SongsMeta" on every fetch. next_page is 0 when the server gives no
		 * next page.
		 */
		static Integer next_page,prev_page,total,current_page;
		/**
		 * Number of "Id" keys on the page most recently fetched by callNextUrl. The UI thread uses
		 * it to know how many returned rows to append.
		 */
		Integer count2;
		int perpage,l;
		/**
		 * Created during field initialisation, which runs on the UI thread when the activity is
		 * built. Runnables posted to it from the worker threads therefore run on the UI thread.
		 */
		Handler mHandler=new Handler();
	    private ProgressDialog pd;

		/**
		 * Per-song fields keyed by the song's Id. A repeated Id replaces the earlier map, while id
		 * still lists the Id twice.
		 */
		private LinkedHashMap<String,LinkedHashMap<String,String>> albums=new LinkedHashMap<String,LinkedHashMap<String,String>>();

		/**
		 * Rows of the first page. This same list becomes the IconicAdapter's backing list, so
		 * ic.add later appends to it.
		 */
		ArrayList<IconicRow> tobeAdded=new ArrayList<IconicRow>();
		ArrayList<IconicRow> inNewUrl;

		
		String[] album_image;
		ListView listview;
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> ret1 = new HashMap<String,String>();
		HashMap<String,Bitmap> bitMap=new HashMap<String, Bitmap>();
		LinkedHashMap<String, String> ret=new LinkedHashMap<String, String>();
		private LinkedHashMap<String,String> alb;

		/**
		 * Ids in response order. n-th entry picks the map in albums for row n.
		 */
		private List<String> id = new ArrayList<String>();
		int json_length = 0;
		/**
		 * Both arrays are replaced by the "urls" and "names" extras in onCreate.
		 */
		String[] song_ids = new String[100];
		String[] names = new String[100];

		TextView t;
		TextView label;
		TextWrapper wrapper;
		/**
		 * Copies of every row loaded so far, used by callNextUrl to refill the enlarged items_*
		 * arrays. Refills call add(d, …), which inserts rather than replaces, so older copies
		 * shift past index count; only the first count entries are ever read.
		 */
		ArrayList<String> temp_songs=new ArrayList<String>();
		ArrayList<String> temp_singers=new ArrayList<String>();
		ArrayList<String> temp_links=new ArrayList<String>();
		ArrayList<String> temp_images=new ArrayList<String>();
		ArrayList<String> temp_cast=new ArrayList<String>();
		ArrayList<String> temp_director=new ArrayList<String>();
		ArrayList<String> temp_music=new ArrayList<String>();
		ArrayList<String> temp_year=new ArrayList<String>();
		ArrayList<String> temp_likes=new ArrayList<String>();
		ArrayList<String> temp_favs=new ArrayList<String>();
		ArrayList<String> temp_lyricist=new ArrayList<String>();
		ArrayList<String> temp_albumName=new ArrayList<String>();
		ArrayList<String> temp_link=new ArrayList<String>();

		/**
		 * Parallel arrays in which index i describes list row i. Each load recreates them with
		 * length count, and the adapter's getView reads items_song and items_singer by row
		 * position.
		 */
		String[] items_song,items_cast,items_director,items_music;
		String[] items_year,items_likes,items_fav,items_lyricist;
		String[] items_albumName,items_singer,items_link;
		String[] more_songs,more_singers,more_links,more_images,more_cast,more_director,more_year;
		String[] more_music,more_likes,more_favs,more_lyricist,more_albumNames,more_link;
		String[] links;

		int song_position=0;
		String link,idname=null;
		LinearLayout ll,l3;
		ProgressBar pd2;
		
		/**
		 * Rows loaded so far across all pages. It is also the list position of the footer, because
		 * the footer sits right after the last row.
		 */
		Integer count=0;
		/**
		 * nextPressed is true while a next-page fetch is running, so footer taps are ignored
		 * meanwhile.
		 */
		boolean free=false,jsonException=false,nextPressed=false;
		IconicAdapter ic;
		ListAdapter adap;
		
		// 1 = success, 2 = response error, 3 = no results, 6 = connection failure
		Integer netConnection=1;
		
		
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.search_song);
				
			// The extras "urls", "position" and "search_string" must be present. search_string is
			// trimmed before it goes into the URL.
			Bundle b=getIntent().getExtras();
			context=this;
			song_ids=b.getStringArray("urls");
			song_position=b.getInt("position");
			names=b.getStringArray("names");
			search_string=b.getString("search_string");
			search_string=search_string.trim();
			// "Load more" footer, built once here and re-added each time another page is known to
			// exist.
			t=new TextView(context);
			t.setText("Load more results");
			t.setTextSize(19);
			t.setHeight(45);
			t.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams tln = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tln.setMargins(40, 10, 0, 0);
			l3=new LinearLayout(this);
			l3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			l3.setBackgroundColor(Color.WHITE);
			l3.addView(t,tln);

			// Example: with a base URL "api/songs" and search " rock ", the trimmed term gives
			// top_songs_url "api/songs/rock".
			String top_songs=song_ids[song_position];
			top_songs_url=top_songs+"/"+search_string;
			listview=getListView();
			adap=getListAdapter();
			// Dismissed by the worker thread after callUrl returns, or in onPause if it is still
			// showing then.
			pd = Util.getProgressDialog(SearchSong.this, "Loading...",null);

				
			activity = SearchSong.this;
			Ads lorrilioAds=new Ads(this,activity);
			lorrilioAds.show(this,activity);



			// Inside the anonymous Runnables `this` means the Runnable, so the activity is
			// captured here for the adapter constructor.
			final SearchSong page=this;
			new Thread(new Runnable() {
				public void run() {				


					// The network call and JSON parsing run off the UI thread. callUrl also fills
					// the arrays and tobeAdded before anything is posted back.
					netConnection=callUrl(top_songs_url,context);

					pd.dismiss();												
								
					// Views and the adapter may only be touched on the UI thread, so the outcome
					// is applied through mHandler.
					mHandler.post(new Runnable() {
						
						public void run() {
							if(netConnection==1)
							{
								// The footer appears only when more songs exist than fit on one
								// page. Example: total 45 and perpage 20 add it, while total 20
								// does not.
								if(total>perpage)
									listview.addFooterView(l3);
								

								ic=new  IconicAdapter(page,tobeAdded);
								setListAdapter(ic);
							}
							else if(netConnection==2)
							{

								new AlertDialog.Builder(context).setTitle("Please try again!!!!")
								.setMessage("Something went wrong while accessing the server")
								.setNeutralButton("Close", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dlg, int sumthin) {
									}
								}).show();
							}
							else if(netConnection==3)
							{
								new AlertDialog.Builder(context).setTitle("No Song search results found for "+search_string)
								.setMessage("Please try some other search term")
								.setNeutralButton("Close", new  DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dlg, int sumthin) {
										finish();
									}
								}).show();
							}
							else if(netConnection==6)
							{
								new AlertDialog.Builder(context)
								.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
								.setNeutralButton("Close", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dlg, int sumthin) {
										
									}
								}).show();
							}
						}
					});
				}
			}).start();


			// Sends the whole loaded list to play_song, starting at position 0. The arrays stay
			// null until callUrl has filled them.
			Button play_all=(Button)findViewById(R.id.playall);
			play_all.setOnClickListener(new android.view.View.OnClickListener() {

				
				public void onClick(View arg0) {
					Intent i=new Intent(context,play_song.class);
					Bundle b=new Bundle();
					b.putString("mode", "normal");
					b.putString("type", "topten");
					b.putStringArray("album_image", album_image);
					b.putInt("position", 0);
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
					// "id" carries the URL array from the extras, and "song_position" its selected
					// index.
					b.putStringArray("id", song_ids);
					b.putInt("song_position", song_position);
					b.putStringArray("albumLink",links);
					b.putInt("no_of_songs",count);
					i.putExtras(b);
					startActivityForResult(i,2);
				}
			});

			Button shuffle=(Button)findViewById(R.id.shuffle);
			shuffle.setOnClickListener(new android.view.View.OnClickListener() {
				
				public void onClick(View arg0) {

					// Maps each output slot to the source row it takes its data from.
					HashMap<Integer, Integer> shuffleOrder=new HashMap<Integer, Integer>();
					Integer cnt=0;
					String shuffle_songs[] = new String[count];
					String shuffle_singers[] = new String[count];
					String shuffle_links[] = new String[count];
					String shuffle_images[] = new String[count];
					String shuffle_cast[] = new String[count];
					String shuffle_director[] = new String[count];
					String shuffle_music[] = new String[count];
					String shuffle_year[] = new String[count];
					String shuffle_lyricist[] = new String[count];
					String shuffle_likes[] = new String[count];
					String shuffle_favs[] = new String[count];
					String shuffle_albumNames[] = new String[count];
					String shuffle_link[]=new String[count];
					Integer posit;

					// build a random permutation of the song indices
					while(!cnt.equals(count))
					{
						Random random=new Random();
						Integer number=random.nextInt(count);

						if(!(shuffleOrder.containsValue(number)))
						{
							shuffleOrder.put(cnt,number);
							cnt++;
						}		
					}


					for(int o=0;o<count;o++)
						posit=shuffleOrder.get(o);
					
					// Example: with count 3 and the order {0→2, 1→0, 2→1}, slot 0 gets row 2's
					// data, slot 1 gets row 0's and slot 2 gets row 1's.
					for(cnt=0;cnt<count;cnt++)
					{
						posit=shuffleOrder.get(cnt);
						shuffle_singers[cnt]=items_singer[posit];
						shuffle_songs[cnt]=items_song[posit];
						shuffle_links[cnt]=items_link[posit];
						shuffle_images[cnt]=album_image[posit];
						shuffle_cast[cnt]=items_cast[posit];
						shuffle_director[cnt]=items_director[posit];
						shuffle_music[cnt]=items_music[posit];
						shuffle_year[cnt]=items_year[posit];
						shuffle_lyricist[cnt]=items_lyricist[posit];
						shuffle_likes[cnt]=items_likes[posit];
						shuffle_favs[cnt]=items_fav[posit];
						shuffle_albumNames[cnt]=items_albumName[posit];
						// shuffle_link is filled from the album links, while shuffle_links is
						// filled from items_link.
						shuffle_link[cnt]=links[posit];
					}

					Intent i=new Intent(context,play_song.class);
					Bundle b=new Bundle();
					b.putString("mode", "normal");
					b.putString("type", "topten");
					b.putStringArray("album_image", shuffle_images);
					b.putInt("position", 0);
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
					b.putStringArray("id", song_ids);
					b.putInt("song_position", song_position);
					b.putInt("no_of_songs",count);
					b.putStringArray("albumLink", shuffle_link);

					i.putExtras(b);
					startActivityForResult(i,2);
				}
			});
		}



		@Override
		public void onDestroy() {
			super.onDestroy();

		}

		@Override
		public void onResume() {
				super.onResume();			
		}

		@Override
		public void onStart()
		{
			super.onStart();
			// APP_TYPE defaults to "free". That value sets the free flag and selects which stored
			// Flurry key is read.
			SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);       
			String FLURRY_KEY="";
	         String apptype=preferences.getString("APP_TYPE","free");
	         if(apptype.equalsIgnoreCase("free"))
	         {
	        	 free = true;
				 FLURRY_KEY=preferences.getString("FLURRY_FREE_KEY","YOUR_FLURRY_API_KEY");
	         }
	         else	 
	        	FLURRY_KEY=preferences.getString("FLURRY_PAID_KEY","YOUR_FLURRY_API_KEY");
			
			// This session is opened here and closed in onStop, so each start is paired with one
			// stop.
			FlurryAgent.onStartSession(context,FLURRY_KEY);
			FlurryAgent.onEvent("SEARCH_VIEW_SONGS", null);
		 	
		}
		@Override
		public void onPause() {
			super.onPause();
			// The loading dialog is closed when the activity pauses, even if the fetch has not
			// finished.
			if ( pd != null && pd.isShowing()){
				pd.dismiss();
			}
		}
	    @Override
	    public void onStop() {
	      super.onStop();
	      FlurryAgent.onEndSession(context);
	    }
		
	    @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	    	
	    	// Example: with 20 rows, positions 0 to 19 are songs and position 20 is the footer.
	    	final int footerViewPosition = count ;
	    	if(position ==footerViewPosition)
	    	{
	    		// A tap on the loading footer while a page loads starts no second load.
	    		if(nextPressed)
	    			return;
	    		// Swaps the "Load more" footer for the loading footer built below.
	    		listview.removeFooterView(l3);
			
		    	ll=new LinearLayout(this);
		    	
		    	TextView t2=new TextView(this);
		    	t2.setText("Loading..please wait..");
				t2.setTextSize(19);
				t2.setHeight(45);
				t2.setTextColor(Color.BLUE);

                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams tld = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp.setMargins(40, 10, 0, 0);
                tld.setMargins(20, 5, 0, 0); 
                
		    	pd2=new ProgressBar(this);
		    	pd2.setBackgroundResource(R.drawable.rot);

		    	ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				ll.addView(t2, tlp);
				ll.addView(pd2, tld);
			    ll.setBackgroundColor(Color.WHITE);
		    	listview.addFooterView(ll);
		    	
		    	// A next_page of 0 means the last response gave no next page.
		    	if(next_page!=0) 
		    	{
		    		String np=next_page.toString();
		    		// top_songs_url is never reassigned, so unless it contains a "page" segment d
		    		// stays 0 and the whole URL is used. Example: "api/songs/rock" with next_page
		    		// 2 gives "api/songs/rock/page/2".
		    		String[] url_break=top_songs_url.split("/");
		    		int url_length = url_break.length;
		    		
		    		int d = 0;
		    		for ( int p = 0; p < url_length ; p++)
		    		{
		    			if(url_break[p].equalsIgnoreCase("page"))
		    				d = p; 
		    		}
		    		
		    		String url = new String();
		    		for ( int q = 0; q < d ; q++)
		    		{
		    			String ub = url_break[q] + "/";
		    			url = url + ub;
		    		}
		    		if( d == 0)
		    			url = top_songs_url;
		    		
		    		nextSong = url + "/page/" + np;
		    		
		    		// The flag is set before the thread starts, so a second tap returns early. It
		    		// is cleared only on the UI thread once the result arrives.
		    		nextPressed=true;
		    		new Thread(new Runnable() {
						
						public void run() {
							
							// Besides returning the new rows, callNextUrl grows the items_* arrays
							// and count on this worker thread.
							final ArrayList<IconicRow> inNewUrl=callNextUrl(nextSong,count,context);
							
							
							mHandler.post(new Runnable() 
							{
								 public void run() 
								 {
									nextPressed=false;
									// A null list is treated as a network failure. No rows are
									// added and the "Load more" footer comes back.
									if(inNewUrl!=null)
									{
										listview.removeFooterView(ll);
									
									// Only count2 rows are appended. ic.add puts each one into the
									// adapter's backing list tobeAdded.
									for(int k=0;k<count2;k++)
									{
										IconicRow ir=inNewUrl.get(k);
										ic.add(ir);
										
									}
									ic.notifyDataSetChanged();
									// The "Load more" footer comes back only if the response named
									// a further page.
									if(next_page!=0)
									   
									   listview.addFooterView(l3);
																											
									}
									
									else
									{
										listview.removeFooterView(ll);
										listview.addFooterView(l3);
										new AlertDialog.Builder(context).setTitle("Network Failure!!")
										       .setMessage("Please check your internet connection and try again!!")
										       .setNeutralButton("Close", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dlg, int sumthin) {
														
													}
												}).show();
									}
								 }
							});
						}
		    		}).start();
		    	} 
		    	else
		    	{
		    	new AlertDialog.Builder(context).setTitle("No Next Page")
			       .setMessage("You are viewing the last page!!")
			       .setNeutralButton("Close", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dlg, int sumthin) {
						}
					}).show();
		    	}
			}
	    	else
	    	{
	    		// Song rows come before the footer, so position indexes straight into the items_*
	    		// arrays.
	    		Intent i=new Intent(this,play_song.class);
				Bundle b=new Bundle();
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
				b.putInt("song_position", song_position);
				b.putInt("no_of_songs",count);
				b.putStringArray("albumLink",links);
				i.putExtras(b);
				startActivityForResult(i,2);
	    	}
	    }
	    /**
	     * Fetches one further page, parses it into albums2 and idNext, and enlarges the items_*
	     * arrays to count+count2. Old rows are copied back from the temp_* lists and the new ones
	     * appended. It then adds count2 to count, refreshes the temp lists and returns the new
	     * rows. It returns null only for an empty or "SF" response. The start argument is not
	     * read.
	     */
	    private ArrayList<IconicRow> callNextUrl(String nextUrl , int start ,Context context)
	    {
	    	List<String> idNext = new ArrayList<String>();
			LinkedHashMap<String,LinkedHashMap<String,String>> albums2=new LinkedHashMap<String,LinkedHashMap<String,String>>();
	    	// Reset on every call. It counts the "Id" keys of this page only.
	    	count2=0;
	    	inNewUrl = new ArrayList<IconicRow>();
	    	ServerAPIhandler ihandler=new ServerAPIhandler(nextUrl,context);
	    	try {
				String response= ihandler.make_connection();
				// A null response or the literal "SF" is reported as code 6 and returns null,
				// which the caller shows as a network failure.
				if (response == null || response.equalsIgnoreCase("SF")) {
					netConnection = 6;
					return null;
				}
				// Expected shape is a top-level object with "data", which holds "SongsMeta"
				// (paging values) and "Songs" (an array of song objects). Keys are matched
				// ignoring case.
				JSONObject json=new JSONObject(response);
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);

				for (int i = 0; i < valArray.length(); i++) {
					String named = nameArray.getString(i);
					String value = valArray.getString(i);

					if (named.equalsIgnoreCase("data")) {
						JSONObject jsonData = new JSONObject(value);
						JSONArray nameData = jsonData.names();
						JSONArray valueData = jsonData.toJSONArray(nameData);
						for (int j = 0; j < valueData.length(); j++) {
							String n = nameData.getString(j);
							String v = valueData.getString(j);

							if (n.equalsIgnoreCase("SongsMeta")) {
								JSONObject songMeta = new JSONObject(v);
								JSONArray smName = songMeta.names();
								JSONArray smValue = songMeta
										.toJSONArray(smName);
								for (int m = 0; m < smValue.length(); m++) {
									String metName = smName.getString(m);
									String metValue = smValue.getString(m);
									if (metName.equalsIgnoreCase("perpage")) {
										perpage = Integer.parseInt(metValue);
									}
									if (metName.equalsIgnoreCase("total")) {

										total = Integer.parseInt(metValue);
									}
									if (metName.equalsIgnoreCase("prev_page")) {
										// An empty or "null" prev_page is stored as 0, the same
										// no-page marker used for next_page.
										if (metValue
												.equalsIgnoreCase("")
												|| metValue
														.equalsIgnoreCase("null")) {
											prev_page = 0;
										} else {
											prev_page = Integer
													.parseInt(metValue);
										}
									}
									if (metName.equalsIgnoreCase("next_page")) {
										if (metValue
												.equalsIgnoreCase("")
												|| metValue
														.equalsIgnoreCase("null")) {
											next_page = 0;
										} else {
											next_page = Integer
													.parseInt(metValue);
										}
									}
									if (metName
											.equalsIgnoreCase("current_page")) {
										current_page = Integer
												.parseInt(metValue);
									}
								}
							}

							if (n.equalsIgnoreCase("Songs")) {
								JSONArray song_values = valueData.getJSONArray(j);
								for (int o = 0; o < song_values.length(); o++) {
									// Each song object has flat fields plus a nested "Album"
									// object. Its keys are walked in the order names() returns
									// them.
									JSONObject song = (JSONObject) song_values.get(o);
									JSONArray keys = song.names();
									alb = new LinkedHashMap<String, String>();
									JSONArray values = song.toJSONArray(keys);

									try {
										for (int m = 0; m < values.length(); m++) {
											String s_name = keys.getString(m);
											String s_value = values.getString(m);

											// The Id is remembered in idname, and the whole map is
											// stored under it after all keys are read, so key
											// order within the song does not matter.
											if (s_name.equalsIgnoreCase("Id")) 
										    {
												
												 count2++;
												 idname = s_value;
												 idNext.add(s_value);
										    }
											if (s_name.equalsIgnoreCase("Name")
													|| s_name
															.equalsIgnoreCase("Singers")
													|| s_name
															.equalsIgnoreCase("AppLink")
													|| s_name.equalsIgnoreCase("Likes")
													|| s_name.equalsIgnoreCase("Favorites")
													|| s_name.equalsIgnoreCase("Link")) {
												alb.put(s_name, s_value);
											
											}

											// Album fields are stored under their own keys; the
											// album's Name becomes "AlbumName" and its Link
											// "albumLink", so they do not overwrite the song's
											// "Name" and "Link". getString throws JSONException
											// when a field is absent, which ends parsing with code
											// 2.
											if (s_name.equalsIgnoreCase("Album")) {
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
												alb.put("Photo", photo);
												link=albumvalues.getString("Link");
												alb.put("albumLink", link);
												
											}
										}
										albums2.put(idname, alb);
									} catch (IndexOutOfBoundsException e) {

										e.printStackTrace();
									}
								} 
							} 
						}
					} 
				} 
				// Any exception while building the arrays is printed and the rows built so far are
				// kept.
				try
				{   
					more_songs=new String[count2];
					more_singers=new String[count2];
					more_links=new String[count2];
					more_images=new String[count2];
					more_cast=new String[count2];
					more_director=new String[count2];
					more_year=new String[count2];
					more_music=new String[count2];
					more_likes=new String[count2];
					more_favs=new String[count2];
					more_lyricist=new String[count2];
					more_albumNames=new String[count2];
					more_link=new String[count2];
				
					// Example: 20 rows loaded and 20 new ones give arrays of length 40. Indices 0
					// to 19 are refilled from the temp lists just below.
					items_song=new String[count+count2];
					items_singer=new String[count+count2];
					items_link=new String[count+count2];
					album_image=new String[count+count2];
					items_cast=new String[count+count2];
					items_director=new String[count+count2];
					items_music=new String[count+count2];
					items_year=new String[count+count2];
					items_likes=new String[count+count2];
					items_fav=new String[count+count2];
					items_lyricist=new String[count+count2];
					items_albumName=new String[count+count2];
					links=new String[count+count2];
				
					for(int f=0;f<count;f++)
					{
						items_song[f]=temp_songs.get(f);
						items_singer[f]=temp_singers.get(f);
						items_link[f]=temp_links.get(f);
						album_image[f]=temp_images.get(f);
						items_cast[f]=temp_cast.get(f);
						items_director[f]=temp_director.get(f);
						items_music[f]=temp_music.get(f);
						items_year[f]=temp_year.get(f);
						items_likes[f]=temp_likes.get(f);
						items_fav[f]=temp_favs.get(f);
						items_lyricist[f]=temp_lyricist.get(f);
						items_albumName[f]=temp_albumName.get(f);
						links[f]=temp_link.get(f);
						
					}
				
					
					// Rows are built in Id order. A name over 25 characters is cut to 25 plus
					// "...", so a 30-character name shows 25 characters followed by "...".
					for(int q=0;q<count2;q++)
					{
						IconicRow ir=new IconicRow();
						ret = albums2.get(idNext.get(q));
						String dots="...";
						try
						{
						String name=ret.get("Name");
						if(name.length()>25)
						{
							name=name.substring(0, 25);
							name+=dots;
						}
						more_songs[q]=name;
						ir.setSongName(name);
			
						}	
						catch(NullPointerException ex)
						{
							ex.printStackTrace();
						}
						try
						{
						 String description = ret.get("Singers");
						 // A "null" singers string becomes a blank, and anything over 50
						 // characters is cut to 50 plus "...".
						 if(description.equalsIgnoreCase("null"))
							description = " ";
						 if(description.length()>50)
						 {
							 description=description.substring(0, 50);
							 description+=dots;
						 }
						 
						 more_singers[q]=description;
						 ir.setSingerName(description);
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
						}
						try
						{
							more_images[q]=ret.get("Photo");	
							more_links[q]=ret.get("AppLink");
							more_cast[q]=ret.get("Cast");	
							more_director[q]=ret.get("Director");
							more_music[q]=ret.get("Music");
							more_likes[q]=ret.get("Likes");	
							more_favs[q]=ret.get("Favorites");
							more_year[q]=ret.get("Year");
							more_lyricist[q]=ret.get("Lyricist");
							more_albumNames[q]=ret.get("AlbumName");
							more_link[q]=ret.get("albumLink");
			
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
						}
						// The row is added even if one of its fields could not be read above, so
						// inNewUrl holds count2 rows.
						inNewUrl.add(ir);
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			} 
			catch (IOException e1) {
				netConnection=6;
				e1.printStackTrace();
			} 
			catch (JSONException e) {
				netConnection=2;
				e.printStackTrace();
			}
			   // Appends the new page after the old rows at offset count. This runs before count
			   // is increased, so count still means the old row count.
			   for(l=0;l<count2;l++)
			   {   
				  items_song[count+l]=more_songs[l];
				  items_singer[count+l]=more_singers[l];
				  items_link[count+l]=more_links[l];
				  album_image[count+l]=more_images[l];
				  items_cast[count+l]=more_cast[l];
				  items_director[count+l]=more_director[l];
				  items_music[count+l]=more_music[l];
				  items_year[count+l]=more_year[l];
				  items_likes[count+l]=more_likes[l];
				  items_fav[count+l]=more_favs[l];
				  items_lyricist[count+l]=more_lyricist[l];
				  items_albumName[count+l]=more_albumNames[l];
				  links[count+l]=more_link[l];
			   }
		   
		   // From here count covers every loaded row, and it is also the footer's new list
		   // position.
		   count+=count2;
			
			// Rewrites the first count temp entries so the next call to this method sees every row
			// loaded so far.
			for(int d=0;d<count;d++)
			{

				temp_songs.add(d,items_song[d]);
				temp_singers.add(d,items_singer[d]);
				temp_links.add(d,items_link[d]);
				temp_cast.add(d,items_cast[d]);
				temp_director.add(d,items_director[d]);
				temp_music.add(d,items_music[d]);
				temp_year.add(d,items_year[d]);
				temp_likes.add(d,items_likes[d]);
				temp_favs.add(d,items_fav[d]);
				temp_lyricist.add(d,items_lyricist[d]);
				temp_albumName.add(d,items_albumName[d]);
				temp_images.add(d,album_image[d]);
				temp_link.add(d,links[d]);
			}
			return inNewUrl;
	    }
	    
		/**
		 * Loads the first page. It parses the same JSON shape as callNextUrl into albums and id,
		 * builds the items_* arrays of length count and the rows in tobeAdded, and copies the rows
		 * into the temp lists. It returns the netConnection code that onCreate's posted Runnable
		 * shows: 6 for an IOException or an empty or "SF" response, 3 for a JSONException,
		 * otherwise 1.
		 */
		private Integer callUrl(String top_songs_url, Context context) {
			
			ServerAPIhandler ihandler=new ServerAPIhandler(top_songs_url,context);
			try {
				String response= ihandler.make_connection();
				if (response == null || response.equalsIgnoreCase("SF")) {
					netConnection = 6;
					return netConnection;
					
				}
				
				JSONObject json=new JSONObject(response);
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);
		
				for (int i = 0; i < valArray.length(); i++) {
					String name = nameArray.getString(i);
					String value = valArray.getString(i);
	
					if (name.equalsIgnoreCase("data")) {
						JSONObject jsonData = new JSONObject(value);
						JSONArray nameData = jsonData.names();
						JSONArray valueData = jsonData.toJSONArray(nameData);
						for (int j = 0; j < valueData.length(); j++) {
							String n = nameData.getString(j);
							String v = valueData.getString(j);
		
							if (n.equalsIgnoreCase("SongsMeta")) {
								JSONObject songMeta = new JSONObject(v);
								JSONArray smName = songMeta.names();
								JSONArray smValue = songMeta
										.toJSONArray(smName);
								for (int m = 0; m < smValue.length(); m++) {
									String metName = smName.getString(m);
									String metValue = smValue.getString(m);
									if (metName.equalsIgnoreCase("perpage")) {
										perpage = Integer.parseInt(metValue);
									}
									if (metName.equalsIgnoreCase("total")) {
		
										total = Integer.parseInt(metValue);
									}
									if (metName.equalsIgnoreCase("prev_page")) {
										if (metValue
												.equalsIgnoreCase("")
												|| metValue
														.equalsIgnoreCase("null")) {
											prev_page = 0;
										} else {
											prev_page = Integer
													.parseInt(metValue);
										}
									}
									if (metName.equalsIgnoreCase("next_page")) {
										if (metValue.equalsIgnoreCase("")
												|| metValue.equalsIgnoreCase("null")) {
											next_page = 0;
										} else {
											next_page = Integer
													.parseInt(metValue);
										}
									}
									if (metName
											.equalsIgnoreCase("current_page")) {
										current_page = Integer
												.parseInt(metValue);
									}
								}
							}
		
							if (n.equalsIgnoreCase("Songs")) {
								JSONArray song_values = valueData
										.getJSONArray(j);
								for (int o = 0; o < song_values.length(); o++) {
									JSONObject song = (JSONObject) song_values
											.get(o);
									JSONArray keys = song.names();
									alb = new LinkedHashMap<String, String>();
									JSONArray values = song.toJSONArray(keys);
		
									try {
										for (int m = 0; m < values.length(); m++) {
											String s_name = keys.getString(m);
											String s_value = values.getString(m);
		
											if (s_name
													.equalsIgnoreCase("Id")) {
												// count is bumped for each Id, so after this method
												// it equals the number of first-page songs.
												count++;
												idname = s_value;
												id.add(s_value);
											}
											// Every page stores the playable link under
											// "AppLink", as callNextUrl does.
											if (s_name
													.equalsIgnoreCase("Name")
													|| s_name
															.equalsIgnoreCase("Singers")
													|| s_name
															.equalsIgnoreCase("AppLink")
													|| s_name.equalsIgnoreCase("Likes")
													|| s_name.equalsIgnoreCase("Favorites")
													|| s_name
															.equalsIgnoreCase("Link")) {
												alb.put(s_name,
														s_value);
											
											}
		
											if (s_name
													.equalsIgnoreCase("Album")) {
												JSONObject albumvalues = new JSONObject(
														s_value);
												String cast = albumvalues
														.getString("Cast");
												alb.put("Cast", cast);
												String lyricist = albumvalues
														.getString("Lyricist");
												alb.put("Lyricist",
														lyricist);
												String director = albumvalues
														.getString("Director");
												alb.put("Director",
														director);
												String year = albumvalues
														.getString("Year");
												alb.put("Year", year);
												String albumName = albumvalues
														.getString("Name");
												alb.put("AlbumName",
														albumName);
												String musicBy = albumvalues
														.getString("Music");
												alb.put("Music", musicBy);
												String photo = albumvalues
														.getString("Photo");
												alb.put("Photo", photo);
												link=albumvalues.getString("Link");
												alb.put("albumLink", link);
												
											}
										
											
										}
										albums.put(idname, alb);
									} catch (IndexOutOfBoundsException e) {
		
										e.printStackTrace();
									}
								} 
							} 
						}
					} 
				} 
				// All arrays share length count, keeping index n tied to row n.
				items_song=new String[count];
				items_link=new String[count];
				items_singer=new String[count];
				album_image=new String[count];
				items_cast=new String[count];
				items_director=new String[count];
				items_music=new String[count];
				items_likes=new String[count];
				items_fav=new String[count];
				items_year=new String[count];
				items_lyricist=new String[count];
				items_albumName=new String[count];
				links=new String[count];
				
				for(int n=0;n<count;n++)
				{
					IconicRow ir=new IconicRow();
					ret = albums.get(id.get(n));
					// On this first page the name and singers are stored as received, without the
					// shortening callNextUrl applies.
					String name=ret.get("Name");
					items_song[n]=name;
					ir.setSongName(name);
					items_singer[n]=ret.get("Singers");
					ir.setSingerName(ret.get("Singers"));
					items_link[n]=ret.get("AppLink");
					album_image[n]=ret.get("Photo");	
					items_cast[n]=ret.get("Cast");	
					items_director[n]=ret.get("Director");
					items_music[n]=ret.get("Music");
					items_likes[n]=ret.get("Likes");	
					items_fav[n]=ret.get("Favorites");
					items_year[n]=ret.get("Year");
					items_lyricist[n]=ret.get("Lyricist");
					items_albumName[n]=ret.get("AlbumName");
					links[n]=ret.get("albumLink");
					tobeAdded.add(ir);
					
				}
				for(int d=0;d<count;d++)
				{

					temp_songs.add(d,items_song[d]);
					temp_singers.add(d,items_singer[d]);
					temp_images.add(d,album_image[d]);
					temp_links.add(d,items_link[d]);
					temp_cast.add(d,items_cast[d]);
					temp_director.add(d,items_director[d]);
					temp_music.add(d,items_music[d]);
					temp_year.add(d,items_year[d]);
					temp_likes.add(d,items_likes[d]);
					temp_favs.add(d,items_fav[d]);
					temp_lyricist.add(d,items_lyricist[d]);
					temp_albumName.add(d,items_albumName[d]);
					temp_link.add(d,links[d]);
				}
				// Success is recorded only after the rows and the temp copies are complete.
				netConnection = 1;
			} catch (IOException e1) {
				netConnection = 6;
				e1.printStackTrace();
			} catch (JSONException e) {
				// A malformed response here is reported as "no results", which closes the
				// activity.
				jsonException = true;
				netConnection = 3;
				e.printStackTrace();
			}
			
			return netConnection;
			
	}
		/**
		 * ArrayAdapter over IconicRow items that takes the displayed text from the activity's
		 * items_song and items_singer at the same position. The adapter list and those arrays must
		 * therefore stay the same length and in the same order.
		 */
		class IconicAdapter extends ArrayAdapter<IconicRow> {

			private ArrayList<IconicRow> items;
			Activity context;
			Context context2;
			HashMap<String,String> ret = new HashMap<String, String>();
			
			IconicAdapter(Activity context,ArrayList<IconicRow> items) {
				super(context, R.layout.album_row, items);
				this.context=context;
				this.items = items;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				View row_inflated=convertView;
				// A new row view gets a TextWrapper stored as its tag, and a recycled row reuses
				// that tag instead of looking its views up again.
				if (row_inflated == null) {
					row_inflated = View.inflate(context, R.layout.album_row, null);
				    wrapper=new TextWrapper(row_inflated);
					row_inflated.setTag(wrapper);
				}
				else
				{
					wrapper=(TextWrapper)row_inflated.getTag();
				}
				// The text comes from the parallel arrays, not from the IconicRow at this
				// position.
				wrapper.getSongName().setText(items_song[position]);
				wrapper.getSingerName().setText(items_singer[position]);
			
				return (row_inflated);
			}
		}
	}
