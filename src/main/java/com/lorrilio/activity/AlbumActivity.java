/*
 * Declares AlbumActivity; it adds nothing to BaseAlbumOrPlaylistActivity and inherits all of its
 * behaviour.
 */
package com.lorrilio.activity;

public class AlbumActivity extends BaseAlbumOrPlaylistActivity  {
}
