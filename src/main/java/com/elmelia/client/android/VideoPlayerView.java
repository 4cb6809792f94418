/*
 * Plays a video from a Uri or a FileDescriptor on this surface, and implements
 * MediaController.MediaPlayerControl so a controller can drive it. Both setters store the source
 * and call openVideo, which does nothing until surfaceHolder is set and a source exists; it then
 * replaces any old player with a new MediaPlayer, registers the internal listeners on it and
 * prepares it asynchronously. Two ints track playback: currentState is where the player is, and
 * targetState is what the caller last asked for. Control calls act on the player only in a
 * playback state; before that, start, pause and seekTo just record what was asked.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * <p>
 * Displays a video given either as a Uri or as a FileDescriptor. Playback is handled by the MediaPlayer class
 * </p>
 * 
 * @see MediaPlayer
 */
final class VideoPlayerView extends SurfaceView implements MediaController.MediaPlayerControl {

    /**
     * openVideo uses this Uri when it is non-null and falls back to videoFileDescriptor otherwise,
     * so setVideoFileDescriptor clears it.
     */
    private Uri videoUri;

    /**
     * Duration in milliseconds as reported by the player; -1 means not known yet, and each new
     * player resets it.
     */
    private int cachedDuration;

    String logTag = "VVidView";

    private FileDescriptor videoFileDescriptor;

    SurfaceHolder surfaceHolder = null;

    MediaPlayer mediaPlayer = null;

    int videoWidth;

    int videoHeight;

    int videoSarNum;

    int videoSarDen;

    /**
     * These internal listeners are registered on every MediaPlayer that openVideo creates.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);

    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedListener(this);

    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionListener(this);

    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorListener(this);

    private MediaPlayer.OnInfoListener internalInfoListener = new InfoListener(this);

    /**
     * Listeners supplied by the caller through the setters below; they are stored apart from the
     * internal listeners and never registered on the player here.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;

    MediaPlayer.OnCompletionListener onCompletionListener;

    MediaPlayer.OnErrorListener onErrorListener;

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new BufferingListener(this);

    /**
     * Last buffering percentage kept for getBufferPercentage; reset to 0 for each new player.
     */
    int bufferPercentage;

    /**
     * A seek asked for before playback could start is held here in milliseconds; 0 means none is
     * pending.
     */
    int seekPosition;

    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    private Context context;

    public VideoPlayerView(final Context context) {
        super(context);
        this.context = context;
        initVideoView();
    }

    /**
     * Keeps the aspect ratio of the video within the measured size.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY or AT_MOST and the video's own size for
        // UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            // Cross-multiplying compares the two aspect ratios without division. For a 640x360
            // video in 1080x1920, 640*1920 > 360*1080, so height becomes 1080*360/640 = 607 and
            // the result is 1080x607.
            if (videoWidth * height > videoHeight * width) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private void initVideoView() {
        videoWidth = 0;
        videoHeight = 0;
        // The surface callback is registered here, and openVideo does nothing until surfaceHolder
        // is set.
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Assigns as source the Uri of the video.
     * 
     * @param uri Uri of the video to be played
     */
    public final void setVideoUri(final Uri uri) {
        // Clears any pending seek so it cannot carry over to the new video, and requests layout
        // because onMeasure depends on the video size.
        seekPosition = 0;
        videoUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Assigns as source the file descriptor for the video file.
     * 
     * @param fileDescriptor File Descriptor of the video file to be played.
     */
    public final void setVideoFileDescriptor(final FileDescriptor fileDescriptor) {
        seekPosition = 0;
        // Clearing the Uri makes openVideo use the descriptor.
        videoUri = null;
        videoFileDescriptor = fileDescriptor;
        openVideo();
        requestLayout();
        invalidate();
    }

    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Prepare the underlying MediaPlayer object appropriately for handling the video
     */
    final void openVideo() {
        // Without a surface nothing can be shown, so the stored source stays in place for a later
        // call.
        if (surfaceHolder == null) {
            return;
        }
        if (videoUri == null && videoFileDescriptor == null) {
            return;
        }
        // Broadcasts a pause command to the music service so other music playback stops before
        // this video's audio begins.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
        // Passing false keeps targetState, so a start that was asked for before a reopen is not
        // lost.
        releasePlayer(false);
        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();

            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            bufferPercentage = 0;

            // Setting up media to stream via the URI or through a FileDescriptor
            if (videoUri != null) {
                mediaPlayer.setDataSource(context, videoUri);
            } else {
                mediaPlayer.setDataSource(videoFileDescriptor);
            }

            // set the surface and audio
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // prepareAsync returns at once; until the state moves past PREPARING,
            // isInPlaybackState is false and control calls are only recorded.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;

        } catch (IOException ex) {
            // On a bad source both states become ERROR and the failure goes to the internal error
            // listener as MEDIA_ERROR_UNKNOWN, the same route as player errors.
            Log.w(logTag, "Unable to open content: u=" + videoUri + ", f=" + videoFileDescriptor, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(logTag, "Unable to open content: u=" + videoUri + ", f=" + videoFileDescriptor, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public final void setOnErrorListener(final MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * With cleartargetstate false only currentState goes back to IDLE; with no player nothing
     * changes at all.
     */
    private void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Returning false leaves touch and trackball events unconsumed, so they go on to the
        // parent.
        return false;
    }

    @Override
    public final boolean onTrackballEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // ======================================================
    // MediaController.MediaPlayerControl

    public final void start() {
        // targetState is set even when the player is not ready yet, so the wish to play is kept.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public final void pause() {
        if (isInPlaybackState()) {
            // Only pauses a player that is playing, but still records PAUSED as the target.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
    }

    public final int getDuration() {
        if (isInPlaybackState()) {
            // Only a positive duration is cached, so 0 or -1 from the player is asked for again on
            // the next call.
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        }
        cachedDuration = -1;
        return cachedDuration;
    }

    public final int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Outside a playback state the position is stored in seekPosition; in a playback state the
     * seek runs at once and any pending one is cleared.
     */
    public final void seekTo(final int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekPosition = 0;
        } else {
            seekPosition = msec;
        }
    }

    public final boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public final int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    private boolean isInPlaybackState() {
        // True only with a player whose state is not ERROR, IDLE or PREPARING.
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    public final boolean canPause() {
        // canPause and canSeekForward report package fields that default to false.
        return pausable;
    }

    public final boolean canSeekBackward() {
        return false;
    }

    public final boolean canSeekForward() {
        return seekableForward;
    }

    public final int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    boolean seekableForward;

    boolean pausable;

    private static final int STATE_ERROR = -1;

    private static final int STATE_IDLE = 0;

    private static final int STATE_PREPARING = 1;

    private static final int STATE_PLAYING = 3;

    private static final int STATE_PAUSED = 4;

    /**
     * currentState is what the player is doing; targetState is what the caller last asked for;
     * they differ while preparing.
     */
    int currentState = STATE_IDLE;

    int targetState = STATE_IDLE;

}
