/*
 * Shows song search results for a term passed in the intent, fetching them page by page from a
 * JSON web API on background threads and posting UI changes back through a Handler. callUrl parses
 * the first page into parallel items_* arrays, where slot n belongs to list row n, and into
 * adapter rows; its status code then picks either the list or an error dialog. A tap on the footer
 * row has callNextUrl fetch the next page and rebuild every items_* array one page longer from the
 * temp_* lists, after which the UI thread appends the new rows to the adapter. The adapter draws
 * rows from those same arrays, and a row tap passes them to the player, so the arrays, count and
 * id must stay in step.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list calls used below (getListView, setListAdapter, onListItemClick) come through
 * common_menu.
 */
public class search_songs extends common_menu{
	
	
	/**
	 * Trimmed term from the "search_string" extra; it also appears in the title and in the
	 * no-results dialog.
	 */
	String search_string;
	
	
	/**
	 * URL of the first page; callNextUrl's URL is built from it by appending "/page/N".
	 */
	String top_songs_url;
	
	/**
	 * Holder of the row last bound by getView; it is reassigned on every call, so it is only
	 * meaningful inside getView.
	 */
	TextWrapper wrapper;
	/**
	 * Adapter over tobeAdded, created only when the first page loads with status 1; later pages
	 * append to it.
	 */
	IconicAdapter ic;
	int l;
	
	Activity activity;
	ListView listview;
	ProgressBar pd2;
	Context context;
	LinearLayout ll;
	
	ListAdapter adap;
	
	private LinkedHashMap<String,String> alb;
	/**
	 * Song Id to field map for the first page; a repeated Id keeps only the last song's fields.
	 */
	private LinkedHashMap<String,LinkedHashMap<String,String>> albums =new LinkedHashMap<String,LinkedHashMap<String,String>>();
	private ProgressDialog pd;	
	
	ArrayList<IconicRow> inNewUrl;
	ArrayList<IconicRow> tobeAdded=new ArrayList<IconicRow>();

	/**
	 * Field map of the row currently being copied out of albums; reused for every row.
	 */
	LinkedHashMap<String,String> ret=new LinkedHashMap<String,String>();
	/**
	 * Song Ids in list order, so id.get(n) belongs to the same song as items_song[n].
	 */
	ArrayList<String> id=new ArrayList<String>();
	
	/**
	 * Number of "Id" keys on the latest later page; the UI handler uses it to know how many rows
	 * to append.
	 */
	Integer count2;
	int json_length=0; 
    String[] song_ids = new String[100];
    Handler mHandler = new Handler();
    String[] names = new String[100];
    /**
     * items_song and the other items_* arrays and links are parallel, one slot per loaded row;
     * each page replaces them with new, longer arrays rather than resizing them.
     */
    String[] items_song;
    /**
     * The temp_* lists back up every loaded row so that the next page can refill the longer
     * items_* arrays; only their first count entries are ever read.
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
    ArrayList<String> temp_ids=new ArrayList<String>();

    
    String[] items_singer;
    String[] items_link;
    String[] album_image;
    String[] items_cast;
    String[] items_director;
    String[] items_music;
    String[] items_year;
	String[] items_likes;
	String[] items_fav;
    String[] items_lyricist;
    String[] items_albumName;
    String[] links;
    String link;
    
    int song_position=0;
	int perpage;
	/**
	 * Static, so all instances of this screen share these paging values, and the most recently
	 * parsed response sets them.
	 */
	static Integer total;
	static Integer prev_page;
	/**
	 * 0 means the server reported no next page ("" or "null").
	 */
	static Integer next_page;
	static Integer current_page;
	LinearLayout l3;
	TextView t;
	TextView label;
	
