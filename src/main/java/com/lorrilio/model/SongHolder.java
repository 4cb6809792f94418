package com.lorrilio.model;

/**
 * Anything that carries a song: the entity cache hands rows out under this type.
 */
public interface SongHolder {

    Song getSong();
}
