/*
 * Stand-in: part of the replacement API server (see ReplacementServer). The Popular screen's
 * lists: categories, featured/albums (new releases: newest first), popular/songs?genre=&type=
 * (a category's songs, latest or most liked first), popular/playlists (the public playlists, the
 * longest first), and identity (who is listening). Lists are pages: params start and count.
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class V2Api implements ReplacementServer.Api {
    private static final String[] TYPES = {"latest", "popular"};

    private final ReplacementServer server;

    V2Api(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        String base = "http://" + request.exchange.getRequestHeaders().getFirst("Host");
        if (request.path.equals("categories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement c : array("categories")) {
                for (String type : TYPES) {
                    JsonObject category = new JsonObject();
                    String name = c.getAsJsonObject().get("name").getAsString();
                    category.addProperty("name", name + " " + Character.toUpperCase(type.charAt(0)) + type.substring(1));
                    category.addProperty("genre", name.toLowerCase(Locale.US));
                    category.addProperty("type", type);
                    categories.add(category);
                }
            }
            request.sendJson(200, categories);
        } else if (request.path.equals("featured/albums")) {
            List<JsonObject> albums = objects("albums");
            albums.sort(Comparator.comparing((JsonObject a) -> a.get("year").getAsString()).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject a : albums) {
                items.add(album(a));
            }
            request.sendJson(200, page(request, items));
        } else if (request.path.equals("popular/songs")) {
            String genre = request.param("genre") == null ? "" : request.param("genre");
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject s : objects("songs")) {
                JsonObject album = find("albums", s.get("album").getAsLong());
                JsonObject category = album == null ? null : find("categories", album.get("category").getAsLong());
                if (category != null && category.get("name").getAsString().equalsIgnoreCase(genre)) {
                    songs.add(s);
                }
            }
            if ("popular".equals(request.param("type"))) {
                songs.sort(Comparator.comparing((JsonObject s) -> s.get("likes").getAsLong()).reversed());
            } else {
                songs.sort(Comparator.comparing((JsonObject s) -> find("albums", s.get("album").getAsLong())
                    .get("year").getAsString()).reversed());
            }
            JsonArray items = new JsonArray();
            for (JsonObject s : songs) {
                items.add(song(s, base));
            }
            request.sendJson(200, page(request, items));
        } else if (request.path.equals("popular/playlists")) {
            List<JsonObject> playlists = new ArrayList<>();
            for (JsonObject p : objects("playlists")) {
                if (!"private".equals(p.get("type").getAsString())) {
                    playlists.add(p);
                }
            }
            playlists.sort(Comparator.comparing((JsonObject p) -> p.getAsJsonArray("songs").size()).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject p : playlists) {
                items.add(playlist(p));
            }
            request.sendJson(200, page(request, items));
        } else if (request.path.equals("identity") && "POST".equals(request.method)) {
            JsonObject identity = new JsonObject();
            for (String key : request.params.keySet()) {
                identity.addProperty(key, request.param(key));
            }
            server.catalog().add("lastIdentity", identity);
            request.sendJson(200, identity);
        } else {
            return false;
        }
        return true;
    }

    private JsonArray array(String key) {
        JsonArray a = server.catalog().getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String key, long id) {
        for (JsonElement e : array(key)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A page of a list: params start (from 0) and count (default all). */
    private static JsonObject page(ReplacementServer.Request request, JsonArray all) {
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

    /** A song in the shape of the app's Song: restricted albums' songs have no stream. */
    private JsonObject song(JsonObject s, String base) {
        JsonObject album = find("albums", s.get("album").getAsLong());
        boolean restricted = album == null || album.get("restricted").getAsBoolean();
        JsonObject o = new JsonObject();
        o.addProperty("serverId", s.get("id").getAsLong());
        o.addProperty("title", s.get("name").getAsString());
        o.addProperty("artist", s.get("singers").getAsString());
        o.addProperty("likesCount", s.get("likes").getAsLong());
        o.addProperty("urlPath", "/song/" + s.get("id").getAsLong());
        if (album != null) {
            o.addProperty("albumName", album.get("name").getAsString());
            o.addProperty("imagePath", "/files/" + album.get("photo").getAsString());
        }
        if (!restricted) {
            o.addProperty("streamUrl", base + "/files/" + s.get("file").getAsString());
        }
        o.addProperty("downloadPermission", restricted ? 0 : 1);
        return o;
    }

    private static JsonObject album(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("serverId", a.get("id").getAsLong());
        o.addProperty("name", a.get("name").getAsString());
        o.addProperty("subtitle", a.get("year").getAsString());
        o.addProperty("imagePath", "/files/" + a.get("photo").getAsString());
        return o;
    }

    private static JsonObject playlist(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("serverId", p.get("id").getAsLong());
        o.addProperty("name", p.get("name").getAsString());
        o.addProperty("subtitle", p.get("description").getAsString());
        o.addProperty("description", p.get("description").getAsString());
        o.addProperty("privacy", "public");
        o.addProperty("imagePath", "/files/" + p.get("photo").getAsString());
        return o;
    }
}
