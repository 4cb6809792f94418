/*
 * Builds the options menu for category screens and routes its choices. onPrepareOptionsMenu
 * rebuilds the menu each time it is shown: Search, then Now Playing only when isServiceExisted
 * finds IMusicService running, then Main Screen. Search and Main Screen both open FrontPage, and
 * Now Playing opens play_song in "now_playing" mode.
 */
package com.lorrilio.free.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

/*
 * Menu handler class
 */
public class common_cat_menu extends ListActivity {
    private static final int Logout = 1;
    private static final int Search = 2;
    private static final int NowPlaying = 3;
    private static final int MainScreen = 4;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	boolean result = super.onPrepareOptionsMenu(menu);
    	// Every item is removed before being added again because Android calls this each time the
    	// menu opens, and adding without removing would duplicate entries.
    	menu.removeItem(Logout);
    	menu.removeItem(Search);
    	menu.removeItem(NowPlaying);
    	menu.removeItem(MainScreen);
    	menu.add(0, Search, 0, R.string.menu_search).setIcon(R.drawable.search_on);
       	if (isServiceExisted(this,"com.lorrilio.free.app.IMusicService")) {
			menu.add(0, NowPlaying, 0, R.string.menu_nowplaying).setIcon(R.drawable.now_playing);
   	    }
        menu.add(0, MainScreen, 0, R.string.menu_mainscreen).setIcon(R.drawable.mainscreen);
        return result;
    }
    
    private void call_login()
    {
    	Intent i = new Intent(this, Login.class);
		startActivityForResult(i, -4);
    }
    
	/**
	 * Deletes every row of tb_token in the db_token database, creating the database if it does not
	 * exist.
	 */
	private void delete_token()
	{
		SQLiteDatabase myDb= openOrCreateDatabase("db_token",MODE_PRIVATE, null);
		myDb.execSQL("delete from tb_token");
	}
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {  
    	case Search:
        	Intent home = new Intent(this, FrontPage.class);
            startActivity(home);
    		break;
    	case NowPlaying:
    		Intent now_playing = new Intent(this,play_song.class);
			Bundle bnew = new Bundle();
			bnew.putString("mode","now_playing");
			now_playing.putExtras(bnew);
    		startActivityForResult(now_playing, 5);
    		break;
    	case MainScreen:
    		Intent ms = new Intent(this, FrontPage.class);
            startActivityForResult(ms,MainScreen);
        }
        // The superclass result is returned after the intent starts, so each selection is still
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    /* 
     * Checks if a service is currently running or not
     */
  	public static boolean isServiceExisted(Context context,
	            String className) {
		    // Asks for all running services (limit Integer.MAX_VALUE) and compares each
		    // component's class name exactly; an empty list returns false.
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
