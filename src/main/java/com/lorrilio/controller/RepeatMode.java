/*
 * The three repeat settings of the player: off, one song, or the whole list.
 */
package com.lorrilio.controller;

public enum RepeatMode {
    RepeatOff, RepeatSong, RepeatList
}
