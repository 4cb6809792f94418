/*
 * Shows a list of related videos fetched from a JSON server API, with paging and a tap-to-play
 * action. onCreate fetches the first page on a worker thread through callUrl, which fills parallel
 * arrays and the adapter's row list. It then posts back to the main thread to attach IconicAdapter
 * and, when a next page exists, a "Load more results" footer. Tapping that footer builds the next
 * page URL from videoApi and runs callNextUrl on another thread, which merges the new rows into
 * the same arrays before the main thread appends them to the adapter. Row count, page numbers and
 * the arrays are shared between these threads through fields.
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
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedVideos extends common_menu{
	private Context ctx = null;
    private ProgressDialog pd;
    TextView label;
    TextView loadMoreText;
    ProgressBar loadingBar;
    Context context;
    /**
     * Page numbers from the server's VideosMeta, with 0 when the field is empty; being static, all
     * instances of this activity share them.
     */
    static Integer next_page;
    static Integer prev_page;
    static Integer total;
    static Integer current_page;
    ListView listView;
    ListView listview;
    Bitmap bm;
    Bitmap[] bitmaps;
    private LinkedHashMap<String, String> alb;
    /**
     * Every parsed video's fields keyed by its Id, across all pages; a repeated Id overwrites the
     * earlier entry.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> exclusive = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    private LinkedHashMap<String, String> exclu;
    HashMap<Integer, Bitmap> bitMap = new HashMap<Integer, Bitmap>();
    String[] song_ids = new String[30];
    String[] more_Ids;
    String[] more_Name;
    String[] more_Time;
    String[] more_Link;
    String[] more_Views;
    String[] more_Images;
    /**
     * Parallel to video_Name, video_Link, video_Time and video_Views: index i holds the image URL
     * of list row i, read by the adapter when it binds that row.
     */
    String[] myRemoteImages;
    String[] video_Name;
    String[] video_Time;
    String[] video_Views;
    String[] video_Ids;
    String[] video_Link;
    Integer p;
    LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
    private List<String> id = new ArrayList<String>();
    Integer k;
    LinearLayout loadingLayout,linear,loadMoreLayout;
    int json_length=0;
    /**
     * count is the number of rows loaded so far, which is also the footer's list position; count2
     * is the row count of the latest extra page.
     */
    Integer count=0,count2;
    /**
     * These lists hold the combined row fields so the next page can rebuild larger arrays; only
     * their first count entries are read.
     */
    ArrayList<String> temp_Name=new ArrayList<String>();
	ArrayList<String> temp_Time=new ArrayList<String>();
	ArrayList<String> temp_Link=new ArrayList<String>();
	ArrayList<String> temp_Views=new ArrayList<String>();
	ArrayList<String> temp_Ids=new ArrayList<String>();
	ArrayList<String> temp_Images=new ArrayList<String>();
	IconicAdapter ic;
	ViewWrapper wrapper = null;
	int perpage;
    Activity activity;
    ArrayList<IconicRow> inNewUrl;
    String photo,videoApi;
    Integer songCount;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Status code written by the worker thread in callUrl or callNextUrl and read back on the main
     * thread.
     */
    Integer position,netConnection=1;
    boolean free=false,serverDown=false,showExclusive=false,musicRestricted;
    String videoId,videoNames,videoLink,videoPhoto,videoTime,videoViews;
Integer videoCount=0;
/**
 * True while a next page request is in flight; set and cleared on the main thread.
 */
boolean loadingMore=false;
	Handler mHandler;
/**
 * Message code that mHandler reacts to.
 */
