/*
 * Drives the now-playing screen: transport controls, seek bar, song art, the like, dislike,
 * download, share and add actions, and ad banners that slide in and out. onResume attaches to the
 * shared PlaybackController, registers as its state and playback listener and refreshes every
 * control. onPause removes those listeners, cancels ad animations and unregisters the download
 * receiver, so the two must stay paired. Controller events reach onPlayerEvent and are moved onto
 * the UI thread, where one update method per event changes the views. The retained instance keeps
 * its found views and its tall-screen decision, which chooses between the big ad and the small
 * one.
 */
package com.lorrilio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.activity.ActivityHost;
import com.lorrilio.activity.LoginActivity;
import com.lorrilio.ads.banner.BannerAdCache;
import com.lorrilio.android.ui.drawable.ViewBackground;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.Navigator;
import com.lorrilio.controller.PlayState;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlaybackStateListener;
import com.lorrilio.controller.RepeatMode;
import com.lorrilio.data.SongRepository;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.free.app.R;
import com.lorrilio.image.ImageCache;
import com.lorrilio.image.ImageLoader;
import com.lorrilio.model.DownloadStatus;
import com.lorrilio.model.LikeStatus;
import com.lorrilio.model.Song;
import com.lorrilio.model.SongChangeListener;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AdTargeting;
import com.lorrilio.util.ImageUrlBuilder;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.ReceiverRegistry;
import com.lorrilio.util.TimeFormatter;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ar;
import com.mopub.mobileads.ax;
import com.mopub.mobileads.bc;

import java.text.MessageFormat;

public class NowPlayingFragment extends Fragment implements DialogInterface.OnClickListener, OnClickListener, PlaybackListener, PlaybackStateListener, ActionBarOwner, SongChangeListener {
    /**
     * Log tag for this fragment.
     */
    static final String TAG = NowPlayingFragment.class.getSimpleName();

    private TextView timeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton radioButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    ImageButton squareCloseButton;
    ImageButton bannerCloseButton;
    /**
     * Song last shown by updateSong, taken from the active or the current song depending on the
     * caller.
     */
    private Song currentSong;

    /**
     * Frame animation read from loadingImage's drawable, kept so setLoadingVisible does not
     * restart it while it is still running.
     */
    private AnimationDrawable loadingAnimation;

    private ImageView loadingImage;
    private View loadingWrapper;

    /**
     * Null until isTallScreen first reads the display height. onResume may later overwrite it from
     * measured view heights, and the value then lasts for the life of the retained instance.
     */
    private Boolean tallScreen;
    /**
     * Layout params of the big-ad close button, built once when the first big-ad slide-in ends.
     */
    FrameLayout.LayoutParams closeButtonParams;
    FrameLayout bigAdCloseContainer;
    FrameLayout smallAdCloseContainer;
    private View actionButtons;

    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause, and given
     * downloadIcon and downloadLabel on each registration.
     */
    NowPlayingDownloadReceiver downloadReceiver;

    // action buttons
    Button likeButton;
    /**
     * Found lazily in onLikeStatusChanged along with the other action buttons and null until then,
     * which setControlsClickListener tolerates.
     */
    View downloadButton;
    Button shareButton;
    Button addButton;

    MoPubView smallAdView;
    MoPubView bigAdView;

    // subscription ad
    FrameLayout smallSubscriptionAdParent;

    /**
     * All six slide animations share adAnimationListener, which tells them apart by identity when
     * one ends.
     */
    TranslateAnimation smallAdSlideIn;
    TranslateAnimation smallAdSlideOut;
    TranslateAnimation bigAdSlideIn;
    TranslateAnimation bigAdSlideOut;
    TranslateAnimation subscriptionAdSlideIn;
    TranslateAnimation subscriptionAdSlideOut;

    ImageView downloadIcon;
    TextView downloadLabel;

    /**
     * Backs the action-button grid and is built together with the root view, so it lives as long
     * as the retained view.
     */
    ActionAdapter adapter;

    /**
     * Kept across view recreation because the fragment is retained, so onCreateView returns it
     * instead of inflating again.
     */
    View rootView;

    /**
     * Listener given to the big ad. The one-argument callback logs, hides the big ad and, while
     * ads are allowed, posts loadSmallAdRunnable on the small ad view after 500 ms. The
     * no-argument callback calls showAdView(true); the caught NullPointerException covers views
     * that are already torn down.
     */
    ax squareAdListener = new ax() {
        @Override
        public final void a(final ar arg0) {
            Log.w(TAG, "FAILED to get square ad");

            hideAdView(true);

            if (shouldShowAds() && smallAdView != null) {
                // Show small ad again
                smallAdView.postDelayed(loadSmallAdRunnable, 500L);
            }
        }

        @Override
        public final void a() {
            try {
                showAdView(true);
            } catch (final NullPointerException ignored) {
            }
        }
    };

    private bc adLoadListener;
    {
        adLoadListener = new bc() {
            @Override
            public final void a() {
                try {
                } catch (final NullPointerException ignored) {
                }
            }
        };
    }

    private Animation.AnimationListener adAnimationListener;

