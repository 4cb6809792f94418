/*
 * Accepts only the push actions in a fixed list of ten names, matched exactly and
 * case-sensitively.
 */
package com.lorrilio.util;

import java.util.Arrays;
import java.util.List;

/**
 * The push actions that IntentUriHandlerActivity opens a screen for.
 */
public final class ActionValidator {

    private static final List<String> ACTIONS = Arrays.asList(
        "com.lorrilio.action.VersionUpdate", "com.lorrilio.action.MessageDialog",
        "com.lorrilio.action.Album", "com.lorrilio.action.Playlist",
        "com.lorrilio.action.NewReleases", "com.lorrilio.action.PopularPlaylist",
        "com.lorrilio.action.TopSongs", "com.lorrilio.action.RadioStation",
        "com.lorrilio.action.RadioStations", "com.lorrilio.action.Subscribe");

    private ActionValidator() {
    }

    public static boolean isValidAction(String action) {
        // A null action gives false without searching the list.
        return action != null && ACTIONS.contains(action);
    }
}
