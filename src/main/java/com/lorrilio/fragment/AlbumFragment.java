package com.lorrilio.fragment;

/**
 * A list of albums; choosing one opens it.
 */
public class AlbumFragment extends TabFragment {
}
