/*
 * Serves as the app's home screen: four image tiles and a search box start other activities, while
 * a login tile and the options menu read and toggle a "login" flag kept in the "PrefFile" shared
 * preferences. Logging out sets that flag to "unsucc", deletes every row of tb_token in the
 * db_token database and stops the music service if it is running. onCreate wires every listener
 * once, and onResume re-reads the flag and re-checks the service so the tile label and now-playing
 * tile follow changes made by other screens. The static isServiceExisted helper scans the running
 * services for a class name, and the menu and tiles use it to decide what to offer.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class FrontPage extends Activity 
{	
	/**
	 * Menu item ids; Quit also serves as the request code when opening the now-playing screen.
	 */
	private static final int Logout =1;
	private static final int Home =2;
	private static final int Quit=5; 
	String search_string;
	/**
	 * Checked for null before stopSong is called when quitting.
	 */
	private IMusicService mBoundService;
	EditText search_s;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String login;
	ImageView log, np ;
	TextView logText, npText;
	boolean bind;
	String PACKAGE_NAME;
	Context context;
	Toast toast;
	
	/**
	 * Menu.FIRST is 1, so Search works out to 4.
	 */
	private static final int NowPlaying = 3;
	private static final int Search = Menu.FIRST + 3;
	private static final int Login = 6;
	private static final int AllMusic = 4;
	
	
	/**
	 * Keeps the latest toast in the field and shows it for the long duration.
	 */
	public void createToast(String toastMessage) 
	{
		//build the toast message
		toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	
		ImageView exclusive;
		exclusive = (ImageView)findViewById(R.id.Featured);
	
		exclusive.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent exc=new Intent(FrontPage.this,Exclusive.class);
				startActivity(exc);
			}
		});
		
		ImageView popular;
		popular = (ImageView)findViewById(R.id.Popular);
	
		popular.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent=new Intent(FrontPage.this,TopTen.class);
				startActivity(intent);
			}
		});
		
		ImageView playlist;
		playlist = (ImageView)findViewById(R.id.Playlist);
	
		playlist.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent=new Intent(FrontPage.this,Playlist.class);
				startActivity(intent);
			}
		});
		
		ImageView allmusic;
		allmusic = (ImageView)findViewById(R.id.AllMusic);
	
		allmusic.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent=new Intent(FrontPage.this,Categories.class);
				startActivity(intent);
			}
		});
		
		// A missing "login" key reads as "unsucc"; only "successful", in any letter case, counts
		// as logged in.
		preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);	
		editor = preferences.edit();
		login = preferences.getString("login", "unsucc");
		log = (ImageView)findViewById(R.id.Login);
		logText = (TextView)findViewById(R.id.logText);
		if(login.equalsIgnoreCase("successful"))
		{
			logText.setText("Logout");
		}
		else
		{
			logText.setText("Login");
		}
		// The flag is read again on every click because other activities can change it after this
		// screen was built.
		log.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view)
			{
				login = preferences.getString("login", "unsucc");
				if(login.equalsIgnoreCase("successful"))
				{
					logText.setText("Login");
					preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
					editor = preferences.edit();
					// commit writes synchronously, so the flag is already stored before the token
					// is deleted and the service is stopped.
					editor.putString("login", "unsucc");
					editor.commit();
					delete_token();
					Intent i = new Intent(FrontPage.this,IMusicService.class);
					// stopService is only attempted when the service is found among the running
					// services.
					if(FrontPage.isServiceExisted(FrontPage.this,"com.lorrilio.free.app.IMusicService"))
						stopService(i);
				}
				else
				{
					logText.setText("Login");
					Intent login = new Intent(FrontPage.this, Login.class);
					// A negative request code means no result comes back to this activity, so it
					// behaves like a plain start.
					startActivityForResult(login, -4);
				}
			}
		});
		
		np = (ImageView)findViewById(R.id.NowPlaying);
		npText = (TextView)findViewById(R.id.npText);
		// The now-playing tile is shown only if the service is running when the screen is created;
		// otherwise both views are hidden.
		if(FrontPage.isServiceExisted(this, "com.lorrilio.free.app.IMusicService"))
		{
			np.setVisibility(View.VISIBLE);
			npText.setVisibility(View.VISIBLE);
			np.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View view)
				{
					// Checked again on click because the service may have stopped since the tile
					// was shown.
					if(FrontPage.isServiceExisted(FrontPage.this, "com.lorrilio.free.app.IMusicService"))
					{
						Intent now_playing = new Intent(FrontPage.this, play_song.class);
						Bundle bnew = new Bundle();
						bnew.putString("mode", "now_playing");
						now_playing.putExtras(bnew);
						startActivityForResult(now_playing, Quit);
					}
					else
						createToast("There is no song currently playing");
				}
			});
		}
		else
		{
			np.setVisibility(View.INVISIBLE);
			npText.setVisibility(View.INVISIBLE);
		}
		
		search_s = (EditText)findViewById(R.id.search_txt);
		final Button search_button = (Button)findViewById(R.id.search_button);
		// Stops the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		search_button.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_s.getWindowToken(), 0);
				
				//Get the search string from the EditText
				search_string = search_s.getText().toString();
				// Empty input does nothing, but whitespace-only input passes this test and is sent
				// as an empty string after trim.
				if(!search_string.equalsIgnoreCase(""))
				{
					search_string = search_string.trim();
					// Spaces become plus signs, for example " rock band " trims to "rock band" and
					// becomes "rock+band".
					search_string = FrontPage.replaceCharInString(' ', "+", search_string);
					Intent search_playlist = new Intent(FrontPage.this, SearchPage.class);
					Bundle b = new Bundle();
					b.putString("search_string", search_string);
					search_playlist.putExtras(b);
					startActivityForResult(search_playlist, Search);
				}
			}
		});
	}
	
	/**
	 * Method that goes through a given string and replaces every 
	 * occurrence of a char with another string
	 * 
	 * @param charToReplace the char to be replaced
	 * @param replaceWith the String that is to replace the char 
	 * @param inString the string to look for the char
	 * @return new String with all occurrences of charToReplace replaced
	 * with replaceWith
	 */
	public static String replaceCharInString(char charToReplace, String replaceWith, String inString)
	{
		// Builds the result one character at a time: each match appends replaceWith, anything else
		// is copied, so ('x', "yy", "axb") gives "ayyb"; a null inString throws
		// NullPointerException.
		String cleanedString = "";
		for (int i = 0; i < inString.length(); i++)
		{
			if (inString.charAt(i) == charToReplace)
				cleanedString += replaceWith;
			else
				cleanedString += inString.charAt(i);
		}
		return cleanedString;
		
	}
	
	protected void onResume()
	{		
		// onResume also runs right after onCreate, so the listeners set below replace the ones set
		// there.
		super.onResume();
		
		preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
		editor = preferences.edit();
		login = preferences.getString("login", "unsucc");
		logText = (TextView)findViewById(R.id.logText);
		if(login.equalsIgnoreCase("successful"))
		{
			logText.setText("Logout");
		}
		else
		{
			logText.setText("Login");
		}
		// Same login/logout handling as in onCreate, installed again so it uses the freshly read
		// preferences.
		log.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view)
			{
				login = preferences.getString("login", "unsucc");
				if(login.equalsIgnoreCase("successful"))
				{
					logText.setText("Login");
					preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
					editor = preferences.edit();
					editor.putString("login", "unsucc");
					editor.commit();
					
					delete_token();
					Intent i = new Intent(FrontPage.this,IMusicService.class);
					if(FrontPage.isServiceExisted(FrontPage.this,"com.lorrilio.free.app.IMusicService"))
						stopService(i);
				}
				else
				{
					logText.setText("Login");
					Intent login = new Intent(FrontPage.this, Login.class);
					startActivityForResult(login, -4);
				}
			}
		});
		
		np = (ImageView)findViewById(R.id.NowPlaying);
		npText = (TextView)findViewById(R.id.npText);
		// Runs every time the screen comes back, so a service started from another screen makes
		// the tile visible and clickable.
		if(FrontPage.isServiceExisted(this, "com.lorrilio.free.app.IMusicService"))
		{
			np.setVisibility(View.VISIBLE);
			npText.setVisibility(View.VISIBLE);
			np.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View view)
				{
					if(FrontPage.isServiceExisted(FrontPage.this, "com.lorrilio.free.app.IMusicService"))
					{
						Intent now_playing = new Intent(FrontPage.this, play_song.class);
						Bundle bnew = new Bundle();
						bnew.putString("mode", "now_playing");
						now_playing.putExtras(bnew);
						startActivityForResult(now_playing, Quit);
					}
					else
						createToast("There is no song currently playing");
				}
			});
		}
	}

	//For menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Runs before each display of the menu, so the items are removed and added again to match
		// the current login state and service state.
		boolean result = super.onPrepareOptionsMenu(menu);
		PACKAGE_NAME = "com.lorrilio.free.app";
		context = this;
		preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);	
		editor = preferences.edit();
		String login = preferences.getString("login", "unsucc");
		// Removing ids that are not in the menu does nothing, which makes the first preparation
		// safe.
		menu.removeItem(Login);
		menu.removeItem(Logout);
		menu.removeItem(Search);
		menu.removeItem(NowPlaying);
		menu.removeItem(Quit);
		if(login.equalsIgnoreCase("successful"))
		{
			// Only one of Logout or Login is offered, chosen by the stored flag.
			menu.add(0, Logout, 0, R.string.menu_logout).setIcon(R.drawable.logout);
		}
		else
		{
			menu.add(0, Login, 0, R.string.menu_login).setIcon(R.drawable.menu_login);
		}
		
		menu.add(0, Search, 0, R.string.menu_search).setIcon(R.drawable.search_on);
		// Now Playing appears only while the music service is running.
		if(FrontPage.isServiceExisted(this, "com.lorrilio.free.app.IMusicService"))
			menu.add(0, NowPlaying, 0, R.string.menu_nowplaying).setIcon(R.drawable.now_playing);
		menu.add(0, Quit, 0, R.string.menu_quit).setIcon(R.drawable.onoff);
		
		return result;
	}

	/**
	 * Opens the login screen with the same request code, -4, that the tile and the menu use.
	 */
	private void call_login() 
	{
		Intent i=new Intent(this,Login.class);
		startActivityForResult(i, -4);
	}
	
	private void delete_token()
	{
		//create database for 'token'
		String MY_DATABASE_NAME = "db_token";
		// Opens the token database, creating it if needed; execSQL throws SQLException if tb_token
		// does not exist.
		SQLiteDatabase myDb = openOrCreateDatabase(MY_DATABASE_NAME, MODE_PRIVATE, null);
		//EXECUTE SQL COMMAND
		myDb.execSQL("delete from tb_token");
		myDb.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		context = this;
		switch (item.getItemId()) 
		{
		case Login:
		{
			Intent login=new Intent(this,Login.class);
			startActivityForResult(login, -4);
			break;
		}
		//login-logout
		case Logout:
		{
			// Same logout steps as the tile: reset the flag, clear the tokens, stop the service if
			// it is running.
			preferences = context.getSharedPreferences("PrefFile", MODE_PRIVATE);	
			editor = preferences.edit();
			editor.putString("login", "unsucc");
			editor.commit();
			delete_token();
			Intent i = new Intent(this,IMusicService.class);
			if(FrontPage.isServiceExisted(this,"com.lorrilio.free.app.IMusicService"))
				stopService(i);
			break;
		}
		case NowPlaying:
		{
			Intent now_playing = new Intent(this, play_song.class);
			Bundle bnew = new Bundle();
			bnew.putString("mode", "now_playing");
			now_playing.putExtras(bnew);
			// Opened with request code Quit, which is the same value as the Quit menu id.
			startActivityForResult(now_playing, Quit);
			break;
		}
		case Search:
		{
			// The Search item starts a fresh FrontPage, where the search box lives.
			Intent home = new Intent(this, FrontPage.class);
			startActivity(home);
			break;
		}
		case Quit:
		{
			Intent i = new Intent(this,IMusicService.class);
			bind = false;
			if(FrontPage.isServiceExisted(this,"com.lorrilio.free.app.IMusicService"))
			{
				// The song is stopped through the bound interface only when one is held; the
				// service is stopped either way.
				if(mBoundService != null)
				{
					mBoundService.stopSong();
					bind = false;
				}
				stopService(i);
			}
			// Sends the user to the device home screen; this activity is not finished.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public static boolean isServiceExisted(Context context, String className) 
	{   
		// Asks for up to Integer.MAX_VALUE entries, which in effect returns every running service
		// the system reports.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);   
		if (!(serviceList.size()>0)) 
		{
			return false;   
		}   
		for (int i=0; i<serviceList.size(); i++) 
		{   
			RunningServiceInfo serviceInfo = serviceList.get(i);   
			ComponentName serviceName = serviceInfo.service;   
			// Compares the fully qualified class name exactly, so callers must pass names like
			// "com.lorrilio.free.app.IMusicService".
			if(serviceName.getClassName().equals(className)) 
			{
				return true;   
			}   
		}   
		return false;   
	}   
}