    {
        // A single listener for all slide animations. onAnimationEnd compares the finished
        // animation with each field in turn to decide which close button to show or which
        // container to hide.
        adAnimationListener = new Animation.AnimationListener() {

            @Override
            public final void onAnimationStart(final Animation animation) {
                //
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
                //
            }

            @Override
            public final void onAnimationEnd(final Animation animation) {
                if (bigAdSlideIn.equals(animation)) {
                    // If the slide-in reports it has ended, the close button is created on first
                    // use and then reused. Otherwise the big ad's container is hidden and its
                    // animation cleared.
                    if (animation.hasEnded()) {
                        if (squareCloseButton == null) {
                            squareCloseButton = new ImageButton(getActivity());
                            squareCloseButton.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.icon_close));
                            squareCloseButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    ((View) bigAdView.getParent()).startAnimation(bigAdSlideOut);
                                    v.setVisibility(View.GONE);
                                }
                            });

                            // Converts 28 dp to pixels, rounding to the nearest: at density 1.5,
                            // 28 × 1.5 + 0.5 = 42.5, which is cast to 42 px.
                            final int sizeDp = 28;
                            final float density = getResources().getDisplayMetrics().density;
                            final int sizePixel = (int) (sizeDp * density + 0.5f);
                            closeButtonParams = new FrameLayout.LayoutParams(sizePixel,
                                    sizePixel);
                            closeButtonParams.gravity = Gravity.TOP;
                            bigAdCloseContainer.addView(squareCloseButton, closeButtonParams);

                        }
                        // Showing this ad's close button hides the small ad's close container and
                        // button, so the two close buttons are not shown together after this
                        // slide-in.
                        bigAdCloseContainer.setVisibility(View.VISIBLE);
                        squareCloseButton.setVisibility(View.VISIBLE);
                        if (bannerCloseButton != null) {
                            smallAdCloseContainer.setVisibility(View.GONE);
                            bannerCloseButton.setVisibility(View.GONE);
                        }

                    } else {
                        ((View) bigAdView.getParent()).setVisibility(View.GONE);
                        ((View) bigAdView.getParent()).clearAnimation();
                    }
                } else if (smallAdSlideIn.equals(animation)) {
                    if (animation.hasEnded()) {
                        if (bannerCloseButton == null) {
                            bannerCloseButton = createCloseButton();
                            // The button only starts the slide-out and hides itself; the
                            // slide-out's end branch below hides the container.
                            bannerCloseButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    smallAdView.a(false);
                                    ((View) smallAdView.getParent()).startAnimation(smallAdSlideOut);
                                    v.setVisibility(View.GONE);
                                }
                            });

                            final FrameLayout.LayoutParams params = createCloseButtonParams();
                            smallAdCloseContainer.addView(bannerCloseButton, params);

                        }
                        smallAdCloseContainer.setVisibility(View.VISIBLE);
                        bannerCloseButton.setVisibility(View.VISIBLE);
                        if (squareCloseButton != null) {
                            bigAdCloseContainer.setVisibility(View.GONE);
                            squareCloseButton.setVisibility(View.GONE);
                        }
                    } else {
                        // A slide-in that did not report an ended state hides the small ad view
                        // and clears its parent's animation.
                        smallAdView.setVisibility(View.GONE);
                        new StringBuilder().append("** parent class ")
                                .append(smallAdView.getParent().getClass().getName());
                        ((View) smallAdView.getParent()).clearAnimation();
                    }
                } else if (bigAdSlideOut.equals(animation)) {
                    ((View) bigAdView.getParent()).setVisibility(View.GONE);
                    // Runs after the slide-out has finished, so the container is hidden only once
                    // the animation has played.
                    bigAdView.a(false);
                } else if (smallAdSlideOut.equals(animation)) {
                    ((View) smallAdView.getParent()).setVisibility(View.GONE);
                    smallAdView.a(false);
                } else if (animation.equals(subscriptionAdSlideIn)) {
                    // Every finished subscription slide-in adds a new close button with a -3 px
                    // top margin. clearSubscriptionAd, run when the slide-out ends, removes the
                    // child at index 1.
                    final ImageButton closeButton = createCloseButton();
                    final FrameLayout.LayoutParams params = createCloseButtonParams();
                    params.topMargin = -3;
                    smallSubscriptionAdParent.addView(closeButton, params);
                    closeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            animateSubscriptionAd(false);
                        }
                    });
                    smallSubscriptionAdParent.setVisibility(View.VISIBLE);
                } else if (animation.equals(subscriptionAdSlideOut)) {
                    clearSubscriptionAd();
                }
            }
        };
    }

    /**
     * Loads the small ad. It runs as the delayed fallback after the square
     * ad fails, and swallows the NullPointerException it would hit if the fragment's views are
     * already gone.
     */
    Runnable loadSmallAdRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                loadSmallAd();
            } catch (final NullPointerException ignored) {
            }
        }
    };

    /**
     * Listener given to the small banner. The one-argument callback only builds a string, and the
     * no-argument callback calls showAdView(false), which slides the banner in.
     */
    ax bannerAdListener = new ax() {

        @Override
        public final void a(final ar arg0) {
            new StringBuilder().append("AAAAAAAA onBannerAdFailed ").append(arg0.name());
        }

        @Override
        public final void a() {
            showAdView(false);
        }
    };

    /**
     * Like and dislike state for the active song, injected through setPlayerModel. onResume and
     * onPause add and remove this fragment as its listener only if it is non-null at that moment.
     */
    private LikeStatus playerModel;
    /**
     * Created in onCreate with a target width of 200 dp. onPause pauses it and onResume unpauses
     * it.
     */
    private ImageLoader imageLoader;
    private ImageView songImage;

    TextView currentTimeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A View can have only one parent, so the retained root is detached from its old container
        // before being returned; adding a view that still has a parent throws
        // IllegalStateException.
        if (rootView != null) {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            view = rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_now_playing, null);

            // The background is built from the root view itself before being set on it.
            final Drawable background = new ViewBackground(getActivity().getApplicationContext(), rootView);
            adapter = new ActionAdapter(this, getActivity());

            rootView.setBackgroundDrawable(background);
            view = rootView;
            // Before Honeycomb, an extra layout rule places the album art below the action
            // buttons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.album_art_parent)
                        .getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.action_buttons);
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps rootView, the found views and tallScreen across
        // configuration changes. That is why onCreateView and onActivityCreated check for existing
        // values before building new ones.
        setRetainInstance(true);

        ImageCache fileCache = new ImageCache(getActivity(), "imageCache");
        fileCache.init(getActivity(), LorrilioApplication.getImageCacheConfig());

        // Converts 200 dp to pixels for the loader's target width, for example 400 px at density
        // 2.
        float mDstWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        imageLoader = new ImageLoader(getActivity().getApplicationContext(), (int) mDstWidth);
        // The cache and the default image are set before initialize, which is the last step.
        imageLoader.setImageCache((BaseLorrilioApplication) getActivity().getApplication(), fileCache);
        imageLoader.setDefaultImage(R.drawable.default_album_grey_big);
        imageLoader.initialize();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // songImage marks whether the lookup has already run, so it happens once per retained
        // instance. The controls are found in the activity's hierarchy under player_control, not
        // in this fragment's own view.
        if (songImage == null) {
            songImage = (ImageView) getActivity().findViewById(R.id.song_image_prot);

            View playerControlView = getActivity().findViewById(R.id.player_control);
            playerControlView.bringToFront();

            currentTimeView = (TextView) playerControlView.findViewById(R.id.currentTime);
            timeView = (TextView) playerControlView.findViewById(R.id.time);
            seekBar = (SeekBar) playerControlView.findViewById(R.id.mediacontroller_progress);
            playButton = (ImageButton) playerControlView.findViewById(R.id.btn_play);
            prevButton = (ImageButton) playerControlView.findViewById(R.id.btn_prev);
            nextButton = (ImageButton) playerControlView.findViewById(R.id.btn_next);
            radioButton = (ImageButton) playerControlView.findViewById(R.id.btn_radio);
            shuffleButton = (ImageButton) playerControlView.findViewById(R.id.shuffleButton);
            repeatButton = (ImageButton) playerControlView.findViewById(R.id.btn_repeat);

            this.actionButtons = getActivity().findViewById(R.id.action_buttons);

            GridView actionGrid = (GridView) this.actionButtons;

            // Uses three columns unless the subscription manager reports a large screen, in which
            // case the layout's own column count stays.
            if (!SubscriptionManager.instance.isLargeScreen()) {
                actionGrid.setNumColumns(3);
            }

            actionGrid.setAdapter(adapter);

            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress,
                                                    boolean fromUser) {
                    if (fromUser) {
                        // A drag seeks only inside the buffered range, because secondary progress
                        // holds the buffer percentage. For example, with a duration of 200000 ms
                        // and 50 buffered, dragging to 30 seeks to 60000 ms; dragging to 70 moves
                        // the thumb without seeking.
                        if (seekBar.getSecondaryProgress() > progress) {
                            final int seek = (int) (PlaybackController.instance.getDuration()
                                    * progress / 100L);
                            PlaybackController.instance.seekTo(seek);
                        }
                    }
                }
            });

            bigAdCloseContainer = (FrameLayout) getActivity().findViewById(R.id.bigAdcloseAdButtonContainer);
            smallAdCloseContainer = (FrameLayout) getActivity().findViewById(R.id.smallAdcloseAdButtonContainer);

        }

        // The small ad slides 63 px vertically in 100 ms, and the big ad slides its dimension
        // height in 400 ms. These animations are rebuilt on every call, even when the views are
        // reused.
        smallAdSlideIn = new TranslateAnimation(0, 0, 63, 0);
        smallAdSlideIn.setDuration(100);
        smallAdSlideIn.setRepeatCount(0);
        smallAdSlideIn.setAnimationListener(adAnimationListener);

        smallAdSlideOut = new TranslateAnimation(0, 0, 0, 63);
        smallAdSlideOut.setDuration(100);
        smallAdSlideOut.setRepeatCount(0);
        smallAdSlideOut.setAnimationListener(adAnimationListener);

        final float height = getActivity().getResources().getDimensionPixelSize(R.dimen.big_ad_sliding_drawer_height);
        bigAdSlideIn = new TranslateAnimation(0, 0, height, 0);
        bigAdSlideIn.setDuration(400);
        bigAdSlideIn.setRepeatCount(0);
        bigAdSlideIn.setAnimationListener(adAnimationListener);

        bigAdSlideOut = new TranslateAnimation(0, 0, 0, height);
        bigAdSlideOut.setDuration(400);
        bigAdSlideOut.setRepeatCount(0);
        bigAdSlideOut.setAnimationListener(adAnimationListener);

        // Decides and caches tallScreen from the display height before the ads are set up, because
        // the big ad is created only on tall screens.
        isTallScreen();

        // The feature flag chooses between the in-house subscription banner and the MoPub ad
        // views.
        boolean mopubEnabled = SubscriptionManager.instance.isFeatureEnabled("Mopub");

        if (!mopubEnabled) {
            final LorrilioApplication application = (LorrilioApplication) getActivity().getApplication();
            final BannerAdCache bannerAdCache = BannerAdCache.getInstance(application);
            // The subscription banner appears only when its bitmap is already cached; otherwise
            // none of the subscription ad fields are set.
            final Bitmap bitmap = bannerAdCache.getBitmap("idea_banner_ad_image");
            if (bitmap != null) {
                // Banner image is cached, show the subscription ad
                ((ViewStub) getActivity().findViewById(R.id.small_subscription_ad_stub)).setVisibility(View.VISIBLE);

                smallSubscriptionAdParent =
                        (FrameLayout) getActivity().findViewById(R.id.small_subscription_ad_parent);
                final ImageView adImage =
                        (ImageView) smallSubscriptionAdParent.findViewById(R.id.subscription_ad);
                adImage.setImageBitmap(bitmap);
                adImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Navigator.openSubscriptionSelection(getActivity(),
                                "com.lorrilio.subscription.type.default",
                                "internal_ad");
                    }
                });

                subscriptionAdSlideIn = new TranslateAnimation(0, 0, 63, 0);
                subscriptionAdSlideIn.setDuration(100);
                subscriptionAdSlideIn.setRepeatCount(0);
                subscriptionAdSlideIn.setAnimationListener(adAnimationListener);

                subscriptionAdSlideOut = new TranslateAnimation(0, 0, 0, 63);
                subscriptionAdSlideOut.setDuration(100);
                subscriptionAdSlideOut.setRepeatCount(0);
                subscriptionAdSlideOut.setAnimationListener(adAnimationListener);
            }
        } else {
            boolean allowAds = SubscriptionManager.instance.isFeatureEnabled("Mopub");
            if (!allowAds) {
                smallAdView = null;
                bigAdView = null;
            } else {

                final Activity activity = getActivity();
                // The stub is made visible, then a fresh small-ad layout replaces whatever
                // small_ad_parent held before.
                final ViewStub adStub = (ViewStub) activity.findViewById(R.id.small_ad_stub);

                if (adStub != null) {
                    adStub.setVisibility(View.VISIBLE);
                }

                final LayoutInflater inflater = LayoutInflater.from(activity);
                smallAdView = (MoPubView) inflater.inflate(R.layout.small_player_ad, null);
                final ViewGroup smallAdParent = (ViewGroup) activity.findViewById(R.id.small_ad_parent);
                smallAdParent.removeAllViews();
                smallAdParent.addView(smallAdView);

                // getting the actual small ad view here (MoPub)
                smallAdView = (MoPubView) activity.findViewById(R.id.adview_small);
                // After the view is placed, it is looked up again by id and given the id from
                // getAdUnitId(false) and the value from AdTargeting, with a(false) called last.
                smallAdView.a(getAdUnitId(false));
                smallAdView.b(AdTargeting.getTargeting(getActivity()));
                smallAdView.n();
                smallAdView.a(false);

                // The big ad is built only on tall screens. Elsewhere bigAdView stays null, and
                // the show, hide and cancel paths check for that.
                if (isTallScreen()) {
                    // inflate the big ad into its container
                    final ViewStub bigAdStub = (ViewStub) getActivity().findViewById(R.id.big_ad_stub);

                    if (bigAdStub != null) {
                        bigAdStub.setVisibility(View.VISIBLE);
                    }

                    bigAdView = (MoPubView) inflater.inflate(R.layout.big_player_ad, null);

                    final ViewGroup bigAdParent = (ViewGroup) activity.findViewById(R.id.square_ad_parent);
                    bigAdParent.removeAllViews();
                    bigAdParent.addView(bigAdView);

                    bigAdView.a(getAdUnitId(true));
                    bigAdView.b(AdTargeting.getTargeting(getActivity()));
                    bigAdView.n();
                    bigAdView.a(false);
                }
            }
        }

        getActivity().getApplicationContext();
        // A fresh receiver is made each time this runs. Its view fields are filled in by
        // registerDownloadReceiver.
        downloadReceiver = new NowPlayingDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.setPaused(false);
        // Restores click handling that onPause removed by passing null.
        setControlsClickListener(NowPlayingFragment.this);

        ((ActivityHost) getActivity()).bindFragment(R.string.now_playing, this);

        // Attaching comes before listener registration and the full refresh, so the first refresh
        // reads the controller's current state. Passing false makes it show the current song
        // rather than the active one.
        PlaybackController.instance.attach();
        PlaybackController.instance.addStateListener(NowPlayingFragment.this);
        PlaybackController.instance.addPlaybackListener(NowPlayingFragment.this);
        refreshPlayer(PlaybackController.instance, false);

        // Syncs the loading overlay with the controller, in case loading began while the fragment
        // was paused.
        setLoadingVisible(PlaybackController.instance.isLoading());

        if (playerModel != null) {
            playerModel.addListener(NowPlayingFragment.this);
        }

        // Without ads, the subscription banner slides in only when the subscription manager
        // reports ads as enabled.
        if (!shouldShowAds()) {
            boolean adsEnabled = SubscriptionManager.instance.isAdsEnabled();
            if (adsEnabled) {
                animateSubscriptionAd(true);
            }
        } else {
            // Once the loading wrapper has been laid out with a non-zero height, tallScreen is
            // recomputed. It is true when the wrapper height plus the action-button height is at
            // least the big-ad close-container dimension, so 300 + 120 against 400 counts as tall.
            // This replaces the display-height result.
            if (this.loadingWrapper != null) {
                final int loadingHeight = this.loadingWrapper.getHeight();
                if (loadingHeight != 0) {
                    final int actionHeight = this.actionButtons.getHeight();
                    if (loadingHeight + actionHeight >= getActivity().getResources().getDimensionPixelSize(R.dimen.big_ad_close_button_container_height)) {
                        tallScreen = true;
                    } else {
                        tallScreen = false;
                    }
                }
            }

            // Tall screens load the big ad and keep the small ad off; short screens load the small
            // ad instead.
            if (isTallScreen()) {
                if (smallAdView != null) {
                    smallAdView.a(false);
                }
                if (bigAdView != null && shouldShowAds()) {
                    bigAdView.a(true);
                    bigAdView.a(squareAdListener);
                    bigAdView.b();
                }
            } else {
                loadSmallAd();
            }
        }

        // The receiver is registered before the button is refreshed, so later download broadcasts
        // keep the icon current.
        registerDownloadReceiver(true);
        updateDownloadButton(getActivity(), downloadIcon, downloadLabel);

        // On a mobile network the radio button is disabled and shows the disabled icon. Otherwise
        // its icon reflects whether radio mode is on.
        final boolean mobileNetwork = NetworkUtils.isMobileNetwork(getActivity());
        if (this.radioButton != null) {
            if (mobileNetwork) {
                this.radioButton.setEnabled(false);
                this.radioButton.setImageResource(R.drawable.btn_radio_disabled);
            } else {
                this.radioButton.setEnabled(true);
                this.radioButton.setImageResource(PlaybackController.instance.isRadioMode() ? R.drawable.btn_radio_highlight
                        : R.drawable.btn_radio_normal);
            }
        }

        // Redraws the action grid so its cells reflect the state refreshed above.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The image loader is paused only when the isRadioHelpShown preference is true.
        if (PreferenceStore.getBoolean(getActivity(), "isRadioHelpShown")) {
            imageLoader.setPaused(true);
        }

        // Detaching the control listeners means taps made after pausing do not reach this
        // fragment.
        setControlsClickListener(null);
        PlaybackController.instance.removeStateListener(this);
        PlaybackController.instance.removePlaybackListener(this);

        if (playerModel != null) {
            playerModel.removeListener(this);
        }

        // Hides the ad views, or slides the subscription banner out, and drops any pending delayed
        // small-ad load.
        cancelAdAnimations();

        // Must pair with the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerDownloadReceiver(false);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // destroyAds nulls the ad fields, so the later call from onDestroy finds nothing left to
        // tear down.
        destroyAds();
        playerModel = null;
    }

    @Override
    public void onDestroy() {
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // When online, the transport buttons act only while nothing is loading. The action buttons
        // below are checked whatever the loading state.
        if (NetworkUtils.isConnected(getActivity())) {
            // Player controls are ignored while a track is loading
            if (!PlaybackController.instance.isLoading()) {
                if (v == this.nextButton) {
                    // In radio mode, "next" goes through canSkipRadioSong, which also counts the
                    // skip and may show a toast.
                    if (PlaybackController.instance.isRadioMode() && !canSkipRadioSong(getActivity())) {
                        // Do nothing
                    } else {
                        PlaybackController.instance.playNext();
                    }
                } else if (v == this.prevButton) {
                    PlaybackController.instance.playPrevious();
                } else if (v == this.playButton) {
                    PlaybackController.instance.togglePlayPause();
                } else if (v == this.radioButton) {
                    // Turning radio on waits for the confirmation dialog, while turning it off
                    // happens immediately.
                    final boolean isRadioOn = PlaybackController.instance.isRadioMode();
                    if (!isRadioOn) {
                        showRadioConfirmDialog();
                    } else {
                        setRadioMode(false);
                    }
                } else if (v == this.shuffleButton) {
                    final boolean isShuffleOn = !PlaybackController.instance.isShuffleOn();
                    PlaybackController.instance.setShuffle(isShuffleOn);
                } else if (v == this.repeatButton) {
                    // The repeat mode cycles through nextRepeatMode and the icon updates at once.
                    // A toast names the new mode unless the fragment is detached.
                    final RepeatMode repeatMode = PlaybackController.nextRepeatMode(PlaybackController.instance.getRepeatMode());
                    PlaybackController.instance.setRepeatMode(repeatMode);
                    setRepeatIcon(repeatMode);

                    int toastMessageId = -1;
                    switch (repeatMode) {
                        case RepeatOff:
                            toastMessageId = R.string.repeatOffToastMessage;
                            break;
                        case RepeatSong:
                            toastMessageId = R.string.repeatSongToastMessage;
                            break;
                        case RepeatList:
                            toastMessageId = R.string.repeatListToastMessage;
                            break;
                    }

                    if (toastMessageId != -1 && getActivity() != null) {
                        Toast.makeText(getActivity(), toastMessageId, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (v.getId() == R.id.np_song_like) {
                if (PlaybackController.instance.getActiveSong() != null && null != playerModel) {
                    // When logged out, the new value is always true, so a tap always likes the
                    // song rather than toggling it.
                    boolean isLike = !AuthManager.instance.isLoggedIn() || !this.playerModel.isLiked();
                    this.playerModel.setLiked(getActivity(), isLike);
                    this.playerModel.logAction(getActivity(), "like");
                }
            } else if (v.getId() == R.id.np_song_dislike) {
                // In radio mode, dislike acts as a skip gated by canSkipRadioSong and never
                // records a dislike.
                if (PlaybackController.instance.isRadioMode()) {
                    if (PlaybackController.instance.isRadioMode() && canSkipRadioSong(getActivity())) {
                        PlaybackController.instance.playNext();
                    } else {
                        // Do nothing
                    }
                } else if (PlaybackController.instance.getActiveSong() != null && null != playerModel) {
                    boolean isDislike = !AuthManager.instance.isLoggedIn() || !this.playerModel.isDisliked();
                    this.playerModel.setDisliked(getActivity(), isDislike);

                    this.playerModel.logAction(getActivity(), "like");

                    // If dislike and it is not radio, then auto skip to next song
                    if (isDislike) {
                        // If there is a next song, then play it. Else start
                        // current song again
                        if (PlaybackController.instance.hasNextSong()) {
                            PlaybackController.instance.playNext();
                        } else {
                            PlaybackController.instance.play();
                        }
                    }
                }
            } else if (v.getId() == R.id.np_song_download) {
                // Opens subscription selection according to the current song's status; see
                // showSubscriptionForDownload.
                showSubscriptionForDownload(getActivity());
            } else if (v.getId() == R.id.np_song_share) {
                final Song song = PlaybackController.instance.getCurrentSong();
                if (song != null) {
                    ArtistNavigator.shareSong(getActivity(), song);
                }
            } else if (v.getId() == R.id.np_song_add) {
                final Song song = PlaybackController.instance.getCurrentSong();
                if (song != null) {
                    // Logged-in users go straight to adding the song to a playlist. Others get the
                    // login screen, started for result with REQUEST_LOGIN and carrying the entity
                    // type, action name and song id as extras.
                    final boolean isLoggedIn = AuthManager.instance.isLoggedIn();

                    if (isLoggedIn) {
                        ArtistNavigator.instance.addToPlaylist(getActivity(), new long[]{song.getId()});
                    } else {
                        final Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("entityType", "song");
                        intent.putExtra("lorrilioAction", "addToNewPlaylist");
                        intent.putExtra("id", song.getId());
                        getActivity().startActivityForResult(intent, ArtistNavigator.REQUEST_LOGIN);
                    }
                }
            }
        } else {
            // We are offline

            // if not playing anything, but paused, allow appropriate actions
            if (!PlaybackController.instance.isLoading() && PlaybackController.instance.isPaused() && v.getId() == this.playButton.getId()) {
                // When offline, the only control honoured is play, and only while paused and not
                // loading.
                PlaybackController.instance.play();
            }

            // Every offline tap by a non-subscriber also shows the subscription prompt, including
            // a tap that just resumed play.
            if (!SubscriptionManager.isSubscribed()) {
                Navigator.showSubscriptionPrompt(getActivity());
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive radio-dialog button turns radio on only when the device is not on a mobile
        // network; otherwise it shows the subscription prompt.
        if (!NetworkUtils.isMobileNetwork(getActivity())) {
            setRadioMode(true);
        } else {
            Navigator.showSubscriptionPrompt(getActivity());
        }
    }

    @Override
    public final void onPositionChanged(final int position) {
        // Positions may arrive off the UI thread, so the views are updated through runOnUiThread.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                int duration = PlaybackController.instance.getDuration();
                // Progress is a percentage of the duration: position 45000 of 180000 ms gives 25.
                // A duration of zero or less gives 0, which avoids dividing by zero.
                int progress = duration > 0 ? position * 100 / duration : 0;
                NowPlayingFragment.this.seekBar.setProgress(progress);

                currentTimeView.setText(TimeFormatter.format(position));
            }
        });
    }

    @Override
    public final void onPlayerEvent(final PlaybackController playbackController, final PlayerEvent playerEvent) {
        // Events that arrive after detaching are dropped; the others are handled on the UI thread.
        if (NowPlayingFragment.this.getActivity() != null) {
            NowPlayingFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    switch (playerEvent) {
                        // The start and end of URL retrieval and of track loading toggle the
                        // loading overlay.
                        case StartedRetrievingTrackUrl:
                        case StartedLoadingTrack:
                            setLoadingVisible(true);
                            return;

                        case EndedRetrievingTrackUrl:
                        case EndedLoadingTrack:
                            setLoadingVisible(false);
                            return;
                        // All refreshes every control using the active song. Track and
                        // TrackDetails refresh only the song art and the download button.
                        case All:
                            refreshPlayer(playbackController, true);
                            return;
                        case Track:
                        case TrackDetails:
                            updateSong(playbackController, true);
                            return;
                        case Duration:
                            updateDuration(playbackController);
                            return;
                        case BufferingCompletePercentage:
                            updateBuffer(playbackController);
                            return;
                        case IsPlayingState:
                            updatePlayState(playbackController);
                            return;
                        case IsPrevButtonEnabled:
                            updatePrevEnabled(playbackController);
                            return;
                        case IsPlayPauseButtonEnabled:
                            updatePlayPauseEnabled(playbackController);
                            return;
                        case IsNextButtonEnabled:
                            updateNextEnabled(playbackController);
                            return;
                        case IsRadioOn:
                            updateRadioState(playbackController);
                            return;
                        case IsShuffleOn:
                            updateShuffleState(playbackController);
                            return;
                        case IsShuffleButtonEnabled:
                            updateShuffleEnabled(playbackController);
                            return;
                        case RepeatMode:
                            updateRepeatMode(playbackController);
                            return;
                        case IsRepeatModeButtonEnabled:
                            updateRepeatEnabled(playbackController);
                            return;
                        // Events without a case are ignored.
                        default:
                            return;
                    }
                }
            });
        }
    }

    @Override
    public final void onLikeStatusChanged(final LikeStatus likeStatus) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Only the like button's top drawable reflects the new status.
                    final int resource = likeStatus.isLiked() ? R.drawable.icon_likes_selected : R.drawable.icn_like_album;
                    likeStatus.isDisliked();
                    Resources resources = getActivity().getApplicationContext().getResources();
                    // The action buttons are looked up in the activity the first time; from then
                    // on setControlsClickListener can attach to them.
                    if (null == likeButton) {
                        likeButton = (Button) getActivity().findViewById(R.id.np_song_like);
                        downloadButton = getActivity().findViewById(R.id.np_song_download);
                        shareButton = (Button) getActivity().findViewById(R.id.np_song_share);
                        addButton = (Button) getActivity().findViewById(R.id.np_song_add);
                    }

                    if (likeButton != null) {
                        likeButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resource), null, null);
                    }
                }
            });
        }
    }

    /**
     * The null checks let this run before the views are found. Passing null removes click handling
     * from every control found so far.
     */
    private void setControlsClickListener(final OnClickListener listener) {
        if (this.playButton != null) {
            this.playButton.setOnClickListener(listener);
        }
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(listener);
        }
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(listener);
        }
        if (this.radioButton != null) {
            this.radioButton.setOnClickListener(listener);
        }
        if (this.shuffleButton != null) {
            this.shuffleButton.setOnClickListener(listener);
        }
        if (this.repeatButton != null) {
            this.repeatButton.setOnClickListener(listener);
        }
        if (this.likeButton != null) {
            this.likeButton.setOnClickListener(listener);
        }
        if (this.downloadButton != null) {
            this.downloadButton.setOnClickListener(listener);
        }
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(listener);
        }
        if (this.addButton != null) {
            this.addButton.setOnClickListener(listener);
        }
    }

    /**
     * The icon is set before the controller, and startRadio runs only when turning radio on, so
     * turning it off just clears the mode.
     */
    private void setRadioMode(final boolean isRadioOn) {
        if (this.radioButton != null) {
            this.radioButton.setImageResource(isRadioOn ? R.drawable.btn_radio_highlight : R.drawable.btn_radio_normal);
        }

        PlaybackController.instance.setRadioMode(isRadioOn);
        if (isRadioOn) {
            PlaybackController.instance.startRadio(isRadioOn);
        }
    }

    private void updateSong(final PlaybackController playbackController, final boolean getNextSong) {
        // true takes the active song and false the current song. A null song clears the art and
        // skips the download-button refresh.
        this.currentSong = getNextSong ? playbackController.getActiveSong() : playbackController.getCurrentSong();
        if (this.currentSong != null) {
            final boolean showImages =
                    !((LorrilioApplication) getActivity().getApplication()).isShowImagesDisabled();
            // Album art is loaded only when isShowImagesDisabled returns false. The URL is sized by
            // screen height.
            if (showImages) {
                final String imageUrl = this.currentSong.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    this.imageLoader.displayImage(ImageUrlBuilder.build(imageUrl, isTallScreen()), songImage);
                }
            }
            updateDownloadButton(getActivity(), downloadIcon, downloadLabel);
        } else {
            this.songImage.setImageBitmap(null);
        }
    }

    private void updateDuration(final PlaybackController playbackController) {
        final int duration = playbackController.getDuration();
        this.timeView.setText(TimeFormatter.format(duration));
    }

    private void updateBuffer(final PlaybackController playbackController) {
        final int percent = playbackController.getBufferingPercentage();
        // The buffer percentage uses the same 0 to 100 scale as the primary progress, which the
        // seek listener compares against.
        this.seekBar.setSecondaryProgress(percent);
    }

    private void updatePlayState(final PlaybackController playbackController) {
        final boolean isPlaying = playbackController.getPlayState() == PlayState.Playing;
        if (isPlaying) {
            this.playButton.setImageResource(R.drawable.player_pause_button);
            // While playing, the pause icon shows with tag "play", and the seek bar is enabled
            // only in this state.
            this.playButton.setTag("play");
            this.seekBar.setEnabled(true);
        } else {
            this.playButton.setImageResource(R.drawable.player_play_button);
            this.playButton.setTag("pause");
            this.seekBar.setEnabled(false);
        }
    }

    private void updatePrevEnabled(final PlaybackController playbackController) {
        this.prevButton.setEnabled(playbackController.isPrevEnabled());
    }

    private void updatePlayPauseEnabled(final PlaybackController playbackController) {
        this.playButton.setEnabled(playbackController.isPlayPauseEnabled());
    }

    private void updateNextEnabled(final PlaybackController playbackController) {
        this.nextButton.setEnabled(playbackController.isNextEnabled());
    }

    private void updateRadioState(final PlaybackController playbackController) {
        final Activity activity = getActivity();
        if (activity != null) {
            final boolean isRadioOn = playbackController.isRadioMode();
            // The radio and shuffle states are saved to preferences only while attached, using
            // commit, which writes synchronously.
            this.radioButton.setImageResource(isRadioOn ? R.drawable.btn_radio_highlight : R.drawable.btn_radio_normal);

            final SharedPreferences.Editor editor = PreferenceStore.getEditor(activity.getApplicationContext());
            editor.putBoolean("isRadioOn", isRadioOn);
            // The station id is stored next to the flag so both are saved together.
            editor.putLong("radioStationId", playbackController.getRadioStationId());
            editor.commit();
        }
    }

    private void updateShuffleState(final PlaybackController playbackController) {
        final Activity activity = getActivity();
        if (activity != null) {
            this.shuffleButton.setSelected(playbackController.isShuffleOn());

            final SharedPreferences.Editor editor = PreferenceStore.getEditor(activity.getApplicationContext());
            editor.putBoolean("isShuffleOn", playbackController.isShuffleOn());
            editor.commit();
        }
    }

    private void updateShuffleEnabled(final PlaybackController playbackController) {
        this.shuffleButton.setEnabled(playbackController.isShuffleEnabled());
    }

    final void updateRepeatMode(final PlaybackController playbackController) {
        setRepeatIcon(playbackController.getRepeatMode());

        // getActivity is used without a check, so this expects the fragment to be attached.
        final SharedPreferences.Editor editor = PreferenceStore.getEditor(getActivity().getApplicationContext());
        editor.putString("repeatMode", playbackController.getRepeatMode().toString());
        editor.commit();
    }

    final void updateRepeatEnabled(final PlaybackController playbackController) {
        this.repeatButton.setEnabled(playbackController.isRepeatEnabled());
    }

    /**
     * @param useNextSong refresh the next song if true. refresh current song if false
     */
    final void refreshPlayer(PlaybackController playbackController,
                             boolean useNextSong) {

        // Runs every update in turn, ending with the radio state.
        updateSong(playbackController, useNextSong);
        updateDuration(playbackController);
        updateBuffer(playbackController);
        updatePlayState(playbackController);
        updatePrevEnabled(playbackController);
        updatePlayPauseEnabled(playbackController);
        updateNextEnabled(playbackController);
        updateShuffleState(playbackController);
        updateShuffleEnabled(playbackController);
        updateRepeatMode(playbackController);
        updateRepeatEnabled(playbackController);
        updateRadioState(playbackController);
    }

    /**
     * Off shows the normal single-repeat icon, song shows the highlighted single icon, and list
     * shows the highlighted double icon.
     */
    private void setRepeatIcon(RepeatMode repeatMode) {
        switch (repeatMode) {
            case RepeatOff:
                repeatButton.setImageResource(R.drawable.btn_repeat1_normal);
                break;

            case RepeatSong:
                repeatButton.setImageResource(R.drawable.btn_repeat1_highlight);
                break;

            case RepeatList:
                repeatButton.setImageResource(R.drawable.btn_repeat2_highlight);
                break;
        }
    }

    public final void hideAds() {
        // Hides both ad views, and only when ads are allowed.
        if (shouldShowAds()) {
            hideAdView(true);
            hideAdView(false);
        }
    }

    public final void showSmallAd() {
        if (shouldShowAds()) {
            if (smallAdView != null) {
                smallAdView.a(true);
            }
        }
    }

    final void showAdView(final boolean showBigAd) {
        // The big branch slides in only if its container is not already visible, then always hides
        // the small ad. It reads both ad views without null checks.
        if (showBigAd) {
            View view = (View) bigAdView.getParent();
            if (!(view.getVisibility() == View.VISIBLE)) {
                animateAdSlide(true);
                view.setVisibility(View.VISIBLE);
                bigAdView.setVisibility(View.VISIBLE);
            }
            smallAdView.a(false);
            ((View) smallAdView.getParent()).setVisibility(View.GONE);
            smallAdView.setVisibility(View.GONE);
        } else {
            View view = (View) smallAdView.getParent();
            if (!(view.getVisibility() == View.VISIBLE)) {
                animateAdSlide(false);
                view.setVisibility(View.VISIBLE);
                smallAdView.setVisibility(View.VISIBLE);
            }
            // Only tall screens can have a big ad to hide. It is null when none was made, as on a
            // screen first judged short.
            if (isTallScreen() && bigAdView != null) {
                bigAdView.a(false);
                ((View) bigAdView.getParent()).setVisibility(View.GONE);
                bigAdView.setVisibility(View.GONE);
            }
        }
    }

    private void hideAdView(final boolean isBigAd) {
        // Each branch null-checks its ad view and close button, so this is safe to call before the
        // ads or buttons exist.
        if (isBigAd) {
            if (bigAdView != null) {
                ((View) bigAdView.getParent()).setVisibility(View.GONE);
                bigAdView.a(false);
                bigAdView.setVisibility(View.GONE);
            }
            if (squareCloseButton != null) {
                squareCloseButton.setVisibility(View.GONE);
            }
        } else {
            if (smallAdView != null) {
                final View view = (View) smallAdView.getParent();
                smallAdView.a(false);
                smallAdView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
            if (bannerCloseButton != null) {
                bannerCloseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isTallScreen() {
        if (tallScreen == null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A display height of 600 px or less counts as short. A portrait height of 800 is
            // tall, while a landscape height of 480 is short; once cached, only onResume's
            // recomputation changes it.
            if (metrics.heightPixels <= 600) {
                tallScreen = false;
            } else {
                tallScreen = true;
            }
        }

        return tallScreen;
    }

    private void animateSubscriptionAd(final boolean animateIn) {
        // Does nothing when the subscription banner was never set up.
        if (smallSubscriptionAdParent != null) {
            if (animateIn) {
                smallSubscriptionAdParent.startAnimation(subscriptionAdSlideIn);
            } else {
                smallSubscriptionAdParent.startAnimation(subscriptionAdSlideOut);
            }
        }
    }

    private void cancelAdAnimations() {
        // Without ads, the subscription banner slides out. With ads, the four ad slides are
        // cancelled and reset, and both ads are hidden.
        if (!shouldShowAds()) {
            animateSubscriptionAd(false);
        } else {
            smallAdSlideIn.cancel();
            smallAdSlideIn.reset();

            smallAdSlideOut.cancel();
            smallAdSlideOut.reset();

            bigAdSlideIn.cancel();
            bigAdSlideIn.reset();

            bigAdSlideOut.cancel();
            bigAdSlideOut.reset();

            if (smallAdView != null) {
                smallAdView.a(false);
                smallAdView.setVisibility(View.GONE);
                ((View) smallAdView.getParent()).setVisibility(View.GONE);
                // Removes any pending delayed load from the same view it was posted on.
                smallAdView.removeCallbacks(loadSmallAdRunnable);
            }

            if (isTallScreen() && bigAdView != null) {
                ((View) bigAdView.getParent()).setVisibility(View.GONE);
                bigAdView.setVisibility(View.GONE);
                bigAdView.a(false);
            }

            if (squareCloseButton != null) {
                squareCloseButton.setVisibility(View.GONE);
            }
            if (bannerCloseButton != null) {
                bannerCloseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts loading the small banner ad when ads are shown.
     */
    final void loadSmallAd() {
        if (shouldShowAds()) {
            if (smallAdView != null) {
                smallAdView.a(true);
                smallAdView.a(bannerAdListener);
                smallAdView.b();
            }
        }
    }

    public final void setAdsShown(final boolean show) {
        // With ads allowed, true loads the small ad and false cancels and hides the ads. Otherwise
        // the subscription banner slides in when ads are enabled.
        if (shouldShowAds()) {
            if (show) {
                loadSmallAd();
            } else {
                cancelAdAnimations();
            }
        } else if (SubscriptionManager.instance.isAdsEnabled()) {
            animateSubscriptionAd(true);
        }
    }

    private void checkActionButtons() {
        if (addButton == null) {
        }
    }

    private void setLoadingVisible(final boolean isVisible) {
        if (isVisible) {
            if (loadingImage == null) {
                // These views are found in the fragment's own view through getView, so the view
                // must exist.
                loadingImage = (ImageView) getView().findViewById(R.id.song_loading_img);
            }
            if (loadingWrapper == null) {
                loadingWrapper = getView().findViewById(R.id.song_loading_wrapper);
            }
            loadingWrapper.setVisibility(View.VISIBLE);
            // Starts the frame animation only if none is running; the image's drawable must be an
            // AnimationDrawable.
            if (loadingAnimation == null || !loadingAnimation.isRunning()) {
                loadingAnimation =
                        (AnimationDrawable) loadingImage.getDrawable();
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
            }
            checkActionButtons();
        } else {
            if (loadingWrapper != null) {
                loadingWrapper.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                // Hiding removes the wrapper but leaves the image itself visible for the next time
                // it is shown.
                loadingImage.setVisibility(View.VISIBLE);
            }
            checkActionButtons();
        }
    }

    public final void setPlayerModel(final LikeStatus playerModel) {
        // Must be set before onResume for the fragment to be registered as a listener.
        this.playerModel = playerModel;
    }

    public final void showRadioConfirmDialog() {
        // Radio is prepared before the user answers. OK routes to this fragment's
        // onClick(DialogInterface, int), while Cancel only dismisses.
        PlaybackController.instance.prepareRadio();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.areYouSureYouWantToListenToTheRadioNow)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    final boolean shouldShowAds() {
        // Returns false when detached, which turns off every ad path that checks it.
        if (getActivity() == null) {
            return false;
        }
        LorrilioApplication application = (LorrilioApplication) getActivity().getApplication();
        return application.shouldShowAds();
    }

    final FrameLayout.LayoutParams createCloseButtonParams() {
        final int sizeDp = 28;
        final float density = getResources().getDisplayMetrics().density;
        // Uses the same 28 dp rounding as the big-ad close button: 28 × 2 + 0.5 = 56.5, cast to 56
        // px at density 2.
        final int sizePixel = (int) (sizeDp * density + 0.5f);
        final FrameLayout.LayoutParams closeButtonParams =
                new FrameLayout.LayoutParams(sizePixel, sizePixel);

        closeButtonParams.gravity = Gravity.TOP;
        return closeButtonParams;
    }

    final ImageButton createCloseButton() {
        ImageButton closeButton = new ImageButton(getActivity());
        closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_close));

        return closeButton;
    }

    /**
     * @param showBigAd pass true to show the big ad, false to show the small ad
     */
    private void animateAdSlide(boolean showBigAd) {
        if (showBigAd) {
            ((View) bigAdView.getParent()).startAnimation(bigAdSlideIn);
        } else {
            ((View) smallAdView.getParent()).startAnimation(smallAdSlideIn);
        }
    }

    static boolean canSkipRadioSong(Activity activity) {
        PlaybackController controller = PlaybackController.instance;

        // Outside radio mode a skip is always allowed, and preferences are left untouched.
        if (!controller.isRadioMode()) {
            return true;
        }

        controller.getRadioStationId();
        Context context = activity.getApplicationContext();

        SharedPreferences settings = PreferenceStore.getPreferences(context);
        long lastSkipTime = settings.getLong(ReceiverRegistry.getPrefKey("LastRadioSkip"), -1);
        int radioSongSkipCount = settings.getInt(ReceiverRegistry.getPrefKey("RadioSongSkipCount"), 0);

        SharedPreferences preferences = PreferenceStore.getPreferences(activity.getApplicationContext());

        // Subscribers get no limit. Others get a preference-backed hourly limit, with defaults of
        // 10 when signed in and 5 otherwise, stored as a long and cast to int.
        int allowedSkip = Integer.MAX_VALUE;
        if (!SubscriptionManager.isSubscribed()) {
            if (AuthManager.instance.isLoggedIn()) {
                allowedSkip = (int) preferences.getLong("radio_hourly_skips_signedin_user", 10);
            } else {
                allowedSkip = (int) preferences.getLong("radio_hourly_skips_default_user", 5);
            }
        }

        int currentNumSkips = 0;
        // No recorded window (-1) means zero skips so far; otherwise the stored count is used,
        // defaulting to 1.
        if (lastSkipTime < 0) {
            currentNumSkips = 0;
        } else {
            currentNumSkips = settings.getInt(ReceiverRegistry.getPrefKey("RadioSongSkipCount"), 1);
        }

        long currentTime = System.currentTimeMillis();

        // A window lasts one hour (3600000 ms), and a stored -1 always counts as expired. An
        // expired window starts a new one with this skip as count 1, so with 5 allowed the toast
        // reports 4 left.
        if (currentTime >= lastSkipTime + 3600000) {
            SharedPreferences.Editor editor = settings.edit();
            long newTime = currentTime;

            editor.putLong(ReceiverRegistry.getPrefKey("LastRadioSkip"), newTime);
            editor.putInt(ReceiverRegistry.getPrefKey("RadioSongSkipCount"), 1);
            editor.commit();

            int remainingSkip = allowedSkip - 1;
            String skipMessage = context.getResources().getQuantityString(R.plurals.skippedSongs, remainingSkip, (Integer) remainingSkip);

            if (!SubscriptionManager.isSubscribed()) {
                Toast.makeText(context, skipMessage, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else {
            // Within a window, skipping is refused once the count reaches the limit: with 5
            // allowed and a count of 5 it returns false. A count of 3 becomes 4 and leaves 1.
            if (currentNumSkips >= allowedSkip) {
                String skipNotice = MessageFormat.format(context.getString(R.string.no_more_skips), (Integer) allowedSkip);
                Toast.makeText(context, skipNotice, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Let the song skip
                SharedPreferences.Editor editor = settings.edit();

                currentNumSkips++;
                editor.putInt(ReceiverRegistry.getPrefKey("RadioSongSkipCount"), currentNumSkips);
                editor.commit();

                final int remainingSkip = allowedSkip - currentNumSkips;
                String skipMessage = context.getResources().getQuantityString(R.plurals.skippedSongs, remainingSkip, (Integer) remainingSkip);

                if (!SubscriptionManager.isSubscribed()) {
                    Toast.makeText(context, skipMessage, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
    }

    static void updateDownloadButton(Context context, ImageView icon, TextView label) {
        // Static and given its views, so any caller can refresh them. With no active song it shows
        // the plain download state. A song missing from SongRepository leaves the views unchanged.
        if ((icon == null) || (label == null)) {
            return;
        }

        Song song = PlaybackController.instance.getActiveSong();
        if (song == null) {
            if (icon != null && label != null) {
                icon.setImageResource(R.drawable.icon_action_bar_download);
                label.setText(context.getString(R.string.download));
            }
            return;
        }

        Song existingSong = SongRepository.instance.get(song.getKey());
        if (existingSong != null) {
            // Any permission other than 1 shows the download-not-allowed icon and label.
            if (existingSong.getDownloadPermission() == 1) {
                if (existingSong.isDownloadQueued()) {
                    icon.clearAnimation();

                    // For a queued song, the manager's status picks downloading, with its
                    // animation, or enqueued. Any other status leaves the image as it was, with
                    // the animation cleared.
                    DownloadStatus dlStatus = DownloadManager.INSTANCE.getDownloadStatus(existingSong.getId());
                    if (dlStatus == DownloadStatus.DOWNLOADING) {
                        icon.setImageResource(R.drawable.icon_action_bar_downloading);
                        label.setText(R.string.downloading);
                        ReceiverRegistry.startDownloadAnimation(context, icon);

                    } else if (dlStatus == DownloadStatus.ENQUEUED) {
                        icon.setImageResource(R.drawable.icon_action_bar_in_download_queue);
                        label.setText(R.string.enqueued);
                    }

                } else {
                    // A song that is not queued counts as downloaded exactly when it has a
                    // non-empty local path.
                    if (TextUtils.isEmpty(existingSong.getLocalPath())) {
                        icon.setImageResource(R.drawable.icon_action_bar_download);
                        label.setText(context.getString(R.string.download));
                    } else {
                        icon.setImageResource(R.drawable.icon_action_bar_downloaded);
                        label.setText(context.getString(R.string.downloaded));
                    }
                }
            } else {
                icon.clearAnimation();

                icon.setImageResource(R.drawable.icon_action_bar_download_not_allowed);
                label.setText(R.string.no_download);
            }
        }
    }

    static void showSubscriptionForDownload(Activity activity) {
        Song song = PlaybackController.instance.getCurrentSong();
        if (song == null) {
            return;
        }

        // The status is looked up with -1 for both extra arguments. Codes 201, 202 and 204 each
        // open one subscription type; any other code does nothing.
        int subType = ReceiverRegistry.getSubscriptionStatus(activity, song.getId(), -1, -1);
        switch (subType) {
            case 201:
                Navigator.openSubscriptionSelection(activity,
                        "com.lorrilio.subscription.type.subscription.only",
                        "player");
                break;

            case 202:
                Navigator.openSubscriptionSelection(activity,
                        "com.lorrilio.subscription.type.topup",
                        "player");
                break;

            case 204:
                Navigator.openSubscriptionSelection(activity,
                        "com.lorrilio.subscription.type.default",
                        "player");
        }

    }

    private void registerDownloadReceiver(boolean register) {

        Context context = getActivity();
        if ((context == null) || (downloadReceiver == null)) {
            return;
        }

        if (register) {
            IntentFilter filter = ReceiverRegistry.createFilter();
            context.registerReceiver(downloadReceiver, filter);

            // The views are handed over after registration; until they are non-null, the receiver
            // ignores broadcasts.
            downloadReceiver.statusIcon = downloadIcon;
            downloadReceiver.statusText = downloadLabel;
        } else {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    private String getAdUnitId(boolean isBigAd) {
        String adUnitId = null;
        if (getActivity() == null) {
            // Returns null when detached.
            return null;
        }
        LorrilioApplication application = (LorrilioApplication) getActivity().getApplication();
        if (isBigAd) {
            adUnitId = "YOUR_BIG_AD_UNIT_ID";
        } else {
            adUnitId = "YOUR_SMALL_AD_UNIT_ID";
        }

        // The default unit ids apply unless the first-install OEM maps to a string array, in which
        // case index 3 gives the big-ad id and index 2 the small-ad id. That array therefore needs
        // at least four entries.
        if (!TextUtils.isEmpty(application.oemOfFirstInstall)) {
            Integer resId =
                    LorrilioApplication.deviceResourceMap.get(application.oemOfFirstInstall);
            if (resId != null) {
                String[] deviceAdIds = application.getResources().getStringArray(resId);
                if (isBigAd) {
                    adUnitId = deviceAdIds[3];
                } else {
                    adUnitId = deviceAdIds[2];
                }
            }
        }
        return adUnitId;
    }

    final void clearSubscriptionAd() {
        if (smallSubscriptionAdParent != null) {
            // Removes the child at index 1, where a close button added after a slide-in sits next
            // to the ad image, then hides the container.
            if (smallSubscriptionAdParent.getChildCount() >= 2) {
                smallSubscriptionAdParent.removeViewAt(1);
            }
            smallSubscriptionAdParent.setVisibility(View.GONE);
        }
    }

    private void destroyAds() {
        if (smallAdView != null) {
            // clear the listener before tearing the ad view down
            smallAdView.a((ax) null);

            smallAdView.a(false);
            smallAdView.c();
            // Nulling the field makes a second call do nothing, and the show and hide paths treat
            // the ad as absent.
            smallAdView = null;
        }

        if (bigAdView != null) {
            bigAdView.a(false);
            bigAdView.c();
            bigAdView = null;
        }
    }

}