	/**
	 * Values of the latest later page only, indexed from 0 and copied to items_*[count+index].
	 */
	String[] more_songs;
	String[] more_singers;
	String[] more_links;
	String[] more_images;
    String[] more_cast;
    String[] more_director;
    String[] more_year;
    String[] more_music;
    String[] more_likes;
    String[] more_favs;
    String[] more_lyricist;
    String[] more_albumNames;
    String[] more_link;
    String[] more_ids;
    
    String nextSong;
    Context ctx;
    /**
     * Id of the song being parsed; as a field it carries over, so a song object without "Id" is
     * stored under the previous song's Id.
     */
    String idname=null;
    /**
     * Rows loaded so far; because the list has no header, it is also the position of the footer
     * row.
     */
    Integer count=0;
    /**
     * Set in onStart when the stored APP_TYPE is "free".
     */
    boolean free=false;
    boolean jsonException=false;
    /** Set while a later page is on its way, so that a tap on its "Loading" footer starts no second request. */
    boolean loadingPage=false;
    /**
     * Status of the last request: 1 loaded, 6 no usable answer (null, "SF" or an IOException), 3
     * unreadable JSON on the first page, 2 unreadable JSON on a later page.
     */
    Integer netConnection=1;
    
    
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.mainl);
		// The intent must carry a non-null "search_string" extra, or the trim() below throws.
		Bundle b=getIntent().getExtras();
				
		context=this;
		search_string=b.getString("search_string");
		search_string=search_string.trim();
		setTitle(search_string+" :Search");
		
		// Footer l3 ("Load more results") is attached only after the first page, and only when
		// more results exist.
		t=new TextView(context);
		t.setText("Load more results");
		t.setTextSize(19);			
		t.setHeight(45);
		t.setTextColor(Color.BLUE);
		LinearLayout.LayoutParams tln=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tln.setMargins(40, 10, 0, 0);
		l3=new LinearLayout(this);
		l3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		l3.setBackgroundColor(Color.WHITE);
		l3.addView(t,tln);
		
		String top_songs="http://apps.songsearch.example/api/v1/search/song";
		// The term is sent encoded; the '+' that the search screens put for each space stays.
		top_songs_url=top_songs+"/"+Uri.encode(search_string, "+");
		listview=this.getListView();					
		adap=this.getListAdapter();
		
		
		// The worker thread dismisses it after callUrl returns, and so does onPause if it is still
		// showing.
		pd=Util.getProgressDialog(this, "Loading...", null);
		
        activity = this;
        Ads lorrilioAds=new Ads(this,activity);
        lorrilioAds.show(this,activity);
				
		// The request runs off the UI thread; mHandler was created with the activity, so the
		// runnables it posts run on the UI thread.
		Thread thread =  new Thread(new Runnable(){
			public void run() {
				netConnection = callUrl(top_songs_url,context);				             
			    pd.dismiss();
			    mHandler.post(new Runnable(){				    	
			    	public void run(){
			    		// Nothing is shown on a screen that the user has already left.
			    		if(isFinishing())
			    			return;
			    		// total and perpage come from the SongsMeta block. For example, total 45
			    		// with perpage 20 adds the footer, while total 20 does not.
			    		if(netConnection==1){
			    			if(total>perpage)
			    				listview.addFooterView(l3);
			     			// The rows in tobeAdded only carry names; getView actually draws from
			     			// the items_* arrays that callUrl filled.
			     			ic=new IconicAdapter(search_songs.this,tobeAdded);
			    			setListAdapter(ic);}
			    	
			    		else if(netConnection==2){
			    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    			builder.setTitle("Please try again!!!!")
			    			.setMessage("Something went wrong while accessing the server")
			    			.setNeutralButton("Close", new DialogInterface.OnClickListener() {					    			
			    				public void onClick(DialogInterface dlg, int sumthin) {
			    				}
			    			}).show();
			    		}
			    		else if(netConnection==3){
			    			// Status 3 comes from a JSONException in callUrl and is shown as "no
			    			// results"; closing the dialog ends this screen.
			    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    			builder.setTitle("No Song search results found for "+search_string)
			    			.setMessage("Please try some other search term")
			    			.setNeutralButton("Close", new DialogInterface.OnClickListener() {					    
			    				public void onClick(DialogInterface dlg, int sumthin) {
			    					finish();
			    				}
			    			}).show();
			    		}
			    		
			    		else if(netConnection==6){
			    			// Status 6 covers a null or "SF" response and an IOException; the
			    			// screen stays open after the dialog is closed.
			    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    			builder.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
			    			.setNeutralButton("Close", new DialogInterface.OnClickListener() {					    
			    				public void onClick(DialogInterface dlg, int sumthin) {
			    				}
			    			}).show();
			    		}
			    	
			    	}
			    });
			}
		});
		thread.start();
					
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
		// Preferences decide the app type, defaulting to "free", and which analytics key is sent.
		SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		String appType = preferences.getString("APP_TYPE", "free");
		String flurryKey;
		if(appType.equalsIgnoreCase("free"))
		{
			free=true;
			flurryKey = preferences.getString("FLURRY_FREE_KEY", "FLURRY_API_KEY");
		}
		else
			flurryKey = preferences.getString("FLURRY_PAID_KEY", "FLURRY_API_KEY");
		// The session opened here is closed in onStop, so the two always run as a pair around the
		// visible period.
		FlurryAgent.onStartSession(context, flurryKey);
	    FlurryAgent.onEvent("SEARCH_VIEW_SONGS", null);
	 }
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismissing here keeps the dialog from staying up while the activity is not in front.
		if(pd!=null){
			if(pd.isShowing())
				pd.dismiss();
		}
	
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(context);
	    
	}
	@Override
	public void onListItemClick(ListView parent, View v, int position, long idnew) {		
		// Rows take positions 0 to count-1 and the footer follows them; with 20 rows loaded the
		// footer is at position 20.
		int footerViewPosition=count;
		
		if(position==(footerViewPosition)){
			// A tap on the "Loading" footer while the page is on its way starts nothing.
			if(loadingPage)
				return;
			
 
			// The "Load more" footer is swapped for a "Loading" footer with a spinner until the
			// page answer arrives.
			listview.removeFooterView(l3);
			ll=new LinearLayout(this);

			TextView t2=new TextView(this);
			t2.setText("Loading..please wait..");
			t2.setTextSize(19);
			t2.setHeight(45);
			t2.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams tlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams tld=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			
			tlp.setMargins(40, 10, 0, 0);
			tld.setMargins(20, 5, 0, 0);					

			pd2=new ProgressBar(this);
			pd2.setBackgroundResource(R.drawable.rot);
			ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			ll.addView(t2,tlp);ll.addView(pd2,tld);
			
			ll.setBackgroundColor(Color.WHITE);
			listview.addFooterView(ll);

			// A next_page of 0 means the last page is already shown, and no request is made.
			if(next_page!=0){
			String np=next_page.toString();
			// Example: for the term "rain" the split parts include no "page" segment, so d stays 0
			// and url becomes top_songs_url itself; with next_page 2, nextSong ends in
			// "/song/rain/page/2". When a segment equals "page", the last such segment wins, and
			// only the parts before it are kept, each followed by "/".
			String urlBreak[]=top_songs_url.split("/");
			int urlLength=urlBreak.length;
			int d=0;
			for(int p=0;p<urlLength;p++)
				if(urlBreak[p].equalsIgnoreCase("page"))
					d=p;
			String url=new String();
			for(int q=0;q<d;q++){
				String ub=urlBreak[q]+"/";
				url=url+ub;
			}
			if(d==0)
				url=top_songs_url;
			
			nextSong=url+"/page/"+np;

			Thread t;	

			t = new Thread(new Runnable(){
				public void run() {
					// callNextUrl also replaces the items_* arrays and raises count on this worker
					// thread before the UI handler appends rows.
					final ArrayList<IconicRow> inNewUrl=callNextUrl(nextSong,count,context);
					
					mHandler.post(new Runnable(){
						public void run(){
							// Cleared in both branches, so the footer responds to taps again
							// whether the page arrived or failed.
							loadingPage=false;
							if(inNewUrl!=null){
							listview.removeFooterView(ll);
							// count2 new rows are appended after the existing ones, matching the
							// slots count-count2 to count-1 that callNextUrl filled.
							for (int k=0;k<count2;k++){
								IconicRow ir=inNewUrl.get(k);
								ic.add(ir);
							}
							ic.notifyDataSetChanged();
							// The footer returns only while the server still reports a further
							// page.
							if(next_page!=0)
								listview.addFooterView(l3);
							}
							
							else if(!isFinishing()){							
								// The "Load more" footer comes back so that the page can be asked for again.
								listview.removeFooterView(ll);
								listview.addFooterView(l3);
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle("Network Failure!!")
								.setMessage("Please check your internet connection and try again!!")						
								.setNeutralButton("Close", new DialogInterface.OnClickListener() {					    	
									public void onClick(DialogInterface dlg, int sumthin) {
									}
								}).show();
							}
							

						}
					});
				}
			});
			// Set on the UI thread before the thread starts, so the reset that the worker posts
			// always comes after it.
			loadingPage=true;
			t.start();
			}
			else{
			
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("No Next Page")
				.setMessage("You are viewing the last page!!")						
				.setNeutralButton("Close", new DialogInterface.OnClickListener() {					    	
					public void onClick(DialogInterface dlg, int sumthin) {
					}
				}).show();
	
			}
		}
		else{
			// A song row opens the player with every loaded row's data and the tapped position (0
			// to count-1), so the player receives the whole list.
			Intent i = new Intent(search_songs.this, play_song.class);
			Bundle b=new Bundle();
			
			b.putString("mode","normal");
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
			b.putStringArray("song_fav",items_fav);		
			b.putStringArray("song_albumName", items_albumName);		
			b.putStringArray("singer_name", items_singer);
			b.putStringArray("link", items_link);
			b.putStringArrayList("song_ids",id);
			b.putStringArray("id", song_ids);
			b.putInt("song_position", song_position);
			b.putInt("no_of_songs",count);
			b.putStringArray("albumLink",links);
			i.putExtras(b);
			// Request code 2 marks this start of the player.
			startActivityForResult(i, 2);
		}	
			
	}

	/**
	 * This fetches one further page, grows every items_* array to count+count2, and copies the old
	 * rows from the temp_* lists followed by the new rows. It returns the adapter rows built for
	 * the new page only, or null when the answer is missing, "SF" or cannot be read.
	 */
	private ArrayList<IconicRow> callNextUrl(String nextUrl, int start,Context context){

		// Ids of this page in response order; they decide the order of the new rows.
		ArrayList<String> idNext=new ArrayList<String>();
		// A local map, so this page's songs go into a fresh map instead of growing the first
		// page's albums.
		LinkedHashMap<String,LinkedHashMap<String,String>> albums=new LinkedHashMap<String,LinkedHashMap<String,String>>();
		// Reset for each page; only Ids parsed from this response are counted.
		count2=0;
		inNewUrl=new ArrayList<IconicRow>();
	ServerAPIhandler ihandler=new ServerAPIhandler(nextUrl,context);
		
		try {
			String response = ihandler.make_connection();		
			// A null or "SF" response is a network failure, as on the first page.
			if (response == null || response.equalsIgnoreCase("SF")){
				netConnection=6;
				return null;
			}
			// Expected shape: a top-level "data" object holding a "SongsMeta" object and a "Songs"
			// array; any other top-level key is skipped.
			JSONObject json = new JSONObject(response); 
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);
			for (int i=0;i<valArray.length();i++){			    
				String named = nameArray.getString(i);
				String value = valArray.getString(i);

				if (named.equalsIgnoreCase("data")){
					JSONObject jsonData=new JSONObject(value);
					JSONArray nameData=jsonData.names();
					JSONArray valueData=jsonData.toJSONArray(nameData);
					for (int j=0;j<valueData.length();j++){
						String n=nameData.getString(j);
						String v=valueData.getString(j);
						if(n.equalsIgnoreCase("SongsMeta")){
							JSONObject songMeta=new JSONObject(v);
							JSONArray smName=songMeta.names();
							JSONArray smValue=songMeta.toJSONArray(smName);
							for(int m=0;m<smValue.length();m++){
								String metName=smName.getString(m);
								String metValue=smValue.getString(m);
								// These values overwrite the shared paging fields, so next_page
								// now points past this page.
								if(metName.equalsIgnoreCase("perpage")){

									perpage=Integer.parseInt(metValue);
								}

								if(metName.equalsIgnoreCase("total")){

									total=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("prev_page")){

									// An empty or literal "null" value is read as 0, meaning no
									// page in that direction.
									if(metValue.equalsIgnoreCase("")||metValue.equalsIgnoreCase("null")){
										prev_page=0;
									}
									else
										prev_page=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("next_page")){

									if(metValue.equalsIgnoreCase("")||metValue.equalsIgnoreCase("null")){

										next_page=0;}
									else
										next_page=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("current_page")){

									current_page=Integer.parseInt(metValue);}

							}

						}

						if(n.equalsIgnoreCase("Songs")){							
							JSONArray song_values=valueData.getJSONArray(j);							
							JSONObject song; 
							for(int o=0;o<song_values.length();o++ ){
								song =  (JSONObject) song_values.get(o); 
								JSONArray keys=song.names();
								alb=new LinkedHashMap<String,String>();
								JSONArray values=song.toJSONArray(keys);
								try{
								for(int m=0;m<values.length();m++){
									String s_name=keys.getString(m);
									String s_value=values.getString(m);										
									// Rows are counted by "Id" keys, so a song object with no "Id"
									// adds no row.
									if(s_name.equalsIgnoreCase("Id")){
										count2++;
										idname=s_value;
										idNext.add(s_value);
									}

									// Later pages read the link from "AppLink", as the first page does.
									if(s_name.equalsIgnoreCase("Name")||s_name.equalsIgnoreCase("Singers")||s_name.equalsIgnoreCase("AppLink")||s_name.equalsIgnoreCase("Likes")||s_name.equalsIgnoreCase("Favorites")||s_name.equalsIgnoreCase("Link")){
										alb.put(s_name ,s_value);
									}

									// getString throws JSONException when any of these nine album
									// keys is missing, which fails the whole page with status 2.
									if(s_name.equalsIgnoreCase("Album")){
										JSONObject albumvalues = new JSONObject(s_value);									

										String cast=albumvalues.getString("Cast");                                         
										alb.put("Cast", cast); 									                                        
										String lyricist=albumvalues.getString("Lyricist");                                         
										alb.put("Lyricist", lyricist);									                                                                                                                                
										String director=albumvalues.getString("Director");                                     
										alb.put("Director",director);									                                           
										String year=albumvalues.getString("Year");                                            
										alb.put("Year", year);									                                              
										String albumName=albumvalues.getString("Name");                                                       
										alb.put("AlbumName",albumName);                               
										String musicBy=albumvalues.getString("Music");                                                        
										alb.put("Music",musicBy);                                          
										String photo=albumvalues.getString("Photo");                                             
										alb.put("Photo",photo);
										link=albumvalues.getString("Link");												
										alb.put("albumLink", link);

									}										

								}											
								// Stored after all keys are read, so the key order inside a song
								// does not matter; a repeated Id overwrites the earlier entry.
								albums.put(idname, alb);									
								}catch(IndexOutOfBoundsException e){
									e.printStackTrace();
								}
								
							}

						}
					}

				}

			}
			
			// Any exception while the arrays are built is caught here and printed, so a row can be
			// left with null values.
			try{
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
		 	more_ids=new String[count2];		

	 		// Sized to old plus new rows; for example, count 20 and count2 20 give arrays of 40.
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
			
			// The first count slots are refilled from the temp_* backups, since the new arrays
			// start empty.
			for(int f=0;f<count;f++){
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

			for(int q=0; q<count2;q++){
				IconicRow ir=new IconicRow();				             	  
				ret=albums.get(idNext.get(q));

				String dots="...";
				try{
				String name=ret.get("Name");
				// A 30-character name keeps its first 25 characters plus "...", giving 28. Singers
				// are cut the same way at 50 characters.
				if(name.length()>25){
					name=name.substring(0,25);
					name=name+dots;
				}
	
				more_songs[q]=name;
				ir.setSongName(name);
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}
				try{
				String description=ret.get("Singers");
				// A literal "null" from the server is shown as a blank.
				if(description.equalsIgnoreCase("null"))
					description=" ";

				if(description.length()>50){
					description=description.substring(0,50);
					description=description+dots;
				}
				more_singers[q]=description;
				ir.setSingerName(description);
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				// Keys missing from the map give null, so those slots stay null and no exception
				// is thrown.
				try{   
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
				
				}catch(NullPointerException e2){
					e2.printStackTrace();
				}
				inNewUrl.add(ir);
			}
			}catch(Exception e6){
			e6.printStackTrace();
		}		   		 
			
			
			
			
			

		}catch (IOException e1) {
			netConnection=6;
			e1.printStackTrace();
		} catch (JSONException e) {
			// A parse failure returns null, which the UI handler treats as a failed page and
			// restores the "Load more" footer.
			netConnection=2;
			e.printStackTrace();	
			return null;
		} 		


		// New rows go after the old ones, at slots count to count+count2-1.
		for(l=0;l<count2;l++){
			items_song[count+l]=more_songs[l];
			items_singer[count+l]=more_singers[l];
			items_link[count+l]=more_links[l];;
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
			            
		// count now includes this page, which moves the footer position used by onListItemClick.
		count=count+count2;
		// add(d, …) inserts rather than appends, so the first count entries become the current
		// rows in order while older copies are pushed behind them. After pages of 20 and 20 the
		// lists hold 60 entries, of which the first 40 are read.
		for(int d=0;d<count;d++){
			temp_songs.add(d, items_song[d]);
			temp_singers.add(d, items_singer[d]);
			temp_links.add(d, items_link[d]);
			temp_cast.add(d, items_cast[d]);
			temp_director.add(d, items_director[d]);
			temp_music.add(d, items_music[d]);
			temp_year.add(d, items_year[d]);
			
			temp_likes.add(d, items_likes[d]);
			temp_favs.add(d, items_fav[d]);
			temp_lyricist.add(d, items_lyricist[d]);            
			temp_albumName.add(d, items_albumName[d]);            
			temp_images.add(d, album_image[d]);
			temp_link.add(d, links[d]);
			
		}
		// After a later page, id holds the Ids of every loaded row, in list order, like the field
		// arrays.
		id.addAll(idNext);
	return inNewUrl;}

	/**
	 * Parses the first page into albums, id, count, the items_* arrays, tobeAdded and the temp_*
	 * lists; it returns 1 on success, 6 for a network failure or 3 for unreadable JSON, and also
	 * stores that value in netConnection.
	 */
	private Integer callUrl(String top_songs_url, Context context) {
		ServerAPIhandler ihandler=new ServerAPIhandler(top_songs_url,context);;
		try {
			String response = ihandler.make_connection();
			if (response == null || response.equalsIgnoreCase("SF")){
				netConnection=6;
				return netConnection;	
			}
			JSONObject json = new JSONObject(response); 
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);
			for (int i=0;i<valArray.length();i++){			    
				String name = nameArray.getString(i);
				String value = valArray.getString(i);

				if (name.equalsIgnoreCase("data")){
					JSONObject jsonData=new JSONObject(value);
					JSONArray nameData=jsonData.names();
					JSONArray valueData=jsonData.toJSONArray(nameData);
					for (int j=0;j<valueData.length();j++){
						String n=nameData.getString(j);
						String v=valueData.getString(j);
						if(n.equalsIgnoreCase("SongsMeta")){
							JSONObject songMeta=new JSONObject(v);
							JSONArray smName=songMeta.names();
							JSONArray smValue=songMeta.toJSONArray(smName);
							for(int m=0;m<smValue.length();m++){
								String metName=smName.getString(m);
								String metValue=smValue.getString(m);
								if(metName.equalsIgnoreCase("perpage")){

									perpage=Integer.parseInt(metValue);
								}

								if(metName.equalsIgnoreCase("total")){

									total=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("prev_page")){

									if(metValue.equalsIgnoreCase("")||metValue.equalsIgnoreCase("null")){
										prev_page=0;
									}
									else
										prev_page=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("next_page")){

									if(metValue.equalsIgnoreCase("")||metValue.equalsIgnoreCase("null")){

										next_page=0;}
									else
										next_page=Integer.parseInt(metValue);
								}
								if(metName.equalsIgnoreCase("current_page")){

									current_page=Integer.parseInt(metValue);}

							}

						}

						if(n.equalsIgnoreCase("Songs")){							
							JSONArray song_values=valueData.getJSONArray(j);							
							JSONObject song; 
							for(int o=0;o<song_values.length();o++ ){
								song =  (JSONObject) song_values.get(o); 
								JSONArray keys=song.names();
								alb=new LinkedHashMap<String,String>();
								JSONArray values=song.toJSONArray(keys);
								try
								{
								for(int m=0;m<values.length();m++){
									String s_name=keys.getString(m);
									String s_value=values.getString(m);										
									// Each "Id" adds one row: count grows and the Id is queued in
									// id, which fixes the row order.
									if(s_name.equalsIgnoreCase("Id")){
										count++;
										idname=s_value;
										id.add( s_value);
									}

									if(s_name.equalsIgnoreCase("Name")||s_name.equalsIgnoreCase("Singers")||s_name.equalsIgnoreCase("AppLink")||s_name.equalsIgnoreCase("Likes")||s_name.equalsIgnoreCase("Favorites")||s_name.equalsIgnoreCase("Link")){
										alb.put(s_name ,s_value);
									}

									if(s_name.equalsIgnoreCase("Album")){
										JSONObject albumvalues = new JSONObject(s_value);									

										String cast=albumvalues.getString("Cast");                                         
										alb.put("Cast", cast); 									                                        
										String lyricist=albumvalues.getString("Lyricist");                                         
										alb.put("Lyricist", lyricist);									                                                                                                                                
										String director=albumvalues.getString("Director");                                     
										alb.put("Director",director);									                                           
										String year=albumvalues.getString("Year");                                            
										alb.put("Year", year);									                                              
										String albumName=albumvalues.getString("Name");                                                       
										alb.put("AlbumName",albumName);                              
										String musicBy=albumvalues.getString("Music");                                                        
										alb.put("Music",musicBy);                                          
										String photo=albumvalues.getString("Photo");                                             
										alb.put("Photo",photo);
										link=albumvalues.getString("Link");												
										alb.put("albumLink", link);

									}										

								}											
								// A repeated Id overwrites the earlier map, so both of its rows
								// show the later song's fields.
								albums.put(idname, alb);
							
								}
								catch(IndexOutOfBoundsException e){
									e.printStackTrace();
								}
							}

						}
					}

				}

			}

			// Sized to exactly count; unlike later pages, first-page names and singers are not
			// shortened.
			items_song = new String[count];							
			items_link = new String[count];
			items_singer = new String[count];
			album_image = new String[count];
			items_cast=new String[count];
			items_director=new String[count];
			items_music=new String[count];
			items_likes=new String[count];
			items_fav=new String[count];
			items_year=new String[count];
			items_lyricist=new String[count];            
			items_albumName=new String[count];           
			links=new String[count];            

			for(int n=0; n<count;n++){

				IconicRow ir=new IconicRow();


				// The map is looked up by the Id at list position n, so the arrays follow the
				// order of the "Songs" array.
				ret=albums.get(id.get(n));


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
			
			
			// The backups also record temp_ids here; the first count entries of each list match
			// the arrays just filled.
			for(int d=0;d<count;d++){
				temp_songs.add(d, items_song[d]);
				temp_singers.add(d, items_singer[d]);
				temp_images.add(d, album_image[d]);
				temp_links.add(d, items_link[d]);
				temp_cast.add(d, items_cast[d]);
				temp_director.add(d, items_director[d]);
				temp_music.add(d, items_music[d]);
				temp_year.add(d, items_year[d]);
				temp_likes.add(d, items_likes[d]);
				temp_favs.add(d, items_fav[d]);
				temp_lyricist.add(d, items_lyricist[d]);            
				temp_albumName.add(d, items_albumName[d]);
				temp_link.add(d, links[d]);
				temp_ids.add(d,id.get(d));
			}
			
			// Reached only after the whole response has been parsed and every row copied.
			netConnection=1;
		}


		catch (IOException e1) {
			netConnection=6;
			e1.printStackTrace();
		}catch (JSONException e) {
			// A JSON failure on the first page is reported as status 3, which the UI shows as "no
			// results".
			jsonException=true;
			netConnection=3;
			e.printStackTrace();
		} 
		return netConnection;
	}

	
	/**
	 * Draws each row from the outer items_* arrays by position, not from the IconicRow objects, so
	 * those arrays must cover a position before its row is added.
	 */
	class IconicAdapter extends ArrayAdapter<IconicRow>{
		Activity context;		
		Context context2;
		HashMap<String,String> ret=new HashMap<String, String>();
		private ArrayList<IconicRow> items;
		Integer mPos;
		IconicAdapter(Activity context,ArrayList<IconicRow> items){
			super(context,R.layout.album_row,items);
			this.context=context;
			this.items=items;
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent){
			
			View row_inflated;
			// Recycled rows reuse the TextWrapper stored in their tag, so a layout is inflated
			// only for new views.
			if (convertView == null) {
				row_inflated = View.inflate(context, R.layout.album_row, null);
				wrapper=new TextWrapper(row_inflated);
				row_inflated.setTag(wrapper); } 
			else {
				row_inflated=convertView;
				wrapper=(TextWrapper) row_inflated.getTag();
			}
					
			mPos=position;
			wrapper.getSongName().setText(items_song[position]);
			wrapper.getSingerName().setText(items_singer[position]);
			
				
			Button btn=(Button) row_inflated.findViewById(R.id.option);
			// The button's tag carries its row position, so a click reads the right row even
			// though mPos is overwritten by every getView call.
			btn.setTag(position);
			btn.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Bundle b=new Bundle();
			     	mPos=(Integer) v.getTag();
					Intent extraSongPage = new Intent(context, SongExtraPage.class);
					b.putString("songName", items_song[mPos]);
					b.putString("singerName", items_singer[mPos]);
					// id follows list order, so position mPos gives this row's song Id.
					b.putString("songId", id.get(mPos));
					b.putString("link", items_link[mPos]);
					b.putString("albumLink", links[mPos]);
					b.putString("albumName", items_albumName[mPos]);
					b.putString("imageUrl", album_image[mPos]);
					extraSongPage.putExtras(b);
					context.startActivity(extraSongPage);
				}
			});

			return(row_inflated);
		}
	}

}
