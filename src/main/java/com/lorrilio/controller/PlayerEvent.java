package com.lorrilio.controller;

/**
 * What changed in the player model. Listeners read the new value back from PlaybackController.
 */
public enum PlayerEvent {
    All,
    Track,
    TrackDetails,
    Duration,
    BufferingCompletePercentage,
    IsPlayingState,
    IsPrevButtonEnabled,
    IsPlayPauseButtonEnabled,
    IsNextButtonEnabled,
    IsRadioOn,
    IsShuffleOn,
    IsShuffleButtonEnabled,
    RepeatMode,
    IsRepeatModeButtonEnabled,
    StartedRetrievingTrackUrl,
    EndedRetrievingTrackUrl,
    StartedLoadingTrack,
    EndedLoadingTrack,
    EndedLoadingRadioStream,
    NetworkNotConnected
}
