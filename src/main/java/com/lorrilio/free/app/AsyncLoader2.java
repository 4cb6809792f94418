package com.lorrilio.free.app;

/**
 * The player's image loader: the same loader as AsyncLoader, under the name play_song gives it.
 */
public class AsyncLoader2 extends AsyncLoader
{
}
