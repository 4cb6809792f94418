/*
 * Shows the songs of one album or smartlist picked on an earlier screen. onCreate reads parallel
 * arrays from the launching Intent and selects the entry at "position". On a worker thread it
 * passes that entry's link to callUrl, which parses the JSON reply into parallel per-song arrays.
 * Back on the main thread through mHandler, it adds a header with art, title and singer, and
 * IconicAdapter renders one row per song from song_name and description. A tapped row hands those
 * arrays to play_song, while the DIALOG_SHARE_TRIAL dialog sends soname and link to a chosen share
 * target or posts through the Facebook SDK.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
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

import org.json.JSONException;
import org.json.JSONObject;

public class cat_album_songs extends common_menu {

	Context ctx;
	/**
	 * Holds the TextWrapper of whichever row IconicAdapter.getView handled most recently.
	 */
	TextWrapper wrapper;
	String image;
	int position;
	String[] song_ids;
	Integer count_var;
	String soname;
	/**
	 * Song Id to that song's field map, in insertion order; callUrl fills it and then reads it
	 * back in the order kept by id.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	/**
	 * Map being built for the song object callUrl is currently walking.
	 */
	private LinkedHashMap<String, String> alb;
	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	/**
	 * Dialog id handled by onCreateDialog; any other id yields null.
	 */
	private static final int DIALOG_SHARE_TRIAL = 4;
	String items_albumName[];
	/**
	 * Map looked up most recently while callUrl copies albums into the per-song arrays.
	 */
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	/**
	 * Every "Id" value in reply order, duplicates included, so its size always equals count after
	 * callUrl.
	 */
	private List<String> id = new ArrayList<String>();
	TextView label;
	String[] album_image;
	int json_length = 0;
	/**
	 * Created with the activity on the main thread, so runnables posted here run where views may
	 * be touched.
	 */
	Handler mHandler = new Handler();
	/**
	 * Index into the Intent arrays chosen by the caller; it is also forwarded to play_song.
	 */
	int song_position = 0;
	String[] song_link;
	String[] song_name;
	/**
	 * Last link parsed: a song's Link, or an album's Link when the album has one, depending on key
	 * order. It is used in every share message.
	 */
	String link;
	/**
	 * Id of the song being parsed; it is the key for albums.put.
	 */
	String idname = null;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebookClient;
	/**
	 * Permissions requested when the Facebook login runs from the share dialog.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
	/**
	 * Number of "Id" keys seen by callUrl; it sizes every per-song array.
	 */
	int count = 0;
	Context context;
	Activity activity;
	String[] items_song;
	String[] items_singer;
	String[] images;
	String[] description;
	String[] items_link;
	String[] items_cast;
	String[] items_director;
	String[] items_music;
	String[] items_lyricist;
	String[] items_year;
	String[] items_likes;
	String[] items_fav;
	String[] links;
	boolean free = false;
	/**
	 * Kept in a field so that both the loader thread and onPause can dismiss it.
	 */
	private ProgressDialog pd;
	Integer netConnection = 1;			// 1 - success, 2 - network or parse error, 6 - server issues

	/**
	 * Lists every activity that accepts ACTION_SEND with text/plain. Labels go in items1 and
	 * ActivityInfo in activity at the same index, so the tapped index `which` selects both.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rVal = null;
		switch (id) {
			case DIALOG_SHARE_TRIAL:
			{
				PackageManager pm = getPackageManager();
				Intent main = new Intent(Intent.ACTION_SEND, null);
				main.setType("text/plain");
				main.addCategory(Intent.CATEGORY_DEFAULT);
				final List<ResolveInfo> launchables=pm.queryIntentActivities(main, 0);
				final CharSequence[] items1 = new CharSequence[launchables.size()];
				final ActivityInfo[] activity = new ActivityInfo[launchables.size()];
				for (int i=0;i<launchables.size();i++)
				{
					items1[i] = launchables.get(i).loadLabel(pm);
					activity[i] = launchables.get(i).activityInfo;
				}
				rVal = new AlertDialog.Builder(this)
		        .setTitle("Share this album with")
		        .setItems(items1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// The branch is chosen by label text: an exact "Facebook" (any case) logs
		            	// in through the SDK, a "Twitter" label or any other label gets a one-line
		            	// message, and labels containing "mail" or "Mail" get a longer body and
		            	// subject.
		            	if (items1[which].toString().equalsIgnoreCase("Facebook")) {
		            		facebookClient = new Facebook();
		            		// authorize shows the login, and the listener's onComplete receives
		            		// the result bundle.
		            		facebookClient.authorize(cat_album_songs.this,APP_ID ,PERMISSIONS, new Facebook.DialogListener() {							
		            			@Override
		            			public void onCancel() { }
		            			@Override
		            			public void onComplete(Bundle values) {
		            				// handle a successful login
		            			    if (!values.isEmpty() && !values.containsKey("post_id")) {
		            			    	try{
		            			    		Bundle parameters = new Bundle();
		            			    		parameters.putString("message", "loving these songs :)");
		            			    		// image comes from onCreate, while link and soname are
		            			    		// set only once loading has run.
		            			    		parameters.putString("picture", image);
		            			    		parameters.putString("link", link);
		            			    		parameters.putString("name", "Listening to Songs from " + soname);
		            			    		parameters.putString("caption", soname );
		            			    		parameters.putString("description","I am using Tunebox's"
		            			    				+ " Android Application");
								 
		            			    		facebookClient.dialog(cat_album_songs.this, "stream.publish", parameters, this);
		            			    	}
		            			    	catch(Exception e){
		            			    		System.out.println(e.getMessage());
		            			    	}
		            			    }
								 

		            			}

		            			@Override
		            			public void onError(DialogError e) {
		            				System.out.println("Error: " + e.getMessage());

		            			}

		            			@Override
		            			public void onFacebookError(FacebookError e) {
		            				System.out.println("Error: " + e.getMessage());

		            			}});
		            	}

		            	else if(items1[which].toString().equalsIgnoreCase("Twitter")){
		            		// An explicit component sends the Intent straight to the chosen app
		            		// with no second chooser.
		            		ComponentName compname = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
		            		Intent i = new Intent(Intent.ACTION_SEND);
		            		String message = "Listening to songs from "+ soname +" "+ link +" via @tunebox";
		            		i.putExtra(android.content.Intent.EXTRA_TEXT, message);
		            		i.setComponent(compname);
		            		i.addCategory(Intent.CATEGORY_DEFAULT);
		            		startActivity(i);
		            	}
		            	
		            	else if(items1[which].toString().contains("mail")||items1[which].toString().contains("Mail")){
		            		ComponentName compname = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
		            		Intent i = new Intent(Intent.ACTION_SEND);
		            		// Each piece passes through "%s\n", which appends one newline. For
		            		// example, "Hi,\n" becomes "Hi,\n\n", a blank line after the greeting.
		            		String header = "%s\n";
		            		String briefMsg = "Hi,\n";
		            		briefMsg = String.format(header, briefMsg);
		            		briefMsg += String.format(header, "I am Listening to songs from "+ soname +" "+ 
		            				link+ " using tunebox.example's Android Application and thought you would enjoy it as well\n\nIf you don't already have this app you can download it from the Android Market here: http://tunebox.example/android-app");
		            		String playerMsg1 = "\nUsing Tunebox's Android " +
		            				"Application you can easily play and search, unlimited full length songs," +
		            				" from a variety of Indian music genres like Hindi, Marathi, Pop," +
		            				" Remixes, Bhajans, Ghazals, Punjabi, Bhangra and more." +
		            				" You can even listen to your own or your friends playlists from tunebox.example";
		            		briefMsg += String.format(header, playerMsg1);
		            		// playerMsg1 is reused for the closing line after its first text has
		            		// been appended.
		            		playerMsg1 = "\nHave a great musical time !";
		            		briefMsg += String.format(header, playerMsg1);
		            		i.putExtra(android.content.Intent.EXTRA_TEXT, briefMsg);
		            		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Listening to songs from "+ soname +" on tunebox.example");
		            		i.setComponent(compname);
		            		i.addCategory(Intent.CATEGORY_DEFAULT);
		            		startActivity(i);
		            	}
		            	
		            	else{
		            		// Fallback for any other target: the same short message as the
		            		// "Twitter" branch.
		            		ComponentName compname = new ComponentName(activity[which].applicationInfo.packageName, activity[which].name);
		            		Intent i = new Intent(Intent.ACTION_SEND);
		            		String message = "Listening to songs from "+ soname +" "+ link +" via @tunebox";
		            		i.putExtra(android.content.Intent.EXTRA_TEXT, message);
		            		i.setComponent(compname);
		            		i.addCategory(Intent.CATEGORY_DEFAULT);
		            		startActivity(i);
		            	}
		            }
		        })
		        .create();
				break;
			}
		}
		return rVal;
	}
	
    /**
     * Prepares the header views up front but attaches them only after a successful load, then
     * starts the loader thread.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.album_main);
        Bundle b = this.getIntent().getExtras();
        context = this;
        final LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.HORIZONTAL);
        final ImageView album_icon_image = new ImageView(context);
        album_icon_image.setPadding(2, 2, 8, 8);
        album_icon_image.setAdjustViewBounds(false);
        // Plain LayoutParams are in pixels, so the icon is a fixed 100 by 100 pixels before
        // scaling to fit.
        ViewGroup.LayoutParams imm = new ViewGroup.LayoutParams(100, 100);
        album_icon_image.setLayoutParams(imm);
        album_icon_image.setScaleType(ImageView.ScaleType.FIT_XY);
        final LinearLayout l2 = new LinearLayout(context);
        l2.setOrientation(LinearLayout.VERTICAL);
        final TextView t1 = new TextView(this);
        t1.setTextColor(Color.WHITE);
        t1.setTextSize(20);
        t1.setPadding(0, 1, 1, 5);
        final TextView t2 = new TextView(this);
        t2.setPadding(0, 1, 1, 5);
        final TextView t3 = new TextView(this);
        final ListView listView = getListView();

        // Each new String[count_var] is replaced at once by the bundle's array, so the lengths
        // come from the caller. Every array read below must hold at least position + 1 entries.
        count_var = b.getInt("count");
        song_ids = new String[count_var];
        song_ids = b.getStringArray("id");
        items_link = new String[count_var];
        items_link = b.getStringArray("link");
        items_song = new String[count_var];
        items_song = b.getStringArray("song_name");
        items_singer = new String[count_var];
        items_singer = b.getStringArray("singer_name");
        album_image = new String[count_var];
        album_image = b.getStringArray("album_image");
		song_position = b.getInt("position");
		// image and song_url are read on the main thread before the worker starts. The selected
		// entry's link is the URL whose reply lists the songs.
		image = album_image[song_position];
		final String song_url = items_link[song_position];
		pd = Util.getProgressDialog(this, "Loading...", null);
		activity = this;
		// Inside the nested runnables `this` is the runnable, so the activity is captured here for
		// the adapter constructor.
		final cat_album_songs cat_album_songs1 = this;

		(new Thread(new Runnable() {
			public void run() {  
				// soname is written on the worker thread and read later by the header and the
				// share messages.
				soname = items_song[song_position];
				final String voname = items_singer[song_position];
				// callUrl blocks on the network and fills the per-song arrays, which is why it
				// runs off the main thread. Its result is read in the runnable posted next.
				netConnection = callUrl(song_url, context);
				pd.dismiss();
				// View changes must happen on the main thread, so the outcome is handled in a
				// runnable posted to mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						// Codes match callUrl: 1 builds the header and list, 2 and 6 show an
						// alert unless the screen is finishing. Any other value shows nothing.
						if (netConnection == 1) {
							// The album art is fetched on a thread of its own and set through
							// mHandler. An IOException leaves the ImageView empty, and the header
							// is built at once.
							new Thread(new Runnable() {
								public void run() {
									try {
										URL aURL = new URL(image);
										URLConnection conn = aURL.openConnection();
										conn.connect();
										InputStream is = conn.getInputStream();
										BufferedInputStream bis = new BufferedInputStream(is);
										final Bitmap bm = BitmapFactory.decodeStream(bis);
										bis.close();
										is.close();
										mHandler.post(new Runnable() {
											public void run() {
												album_icon_image.setImageBitmap(bm);
											}
										});
									}
									catch (IOException e) {}
								}
							}).start();
							
							// t1 and t2 show the selected entry's name and singer from the Intent,
							// not values from the reply.
							t1.setText(soname);
							t2.setText(voname);
							l2.addView(t1);
							l2.addView(t2);
							l.addView(album_icon_image);
							l.addView(l2);
							// The header is added before setListAdapter, which older Android
							// versions require. Passing false makes it unselectable, and it takes
							// list position 0, which onListItemClick offsets.
							listView.addHeaderView(l, null, false);
							setListAdapter(new IconicAdapter(cat_album_songs1));
						}
						else if (netConnection == 2 && !isFinishing()) {
							new AlertDialog.Builder(context)
							.setTitle("Please try again!!!!")
							.setMessage("Something went wrong while accessing the server")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int sumthin) {}
							})
							.show();
						}
						else if (netConnection == 6 && !isFinishing()) {
							new AlertDialog.Builder(context)
							.setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int sumthin) {}
							})
							.show();
						}
					}
				});
			}
		})).start();
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a Flurry session with the key chosen by the stored APP_TYPE, which defaults to
     * "free". onStop ends the same session, so the two calls stay paired.
     */
    @Override
    public void onStart() {
      super.onStart();
      SharedPreferences settings = getSharedPreferences("PrefFile", MODE_PRIVATE);
      String type = settings.getString("APP_TYPE", "free");
      String flurry;
      
      if (type.equalsIgnoreCase("free")) {
    	  flurry = settings.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
    	  free = true;
      }
      else {
    	  flurry = settings.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
      }
      FlurryAgent.onStartSession(context, flurry);
    }
    
    @Override
    public void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(context);
    }

    /**
     * Dismisses the loading dialog if it is still up when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
	   super.onPause();
	   if (pd != null) {
		   if(pd.isShowing()) {
			   pd.dismiss();
		   }
	   }
     
    }   

    /**
     * Rows are backed by song_name. The adapter is only built after callUrl returns 1, so that
     * array is filled by then and its length is the row count.
     */
    class IconicAdapter extends ArrayAdapter {
    	/**
    	 * Shadows the outer activity's context field; View.inflate uses this one.
    	 */
    	Activity context;
    	HashMap<String, String> ret = new HashMap<String, String>();
	    Context context2;

	    IconicAdapter(Activity context) {
	        super(context, R.layout.album_row, song_name);
	        this.context=context;

	    }

	    /**
	     * Reuses convertView when Android offers one. The TextWrapper kept in the row's tag avoids
	     * looking up the child views again, and each row shows song_name and description at the
	     * same index.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View row=convertView;
	    	if (row == null)
	    	{
	    		View row_inflated = View.inflate(context, R.layout.album_row, null);
	    		wrapper=new TextWrapper(row_inflated);
	    		row_inflated.setTag(wrapper);
	    		row = row_inflated;
	    	}
	    	else
	    	{
	    		wrapper = (TextWrapper) row.getTag();
	    	}
	    	wrapper.getSongName().setText(song_name[position]);
	    	wrapper.getSingerName().setText(description[position]);
        	return(row);
	    }
    }
    
    
    /**
     * Opens play_song with the parsed arrays and waits for a result under request code 2.
     */
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // handle the clicks
    	Intent i = new Intent(this, play_song.class);
    	Bundle b = new Bundle();
    	b.putString("mode", "normal");
    	b.putString("type", "topten");
    	b.putStringArray("album_image", images);
    	// The header sits at list position 0, so the first song row, at position 1, maps to array
    	// index 0.
    	b.putInt("position", position - 1);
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
		// "id" forwards the Intent's album ids from onCreate, while "song_ids" below carries the
		// song Ids parsed by callUrl.
		b.putStringArray("id", song_ids);
		b.putStringArrayList("song_ids", new ArrayList<String>(this.id));
		b.putInt("song_position", song_position);
		b.putInt("no_of_songs", count);
    	b.putStringArray("albumLink", links);
    	i.putExtras(b);
    	startActivityForResult(i, 2);
       }

    /**
     * Fetches the reply and walks it top-level key "data", then "AlbumSongs" or "SmartlistSongs",
     * then "Songs", an array of song objects; both branches treat songs the same way. It returns 1
     * after filling the per-song arrays, 6 for a null or "SF" reply, and 2 on an IOException or
     * JSONException.
     */
    private Integer callUrl(String song_url, Context context) {
        String result;

        ServerAPIhandler ihandler = new ServerAPIhandler(song_url,context);
        try {
        	result = ihandler.make_connection();
        	
        	if (result != null && !result.equalsIgnoreCase("SF")) {
        		JSONObject json = new JSONObject(result);                 //gets the data repository in JSON format
        		// names() and toJSONArray(names) give parallel arrays, so index i pairs each key
        		// with its value; the same pattern repeats at every level below.
        		org.json.JSONArray nameArray = json.names();            //Gets the json objects names in the array 
        		org.json.JSONArray valArray = json.toJSONArray(nameArray);
        	    
        		for (int i = 0; i < valArray.length(); i++) {
        			String name = nameArray.getString(i);
        			String value = valArray.getString(i);
        	 
        			if (name.equalsIgnoreCase("data")) {
        				JSONObject jsonData = new JSONObject(value);
        				org.json.JSONArray nameData = jsonData.names();            		
        				org.json.JSONArray valueData = jsonData.toJSONArray(nameData); // Get data
        		     
        				for (int j = 0; j < valueData.length(); j++) {
        					String n = nameData.getString(j);
        					String v = valueData.getString(j);
        	        
        					if (n.equalsIgnoreCase("AlbumSongs")) {
        						JSONObject smart = new JSONObject(v);
        						org.json.JSONArray smart_name = smart.names();
        						org.json.JSONArray smart_value = smart.toJSONArray(smart_name);
        						for (int k = 0; k < smart_value.length(); k++) {
        							String smartName = smart_name.getString(k);
        							String smartValue = smart_value.getString(k);
        							if (smartName.equalsIgnoreCase("Songs")) {
        								// The value at k is read again as a JSONArray because
        								// "Songs" holds the list of song objects.
        								org.json.JSONArray song_values = smart_value.getJSONArray(k);
        								for (int o = 0; o < song_values.length(); o++) {
        									JSONObject va = (JSONObject) song_values.get(o);
        									org.json.JSONArray sa = va.names(); // song plus album
        									alb = new LinkedHashMap<String, String>();
        									org.json.JSONArray ve = va.toJSONArray(sa);
        									try {
        										for (int m = 0; m < ve.length(); m++) {
        											String s_name = sa.getString(m);
        											String s_value = ve.getString(m);
        											// Each "Id" key bumps count and appends to id, which
        											// keeps the two in step.
        											if (s_name.equalsIgnoreCase("Id")) {
        												count = count + 1;
        												idname = s_value;
        												id.add(s_value);
        											}
        											// Only these top-level song keys are kept. If both
        											// the song and its Album have Photo, whichever is
        											// met later in names() order overwrites the other.
        											if (s_name.equalsIgnoreCase("Name")||s_name.equalsIgnoreCase("ShortDescription")||
        													s_name.equalsIgnoreCase("AppLink")||s_name.equalsIgnoreCase("Photo")||s_name.equalsIgnoreCase("Link")) {
        												if(s_name.equalsIgnoreCase("Link")) {
        													link = s_value;
        												}
        												alb.put(s_name, s_value);
        											}
        											if (s_name.equalsIgnoreCase("Album")) {
        												JSONObject albumvalues = new JSONObject(s_value);
        												// getString throws JSONException when a key is
        												// missing. Any Album lacking Cast, Lyricist,
        												// Director, Year, Name, Music or Photo therefore
        												// fails the whole call with 2.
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
        												// Link is optional in Album. When present it also
        												// replaces the field link used for sharing.
        												if(albumvalues.has("Link")) {
        													link = albumvalues.getString("Link");
        													alb.put("albumLink", link);
        												}

        											}
        										}
        										// Stored under idname. A song object with no Id
        										// reuses the previous song's Id and replaces that
        										// song's map, and two songs sharing an Id leave only
        										// the later map.
        										albums.put(idname, alb);
							        		} catch (IndexOutOfBoundsException e) {
							        			e.printStackTrace();
							        		}
        								}
        							}
        						}
        					} else if (n.equalsIgnoreCase("SmartlistSongs")) {
        						JSONObject smart = new JSONObject(v);
        						org.json.JSONArray smart_name = smart.names();
        						org.json.JSONArray smart_value = smart.toJSONArray(smart_name);
        						for (int k = 0; k < smart_value.length(); k++) {
        							String smartName = smart_name.getString(k);
        							String smartValue = smart_value.getString(k);
        							if (smartName.equalsIgnoreCase("Songs")) {
        								org.json.JSONArray song_values = smart_value.getJSONArray(k);
        								for (int o = 0; o < song_values.length(); o++) {
        									JSONObject va = (JSONObject) song_values.get(o);
        									org.json.JSONArray sa = va.names(); // song plus album
        									alb = new LinkedHashMap<String, String>();
        									org.json.JSONArray ve = va.toJSONArray(sa);
        									try {
        										for (int m = 0; m < ve.length(); m++) {
        											String s_name = sa.getString(m);
        											String s_value = ve.getString(m);
        											if (s_name.equalsIgnoreCase("Id")) {
        												count = count + 1;
        												idname = s_value;
        												id.add(s_value);
        											}
        											if (s_name.equalsIgnoreCase("Name")||s_name.equalsIgnoreCase("ShortDescription")||
        													s_name.equalsIgnoreCase("AppLink")||s_name.equalsIgnoreCase("Photo")||s_name.equalsIgnoreCase("Link")) {
        												if(s_name.equalsIgnoreCase("Link")) {
        													link = s_value;
        												}
        												alb.put(s_name, s_value);
        											}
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
        												if(albumvalues.has("Link")) {
        													link = albumvalues.getString("Link");
        													alb.put("albumLink", link);
        												}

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
        			}
        		}
        		// Turns albums into parallel arrays indexed in id order. Likes and Fav are never
        		// stored by the parsing above, so items_likes and items_fav hold nulls, and links
        		// holds null for albums without Link.
        		song_name = new String[count];
    			description = new String[count];
    			song_link = new String[count];
    			images = new String[count];
    			items_cast = new String[count];
    			items_director = new String[count];
    			items_music = new String[count];
    			items_likes = new String[count];
    			items_fav = new String[count];
    			items_year = new String[count];
    			items_lyricist = new String[count];
    			items_albumName = new String[count];
    			links = new String[count];
    			for (int n = 0; n < count; n++) {
        			String Id = id.get(n);
        			// With duplicate Ids, every index for that Id receives the map stored last.
        			ret = albums.get(Id);
        			song_name[n] = ret.get("Name");
        			description[n] = ret.get("ShortDescription");
        			song_link[n] = ret.get("AppLink");
        			items_cast[n] = ret.get("Cast");
        			items_director[n] = ret.get("Director");
        			items_music[n] = ret.get("Music");
        			items_likes[n] = ret.get("Likes");
        			items_fav[n] = ret.get("Fav");
        			items_year[n] = ret.get("Year");
        			items_lyricist[n] = ret.get("Lyricist");
        			items_albumName[n] = ret.get("AlbumName");
        			images[n] = ret.get("Photo");
        			links[n] = ret.get("albumLink");
        		}
        		netConnection = 1;
        	}
        	else {
				// Returns 6 at once, leaving every per-song array unset.
				netConnection = 6;
				return netConnection;
        	}
        } catch (IOException e) {
        	// Both failures return 2. Fields such as count, id and albums may already hold part of
        	// the reply.
        	netConnection = 2;
			e.printStackTrace();
		} catch (JSONException e) {
			netConnection = 2;
			e.printStackTrace();
		}
		return netConnection;
    }

}
