/*
 * Shows the free version's daily song limit and offers a one-time PayPal upgrade. onCreate fills
 * in the limit message from the "Song_Count" preference. A background thread then sets up the
 * PayPal library and builds the checkout button, and hands it through mHandler to the UI thread,
 * which attaches it and closes the loading dialog. A click starts PayPalActivity with request code
 * 1. onActivityResult clears the launch guard and, on success, marks the app "paid" in the same
 * "PrefFile" preferences that onStart reads to pick the Flurry key. The options menu offers
 * logout, search, main screen, all music and quit.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.util.Iterator;
import java.util.List;

public class Upgrade extends Activity{
	Context context;
	ProgressDialog pd;
	/**
	 * Read from "Song_Count" with a default of 1 when the preference is absent, then turned into
	 * text for the message.
	 */
	Integer sCount;
	String songCount;
	  /** initialize Handler **/
	Handler mHandler = new Handler();
	
	 /**
	  * Menu item ids, offset from Menu.FIRST so each is distinct; MainScreen and AllMusic are also
	  * reused as request codes when other screens start, but onActivityResult only acts on request
	  * code 1.
	  */
	 private final static int Logout = Menu.FIRST;
	 private final static int AllMusic=Menu.FIRST+3;
	 private final static int MainScreen = Menu.FIRST+2;
	 private final static int Quit = Menu.FIRST+4;
	 private final static int Search=Menu.FIRST+1;
	 

	/** a default payment button **/
	CheckoutButton _launchPayPalButton;
	/** set while a payment activity is being launched, to avoid launching it twice **/
	boolean _launchedPayment = false; 
	
	@Override
	public void onCreate(Bundle icicle) {
	
		super.onCreate(icicle);
		setContentView(R.layout.upgrade);
		setTitle("Melodia");
		TextView upgradeText = (TextView) findViewById(R.id.upgradeText);
		upgradeText.setPadding(5, 0, 5, 5);
		// Mode 0 is private mode; the same "PrefFile" file holds APP_TYPE and the Flurry keys used
		// by onStart and paymentSucceeded.
		SharedPreferences pref = getSharedPreferences("PrefFile", 0);
		sCount = pref.getInt("Song_Count", 1);
		songCount = sCount.toString();
		upgradeText.setText("Your daily song limit has been reached. Free version only allows you to play "+songCount+" songs each day. You can play "+songCount+" more songs tomorrow or just upgrade to a paid version with a one-time fee of 1.99$ to play unlimited songs without ads");
		context = this;
		// The dialog stays up until the runnable posted below dismisses it, once the PayPal button
		// is attached.
		pd = Util.getProgressDialog(this, "Loading...", null);
		// PayPal setup runs off the UI thread; only adding the button to the layout is handed back
		// to the main thread, where views in a shown layout must be changed.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PayPal ppObj = PayPal.initWithAppID(context,"YOUR_PAYPAL_APP_ID",1);
				ppObj.setLang("en_US");
				_launchPayPalButton = ppObj.getPaymentButton(5,context, 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// The bottomMargin assignment that follows replaces the 55 set here, so the button
				// sits 70 pixels above the parent's bottom edge with a 15 pixel left margin.
				params.setMargins(15, 5, 0, 55);
				params.bottomMargin=70;
				_launchPayPalButton.setLayoutParams(params);
				_launchPayPalButton.setPadding(30, 5, 0, 0);
				_launchPayPalButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Guards against double taps: the flag stays true until onActivityResult
						// runs, so further clicks while the payment screen is open do nothing.
						if(_launchedPayment==false) {
							_launchedPayment=true;
							// Describes a 1.99 USD payment, the same price given in the limit
							// message.
							PayPalPayment newPayment = new PayPalPayment();
							newPayment.setAmount(1.99f);
							newPayment.setCurrency("USD");
							newPayment.setRecipient("payments@melodia.example");
							newPayment.setMerchantName("Melodia Inc");
							newPayment.setItemDescription("Melodia Application");

							Intent paypalIntent = new Intent(context,PayPalActivity.class);
							paypalIntent.putExtra("com.paypal.android.PAYPAL_PAYMENT", newPayment);
							// Request code 1 is what onActivityResult checks to recognise the
							// payment result.
							startActivityForResult(paypalIntent,1);
						}
					}
				});
				// mHandler was created on the UI thread with the activity, so posting to it runs
				// this block on the main thread.
				mHandler.post(new Runnable() {
					
					public void run() {
						((RelativeLayout) findViewById(R.id.RelativeLayout01)).addView(_launchPayPalButton);
						((RelativeLayout)findViewById(R.id.RelativeLayout01)).setGravity(Gravity.CENTER_HORIZONTAL);
						pd.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Reset first so the button can start a new payment whatever the outcome, including a
		// cancel or an unrecognised result code.
		_launchedPayment = false;

		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The transaction id comes from the extras, so data must be non-null here and in
				// the failure branch.
				String transactionID = data.getStringExtra("com.paypal.android.TRANSACTION_ID");
				paymentSucceeded(transactionID);
				break;
			case Activity.RESULT_CANCELED:
				paymentCanceled();
				break;
			// PayPal failure result
			case 2:
				// The error id and message are passed on to paymentFailed, which does nothing with
				// them.
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				paymentFailed(errorID, errorMessage);
			}
		}
	}

	/**
	 * Persists the upgrade: APP_TYPE becomes "paid", so later onStart calls here and in ViewSongs
	 * choose FLURRY_PAID_KEY. commit writes synchronously before the front page opens, and
	 * finishing this screen keeps Back from returning to it.
	 */
	public void paymentSucceeded(String transactionID) {
		
	 	SharedPreferences appStatePrefs = getSharedPreferences("PrefFile", 0);
	 	SharedPreferences.Editor appStatePrefsEditor = appStatePrefs.edit();
	 	appStatePrefsEditor.putString("APP_TYPE", "paid");
	 	appStatePrefsEditor.putString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
	 	appStatePrefsEditor.commit();
	 	Intent ms=new Intent(this,FrontPage.class);
	 	startActivityForResult(ms, AllMusic);
	 	this.finish();
	}


	public void paymentCanceled() {
		
		/** DO NOTHING **/
	}


	public void paymentFailed(String error_id, String error_message) {


		
		/** DO NOTHING **/

	}
	
	 /**
	  * Opens a Flurry session each time the screen becomes visible and logs a PAYPAL_VIEW event;
	  * any APP_TYPE other than "free", ignoring case, selects the paid key. onStop ends the
	  * session with the same context.
	  */
	 @Override public void onStart() {
		 super.onStart();
		 String PAYPAL_VIEW = "PAYPAL_VIEW";
		 SharedPreferences appStatePrefs = getSharedPreferences ("PrefFile", MODE_PRIVATE);
		 String key;
	 	 String appType = appStatePrefs.getString("APP_TYPE", "free");
	 	 if (appType.equalsIgnoreCase("free")) {
	 		 key = appStatePrefs.getString("FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY");
	 	 }
	 	 else {
	 		 key = appStatePrefs.getString("FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY");
	 	 }
	     FlurryAgent.onStartSession(context, key);
	     FlurryAgent.onEvent(PAYPAL_VIEW, null);
	     
	 }
	 @Override public void onStop() {
		 super.onStop();
		 FlurryAgent.onEndSession(context);
	 	}
	 @SuppressWarnings("deprecation")
		@Override public boolean onPrepareOptionsMenu(Menu menu) {
		 	boolean result = super.onPrepareOptionsMenu(menu);
		 	menu.removeItem(Logout);
		 	menu.removeItem(Search);
		 	menu.removeItem(AllMusic);
		 	menu.removeItem(MainScreen);
		 	menu.removeItem(Quit);
		 	menu.add(0,Logout,0,R.string.menu_logout).setIcon(R.drawable.logout);
		 	menu.add(0,Search,0,R.string.menu_search).setIcon(R.drawable.search_on);
		 	menu.add(0,MainScreen,0,R.string.menu_mainscreen).setIcon(R.drawable.mainscreen);
		 	menu.add(0,AllMusic,0,R.string.menu_allmusic).setIcon(R.drawable.all_music);
		 	menu.add(0,Quit,0,R.string.menu_quit).setIcon(R.drawable.onoff);
		 	return result;
	 	
		}

		
		/**
		 * A negative request code makes startActivityForResult act like startActivity, so no
		 * result comes back here.
		 */
		private void call_login()
		{
			Intent i=new Intent(this,Login.class);
			startActivityForResult(i, -4);
			
		}
	private void delete_token()
	{
		// Deletes every row of tb_token in the db_token database, dropping the stored login token;
		// the table has to exist already.
		SQLiteDatabase myDb = openOrCreateDatabase("db_token", MODE_PRIVATE, null);
		myDb.execSQL("delete from tb_token");
		myDb.close();
		
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		 	Intent i; 
			switch (item.getItemId()) {
		 	// Logout wipes the token, stops the music service only when it is running, then shows
		 	// the login screen.
		 	case Logout:
		 		delete_token();
		 		i=new Intent(this,IMusicService.class);
		 		if(isServiceExisted(this,"com.lorrilio.free.app.IMusicService")){
		 		stopService(i);}
		 		call_login();
		 		
		 		break;
		 		
			case Search:
				Intent search=new Intent(this,FrontPage.class);
				startActivityForResult(search, MainScreen);
				break;
				
			case MainScreen:
				Intent ms=new Intent(this,FrontPage.class);
				startActivityForResult(ms, AllMusic);
				break;
			
			case AllMusic:
				Intent allmusic=new Intent(this,Categories.class);
				startActivityForResult(allmusic, AllMusic);
				break;
				
		 	// Quit finishes this activity and sends the user to the home screen with a MAIN action
		 	// and HOME category intent.
		 	case Quit:
		 		i=new Intent(this,IMusicService.class);
		 		i=new Intent();
		 		i.setAction(Intent.ACTION_MAIN);
		 		i.addCategory(Intent.CATEGORY_HOME);
		 		this.finish();
		 		startActivity(i);

		 		
		 		break;
			}
			// Every handled item still reaches the superclass, and its result is what is returned.
			return super.onOptionsItemSelected(item);
			
		}
		
		/**
		 * Scans all running services (Integer.MAX_VALUE sets no limit) and compares each
		 * component's class name with the full name given; returns true if any one matches.
		 */
		public static boolean isServiceExisted(Context ctx, String classname){
		       boolean isRunning = false;
		       ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		         List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
		         Iterator l = servicesList.iterator();
		       while(l.hasNext()){
		          ActivityManager.RunningServiceInfo si = (ActivityManager.RunningServiceInfo)l.next();
		          ComponentName serviceName = si.service;
		            if(serviceName.getClassName().equals(classname)){            
		               isRunning = true;
		         }
		      }
		       return isRunning;
		    }
}