protected static final int SERVER_ERROR = 9;
String []album_name;
String aname;
    /**
     * Builds the footer, reads the extras and starts the first fetch on a worker thread.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context=this;
        activity=this;
        preferences=getSharedPreferences("PrefFile",MODE_PRIVATE);
        editor=preferences.edit();
        
        // The footer view is built once here and re-added each time a further page exists.
        loadMoreText = new TextView(context);
        loadMoreText.setText("Load more results");
        loadMoreText.setTextSize(19);
        loadMoreText.setHeight(65);
        loadMoreText.setTextColor(Color.BLUE);
        LinearLayout.LayoutParams tln = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tln.setMargins(40,20, 0, 0);
        loadMoreLayout=new LinearLayout(this);
        loadMoreLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        loadMoreLayout.setBackgroundColor(Color.WHITE);
        loadMoreLayout.addView(loadMoreText,tln);
        // The extras must carry "mode", which is compared directly; in album mode the title is the
        // album name at position plus " Songs", so "Rock" becomes "Rock Songs".
        Bundle bundle = this.getIntent().getExtras();
        videoApi = bundle.getString("videoApi");
        if(bundle.getString("mode").equalsIgnoreCase("album"))
        {
        	album_name=bundle.getStringArray("song_albumName");
        	position=bundle.getInt("position");
        	aname=album_name[position];
        	aname+=" Songs";
        	setTitle(aname);
        }
        setContentView(R.layout.mainl);
        Ads lorrilioAds = new Ads(this,activity);
        lorrilioAds.show(this,activity);
        // Created on the main thread, so runnables posted to it from workers run there.
        mHandler = new Handler() {
					public void handleMessage(Message msg) {
					    switch (msg.what) {
					    	case RelatedVideos.SERVER_ERROR:
					    		// The dialog appears only when the "ServerResponse" preference is
					    		// false or absent.
					    		boolean server_response=preferences.getBoolean("ServerResponse", false);
					        	if(server_response==false)
					        	{
					        		pd.dismiss();
					        		new AlertDialog.Builder(context)
					        		.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
					        		.setNeutralButton("Close", new DialogInterface.OnClickListener() {
					        			public void onClick(DialogInterface dlg, int sumthin) {}
					        		})
					        		.show();
					        	}
					    		break;
					    	default:
					    	{
					    		break;
					    	}
					    }
			            super.handleMessage(msg);
			        }
        };
        listView=getListView();
        // The progress dialog shows until the first fetch's result is posted back, or until
        // onPause.
        pd =Util.getProgressDialog(this, "Loading...", null);
        final RelatedVideos videos=this;
        new Thread(new Runnable() {
			public void run() {
					     // callUrl blocks on the network, so it runs off the main thread; its
					     // result comes back through mHandler because views may be touched only on
					     // the main thread.
					     netConnection=callUrl(videoApi,context);
						     mHandler.post(new Runnable() {
							        public void run() {
							        	pd.dismiss();
							            // The codes come from callUrl. Any other value, such as 0,
							            // shows no dialog at all, and neither does a failure once the
							            // screen is finishing.
							            if (netConnection == 1) {
							            	// The footer is added only when the server named a
							            	// next page; next_page is 0 for an empty field.
							            	if (next_page != null && next_page != 0) {
											listView.addFooterView(loadMoreLayout);
							            	}
											// tobeAdded, filled by callUrl, becomes the adapter's
											// list, so later ic.add calls grow it.
											ic = new IconicAdapter(videos, tobeAdded, listView);
							            	setListAdapter(ic);
										} else if (netConnection == 5 && !isFinishing()) {
											new AlertDialog.Builder(context).setMessage("No Related Videos Found").setNeutralButton(
													"Close", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dlg, int sumthin) {}
													}).show();
										} else if (netConnection == 2 && !isFinishing()) {
											new AlertDialog.Builder(context).setTitle("Please try again!!!!").setMessage(
													"Something went wrong while accessing the server").setNeutralButton("Close",
													new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin) {}
													}).show();
										} else if (netConnection == 3 && !isFinishing()) {
											new AlertDialog.Builder(context).setMessage(
													"Either your internet is flaky or we are having server issues :( Please try again after sometime!!").setNeutralButton(
													"Close", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dlg, int sumthin) {}
													}).show();
										} else if (netConnection == 6 && !isFinishing()) {
											new AlertDialog.Builder(context).setMessage(
													"Either your internet is flaky or we are having server issues :( Please try again after sometime!!").setNeutralButton(
														"Close", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dlg, int sumthin) {}
														}).show();
										}
							        }
							    });
			}}).start();
    }
    
    public void onPause(){
    super.onPause();
    // Dismisses a showing progress dialog when the screen pauses, even while the first fetch is
    // still running.
    if(pd!=null)
    {
    	if(pd.isShowing())
    	{	pd.dismiss();}
    }
    }
    
    public void onResume(){
    	super.onResume();
    }
	 public void onStart() {
	        super.onStart();
	        // APP_TYPE, defaulting to "free", picks which stored analytics key opens the session,
	        // and sets free for the free build.
	        SharedPreferences preferences=getSharedPreferences("PrefFile",MODE_PRIVATE);
	        String app_type=preferences.getString("APP_TYPE","free");
	        String key=null;
	        if(app_type.equalsIgnoreCase("free"))
	        {
	        	free=true;
	        	key=preferences.getString("FLURRY_FREE_KEY","YOUR_FLURRY_API_KEY");
	        }
	        else
	        {
	        	key=preferences.getString("FLURRY_PAID_KEY","YOUR_FLURRY_API_KEY");
	        }
	        FlurryAgent.onStartSession(this, key);
	        FlurryAgent.onEvent("VIDEOS_RELATED", null);
	 }
	 public void onStop() {
		 super.onStop();
		 // Ends the analytics session begun in onStart.
		 FlurryAgent.onEndSession(context);
	 }
	 public void onDestroy() {
		 super.onDestroy();
	 }
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
	 }
	 /**
	  * Fetches one further page and merges it after the current count rows, returning the new
	  * rows, or null when no response arrives (netConnection 6). An IOException sets 6, a
	  * JSONException sets 0 and resets count2, and then the rows built so far are returned. Runs
	  * on a worker thread and writes the shared arrays and counters.
	  */
	 private ArrayList<IconicRow> callNextUrl(String nextUrl,int start,Context context){
			String response = null;
			List<String> idNext = new ArrayList<String>();
			 LinkedHashMap<String, String> ret1 = new LinkedHashMap<String, String>();
		     // Reset per call; the merge at the end and the caller both rely on count2 holding
		     // only this page's rows.
		     count2=0;
		     inNewUrl = new ArrayList<IconicRow>();
		    ServerAPIhandler ihandler=new ServerAPIhandler(nextUrl,context);
		    try {
		    	response=ihandler.make_connection();
		    	// A null response or the "SF" marker counts as a connection failure, as on the
		    	// first page; the caller then shows its failure dialog.
		    	if(response == null || response.equalsIgnoreCase("SF")){netConnection = 6;return null;}
				JSONObject json = new JSONObject(response);
				JSONObject data=json.getJSONObject("data");
				org.json.JSONArray videos = data.getJSONArray("Videos");
				JSONObject videosMeta=data.getJSONObject("VideosMeta");
				String page=videosMeta.getString("perpage");
				// An empty meta field counts as 0; for nextpage, 0 means no more pages.
				if(!page.equalsIgnoreCase(""))
				{perpage=Integer.parseInt(page);}
				else{perpage=0;}
				String cur=videosMeta.getString("currentpage");
				if(!cur.equalsIgnoreCase(""))
				{current_page=Integer.parseInt(cur);}
				else{current_page=0;}
				String prev=videosMeta.getString("prevpage");
				if(!prev.equalsIgnoreCase(""))
				{prev_page=Integer.parseInt(prev);}
				else{prev_page=0;}
				String nextp=videosMeta.getString("nextpage");
				if(!nextp.equalsIgnoreCase(""))
				{next_page=Integer.parseInt(nextp);}
				else{next_page=0;}
				for(int j=0;j<videos.length();j++)
				{
					exclu=new LinkedHashMap<String, String>();
					JSONObject vids = videos.getJSONObject(j);
					videoNames=vids.getString("Name");
					videoId=vids.getString("Id");
					videoLink=vids.getString("Link");
					videoPhoto=vids.getString("Photo");
					videoTime=vids.getString("Time");
					videoViews=vids.getString("Views");
					exclu.put("Name", videoNames);
					exclu.put("Id", videoId);
					exclu.put("Link", videoLink);
					exclu.put("Photo", videoPhoto);
					exclu.put("Time", videoTime);
					exclu.put("Views", videoViews);
					count2++;
					// idNext keeps page order and exclusive supplies the fields, so with a
					// repeated Id both rows show the later entry's fields.
					idNext.add(videoId);
					exclusive.put(videoId, exclu);
				}
				try {
					more_Name=new String[count2];
					more_Time=new String[count2];
					more_Images=new String[count2];
					more_Link=new String[count2];
					more_Views=new String[count2];
					// Combined arrays: old rows 0..count-1 come from the temp lists and new ones
					// go from count onward; with count 20 and count2 10 they hold 30 entries.
					video_Name=new String[count+count2];
					video_Time=new String[count+count2];
					video_Link=new String[count+count2];
					myRemoteImages=new String[count + count2];
					video_Views=new String[count + count2];
					for(int f=0;f<count;f++)
					{
						video_Name[f]=temp_Name.get(f);
						video_Time[f]=temp_Time.get(f);
						video_Link[f]=temp_Link.get(f);
						video_Views[f]=temp_Views.get(f);
						myRemoteImages[f]=temp_Images.get(f);
					}
					for (int q = 0; q < count2; q++) 
					{
						IconicRow ir=new IconicRow();
						String Id = idNext.get(q);
						ret = exclusive.get(Id);
						String dots="...";
						try {
						String name = ret.get("Name");
						// Names over 25 characters keep their first 25 and gain "...", so a
						// 30-character name becomes 28.
						if(name.length()>25)
						{
							name= name.substring(0,25);
							name=name+dots;
						}
						more_Name[q] = name;
						ir.setSongName(name);
						}catch(NullPointerException ex){ex.printStackTrace();}
						try {
						String description=ret.get("Time");
						if(description != null)
						{
							// The literal text "null" shows as a blank, and text over 50
							// characters is cut to 50 plus "...".
							if(description.equalsIgnoreCase("null")){description=" ";}
							if(description.length()>50){description=description.substring(0,50);description=description+dots;}
							 more_Time[q] = "Time: " + description;
							 ir.setSingerName(more_Time[q]);
						}
						}catch(NullPointerException e){e.printStackTrace();}
						try{more_Views[q]="Views: "+ret.get("Views");ir.setTime(more_Views[q]);}
						catch(NullPointerException e){e.printStackTrace();}
						try{
						more_Images[q]=ret.get("Photo");
						more_Link[q]=ret.get("Link");
						ir.setLink(more_Link[q]);
						}catch(NullPointerException e){e.printStackTrace();}
						inNewUrl.add(ir);
					}
				}catch(Exception e){e.printStackTrace();}
		    } catch (IOException e1) {
		    	netConnection=6;
				e1.printStackTrace();
		    } catch (JSONException e) {
		    	netConnection=0;
		    	count2=0;
				e.printStackTrace();
			}
		   // The combined arrays hold count old entries followed by count2 new ones. If parsing
		   // failed, count2 is 0 again and this loop does nothing.
		   for(int l=0;l<count2;l++)
		   {
			   video_Name[count+l]=more_Name[l];
			   video_Time[count+l]=more_Time[l];
			   video_Link[count+l]=more_Link[l];
			   video_Views[count+l]=more_Views[l];
			   myRemoteImages[count+l]=more_Images[l];
		   }
		   // From here count covers both pages, e.g. 20 + 10 = 30.
		   count=count+count2;
		 	for(int d=0;d<count;d++)
			{
				// add(d, ...) inserts at d, so the full combined list lands at the front and
				// earlier copies shift behind it; later calls read only the first count entries.
				temp_Name.add(d, video_Name[d]);
				temp_Time.add(d,video_Time[d]);
				temp_Link.add(d,video_Link[d]);
				temp_Views.add(d,video_Views[d]);
				temp_Images.add(d,myRemoteImages[d]);
			}
		 	return inNewUrl;
	}
	
	 /**
	  * Either loads the next page when the footer is tapped or plays the tapped video.
	  */
	 public void onListItemClick(ListView parent, View v, int position, long id) {
		 // Opens an analytics session with the same key choice as onStart before the tap events
		 // are logged.
		 SharedPreferences preferences=getSharedPreferences("PrefFile",MODE_PRIVATE);
         String app_type=preferences.getString("APP_TYPE","free");
         String key=null;
         if(app_type.equalsIgnoreCase("free"))
         {
         	free=true;
         	key=preferences.getString("FLURRY_FREE_KEY","YOUR_FLURRY_API_KEY");
         }
         else
         {
         	key=preferences.getString("FLURRY_PAID_KEY","YOUR_FLURRY_API_KEY");
         }
         FlurryAgent.onStartSession(this, key);
		 // Rows occupy positions 0..count-1 and the footer follows them: with 20 rows, position 20
		 // is the footer.
		 int footerViewPosition = count;
		   if(position == footerViewPosition)
		   {
			   // The loading footer sits at the same position: a tap on it loads nothing more.
			   if(loadingMore) return;
			   FlurryAgent.onEvent("VIDEOS_MORE", null);
			   // The load-more footer is swapped for a loading footer with text and a spinner
			   // until the page arrives.
			   listView.removeFooterView(loadMoreLayout);
				 loadingLayout=new LinearLayout(this);
				 TextView t2=new TextView(this);
			     t2.setText("Loading..please wait..");
			     t2.setTextSize(19);
			     t2.setHeight(65);
			     t2.setTextColor(Color.BLUE);
			     LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			     LinearLayout.LayoutParams tld = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			     tlp.setMargins(40,20, 0, 0);
			     tld.setMargins(20, 20, 0, 0);
			     loadingBar=new ProgressBar(this);
			     loadingBar.setBackgroundResource(R.drawable.rot);
			     loadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			     loadingLayout.setBackgroundColor(Color.WHITE);
			     loadingLayout.addView(t2,tlp);
			     loadingLayout.addView(loadingBar,tld);
			     listView.addFooterView(loadingLayout);
			     // With no next page reported, the else branch shows the last-page dialog instead
			     // of fetching.
			     if(next_page != 0)
			     {
			    	 final String np=next_page.toString();
			    	 String[]urlBreak=videoApi.split("/");
			    	 int urlLength=urlBreak.length,d=0;
			    	 // Index of the last "page" segment in the API url, if any
			    	 for(int p=0;p<urlLength;p++)
			         {
			        	 if(urlBreak[p].equalsIgnoreCase("page"))
			        	 {
			        		 d=p;
			        	 }
			         }
			    	 // The url keeps the segments before the last "page" one, each with its
			    	 // trailing slash, and "/page/" plus the next number follows; for "a/b/page/3"
			    	 // and next_page 4, d is 2, url is "a/b/" and the request goes to
			    	 // "a/b//page/4". With no "page" segment d stays 0 and all of videoApi is
			    	 // kept.
			    	 String url = new String();
			    	 for(int q=0;q<d;q++)
			    	 {
			    		 String ub=urlBreak[q]+"/";
			    		 url=url+ub;
			    	 }
			    	 if(d==0){url=videoApi;}
			    	 String nextVideo=url+"/page/"+np;
			    	 // Set before the thread starts so a second tap during the fetch is ignored;
			    	 // cleared on the main thread whatever the outcome.
			    	 loadingMore=true;
			    	 new Thread(new Runnable() {
							public void run() {
						// The fetch runs off the main thread; its rows reach the adapter only
						// inside the posted runnable.
						ArrayList<IconicRow> inNewUrl = callNextUrl(nextVideo,count,context);
						        mHandler.post(new Runnable() {
						        public void run()
						        {
						        	loadingMore=false;
						        	if(inNewUrl!=null)
						        	{
						        	listView.removeFooterView(loadingLayout);
						 			// count2 still holds the rows of this page, so exactly those
						 			// are appended, after the earlier rows and in the same order
						 			// as the arrays.
						 			for(int k=0;k<count2;k++)
						 			{
						 				IconicRow ir=inNewUrl.get(k);
						 				ic.add(ir);
						 			}
						 			ic.notifyDataSetChanged();
						        	if(next_page != 0)
						        		{listView.addFooterView(loadMoreLayout);}
						        	}
						        	else{
						        		// The page did not come: "Load more results" is back for another try.
						        		listView.removeFooterView(loadingLayout);
						        		listView.addFooterView(loadMoreLayout);
						        		if(!isFinishing())
						        		new AlertDialog.Builder(context)
						        		.setTitle("Network Failure!!")
					        			.setMessage("Please check your internet connection and try again!!")
					        			.setNeutralButton("Close", new DialogInterface.OnClickListener() {
					        			public void onClick(DialogInterface dlg, int sumthin) {
					        			}
					        			})
					        			.show();}}});}}).start();
			     }
			     else
			     {
			    	 new AlertDialog.Builder(context)
		        		.setTitle("No Next Page")
	        			.setMessage("You are viewing the last page!!")
	        			.setNeutralButton("Close", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dlg, int sumthin) {
	        			}
	        			})
	        			.show();
			     }
		   }
		   else{
				// Any running music service is stopped before the video opens.
				Intent i=new Intent(this,IMusicService.class);
				if(isServiceExisted(this, "com.lorrilio.free.app.IMusicService"))
					stopService(i);
				// Plays are counted in preferences; when the count equals VideoYoutubeInterval
				// (default 5) a video ad shows and the count returns to 0, so with 5 every fifth
				// play shows one.
				videoCount=preferences.getInt("videoCount", 0);
				videoCount=videoCount+1;
				preferences=getSharedPreferences("PrefFile",MODE_PRIVATE);
			    editor=preferences.edit();
			   	  editor.putInt("videoCount", videoCount);
			   	  editor.commit();
			   	Integer videoYoutubeInterval=preferences.getInt("VideoYoutubeInterval",5);
				if(videoCount==videoYoutubeInterval)
				{
					Ads lorrilioAds = new Ads(this,null);
					lorrilioAds.showVDO(this);
					videoCount=0;
					editor.putInt("videoCount", videoCount);
					editor.commit();
				}
				   FlurryAgent.onEvent("VIDEOS_PLAY", null);
				   Bundle bundle=new Bundle();
				   // video_Link follows list row order, so position picks the tapped row's link,
				   // which opens in whichever app handles it.
				   String youtube=video_Link[position];
				   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)));
		   	}
		   }
	/**
	 * The adapter's backing list: callUrl appends the first page and ic.add appends later ones.
	 */
	ArrayList<IconicRow> tobeAdded = new ArrayList<IconicRow>();
    // Returns 1 on success, 5 when no videos were found, 6 on connection failure and 2 on any other error
    private Integer callUrl(String url,Context ctx){
    	// Runs on the worker thread; any exception, including a missing JSON field, ends in code
    	// 2.
    	ServerAPIhandler sAPI = new ServerAPIhandler(url,ctx);
    	String response = null;
		try{
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			dateFormat.format(date);
			response=sAPI.make_connection();
			Date date1 = new Date();
			dateFormat.format(date1);
		    // A null response or the "SF" marker means the server was not reached.
		    if(response == null || response.equalsIgnoreCase("SF")){netConnection = 6;return netConnection;}
		    JSONObject json = new JSONObject(response);
			JSONObject data=json.getJSONObject("data");
			org.json.JSONArray videos = data.getJSONArray("Videos");
			JSONObject videosMeta=data.getJSONObject("VideosMeta");
			// count restarts at 0 before the rows are tallied.
			count=0;
			String page=videosMeta.getString("perpage");
			if(!page.equalsIgnoreCase(""))
				{perpage=Integer.parseInt(page);}
			else{perpage=0;}
			String cur=videosMeta.getString("currentpage");
			if(!cur.equalsIgnoreCase(""))
				{current_page=Integer.parseInt(cur);}
			else{current_page=0;}
			String prev=videosMeta.getString("prevpage");
			if(!prev.equalsIgnoreCase(""))
				{prev_page=Integer.parseInt(prev);}
			else{prev_page=0;}
			String nextp=videosMeta.getString("nextpage");
			if(!nextp.equalsIgnoreCase(""))
				{next_page=Integer.parseInt(nextp);}
			else{next_page=0;}
			// An empty Videos array returns 5 after the page meta has been stored.
			if(videos.length() == 0){netConnection = 5;return netConnection;}
			for(int i=0;i<videos.length();i++)
			{
				exclu=new LinkedHashMap<String, String>();
				JSONObject vids = videos.getJSONObject(i);
				videoNames=vids.getString("Name");
				videoId=vids.getString("Id");
				videoLink=vids.getString("Link");
				videoPhoto=vids.getString("Photo");
				videoTime=vids.getString("Time");
				videoViews=vids.getString("Views");
				exclu.put("Name", videoNames);
				exclu.put("Id", videoId);
				exclu.put("Link", videoLink);
				exclu.put("Photo", videoPhoto);
				exclu.put("Time", videoTime);
				exclu.put("Views", videoViews);
				count++;
				// id keeps the page order, while exclusive, keyed by Id, supplies each row's
				// fields.
				id.add(videoId);
				exclusive.put(videoId, exclu);
			}
			video_Name=new String[count];
			video_Link=new String[count];
			myRemoteImages = new String[count];
			video_Time=new String[count];
			video_Views=new String[count];
			video_Ids=new String[count];
			String dots="...";
			for (int j = 0;j < count;j++)
			{IconicRow ir=new IconicRow();
				String ID = id.get(j);
				video_Ids[j]=ID;
				ret = exclusive.get(ID);
				video_Name[j]=ret.get("Name");
				// Names longer than 40 are cut to 25 characters plus "...", so a 41-character name
				// becomes 28; names of 26 to 40 stay whole.
				if(video_Name[j].length()>40)
				{
					video_Name[j]=video_Name[j].substring(0,25);
					video_Name[j]=video_Name[j]+dots;
				}
				ir.setSongName(video_Name[j]);
				video_Link[j]=ret.get("Link");
				ir.setLink(video_Link[j]);
				video_Time[j]=ret.get("Time");
				video_Time[j]="Time: "+video_Time[j];
				ir.setSingerName(video_Time[j]);
				video_Views[j]=ret.get("Views");
				video_Views[j]="Views: "+video_Views[j];
				ir.setTime(video_Views[j]);
				myRemoteImages[j]=ret.get("Photo");
				tobeAdded.add(ir);
			}
			// The temp lists get the same rows so callNextUrl can rebuild larger arrays from them.
			for(int d=0;d<count;d++)
			{
				temp_Name.add(d, video_Name[d]);
				temp_Time.add(d,video_Time[d]);
				temp_Views.add(d,video_Views[d]);
				temp_Images.add(d,myRemoteImages[d]);
				temp_Link.add(d,video_Link[d]);
			}
			netConnection = 1;
		}catch(Exception e){
			e.printStackTrace();
			netConnection = 2;
		}
		return netConnection;
    }
    
    /**
     * Binds IconicRow text to videolist rows and fills each thumbnail from myRemoteImages through
     * AsyncLoader, with a default image until it loads.
     */
    class IconicAdapter extends ArrayAdapter<IconicRow> {
		HashMap<String, String> ret = new HashMap<String, String>();
	   	HashMap<String,Bitmap> bit = new HashMap<String,Bitmap>();
	   	Context context2;
	   	Bitmap defaultImage = null;
	   	Activity context;
	   	AsyncLoader async;
	   	private ArrayList<IconicRow> items;
	   	private ListView listView;
	   	Handler pHandler;
	   	IconicAdapter(Activity context,ArrayList<IconicRow> items,ListView listView)
	   	{
	   		// The list given to the ArrayAdapter is also kept in items, so rows added through
	   		// add() are visible to getView.
	   		super(context, R.layout.videolist, items);
	   		this.context = context;
	   		async = new AsyncLoader();
	   		this.items=items;
	   		this.listView=listView;
	   		pHandler=new Handler();
	   		// Decoded once per adapter and shared by every row still waiting for its image.
	   		defaultImage = BitmapFactory.decodeResource(getResources(),R.drawable.default_vd);
	   	}
	   	public View getView(final int position, View convertView, ViewGroup parent)
	   	{
			View row = convertView;
			// A recycled row reuses the ViewWrapper stored in its tag; wrapper is a field of the
			// activity, set again on each call.
			if (row == null) {
				row = View.inflate(context, R.layout.videolist, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			IconicRow ir = items.get(position);
			wrapper.getSongName().setText(ir.getSongName());
			wrapper.getSingerName().setText(ir.getSingerName());
			wrapper.getTime().setText(ir.getTime());
			final ImageView imgview = wrapper.getIcon();
			// myRemoteImages is indexed like the adapter's items, since both were filled in the
			// same order.
			String imageUrl = myRemoteImages[position];
			// The URL tag lets the callback find the view still showing that URL; a recycled row
			// now showing another URL is not matched.
			imgview.setTag(imageUrl);
			Bitmap cachedImage = async.loadDrawable(imageUrl,
					new AsyncLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
							// Redraws the list so rows bound while the image was loading pick it
							// up.
							notifyDataSetChanged();
						}
					});
			// A non-null return is shown at once; otherwise the default image stays until the
			// callback.
			if (cachedImage != null) {
				imgview.setImageBitmap(cachedImage);
			} else {
				imgview.setImageBitmap(defaultImage);
			}
			return (row);
	   	}
	}
}
