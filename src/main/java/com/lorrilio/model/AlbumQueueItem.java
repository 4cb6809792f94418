package com.lorrilio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of albums, such as the user's favourite albums.
 */
public class AlbumQueueItem {

    private final List<Album> entries = new ArrayList<Album>();

    public List<Album> getEntries() {
        return entries;
    }
}
