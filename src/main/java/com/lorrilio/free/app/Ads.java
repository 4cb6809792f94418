/*
 * Reads the build type and ad settings from the PrefFile preferences once, at construction. show()
 * then finds the three ad views in the given activity and makes one banner visible according to
 * the stored ad type, or hides every banner for paid builds. The AdMob, Mobclix and ElmeLia
 * callbacks change the visibility of the view fields that show() set. showVDO and showINVDO each
 * start the ElmeLia video activity as a new task, with a different ad-type extra.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOActivity;
import com.elmelia.client.android.VDOView;

/**
 * Chooses which ad network shows in an activity. The AdMob and Mobclix banners each fall back to
 * the other on failure, and ElmeLia video is only launched for free builds.
 */
public class Ads implements AdListener, MobclixAdViewListener,VDO.AdEventListener {
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;
	Activity activity;
	/**
	 * adType picks the banner: a for AdMob, m for Mobclix, v for neither banner. app_type ends up
	 * holding the value stored under APP_TYPE.
	 */
	String adType,videoType,app_type;
	Integer adInterval,videoInterval;
	AdView ad;
	MobclixMMABannerXLAdView mobclix;
	VDOView vv;
	
	public Ads(Context context,Activity activity)
	{	
		this.context=context;
		this.activity= activity;
	
		preferences=this.context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		editor=preferences.edit();
		
		//ElmeLia 
		VDO.initialize("YOUR_ELMELIA_APP_KEY", context);
		// Registers this object for ElmeLia ad events, which arrive through adShown and
		// noAdsAvailable.
		VDO.setListener(this);
			
		KeyGenerator k= new KeyGenerator(context);
		app_type=k.appType();
		
		// Only a Paid or Free answer, in any letter case, overwrites the stored APP_TYPE. Any
		// other answer keeps whatever was stored before.
		if(app_type.equalsIgnoreCase("Paid")) {
			editor.putString("APP_TYPE", "paid");
			editor.commit();
		}
		else if(app_type.equalsIgnoreCase("Free")) {
			editor.putString("APP_TYPE", "free");
			editor.commit();
		}
		
		// Re-reading from preferences turns a Paid or Free answer into lower case. Otherwise the
		// earlier stored value is used, or free if nothing was stored.
		app_type=preferences.getString("APP_TYPE", "free");
		adType= preferences.getString("Ad_Type", "a");
		// The defaults are 15 for the banner interval and 120 for video.
		adInterval=preferences.getInt("Ad_Interval", 15);
		videoInterval=preferences.getInt("Video_Interval", 120);
		videoType=preferences.getString("Video_Type", "v");	
		
	}
	
	public void show(Context context,Activity activity){
		
		// The casts expect the activity's layout to contain all three ids. The fields set here are
		// the ones the listener callbacks change later.
		ad= (AdView) activity.findViewById(R.id.ad);
		mobclix= (MobclixMMABannerXLAdView) activity.findViewById(R.id.banner_adview);
		vv= (VDOView) activity.findViewById(R.id.ad_elmelia);
		
		if(app_type.equalsIgnoreCase("free"))
		{
			if(adType.equalsIgnoreCase("a")) {
			
				ad.setAdListener(this);
				ad.setVisibility(View.VISIBLE);
				mobclix.setVisibility(View.GONE);
				vv.setVisibility(View.GONE);
				ad.setRequestInterval(adInterval);
			}
			else if(adType.equalsIgnoreCase("m")) {
			
				mobclix.addMobclixAdViewListener(this);
				mobclix.setVisibility(View.VISIBLE);
				ad.setVisibility(View.GONE);
				vv.setVisibility(View.GONE);
				// Mobclix gets the interval times 1000, so the default 15 becomes 15000, while
				// AdMob receives 15 unchanged.
				mobclix.setRefreshTime(adInterval*1000);
				mobclix.getAd();
			}
			else if(adType.equalsIgnoreCase("v")) {

				// For the video type only the two banners are hidden, and the ElmeLia view keeps
				// its current visibility. An adType other than a, m or v changes nothing.
				ad.setVisibility(View.GONE);
				mobclix.setVisibility(View.GONE);
	
			}
		}
		else
		{
			    ad.setVisibility(View.GONE);
				mobclix.setVisibility(View.GONE);
				vv.setVisibility(View.GONE);
		}
		
	}
	
	public void showINVDO(Context context){
		
		if(videoType.equalsIgnoreCase("v") && app_type.equalsIgnoreCase("free")) {
			Intent next= new Intent();		
		
	    	VDO.initialize("YOUR_ELMELIA_APP_KEY", context);
	    	next.setClass(context, VDOActivity.class);
	    	// The two launchers differ only in this vik_adType extra: 44290 here and 44289 in
	    	// showVDO. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not
	    	// an activity.
	    	next.putExtra("vik_adType",44290); 
	    	next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(next);
		}
	}
	
	public void ivdopiaBanners(LinearLayout ll,Activity activity){
		}
	
	public void showVDO(Context context){

		if(videoType.equalsIgnoreCase("v") && app_type.equalsIgnoreCase("free"))
		{
			Intent next= new Intent();		
		    VDO.initialize("YOUR_ELMELIA_APP_KEY", context);
		    next.setClass(context, VDOActivity.class);
		    next.putExtra("vik_adType",44289); 
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(next);
		}
	}

	@Override
	public void onFailedToReceiveAd(AdView adview) {
		// When AdMob fails, the Mobclix banner takes its place and starts requesting with the
		// scaled refresh time.
		mobclix.setVisibility(View.VISIBLE);
		adview.setVisibility(View.GONE);
		mobclix.setRefreshTime(adInterval*1000);
		mobclix.getAd();
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
	
		
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		return false;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {
	
		
	}

	@Override
	public void onReceiveAd(AdView adView) {
	
		
	}
	

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
	
		
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String data) {
		
		
	}

	@Override
	public void onFailedLoad(MobclixAdView mobclix, int errorCode) {
		// The parameter named mobclix shadows the field, so this hides the view that failed. The
		// AdMob field is then shown with the unscaled interval.
		mobclix.setVisibility(View.GONE);
		ad.setVisibility(View.VISIBLE);
		ad.setRequestInterval(adInterval);
		
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
	
		
	}

	@Override
	public String query() {
		return null;
	}

	@Override
	public void adShown(int type) {
		// Banners are hidden only for event type 44294; other types change nothing.
		if(type==44294) {
		Log.i("elmelia success","showing ElmeLia");
		ad.setVisibility(View.GONE);
		mobclix.setVisibility(View.GONE);}
		
	}
	
	@Override
	public void noAdsAvailable(int type, int willShowAgainAfter) {
		// With no braces, the if covers only the log call, so no type changes any view.
		if(type==44294)
		Log.i("ElmeLia","showing admob");
		
	}
			
	
	
}
