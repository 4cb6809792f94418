/*
 * Lists the songs of one album and passes the tapped song on to the player. onCreate unpacks
 * parallel arrays from the starting intent, all indexed by the same song position: names, cast,
 * director, music, year, album names, ids, links and more. It then picks the album image and share
 * details for the given position, shows ads and installs ViewSongAdapter over the song names. A
 * row tap repacks the same arrays into play_song's extras with the tapped position, and a row's
 * option button opens SongExtraPage for that song. onStart and onStop bracket a Flurry session
 * keyed by the APP_TYPE preference.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ViewSongs extends common_menu {
	
	Activity activity;
	ArrayList<AlbumRow> items;
	ImageView album_icon;

	String title,shareSongName,shareAlbumName,shareLink, 
	sname,imageUrl,music,link,y,album_image;
	Handler mHandler = new Handler();
	
    ArrayList<String> songIds;
    String[] items_year,items_cast,items_director,items_music,items_likes, items_song, items_lyricist,items_fav,items_albumName, items_singer,items_link, links ;
    private LinkedHashMap<String, String> alb;
    TextView song_title,label,year,song_name,almusic;
    private LinkedHashMap<String, LinkedHashMap<String, String>> albums = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	private static final int DIALOG_SHARE=3;
	private static final int DIALOG_SHARE_TRIAL=4;

	List<HashMap<String, String>> maps = new ArrayList<HashMap<String , String>>();
	Context ctx;
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	Context context;

	private ProgressDialog pd;
	private List<String> id = new ArrayList<String>();
	int json_length=0;
	String[] song_ids = new String[100];
	int song_position = 0;
	Integer no_of_songs;
	String idname=null;		
	String videoApi;
	Bitmap bm;
	String[] album;
	String[] director,cast;
	String[] musicby,yearp;
	String[] lyricist;
	int count =0;
	boolean free=false;
	Integer netConnection = 1;
	
	boolean relatedVideos=false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
			// The extras and the "type" string must be present, and the arrays read below need at
			// least position+1 entries, since several are indexed at position right away.
			Bundle b = getIntent().getExtras(); 
			String type=b.getString("type");
			position=b.getInt("position");
			context=this;
			activity=this;
			// For "other" the caller sends a single image; otherwise it sends one image per album,
			// and the inherited position picks this album's.
			if(type.equalsIgnoreCase("other"))
					album_image=b.getString("album_image");
			else{
				images=b.getStringArray("album_image");
				album_image=images[position];
			}
			
			items_song=b.getStringArray("song_name") ;
			songIds = b.getStringArrayList("song_id");
			items_cast=b.getStringArray("song_cast") ;
			items_director=b.getStringArray("song_director") ;
			items_music=b.getStringArray("song_music") ;
			items_year=b.getStringArray("song_year") ;
			items_albumName=b.getStringArray("song_albumName") ;
			song_ids=b.getStringArray("id");
			links= b.getStringArray("albumLink");
			// Share fields describe the entry at the incoming position; for example, position 2
			// takes items_song[2], items_albumName[2] and links[2].
			shareSongName=items_song[position];
			shareAlbumName=items_albumName[position];
			shareLink = links[position];
			items_likes = b.getStringArray("song_likes");
			items_fav=b.getStringArray("song_fav");						
			items_lyricist=b.getStringArray("song_lyricist");
			items_singer=b.getStringArray("singer_name") ;
			items_link= b.getStringArray("link");
			no_of_songs=b.getInt("no_of_songs");
			setContentView(R.layout.mainl);
			this.setTitle(shareAlbumName + " Songs");
			Ads lorrilioAds = new Ads(this,activity);
			lorrilioAds.show(this,activity);
			// The adapter reads items_song, so it has to be built after the arrays above are
			// loaded.
			setListAdapter(new ViewSongAdapter(this));			
						
	}

	public void onPause(){
		super.onPause();
		// pd is checked for null first, since it may never have been created, and is dismissed
		// only while showing.
		if (pd!=null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	 public void onStart(){
		 super.onStart();
		 
		 SharedPreferences appStatePrefs = getSharedPreferences ("PrefFile", MODE_PRIVATE);
		 String key;
	 	 String appType = appStatePrefs.getString("APP_TYPE", "free");
	 	 // Any APP_TYPE other than "free", ignoring case, uses the paid Flurry key; the free flag
	 	 // is set only on the free branch.
	 	 if (appType.equalsIgnoreCase("free")){
	 		 free=true;
	 		 key = appStatePrefs.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
	 	 }
		 
	 	 else {
		 		 key = appStatePrefs.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
		 	 }
	 	 FlurryAgent.onStartSession(context, key);
		     FlurryAgent.onEvent("ALBUM_VIEW", null);
	 }
	 
	 public void onStop() {
		 super.onStop();
	 	FlurryAgent.onEndSession(context);
	 	}
	 
		public void onDestroy() 
		{
		 	
		 	super.onDestroy();
		}
		
/**
 * The position parameter shadows the inherited field, so the tapped row index is sent to the
 * player; request code 2 tags the player's result.
 */
