/*
 * Guided tour that shows one TourStep at a time, with an image and a message, and moves between
 * steps with next and previous buttons. Free users go SELECT_GENRE, PLAYLIST_LIKES, ACCESS_MUSIC,
 * GET_STARTED. Subscribers go SELECT_GENRE, PLAYLIST_LIKES, SUBSCRIBE, DOWNLOAD_MUSIC,
 * ACCESS_MUSIC, GET_STARTED. onClick only changes step, and updateStep redraws the screen from it.
 * finishTour opens radio stations or home, depending on how the tour was launched, logs the end or
 * cancellation event and closes the activity.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.controller.Navigator;
import com.lorrilio.free.app.R;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;

public class AppTourActivity extends Activity implements
        View.OnClickListener, ActionBarOwner {
    
    private static final String logTag = AppTourActivity.class
            .getSimpleName();
    
    /**
     * The current step. Only onClick changes it, and each change is followed by updateStep.
     */
    TourStep step;
    
    TextView messageView;
    
    ImageView imageView;
    
    Button nextButton;
    
    Button prevButton;
    
    /**
     * Captured once in onCreate, so the path and images do not change if the subscription changes
     * during the tour.
     */
    boolean isFreeUser;
    
    /**
     * True when the launch extra equals the radio stations launcher title. A missing extra never
     * matches, so the result is false.
     */
    boolean isRadioLaunch;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The tour always starts at genre selection, and the free or paid path is fixed here.
        step = TourStep.SELECT_GENRE;
        isFreeUser = !SubscriptionManager.instance.isSubscribed();
        setContentView( R.layout.activity_tour);
        messageView = (TextView) findViewById( R.id.tour_message);
        imageView = (ImageView) findViewById( R.id.tour_image);
        nextButton = (Button) findViewById(R.id.next_btn);
        // The buttons are null-checked here, but updateStep uses prevButton and nextButton
        // directly, so the tour layout must contain both.
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        
        prevButton = (Button) findViewById(R.id.prev_btn);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        
        TextView skipButton = (TextView) findViewById( R.id.tour_skip);
        if (skipButton != null)
            skipButton.setOnClickListener(this);
        
        String launchActivity = getIntent().getStringExtra(
                "com.lorrilio.launch.activity");
        isRadioLaunch = getString( R.string.radio_stations_launcher_title)
                .equals( launchActivity);
        // On the first launch after install the skip control is blanked and made unclickable, so
        // the tour cannot be skipped. The flag is written back as false, so later launches show
        // the skip control.
        if (PreferenceStore.getBoolean(this, "isFreshInstall", true )) {
            skipButton = (TextView) findViewById( R.id.tour_skip);
            skipButton.setText( "    " );
            // Called after setOnClickListener, which makes the view clickable again, so the
            // control really stays disabled.
            skipButton.setClickable(false);
            SharedPreferences.Editor ed = PreferenceStore.getEditor(this);
            ed.putBoolean( "isFreshInstall", false );
            ed.commit();
        }
        // Draws the first step before the start event is logged.
        updateStep();
        logTourEvent("tour_start");
    }
    
    /**
     * Only the three known event names are forwarded to AnalyticsLogger. Any other string is
     * ignored.
     */
    private static void logTourEvent(String event) {
        if ("tour_start"
                .equals(event)) {
            AnalyticsLogger.instance.logEvent( "tour_start" );
        } else if ("tour_end"
                .equals(event)) {
            AnalyticsLogger.instance.logEvent( "tour_end" );
        } else if ("tour_cancelled"
                .equals(event)) {
            AnalyticsLogger.instance.logEvent( "tour_cancelled" );
        }
    }
    
    private void updateStep() {
        // The previous button is re-enabled and the next button set back to next on every step.
        // Only the first step disables previous again, and access music may turn next into done.
        prevButton.setEnabled(true);
        nextButton.setText(R.string.tour_next);
        nextButton.setOnClickListener(this);
        switch (step) {
            case SELECT_GENRE:
                setImage(isFreeUser ? R.drawable.tour_free_genre
                        : R.drawable.tour_genre);
                setMessage(R.string.tour_message_select_genre);
                prevButton.setEnabled(false);
                break;
            case PLAYLIST_LIKES:
                setImage(
                        isFreeUser ? R.drawable.tour_free_likes : R.drawable.tour_playlist_likes);
                setMessage(R.string.tour_message_playlist_likes);
                break;
            case ACCESS_MUSIC:
                setImage(
                        isFreeUser ? R.drawable.tour_free_access_music
                                : R.drawable.tour_access_music);
                setMessage(isFreeUser ? R.string.tour_message_access_music_free
                        : R.string.tour_message_access_music);
                // For a logged-in user this is the last page: "done" closes the activity directly,
                // without finishTour's navigation or the tour_end event.
                if (AuthManager.instance.isLoggedIn()) {
                    nextButton.setText(R.string.done);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                break;
            case GET_STARTED:
                // Replaces the whole layout, so the image, message and step buttons are no longer
                // on screen. From here the tour can only end through the two listeners below.
                if (isFreeUser)
                    setContentView( R.layout.activity_tour_get_started_free_user);
                else
                    setContentView( R.layout.activity_tour_get_started);
                
                Button btn = (Button) findViewById( R.id.facebook_connect);
                Button skipButton = (Button) findViewById( R.id.tour_skip);
                
                btn.setVisibility(View.GONE);
                TextView loginText = (TextView) findViewById(R.id.login_text);
                loginText.setText(R.string.tour_go_to_app);
                loginText.setVisibility(View.GONE);
                skipButton.setText(R.string.skip_text_already_logged_in);
                
                View calltoAction = findViewById( R.id.get_started_view);
                if (calltoAction != null)
                    calltoAction.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            finishTour(false);
                        }
                    });
                // On this page skip counts as a normal finish, not a cancellation, unlike the skip
                // control on the earlier pages.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        finishTour(false);
                    }
                });
                break;
            case SUBSCRIBE:
                setImage(
                        R.drawable.tour_telco_subscribe);
                setMessage(R.string.tour_message_telco_subscribe);
                break;
            case DOWNLOAD_MUSIC:
                setImage(
                        R.drawable.tour_download_music);
                setMessage(R.string.tour_message_access_music);
                break;
        }
    }
    
    private void setImage(int imageResourceId) {
        imageView.setImageResource(imageResourceId);
    }
    
    private void setMessage(int messageResourceId) {
        messageView.setText(messageResourceId);
    }
    
    /**
     * The destination depends only on isRadioLaunch. The event is logged after navigation starts
     * and before the activity finishes.
     */
    final void finishTour(boolean cancelled) {
        if (isRadioLaunch)
            Navigator.openRadioStations(
                    AppTourActivity.this);
        else
            Navigator.openHome(
                    AppTourActivity.this, true);
        
        logTourEvent(cancelled ? "tour_cancelled"
                : "tour_end");
        
        finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code goes straight home and closes the tour, whatever the result code. All
        // other results go to the default handling.
        if (requestCode == 10010) {
            Navigator.openHome(this, true);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        boolean shouldUpdate;
        // Clicks are routed by view id to previous, skip or next. Any other id does nothing.
        switch (viewId) {
            case R.id.prev_btn:
                shouldUpdate = true;
                // Free users step back along the short path, for example from ACCESS_MUSIC to
                // PLAYLIST_LIKES. At SELECT_GENRE or GET_STARTED nothing changes and no redraw
                // happens.
                if (isFreeUser) {
                    switch (step) {
                        case PLAYLIST_LIKES:
                            step = TourStep.SELECT_GENRE;
                            break;
                        case ACCESS_MUSIC:
                            step = TourStep.PLAYLIST_LIKES;
                            break;
                        default:
                            shouldUpdate = false;
                    }
                    if (shouldUpdate)
                        updateStep();
                    return;
                }
                // Subscribers step back along the long path, the exact reverse of the next-button
                // order. At SELECT_GENRE the step is left unchanged.
                switch (step) {
                    case PLAYLIST_LIKES:
                        step = TourStep.SELECT_GENRE;
                        break;
                    case ACCESS_MUSIC:
                        step = TourStep.DOWNLOAD_MUSIC;
                        break;
                    case SUBSCRIBE:
                        step = TourStep.PLAYLIST_LIKES;
                        break;
                    case DOWNLOAD_MUSIC:
                        step = TourStep.SUBSCRIBE;
                        break;
                    default:
                        shouldUpdate = false;
                }
                if (shouldUpdate)
                    updateStep();
                break;
            case R.id.tour_skip:
                // Skipping from a step page counts as a cancellation and logs "tour_cancelled".
                finishTour(true);
                break;
            case R.id.next_btn:
                shouldUpdate = true;
                if (isFreeUser) {
                    
                    switch (step) {
                        case SELECT_GENRE:
                            step = TourStep.PLAYLIST_LIKES;
                            break;
                        case PLAYLIST_LIKES:
                            step = TourStep.ACCESS_MUSIC;
                            break;
                        case ACCESS_MUSIC:
                            step = TourStep.GET_STARTED;
                            break;
                        default:
                            shouldUpdate = false;
                    }
                    if (shouldUpdate)
                        updateStep();
                    return;
                }
                // On the subscriber path DOWNLOAD_MUSIC leads on to ACCESS_MUSIC and then
                // GET_STARTED, so ACCESS_MUSIC is reached near the end. For example, five presses
                // of next from SELECT_GENRE reach GET_STARTED.
                switch (step) {
                    case SELECT_GENRE:
                        step = TourStep.PLAYLIST_LIKES;
                        break;
                    case PLAYLIST_LIKES:
                        step = TourStep.SUBSCRIBE;
                        break;
                    case ACCESS_MUSIC:
                        step = TourStep.GET_STARTED;
                        break;
                    case SUBSCRIBE:
                        step = TourStep.DOWNLOAD_MUSIC;
                        break;
                    case DOWNLOAD_MUSIC:
                        step = TourStep.ACCESS_MUSIC;
                        break;
                    default:
                        shouldUpdate = false;
                }
                if (shouldUpdate)
                    updateStep();
                break;
        }
    }
}
