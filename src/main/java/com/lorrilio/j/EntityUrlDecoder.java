package com.lorrilio.j;

import android.net.Uri;

import com.lorrilio.model.EntityInfo;

import java.util.List;

/**
 * Reads an entity link, http://host/.../{entity}/{id} (e.g. /song/1001), into the entity's name
 * and id; null when the link has no such ending.
 */
public final class EntityUrlDecoder {

    private EntityUrlDecoder() {
    }

    public static EntityInfo decode(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        String id = segments.get(segments.size() - 1);
        return id.matches("\\d+") ? new EntityInfo(segments.get(segments.size() - 2), id) : null;
    }
}
