/*
 * Shows a search hint chosen by the caller's "names" and "position" extras, reads a query, turns
 * its spaces into plus signs and starts SearchPage with it. The options menu is rebuilt on every
 * prepare from the "login" preference and from isServiceExisted, which checks whether a service
 * with the IMusicService class name is running. Menu choices can log out by resetting the
 * preference, emptying tb_token and stopping that service; they can also open other screens, or
 * stop the service and bring up the device home screen.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;

import java.util.List;

public class search_criteria extends Activity {
   private ProgressDialog pd ;
   String search_string;
   SharedPreferences.Editor editor;
   SharedPreferences preferences;
   Context context;
   /**
    * Menu item ids are offsets from Menu.FIRST; Home and Quit also serve as request codes for
    * startActivityForResult.
    */
   private static final int Logout = Menu.FIRST;
   private static final int Search = Menu.FIRST+1;
   private static final int NowPlaying = Menu.FIRST+2;
   private static final int Home = Menu.FIRST+3;
   private static final int Quit = Menu.FIRST+4;
   private static final int Login = Menu.FIRST+5;
   private IMusicService mBoundService;
   boolean free=false;
   boolean bind;
   Context ctx;
   
   Activity activity;
   
   @Override
public void onCreate(Bundle icicle) {
       super.onCreate(icicle);
       context = this;
   
       // The starting intent must carry extras holding "names" and "position"; a missing bundle or
       // names array, or a position outside names, throws before the layout is set.
       Bundle b = getIntent().getExtras();
       b.getStringArray("urls");
       int i =b.getInt("position");
       String[] names = b.getStringArray("names");
       
       setContentView(R.layout.search_criteria);
       
       // The dialog is dismissed again in this same call, once the hint text has been chosen.
       this.pd = Util.getProgressDialog(this, "Loading...", null);
       activity = this;
       Ads lorrilioAds = new Ads(this, activity);
       lorrilioAds.show(this, activity);
       
       TextView criteriaText = (TextView)findViewById(R.id.search_criteria);
       setTitle(names[i]);
       // Each name is matched case-insensitively; any other name keeps the hint text from the
       // layout.
       if(names[i].equalsIgnoreCase("Search Songs")){
          criteriaText.setText("Search by Song name, actor name, singer name, year, language and genre");
       }
       else if(names[i].equalsIgnoreCase("Search Albums")){
          criteriaText.setText("Search by Album name, actor name, singer name, year, language and genre");
       }
       else if(names[i].equalsIgnoreCase("Search Playlists")){
          criteriaText.setText("Search by Playlist name, actor name, singer name, year, language and genre");
       }
       else if(names[i].equalsIgnoreCase("Search Videos")){
          criteriaText.setText("Search by Video name, actor name, singer name, year, language and genre");
       }
       pd.dismiss();

       final EditText search_s = (EditText)findViewById(R.id.search_txt);
        final Button search_button = (Button)findViewById(R.id.search_button);
        // Keeps the keyboard closed when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        search_button.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   InputMethodManager imm = (InputMethodManager)getSystemService(
        			      Context.INPUT_METHOD_SERVICE);
        			      // Closes the keyboard before another screen may start.
        			      imm.hideSoftInputFromWindow(search_s.getWindowToken(), 0);
              search_string =   search_s.getText().toString();
              // Only an empty field is skipped; a field of spaces passes this check and is trimmed
              // to an empty query.
              if(!search_string.equalsIgnoreCase("")){
                  search_string = search_string.trim();
                  // Trimming comes first, so outer spaces do not turn into plus signs: " old songs
                  // " becomes "old+songs". Each inner space is replaced on its own, so "a  b"
                  // becomes "a++b".
                  search_string = replaceCharInString(' ', "+", search_string);
                 
                  Intent searchPage = new Intent(search_criteria.this, SearchPage.class);
                  Bundle b = new Bundle();
                  
                  b.putString("search_string", search_string);
                  searchPage.putExtras(b);
                  // Home doubles as the request code here.
                  startActivityForResult(searchPage, Home);
              }
           }

        });   
    }

        

   @Override
   public void onResume(){
       super.onResume();
   }
    /**
     * Builds a new string one char at a time, appending replaceWith wherever the char equals
     * toReplace and the char itself otherwise; for example (' ', "+", "a b") gives "a+b", and
     * empty input gives "".
     */
    public static String replaceCharInString(char toReplace, String replaceWith, String inString) {
       String cleanedString = "";
       for(int i=0; i<inString.length(); i++){
           if(inString.charAt(i)==toReplace){
               cleanedString += replaceWith;
           }
           else{
               cleanedString += inString.charAt(i);
           }
       }
       return cleanedString;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void call_login(){
    	Intent i = new Intent(this, Login.class);
	    startActivityForResult(i, -4);  
    }
    private void delete_token(){
    	// openOrCreateDatabase creates the private db_token database if it is absent; the
    	// statement then removes every row of tb_token.
    	SQLiteDatabase myDb= openOrCreateDatabase("db_token", MODE_PRIVATE, null);
        myDb.execSQL("delete from tb_token");
        myDb.close();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      	boolean result = super.onPrepareOptionsMenu(menu);
    	context = this;
    	preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
    	editor = preferences.edit();
    	String login = preferences.getString("login", "unsucc");
    
	    // Removing all six ids first lets each call rebuild the menu from scratch, so items never
	    // pile up across prepares.
	    menu.removeItem(Login);
	    menu.removeItem(Logout);
	    menu.removeItem(Home);
	    menu.removeItem(Search);
	    menu.removeItem(NowPlaying);
	    menu.removeItem(Quit);
    // A missing "login" key defaults to "unsucc", which shows Login rather than Logout.
    if(login.equalsIgnoreCase("successful")){
    	menu.add(0, Logout, 0, R.string.menu_logout).setIcon(R.drawable.logout);
    }
    else{
    	menu.add(0, Login, 0, R.string.menu_login).setIcon(R.drawable.menu_login);
    }
   menu.add(0, Home, 0, R.string.menu_mainscreen).setIcon(R.drawable.mainscreen);
   menu.add(0, Search, 0, R.string.menu_search).setIcon(R.drawable.search_on);
   // Now Playing is offered only while a running service has this exact class name.
   if(search_criteria.isServiceExisted(search_criteria.this,"com.lorrilio.free.app.IMusicService")){
   	menu.add(0, NowPlaying, 0, R.string.menu_nowplaying).setIcon(R.drawable.now_playing);
   }
    menu.add(0, Quit, 0, R.string.menu_quit).setIcon(R.drawable.onoff);
    return result;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	context = this;
    	Bundle bnew;
       switch (item.getItemId()) {
       		case Login:
       				Intent login = new Intent(this, Login.class);
       				startActivityForResult(login, -4);
       				break;
       		case Logout:
       			    // Logout marks the user as logged out, empties the token table, stops the
       			    // music service if it is running and then closes this screen.
       			    preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);
                 	editor = preferences.edit();
                  	editor.putString("login", "unsucc");
                  	editor.commit();
                  	this.delete_token();
                       //LOGOUT THE APPLICATION
               		Intent i = new Intent(this, IMusicService.class);
               		if(isServiceExisted(this, "com.lorrilio.free.app.IMusicService")){
               			stopService(i);
               		}
               		 finish();
               		 break;
            case Home:
            	  Intent home = new Intent(this, FrontPage.class);
                  startActivity(home);
                  break;    
            case Search:
           	   Intent home1 = new Intent(this, FrontPage.class);
                 startActivity(home1);
                 break;    
          
            case NowPlaying:
            //NOW PLAYING CASE ALONE
               Intent now_playing = new Intent(this, play_song.class);
               bnew = new Bundle();
               bnew.putString("mode", "now_playing");
               now_playing.putExtras(bnew);
               // play_song is opened in "now_playing" mode, with Quit as the request code.
               startActivityForResult(now_playing, Quit);
               break;
            case Quit:
            	//QUIT THE APPLICATION
                Intent serviceIntent = new Intent(this, IMusicService.class);
                // Quit stops the song and the service when they exist, then shows the home screen;
                // this activity itself is not finished.
                bind = false;
	 		  	if(isServiceExisted(this, "com.lorrilio.free.app.IMusicService")){
	 		  			if (mBoundService != null) {
	 		  				mBoundService.stopSong();
	 		  				bind = false;
	 		  			}
	 		  		stopService(serviceIntent);
	 		  	}
	 		   
	 		   // An ACTION_MAIN intent with CATEGORY_HOME brings up the device home screen.
	 		   Intent intent= new Intent();   
	 		   intent.setAction(Intent.ACTION_MAIN);   
	 		   intent.addCategory(Intent.CATEGORY_HOME);   
	 		   startActivity(intent);
                 
                break;   
         
       }
       // Every case, handled or not, still returns what the superclass gives.
       return super.onOptionsItemSelected(item);
    }
    /**
     * Asks ActivityManager for the running services, up to Integer.MAX_VALUE of them, and returns
     * true on the first whose component class name equals className exactly; an empty list or no
     * match gives false.
     */
    public static boolean isServiceExisted(Context context, String className) {

	   ActivityManager activityManager = (ActivityManager) context.
	   getSystemService(ACTIVITY_SERVICE);
	   List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
	   if (!(serviceList.size()>0)) {
	       return false;
	   }
	   for (int i=0; i<serviceList.size(); i++) {
	       RunningServiceInfo serviceInfo = serviceList.get(i);
	       ComponentName serviceName = serviceInfo.service;
	       if (serviceName.getClassName().equals(className)) {
	           return true;
	       }
	   }
	    
	   return false;
	   }
}
