package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner ad view. It acts as the container for the ImageView that shows the
 * ad. The view is made invisible when the SDK has not been initialized. We
 * override setVisibility to enable the ads whenever the view is made visible,
 * and onSizeChanged to hide the view while it is smaller than the minimum ad
 * size.
 */
public class VDOView extends RelativeLayout {

    private ImageView currentAdView;

    private Context context;

    private AdTypes.AdData currentAd = null;
    
    private Bitmap adBitmap;

    private Timer adTimer;

    private boolean adsEnabled = false;

    private boolean firstAd;

    private int missedRequests = 0;
    
    private long adShownTime, adHideTime;
    
    private static ImageCache<String, Bitmap> bitmapCache;

    private Handler handler = new Handler();
    
    private int screenWidth; 
    
    public VDOView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for the VDOAndroidView api
     */
    public VDOView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDOView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!VDO.isInitialized(getContext().getApplicationContext())) {
            setVisibility(View.INVISIBLE);
        }
        this.context = context;
        
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        AdUtils.AdLogger.debug(this, "VDOView contructor");
        enableAds();
    }

    /**
     * This initializes the ads. This also sets the visibility of the View to
     * VISIBLE so that we can start showing the ad.
     */
    private boolean enableAds() {
        synchronized (this) {
            /**
             * We start making the ad call only if the SDK has been initialized
             * and the ads have not been enabled yet.
             */
            if (VDO.isInitialized(context.getApplicationContext()) && !adsEnabled) {
                AdUtils.AdLogger.debug(this, "ENABLING ADS");
                AdUtils.init(context.getApplicationContext());
                AdSessionStarter.start(context, VDO.getApiKey(context.getApplicationContext()));
                super.setVisibility(View.VISIBLE);
                this.firstAd = true;
                this.setFocusable(true);
                this.setClickable(true);
                scheduleAdTimer(1000, 1000);
                adsEnabled = true;
                return true;
            }
        }
        return false;
    }

    
    /**
     * This is the request for the next AD impression. The loaded ad is shown
     * by posting the UI update to the handler.
     */
    final void requestAd() {
        AdUtils.AdLogger.debug(this, "Visibility in request Ad = " + getVisibility());
        if (getVisibility() != View.VISIBLE) {
            AdUtils.AdLogger
                    .warn(this, "Banner Ad View is not visible so aborting the ad request");
            return;
        }
        if (getWindowVisibility() != View.VISIBLE || !hasWindowFocus()) {
            AdUtils.AdLogger.warn(this, "Window is not visible so aborting");
            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
            return;
        }
        
        synchronized (this) {
            currentAd = AdManager.getNextAd(context);
            if (null != currentAd) {
                adBitmap = loadBitmap(currentAd.imageUrl);
                AdUtils.AdLogger.debug(this, "lastAd = " + currentAd.toString());
                if (adBitmap != null) {
                    AdUtils.AdLogger.debug(this, "IMAGE INFO: Width = " + adBitmap.getWidth()
                            + "\t Height = " + adBitmap.getHeight());
                }
                // making sure that the UI update is done on the UI thread

                final VDOView adView = this;
                final ImageView imageView = new ImageView(context);
                
                final Runnable updateUI = new Runnable() {
                   @Override 
                   public final void run() {
                       try {
                           LayoutParams imageParams = new LayoutParams(
                               Math.min(adView.getMeasuredWidth(),screenWidth),
                               (Math.min(adView.getMeasuredWidth(),screenWidth)* 48)/320);
                           
                           imageView.setLayoutParams(imageParams);
                           imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                           imageView.setImageBitmap(adBitmap);
                           imageView.setId(1);
                           
                           adShownTime = System.currentTimeMillis();
                           adView.addView(imageView);
                           /** Adding view to the parent but hiding it so that 
                            * we can use the transitions to show the new view
                            * rather than just rendering it on the screen.
                            */
                           imageView.setVisibility(GONE);
                           
                           /*
                            * We have to apply a reverse transition here... i.e. we collapse the current view
                            */
                           
                           float centerX = adView.getWidth() / 2.0f;
                           float centerY = adView.getHeight() / 2.0f;
                           float depthZ = -0.4f * adView.getWidth();
                           
                           final Rotate3dAnimation rotation =
                                     new Rotate3dAnimation(0, -90, centerX, centerY, depthZ, true);
           
                            // Set the animation's parameters
                            rotation.setDuration(700);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new AccelerateInterpolator());
                            rotation.setAnimationListener(new Animation.AnimationListener() {
                                
                                @Override 
                                public final void onAnimationStart(Animation animation) {}
                                
                                @Override
                                public final void onAnimationRepeat(Animation animation) {}
                                
                                @Override 
                                public final void onAnimationEnd(Animation animation) {
                                    adView.handler.post(new FlipInRunnable(imageView));
                                }
                            });
                           adView.startAnimation(rotation);

                           AdManager.track(adView.currentAd, AdUtils.TrackingType.tvi);
                           VDO.adShown(44294);
                       }catch(Exception e) {
                           AdUtils.AdLogger.debug(this, "SIGHHHHHHHHHHHHHHHH!!!!");
                       }
                       
                   }
                };
                
                handler.post(updateUI);

                if (firstAd) {
                    firstAd = false;
                    if (null != adTimer) {
                        adTimer.cancel();
                    }
                    adTimer = null;
                    AdUtils.AdLogger.debug(this, "THis was the first AD:");
                    // since it is the first ad, we are going to reschedule
                    // the next after the remaining timeout period
                    scheduleAdTimer(currentAd.remainingTime, AdUtils.getRefreshInterval());
                }
                missedRequests = 0;

            } else {
                if (firstAd) {
                    missedRequests = missedRequests + 1;
                    if (missedRequests > 120) {
                        VDO.noAdsAvailable(44294, 1);
                        missedRequests = 0;
                    }
                } else {
                    missedRequests = missedRequests + AdUtils.getRefreshInterval();
                    if (missedRequests > 120) {
                        VDO.noAdsAvailable(44294, AdUtils.getRefreshInterval());
                        missedRequests = 0;
                    }
                }
            }
        }
    }

    private void scheduleAdTimer(long timeToWait, final long freq) {
        AdUtils.AdLogger.debug(this, "Visibility in request timer = " + getVisibility());
        if (getVisibility() != View.VISIBLE) {
            AdUtils.AdLogger.debug(this,
                    "View is not visible so ignoring the ad request timer setup");
            return;
        }
        if (!VDO.isInitialized(context.getApplicationContext())) {
            AdUtils.AdLogger
                    .warn(this,
                            "VDO is not initialized so aborting the timer setup");
        }
        AdUtils.AdLogger.debug(this, "Invalidating the view");
        synchronized (this) {
            AdUtils.AdLogger.debug(this, "Setting up Timer:" + timeToWait + "\t" + freq);
            if (null == adTimer) {
                adTimer = new Timer();
                adTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        AdUtils.AdLogger.debug(this, "Requesting new AD");
                        requestAd();
                    }
                }, (timeToWait > 0 ? timeToWait : freq), freq);
            }

        }
    }

    @Override
    /**
     * Enables the ads whenever the view is made visible.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            enableAds();
        } 
        AdUtils.AdLogger.debug(this, "SUPER SETTING VISIBILITY =" + visibility);
        super.setVisibility(visibility);

    }

    /**
     * Limits the width to the screen width and keeps the 320x48 banner aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(Math.min(measuredWidth,screenWidth), (Math.min(measuredWidth,screenWidth)* 48)/320);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        AdUtils.AdLogger.debug(this, "onFocusChanged");
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        return;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.hasFocus() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            AdUtils.AdLogger.debug(this, "Key " + keyCode + " has been clicked... so bye bye kansas!!!");
            openAdLink();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openAdLink();
        }
        return super.onTouchEvent(event);
    }

    @Override
    /**
     * This will hide the ad if the height or width of the ad is less less than that of the required minimum
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w >= 160 && h >= 24) {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
        } else {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.GONE) {
            // suspend the ad
            suspendAd(false);
        } else if (visibility == View.VISIBLE && adTimer == null) {
            if (!adsEnabled) {
                enableAds();
            } else if (!firstAd) {
                if (currentAd != null) {
                    scheduleAdTimer(currentAd.remainingTime, AdUtils.getRefreshInterval());
                } else {
                    scheduleAdTimer(AdUtils.getRefreshInterval(), AdUtils.getRefreshInterval());
                }
            } else {
                // This is the first ad... so we are going to give an immediate
                // update
                scheduleAdTimer(1000, 1000);
            }
        }
        super.onWindowVisibilityChanged(visibility);

    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AdUtils.AdLogger.debug(this, "Windows Focus has been changed to " + hasFocus);
        if (hasFocus) {
            if (!adsEnabled) {
                enableAds();
            } else if (adTimer == null) {
                if (firstAd) {
                    // This is the first ad... so we the ad call has not been kicked off
                    // yet. We need to do it now immediately
                    scheduleAdTimer(1000, 1000);
                } else if (currentAd != null) {
                    //we have an ad which will expire in sometime... so lets schedule the next
                    scheduleAdTimer(currentAd.remainingTime, AdUtils.getRefreshInterval());
                }
            }
            
        } else {
            suspendAd(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * This is where we shall initiate the Intent to open the browser and
     * navigate to the Ad
     */
    private void openAdLink() {
        if (null != currentAd) {
            AdManager.track(currentAd, AdUtils.TrackingType.tcl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(currentAd.clickUrl));
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AdUtils.AdLogger.debug(this, "onDetachedFromWindows");
        // kill the Ad TImer and other running components
        suspendAd(true);
        super.onDetachedFromWindow();
    }

    private void suspendAd(boolean forever) {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        if (currentAd != null) {
            adHideTime = System.currentTimeMillis();
            currentAd.remainingTime -= adHideTime - adShownTime;
            if (forever) {
                AdManager.discardAd(currentAd);
                currentAd = null;
            }
        }
    }
    
    private Bitmap loadBitmap(String imageURL) {
        if (bitmapCache == null) {
            bitmapCache = new ImageCache<String, Bitmap>(10);
        }
        Bitmap bitmap = bitmapCache.get(imageURL);
        if (bitmap == null && imageURL != null) {
            AdUtils.AdLogger.debug(this,"Unable to find the Image in the cache so reading it from the disk");
            FileInputStream ins = null;
            try {
                ins = AdUtils.openImageFile(context, imageURL);
                bitmap = BitmapFactory.decodeStream(ins);
                bitmapCache.put(imageURL, bitmap);
            } catch (Throwable t) {
                AdUtils.AdLogger.warn(this, "Problem getting image:  " + imageURL);
                t.printStackTrace();
            } finally {
                if (ins != null) { 
                    try { 
                        ins.close(); 
                    } catch (IOException ignored) { 
                        
                    } 
                }
            }
        }
  
        return bitmap;
    }
    
    final class FlipInRunnable implements Runnable {
        
        private ImageView previousAdView;
        
        private ImageView newAdView;
        
        public FlipInRunnable(ImageView newAdView) {
            this.newAdView = newAdView;
        }

        final VDOView outerView() {
            return VDOView.this;
        }

        public final void run() {
            previousAdView = currentAdView;
            if (previousAdView != null) {
                previousAdView.setVisibility(GONE);
            }
            newAdView.setVisibility(VISIBLE);
            /*
             * We can apply the Rotation animation to this view
             */
            float centerX = outerView().getWidth() / 2.0f;
            float centerY = outerView().getHeight() / 2.0f;
            float depthZ = -0.4f * outerView().getWidth();


            // Create a new 3D rotation with the supplied parameter
            // The animation goes from 90 degrees to 0 degrees
            final Rotate3dAnimation rotation =
                    new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);

            // Set the animation's parameters
            rotation.setDuration(700);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {

                @Override 
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override 
                public final void onAnimationEnd(Animation animation) {
                    if(previousAdView != null) {
                        outerView().removeView(previousAdView);
                    }
                    outerView().currentAdView=newAdView;
                }

            });

            // Start the animation
            outerView().startAnimation(rotation);
        }
    }

}
