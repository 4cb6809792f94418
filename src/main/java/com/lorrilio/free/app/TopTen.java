/*
 * Shows a list of top song names fetched from a server. onCreate runs callUrl on a background
 * thread; callUrl parses the JSON reply into items_name and items_url and returns a status code.
 * The result is then posted to the main thread through mHandler, which either installs the list
 * adapter or shows an alert whose button restarts this activity. The adapter reads items_name, and
 * a row click hands both arrays and the tapped position to top_songs_list. onStart and onStop open
 * and close an analytics session whose key is chosen from preferences.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopTen extends common_menu {

	private LinkedHashMap<String, String> exclu;
	Handler mHandler = new Handler();	
	/**
	 * Keyed by the numeric song key, so entries come out in ascending key order whatever order the
	 * JSON lists them in; for example keys "10" and "2" yield 2 first, then 10.
	 */
	private TreeMap<Integer, LinkedHashMap<String, String>> exclusive = new TreeMap<Integer, LinkedHashMap<String, String>>();
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	private List<Integer> id= new ArrayList<Integer>();
	int json_length = 0;
	int count = 0;
	boolean free = false;
	/**
	 * Status of the last fetch: 1 success, 2 empty or unparsable reply, 6 server-failure marker or
	 * I/O error.
	 */
	Integer netConnection=1;
	String[] top_songs;
	String[] items_url;
	String[] items_name;
	Activity activity;
	Context context;
	String[] top_songs_url;
	TextView label;
	Context ctx;
	SharedPreferences preferences;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activity = this;
		context = this;
		setTitle("Top Ten");
		preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		setContentView(R.layout.mainl);
		pd = Util.getProgressDialog(TopTen.this,
				"Loading...", null);
		Ads lorrilioAds = new Ads(this, activity);
		lorrilioAds.show(this, activity);
		final TopTen ten = this;
		// The network call runs off the main thread; the UI work after it is posted back through
		// mHandler so it runs on the main thread.
		new Thread(new Runnable() {
			public void run() {
				netConnection=callUrl("http://apps.music-service.example/api/v1/topsongs",context);
				pd.dismiss();
				mHandler.post(new Runnable() {
					public void run() {

						// The adapter is set only on status 1, because only then have items_name
						// and items_url been filled.
						if(netConnection==1){
							setListAdapter(new IconicAdapter(ten));
						}
						else if(netConnection==2){
							// Closing either error dialog starts a fresh TopTen, which repeats the
							// whole fetch as a retry.
							new AlertDialog.Builder(context)
							.setTitle("Please try again!!!!")
							.setMessage("Something went wrong while accessing the server")
							.setNeutralButton("Close",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
									Intent inew = new Intent(context,
											TopTen.class);
									startActivity(inew);
								}
							}).show();
						}
						else if(netConnection==6){
			              new AlertDialog.Builder(context)
			              .setMessage("Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
			          .setNeutralButton("Close",
			                  new DialogInterface.OnClickListener() {
			                      public void onClick(DialogInterface dlg, int sumthin) {
			                    	  Intent inew = new Intent(context,
			    							TopTen.class);
			    					startActivity(inew);
			                      }
			          }).show();
						}
					}
				});
			}
		}).start();
	}

	//dismissing progress dialog if it is showing... Does nothing if not...
	public void onPause() {
		super.onPause();
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart()
	{
		super.onStart();
		// APP_TYPE defaults to "free", so a missing preference selects the free key; free is only
		// ever set to true here.
		String api_key = null;
		SharedPreferences preferences1 = getSharedPreferences("PrefFile",MODE_PRIVATE);
		String app_type=preferences1.getString("APP_TYPE", "free");
		if(app_type.equalsIgnoreCase("free"))
		{
			free = true;       //it is true when the preference says free
			api_key=preferences1.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
		}
		else
		{
			api_key=preferences1.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
		}
		FlurryAgent.onStartSession(context, api_key);

		FlurryAgent.onEvent("TOP_SONGS_VIEW", null);
	}
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(context);
	}
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * The full name and url arrays travel with the tapped position, so the next screen gets the
	 * whole list rather than a single item; request code 7 identifies the result.
	 */
	public void onListItemClick(ListView parent, View v, int position, long id){
		Intent albums = new Intent(this,top_songs_list.class);
		Bundle b = new Bundle();
		b.putStringArray("urls", items_url);
		b.putInt("position", position);
		b.putStringArray("items_name", items_name);
		albums.putExtras(b);
		startActivityForResult(albums, 7);
	}

	/**
	 * Backed directly by items_name, so it must be built only after callUrl has filled that array.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;
		Context context2;
		HashMap<String, String> ret = new HashMap<String,String>();


		IconicAdapter(Activity context) {
			super(context, R.layout.plain, items_name);
			this.context = context;
		}


		/**
		 * Inflates a new row on every call without reusing convertView, then sets the label to the
		 * name at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row_inflated= View.inflate(context, R.layout.plain,null);
			TextView label = (TextView) row_inflated.findViewById(R.id.label);
			label.setText(items_name[position]);

			return(row_inflated);
		}
	}

	/**
	 * Maps outcomes to codes: a null reply or a JSONException gives 2; a reply equal to "SF" in
	 * any case, or an IOException, gives 6; otherwise 1.
	 */
	private Integer callUrl(String top_songs_url, Context context) {
		ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url, context);
		try
		{	

			String response = ihandler.make_connection();
			if(response == null)
			{
				netConnection=2;
				return(netConnection);
			}
			else if(response.equalsIgnoreCase("SF"))
			{
				netConnection = 6;
				return(netConnection);
			}
			
			// Expects a top-level object whose "data" value maps numeric-string keys to objects
			// holding name and url. For example, {"data":{"3":{"name":"A","url":"u"},"Global":{}}}
			// yields exclusive {3:{name:A,url:u}} with count 1.
			JSONObject json = new JSONObject(response);
			org.json.JSONArray nameArray = json.names();
			org.json.JSONArray valArray = json.toJSONArray(nameArray);
			
			for (int i=0;i<valArray.length();i++)
			{
				String name = nameArray.getString(i);
				String value = valArray.getString(i);
				
				if(name.equalsIgnoreCase("data"))
				{
					JSONObject jsonData = new JSONObject(value);
					org.json.JSONArray nameData = jsonData.names();
					org.json.JSONArray valueData = jsonData.toJSONArray(nameData);
					for(int j = 0 ;j < valueData.length(); j++)
					{
						String n = nameData.getString(j);
						String v = valueData.getString(j);
						
						if(!n.equalsIgnoreCase("Global"))
						{
							JSONObject jData = new JSONObject(v);
							org.json.JSONArray nam = jData.names();
							org.json.JSONArray val = jData.toJSONArray(nam);
							
							// Overwritten for each entry, so it ends holding the field count of
							// the last entry parsed.
							json_length = val.length();
							exclu = new LinkedHashMap<String, String>();
							
							for(int k = 0;k< val.length(); k++)
							{
								String homeNam = nam.getString(k);
								String homeVal = val.getString(k);
								// Only name and url are kept; an entry lacking name later puts
								// null into items_name.
								if( homeNam.equalsIgnoreCase("name") || homeNam.equalsIgnoreCase("url"))
								{
									exclu.put(homeNam, homeVal);
								}
							}
							
							// The key string becomes the integer sort key in exclusive.
							int dynamic_id = Integer.parseInt(n);
							exclusive.put(dynamic_id, exclu);
							id.add(dynamic_id);
							count++;
						}
					}
				}
			}
			
			// The arrays are sized by how many non-Global entries were parsed.
			top_songs = new String[count];
			items_name= new String[count];
			items_url = new String[count];

			try
			{
				// Walking the TreeMap in key order fills items_name and items_url at the same
				// index j, so a name and its url always share a position.
				Iterator<Map.Entry<Integer, LinkedHashMap<String, String>>> i = exclusive.entrySet().iterator();
				int j = 0;
				
				while(i.hasNext())
				{	
					
					ret = i.next().getValue();
					items_name[j] = ret.get("name");
					items_url[j]=ret.get("url");
					j++;
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Success is reported even if the copy loop above threw and left some slots null.
			netConnection = 1;
		}
		catch(IOException e)
		{
			netConnection = 6;
			e.printStackTrace();
		}catch(JSONException e)
		{
			netConnection=2;
			e.printStackTrace();
		}
		return (netConnection);
	}
}
