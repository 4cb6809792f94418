/*
 * Base options menu shared by list activities such as cat_albums_list. Each time the menu opens,
 * onPrepareOptionsMenu reads the "login" flag from the PrefFile preferences to offer either Logout
 * or Login, and adds Now Playing only while IMusicService is running. onOptionsItemSelected acts
 * on the choice. Logout resets the flag, empties the stored token table and stops the music
 * service, and Quit stops playback and the service before going to the home screen. The remaining
 * items open Login, FrontPage or play_song.
 */
package com.lorrilio.free.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Generic menu for all activities
 */
public class common_menu extends ListActivity {
	public static final int NEXT = 0;
	public static final int FIRST_SONG = 1;
	public static final int LAST_SONG = 2;
	public static final int SECOND_SONG = 3;
	public static final int SECOND_LAST_SONG = 4;
    String items_song[];
	String items_singer[];
	String items_link[];
	String images[];
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	public LinearLayout.LayoutParams tln;
	public LinearLayout buttonRow,songRow,now_playing;
    ImageButton prev,pause,next;
    TextView songName;
	Handler newHandler;
	String song_name;
	String image;
	String PACKAGE_NAME;
	Integer position;
	int song_position;
	String song_ids[];
	Integer no_of_songs;
	private boolean topten;
	private ProgressDialog pd;
	private boolean isPlaying=true;
	private boolean pnPressed=false;

	ArrayList<String> soName=new ArrayList<String>();
	ArrayList<String> siName=new ArrayList<String>();
	ArrayList<String> androidLink=new ArrayList<String>();
	ArrayList<String> imageList=new ArrayList<String>();
	private static final int Quit = 5;
	/**
	 * Search_2 and AllMusic share the id 4; only Search_2 is added to the menu, and the switch
	 * sends id 4 to the Search_2 case.
	 */
	private static final int Search_2 = 4;
	private static final int Login = 6;
    private static final int Home = 2;
    private static final int Logout = 1;
    private static final int AllMusic = 4;
    private static final int NowPlaying = 3;
    boolean bind;
    Intent i;
    private ServiceConnection mConnection;
    private IMusicService mBoundService;
    song_playing snObject=new song_playing();
  
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	
    	boolean result = super.onPrepareOptionsMenu(menu); 
    	PACKAGE_NAME = "com.lorrilio.free.app";
    	context = this;
		// The preferences are read again on every opening, so a login change since the last
		// showing is picked up.
		preferences = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		editor = preferences.edit();
		String  login = preferences.getString("login", "unsucc");
    	// All six ids are removed before any are added, so repeated openings never duplicate
    	// entries.
    	menu.removeItem(Login);
    	menu.removeItem(Logout);
    	menu.removeItem(Home);	
    	menu.removeItem(Search_2);
    	menu.removeItem(NowPlaying);
    	menu.removeItem(Quit);
    	// Only "successful", ignoring case, counts as logged in; a missing value defaults to
    	// "unsucc" and gives the Login item.
    	if(login.equalsIgnoreCase("successful"))
    	{
        	menu.add(0, Logout, 0, R.string.menu_logout).setIcon(R.drawable.logout);
    	}
    	else
    	{
    	    menu.add(0, Login, 0, R.string.menu_login).setIcon(R.drawable.menu_login);
    	}
    	menu.add(0, Home, 0, R.string.menu_mainscreen).setIcon(R.drawable.mainscreen);
    	menu.add(0, Search_2, 0, R.string.menu_search).setIcon(R.drawable.search_on);
    	if (isServiceExisted(this,"com.lorrilio.free.app.IMusicService")) 
    	{
			menu.add(0, NowPlaying, 0, R.string.menu_nowplaying).setIcon(R.drawable.now_playing);
    	}
    	menu.add(0, Quit, 0, R.string.menu_quit).setIcon(R.drawable.onoff);
        return result;
    }
    
    
    private void call_login()
    {	
    	Intent i = new Intent(this, Login.class);
		startActivityForResult(i, -4);
    }

	private void delete_token()
	{
		// Deletes all stored tokens, opening or creating the database, then closes it after the
		// delete.
		SQLiteDatabase myDb= openOrCreateDatabase("db_token",MODE_PRIVATE, null);
		myDb.execSQL("delete from tb_token");
		myDb.close();
	}  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	context = this;
    	switch (item.getItemId()) {
    	case Logout:
			preferences = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
			editor = preferences.edit();
			// The flag is committed at once, so the next opening of the menu offers Login instead
			// of Logout.
			editor.putString("login", "unsucc");
			editor.commit();
			delete_token();
			Intent i = new Intent(this, IMusicService.class);
			// The music service is stopped only if it is found running.
			if (isServiceExisted(this, "com.lorrilio.free.app.IMusicService")) 
			{
				stopService(i);
			}
    		break;
    	case Login:
    		Intent login = new Intent(this, Login.class);
			startActivityForResult(login, -4);  
    		break;
        case Home:
        case Search_2:
        	Intent home = new Intent(this, FrontPage.class);
            startActivity(home);
    		break;
    	case Quit:
			Intent i1 = new Intent(this, IMusicService.class);
			bind=false;
        	if(isServiceExisted(common_menu.this, "com.lorrilio.free.app.IMusicService"))
        	{
    			// stopSong is called only when a bound service reference exists, but the service
    			// itself is stopped either way.
    			if(mBoundService!=null)
    			{
            		mBoundService.stopSong();
        	        bind=false;
    			}
       	 		stopService(i1);
        	}
	        // Launches the device home screen with ACTION_MAIN and CATEGORY_HOME; this activity is
	        // not finished here.
	        Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
    		break;
    	case NowPlaying:
    		Intent now_playing = new Intent(this,play_song.class);
			Bundle bnew = new Bundle();
			bnew.putString("mode","now_playing");
			now_playing.putExtras(bnew);
    		startActivityForResult(now_playing, 5);
    		break;
		default:
			break;
        }
        return super.onOptionsItemSelected(item);
    }
    
  	/**
  	 * Uses the same exact class-name scan as common_cat_menu, returning false when no services are
  	 * running.
  	 */
  	public static boolean isServiceExisted(Context context,
	            String className) {
		    ActivityManager activityManager = (ActivityManager) context
		            .getSystemService(Context.ACTIVITY_SERVICE);
		    List<RunningServiceInfo> serviceList = activityManager
		            .getRunningServices(Integer.MAX_VALUE);
		    if (!(serviceList.size() > 0))
		      return false;
	
		    for (int i = 0; i < serviceList.size(); i++) {
		      RunningServiceInfo serviceInfo = serviceList.get(i);
		      ComponentName serviceName = serviceInfo.service;

		      if (serviceName.getClassName().equals(className)) {
		        return true; 
		      }
		    }
		    return false;
	}

}
