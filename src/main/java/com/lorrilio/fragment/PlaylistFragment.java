package com.lorrilio.fragment;

/**
 * A list of playlists; choosing one opens it.
 */
public class PlaylistFragment extends TabFragment {
}
