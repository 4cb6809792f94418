/*
 * Stand-in: part of the replacement API server (see ReplacementServer). What the /v2/ answers
 * share: the catalogue's lists, a page of a list, and songs and albums in the shape of the app's
 * models (their Gson field names).
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

abstract class V2Rows implements ReplacementServer.Api {

    final ReplacementServer server;

    V2Rows(ReplacementServer server) {
        this.server = server;
    }

    JsonArray array(String key) {
        JsonArray a = server.catalog().getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    JsonObject find(String key, long id) {
        for (JsonElement e : array(key)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A page of a list: params start (from 0) and count (default all). */
    static JsonObject page(ReplacementServer.Request request, JsonArray all) {
        int start = request.param("start") == null ? 0 : Math.max(0, Integer.parseInt(request.param("start")));
        int count = request.param("count") == null ? all.size() : Integer.parseInt(request.param("count"));
        JsonArray items = new JsonArray();
        for (int i = start; i < all.size() && i < start + count; i++) {
            items.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("start", start);
        o.add("items", items);
        return o;
    }

    /**
     * A song in the shape of the app's Song (image path relative): restricted albums' songs have
     * no stream and may not be downloaded. withId: the server id goes into id as well.
     */
    JsonObject song(JsonObject s, String base, boolean withId) {
        JsonObject album = find("albums", s.get("album").getAsLong());
        boolean restricted = album == null || album.get("restricted").getAsBoolean();
        JsonObject o = new JsonObject();
        if (withId) {
            o.addProperty("id", s.get("id").getAsLong());
        }
        o.addProperty("serverId", s.get("id").getAsLong());
        o.addProperty("title", text(s, "name"));
        o.addProperty("artist", text(s, "singers"));
        o.addProperty("likesCount", s.has("likes") ? s.get("likes").getAsLong() : 0);
        o.addProperty("urlPath", "/song/" + s.get("id").getAsLong());
        if (album != null) {
            o.addProperty("albumName", text(album, "name"));
            o.addProperty("imagePath", "/files/" + text(album, "photo"));
        }
        if (!restricted) {
            o.addProperty("streamUrl", base + "/files/" + text(s, "file"));
        }
        o.addProperty("downloadPermission", restricted ? 0 : 1);
        return o;
    }

    static JsonObject album(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("serverId", a.get("id").getAsLong());
        o.addProperty("name", text(a, "name"));
        o.addProperty("subtitle", text(a, "year"));
        o.addProperty("imagePath", "/files/" + text(a, "photo"));
        return o;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
