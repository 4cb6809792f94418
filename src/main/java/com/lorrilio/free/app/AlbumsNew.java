/*
 * Loads one album's details from a web API and shows them as a header and a song list, then opens
 * play_song for a tapped song. onCreate reads the album id list and position from the launching
 * intent and builds the header views by hand. It then runs callUrl on a worker thread. callUrl
 * fills the shared fields (name, description, year label, photo, the per-song maps, the parallel
 * items_* arrays and the items list) and returns a status code. A task posted through mHandler
 * turns that code into the header and list, or an error dialog. A quit result from play_song is
 * passed back to this screen's caller, and onStart/onStop open and close an analytics session.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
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
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsNew extends common_menu {
	private static final int DIALOG_SHARE = 3;
	private static final int DIALOG_SHARE_TRIAL = 4;
	Handler mHandler = new Handler();
	ImageView album_icon;
	TextView year;
	TextView label;
	TextView almusic;
	TextView song_title;
	TextView song_name;
	/**
	 * Set while parsing; relatedVideos becomes true only when the album's Video object has an Api
	 * key, and link ends up holding the last Link value parsed.
	 */
	String videoApi, title, link;
	ArrayList<AlbumRow> items;
	/**
	 * Parallel arrays sized to count in callUrl; index n of every array describes the same song,
	 * in the order its Id appeared in the response.
	 */
	String[] items_song, items_albumName, items_singer, items_link, items_cast,
			items_director, items_music, items_year, items_fav, items_likes,
			items_lyricist, links;

	String yearLabel, album_image, imageUrl, sname, description;
	Bitmap bm;
	private LinkedHashMap<String, String> alb; // temp. map for a single
												// row(song)

	private LinkedHashMap<String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String, String>>(); // album
																																		// hashmap

	List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	/**
	 * Reused in callUrl to point at each song's map in turn while the arrays are filled.
	 */
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	/**
	 * Song Ids in response order; its indexes line up with the items_* arrays, and a copy is sent
	 * to play_song as song_ids.
	 */
	private List<String> id = new ArrayList<String>();
	Context ctx;

	int json_length = 0;
	String[] album, yearp, cast, lyricist, director, musicby;
	/**
	 * Replaced in onCreate by the id array from the intent, so the 100-slot array is only a
	 * placeholder until then.
	 */
	String[] song_ids = new String[100];
	int song_position = 0;
	Activity activity;
	Context context;
	String idname = null;
	/**
	 * Counts Id keys seen while parsing; it sizes the arrays and is sent as no_of_songs.
	 */
	int count = 0;
	boolean free = false;
	private ProgressDialog pd;
	/**
	 * Written by the worker thread and read by the task it posts afterwards, so the read always
	 * sees the value callUrl returned.
	 */
	Integer netConnection = 1;
	boolean relatedVideos = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.album_main);
		Bundle b = this.getIntent().getExtras();
		context = this;
		activity = this;
		AsyncLoader async = new AsyncLoader();

		// The intent must carry id and position; the album URL is the detail path plus
		// song_ids[song_position], so an id list {a, b} with position 1 fetches details/b.
		song_ids = b.getStringArray("id");
		song_position = b.getInt("position");
		imageUrl = b.getString("imageUrl");

		String album_url_a = "http://apps.musicservice.example/api/v1/album/details/";
		final String album_url = album_url_a + song_ids[song_position];

		// l is the header row: the 100x100 cover followed by the vertical l2 column that gets the
		// album name and description.
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		final ImageView album_icon_image = new ImageView(context);
		album_icon_image.setAdjustViewBounds(false);
		ViewGroup.LayoutParams imm = new ViewGroup.LayoutParams(100, 100);
		album_icon_image.setLayoutParams(imm);
		album_icon_image.setScaleType(ImageView.ScaleType.FIT_XY);
		album_icon_image.setPadding(2, 2, 8, 8);

		LinearLayout.LayoutParams tww = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 60);

		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout l4 = new LinearLayout(context);
		l4.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout l5 = new LinearLayout(context);
		l5.setOrientation(LinearLayout.VERTICAL);
		l3.setBackgroundColor(Color.DKGRAY);

		final TextView t1 = new TextView(this);
		t1.setTextColor(Color.WHITE);
		t1.setTextSize(20);
		final TextView t2 = new TextView(this);
		final TextView t3 = new TextView(this);
		final TextView t4 = new TextView(this);
		final TextView t5 = new TextView(this);
		final TextView t6 = new TextView(this);
		t6.setText("");
		t6.setPadding(5, 0, 0, 3);

		t5.setPadding(5, 5, 0, 0);
		t5.setTextColor(Color.RED);
		t5.setText("New!");
		l5.addView(t5);
		l5.addView(t6);
		t4.setTextColor(Color.WHITE);
		t4.setTextSize(20);
		t4.setPadding(60, 17, 0, 0);
		l4.addView(t4);
		l4.addView(l5);

		final ListView listView = this.getListView();
		Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.no_pic);
		// loadDrawable returns a cached bitmap at once, or null and later calls imageLoaded; the
		// no_pic image fills the view until the callback replaces it.
		Bitmap cachedImage = async.loadDrawable(imageUrl,
				new AsyncLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						album_icon_image.setImageBitmap(imageBitmap);
					}
				});
		if (cachedImage != null) {
			album_icon_image.setImageBitmap(cachedImage);
		} else {
			album_icon_image.setImageBitmap(defaultImage);
		}

		// The dialog stays up while callUrl runs; the worker dismisses it when done, and onPause
		// dismisses it if the screen is left first.
		pd = Util.getProgressDialog(this, "Loading...",null);
		// Network and parsing run off the UI thread; every view change goes through mHandler,
		// which was created on the UI thread along with the activity.
		new Thread(new Runnable() {
			public void run() {
				netConnection = callUrl(album_url,context);
				pd.dismiss();
				mHandler.post(new Runnable() {
					public void run() {
						// Codes from callUrl: 1 success, 6 no or failed response, 2 bad JSON; any
						// other value leaves the screen empty with no message, and so does a
						// failure once the screen is finishing.
						if (netConnection == 1) {
							t1.setText(sname);

							t2.setText(description);
							t3.setText(yearLabel);
							l2.addView(t1, tww);
							l2.addView(t2, tww);
							l.addView(album_icon_image, imm);
							l.addView(l2, tww);

							// The header is not selectable and takes list position 0, which is why
							// onListItemClick subtracts one to get a song index.
							listView.addHeaderView(l, null, false);

							// items is the list callUrl filled with one AlbumRow per song, in Id
							// order.
							setListAdapter(new AlbumAdapter(
									AlbumsNew.this, items));

							DateFormat dateFormat = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss");
							Date date = new Date();
							dateFormat.format(date);

						} else if (netConnection == 6 && !isFinishing()) {
							new AlertDialog.Builder(context)
									.setMessage(
											"Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
									.setNeutralButton("Close",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						} else if (netConnection == 2 && !isFinishing()) {
							new AlertDialog.Builder(context)
									.setTitle("Please try again!!!!")
									.setMessage(
											"Something went wrong while accessing the server")
									.setNeutralButton("Close",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						}

					}
				});
			}
		}).start();

	}

	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the window when the user leaves during
		// loading.
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// APP_TYPE defaults to free; the free flag and the analytics key both follow it, and the
		// session opened here is closed in onStop.
		SharedPreferences sp = this.getSharedPreferences("PrefFile",
				MODE_PRIVATE);
		String appType = sp.getString("APP_TYPE", "free");
		String flurryKey;

		if (appType.equalsIgnoreCase("free")) {
			this.free = true;
			flurryKey = sp.getString("FLURRY_FREE_KEY",
					"YOUR_FLURRY_API_KEY");
		} else {
			flurryKey = sp.getString("FLURRY_PAID_KEY",
					"YOUR_FLURRY_API_KEY");
		}
		FlurryAgent.onStartSession(this.context, flurryKey);
		FlurryAgent.onEvent("ALBUM_VIEW", null);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this.context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent i = new Intent(AlbumsNew.this, play_song.class);
		Bundle b = new Bundle();
		b.putString("mode", "normal");
		b.putString("type", "other");
		b.putString("album_image", album_image);
		// Shifts past the header row: tapping the first song gives position 1 and sends index 0
		// into the parallel arrays.
		b.putInt("position", position - 1);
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
		// The id list is copied into a new ArrayList for the bundle; count tells play_song how
		// many songs it holds.
		b.putStringArrayList("song_ids", new ArrayList<String>(this.id));
		b.putInt("song_position", song_position);
		b.putInt("no_of_songs", count);
		b.putStringArray("albumLink", links);
		i.putExtras(b);
		// Request code 2; onActivityResult does not check it and reacts only to the quit extra.
		startActivityForResult(i, 2);
	}

	/**
	 * Adapter over items_song that shows each song's name and singer in an album_row layout.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;
		HashMap<String, String> ret = new HashMap<String, String>();
		Context context2;

		IconicAdapter(Activity context) {
			super(context, R.layout.album_row, items_song);
			this.context = context;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView; the singer line stays
		 * empty when the value is null or the text "null".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row_inflated = View.inflate(context, R.layout.album_row, null);
			TextView label = (TextView) row_inflated
					.findViewById(R.id.song_name);
			label.setText(items_song[position]);
			TextView singer = (TextView) row_inflated
					.findViewById(R.id.singer_name);
			if (items_singer[position] != null
					&& !items_singer[position].equalsIgnoreCase("null")) {
				singer.setText(items_singer[position]);
			}
			return (row_inflated);
		}
	}

	/**
	 * Fetches and parses the album and returns 1 on success, 6 when there is no usable response or
	 * an IOException, and 2 on a JSONException. It also stores the same code in netConnection.
	 */
	private Integer callUrl(String album_url, Context context) {
		ServerAPIhandler ihandler = new ServerAPIhandler(album_url, context);
		try {
			String response = ihandler.make_connection();
			// A null response or the handler's SF marker ends the call at once with code 6, before
			// any field is touched.
			if(response == null || response.equalsIgnoreCase("SF")){
				netConnection = 6;
				return netConnection;
			}
			
			JSONObject json = new JSONObject(response);
			JSONArray nameArray = json.names();
			JSONArray valArray = json.toJSONArray(nameArray);

			// A missing data, AlbumMeta, Name, Photo, AlbumSongs or Songs key throws JSONException
			// and gives code 2. Video, Year and ShortDescription are optional and leave their
			// fields unset when absent.
			JSONObject data = json.getJSONObject("data");

			JSONObject albumMeta = data.getJSONObject("AlbumMeta");
			if (albumMeta.has("Video")) {
				JSONObject videos = albumMeta.getJSONObject("Video");
				if (videos.has("Title"))
					title = videos.getString("Title");
				if (videos.has("Api")) {
					videoApi = videos.getString("Api");
					relatedVideos = true;
				}
			}

			sname = albumMeta.getString("Name");

			if (albumMeta.has("Year")) {
				yearLabel = albumMeta.getString("Year");
				// A Year value of X becomes the label Year:X.
				yearLabel = "Year" + ":" + yearLabel;
			}

			if (albumMeta.has("ShortDescription")) {
				description = albumMeta.getString("ShortDescription");
				String dots = "...";

				// A 100-character description keeps its first 80 characters plus three dots, 83 in
				// all; 80 or fewer are left as they are.
				if (description.length() > 80) {
					description = description.substring(0, 80);
					description = description + dots;
				}
			}

			album_image = albumMeta.getString("Photo");

			JSONObject albumSongs = data.getJSONObject("AlbumSongs");

			JSONArray songs = albumSongs.getJSONArray("Songs");

			// Each song object becomes one map in alb, holding only the keys picked below.
			for (int o = 0; o < songs.length(); o++) {
				JSONObject song = (JSONObject) songs.get(o);
				JSONArray keys = song.names();
				alb = new LinkedHashMap<String, String>();
				JSONArray values = song.toJSONArray(keys);

				try {
					// items is recreated on every song, so the list made on the last pass is the
					// one filled after this loop.
					items = new ArrayList<AlbumRow>();
					for (int m = 0; m < values.length(); m++) {
						String s_name = keys.getString(m);
						String s_value = values.getString(m);

						// Ids are recorded in the order songs appear, and that order later drives
						// the array indexes.
						if (s_name.equalsIgnoreCase("Id")) {
							count++; // counter to get the number of songs in the
										// album

							idname = s_value;
							id.add(s_value); // for using the songs in the
												// album according to serial
												// number
						}

						// Key names are matched ignoring case but stored with the response's own
						// spelling, while the fill loop below reads them by exact names such as
						// Name and Singers.
						if (s_name.equalsIgnoreCase("Name")
								|| s_name.equalsIgnoreCase("Singers")
								|| s_name.equalsIgnoreCase("AppLink")
								|| s_name.equalsIgnoreCase("Likes")
								|| s_name.equalsIgnoreCase("Favorites")
								|| s_name.equalsIgnoreCase("Year")
								|| s_name.equalsIgnoreCase("Lyricist")
								|| s_name.equalsIgnoreCase("Link")) {

							if (s_name.equalsIgnoreCase("Link")) {
								link = s_value;
							}

							alb.put(s_name, s_value);
						}

						// The nested Album value is parsed as its own JSON object. Its Lyricist
						// and Year overwrite the song-level ones if they come later in key order,
						// so whichever key is reached last wins. A missing field in it throws
						// JSONException, giving code 2.
						if (s_name.equalsIgnoreCase("Album")) {

							JSONObject albumvalues = new JSONObject(s_value);
							String cast = albumvalues.getString("Cast");
							alb.put("Cast", cast);
							String lyricist = albumvalues.getString("Lyricist");
							alb.put("Lyricist", lyricist);
							String director = albumvalues
									.getString("Director");
							alb.put("Director", director);
							String year = albumvalues.getString("Year");
							alb.put("Year", year);
							String albumName = albumvalues.getString("Name");
							alb.put("AlbumName", albumName);
							String musicBy = albumvalues.getString("Music");
							alb.put("Music", musicBy);
							link = albumvalues.getString("Link");
							alb.put("albumLink", link);
						}
					}
					// Filed under idname, the last Id seen; a song without an Id key is stored
					// under the previous song's Id, replacing that song's map.
					albums.put(idname, alb); // album is the final map in which
												// the entire album json is
												// stored

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			// storing in array as using it in lots of places
			items_song = new String[count];
			items_singer = new String[count];
			items_link = new String[count];
			items_cast = new String[count];
			items_director = new String[count];
			items_music = new String[count];
			items_likes = new String[count];
			items_fav = new String[count];
			items_year = new String[count];
			items_lyricist = new String[count];
			items_albumName = new String[count];
			links = new String[count];
			// Rebuilds every song in Id order by looking up its map, so arrays and AlbumRows share
			// indexes with id.
			for (int n = 0; n < count; n++) {
				AlbumRow ar = new AlbumRow();
				String Id = id.get(n); // get id at position n
				ar.setSongId(Id);
				ret = albums.get(Id); // albums map is arranged according to id
										// and takes id name
				// as argument to return
				// further map to return
				String name = ret.get("Name"); // name is key used to store
												// song name(in api)
				ar.setSongName(name);

				items_song[n] = name;

				items_singer[n] = ret.get("Singers");
				ar.setSingerName(items_singer[n]);

				items_link[n] = ret.get("AppLink");
				ar.setLink(items_link[n]);

				links[n] = ret.get("albumLink");
				ar.setAlbumLink(links[n]);

				items_cast[n] = ret.get("Cast");
				items_director[n] = ret.get("Director");
				items_music[n] = ret.get("Music");
				items_likes[n] = ret.get("Likes");
				items_fav[n] = ret.get("Favorites");
				items_year[n] = ret.get("Year");
				items_lyricist[n] = ret.get("Lyricist");
				items_albumName[n] = ret.get("AlbumName");
				ar.setAlbumName(items_albumName[n]);
				items.add(ar);
			}

			// Reached only when every required key parsed; earlier returns and the catches below
			// set the other codes.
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

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK && data != null){
			// When play_song reports quit, this screen passes the same quit extra back to its own
			// caller and finishes, so a chain of these screens closes one by one.
			String quit = data.getStringExtra("quit");
			if("quit".equalsIgnoreCase(quit)){
				Bundle b = new Bundle();
				b.putString("quit", "quit");
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}
	
	
	/**
	 * Returns the class names of every activity that accepts a plain-text ACTION_SEND with the
	 * default category; it uses this activity's package manager, not the context passed in.
	 */
	public List<String> filterFacebook(Context context) {
		PackageManager pManager = getPackageManager();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> resolveInfo = pManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<String> activities = new ArrayList<String>();
		for (int i = 0; i < resolveInfo.size(); i++) {
			ResolveInfo resolveInfoItem = resolveInfo.get(i);
			ActivityInfo activityInfo = resolveInfoItem.activityInfo;
			activities.add(activityInfo.name);
		}
		return activities;
	}

	/**
	 * Scans every running service the ActivityManager reports and returns true on the first whose
	 * class name equals className exactly; an empty list gives false.
	 */
	public static boolean isServiceExisted(Context context, String className) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0))
			return false;

		for (int i = 0; i < serviceList.size(); i++) {

			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(className)) {
				return true;
			}

		}
		return false;

	}


}