public void onListItemClick(ListView parent, View v, int position, long id) {
		

	
		Intent i=new Intent(this, play_song.class);
		Bundle b = new Bundle();
		b.putString("mode", "normal");
		b.putString("type", "other");
		b.putString("album_image",album_image);
		b.putInt("position", position);
		b.putStringArray("song_name", items_song) ;
		b.putStringArray("song_cast", items_cast) ;
		b.putStringArray("song_music", items_music);
		b.putStringArray("song_lyricist",items_lyricist);
		b.putStringArray("song_director",items_director);
		b.putStringArray("song_year",items_year);
		b.putStringArray("song_likes", items_likes);
		b.putStringArray("song_fav", items_fav);
		b.putStringArray("song_albumName",items_albumName);
		b.putStringArray("singer_name",items_singer) ;
		b.putStringArray("link",items_link);
		b.putStringArray("id", song_ids);
		b.putStringArrayList("song_ids",songIds);
		// Sent as the field holds it, which is 0 unless something else sets it.
		b.putInt("song_position",song_position);
		b.putInt("no_of_songs", no_of_songs);
		b.putStringArray("albumLink", links);
		i.putExtras(b); 
		startActivityForResult(i, 2);
		
        	

     } 
 /**
  * Backed by items_song, so the row count equals that array's length; the other parallel arrays
  * are indexed by the same row position and need at least as many entries.
  */
 class ViewSongAdapter extends ArrayAdapter<String> {
    Context context2;
    Activity context;
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {    
        View row = convertView;
        
        // Reuses a recycled row and the TextWrapper cached in its tag, and inflates album_row only
        // when no view is offered.
        if(row == null)
        {
            row = View.inflate(context, R.layout.album_row, null); 
            wrapper = new TextWrapper(row);
            
            row.setTag(wrapper);
        }
        else
        {
            wrapper = (TextWrapper)row.getTag();
        }
        
        mPos = position;
        // The first line shows the song name, the second the album name at the same index.
        wrapper.getSongName().setText(items_song[position]);
        wrapper.getSingerName().setText(items_albumName[position]);
        Button btn = (Button) row.findViewById(R.id.option);
        // The button carries its row index as a tag because recycled rows are rebound; reading the
        // tag at click time gets the row now shown, not the one the view was first built for.
        Integer pos = position;
        btn.setTag(pos);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				// mPos is shared by all rows and overwritten by each bind and each click, so the
				// tag value read here is what selects the song.
				mPos = (Integer) v.getTag();
				Intent extraSongPage = new Intent(context,SongExtraPage.class);
				b.putString("songName",items_song[mPos]);
				b.putString("singerName",items_singer[mPos]);
				b.putString("songId", songIds.get(mPos));
				b.putString("link", items_link[mPos]);
				b.putString("albumLink", links[mPos]);
				b.putString("albumName", items_albumName[mPos]);
				b.putString("imageUrl", album_image);
				extraSongPage.putExtras(b);
				context.startActivity(extraSongPage);
			}
         });	
        return row;
    }
        Integer mPos;
        TextWrapper wrapper;
        /**
         * The outer activity is kept as the context used to launch SongExtraPage.
         */
        ViewSongAdapter(Activity context) {
            super(context, R.layout.album_row, items_song);
        	this.context = context;
           
		
		}	
		
	}

		

}
