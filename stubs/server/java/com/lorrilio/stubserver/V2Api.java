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

class V2Api extends V2Rows {
    private static final String[] TYPES = {"latest", "popular"};

    V2Api(ReplacementServer server) {
        super(server);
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
                items.add(song(s, base, false));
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

    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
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
