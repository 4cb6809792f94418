/*
 * Stand-in: part of the replacement API server (see ReplacementServer). The player's /v2/ calls:
 * song/{id} (a song with its stream URL and, with ?token=, the user's like status), song/{id}/like
 * and song/{id}/favorite (POST user_id, status / favorite: kept for the user), featured/radiostations,
 * radiostation/{id} and radiostation/{id}/songs (the songs of the station's category), all from the
 * catalogue.
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class V2PlayerApi extends V2Rows {
    V2PlayerApi(ReplacementServer server) {
        super(server);
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        String[] parts = request.path.split("/");
        String base = "http://" + request.exchange.getRequestHeaders().getFirst("Host");
        if (parts.length == 2 && parts[0].equals("featured") && parts[1].equals("radiostations")) {
            JsonArray stations = new JsonArray();
            for (JsonElement station : array("stations")) {
                stations.add(station(station.getAsJsonObject(), base));
            }
            request.sendJson(200, stations);
            return true;
        }
        if ((parts.length == 2 || parts.length == 3) && parts[0].equals("song")) {
            JsonObject song = find("songs", parts[1]);
            if (song == null) {
                request.sendJson(404, "{}");
            } else if (parts.length == 2) {
                JsonObject json = song(song, base, true);
                JsonObject user = user("token", request.param("token"));
                if (user != null && user.has("likes") && user.getAsJsonObject("likes").has(parts[1])) {
                    json.addProperty("likeStatus", user.getAsJsonObject("likes").get(parts[1]).getAsInt());
                }
                request.sendJson(200, json);
            } else if (request.method.equals("POST") && (parts[2].equals("like") || parts[2].equals("favorite"))) {
                JsonObject user = user("uid", request.param("user_id"));
                String key = parts[2].equals("like") ? "likes" : "favorites";
                String value = request.param(parts[2].equals("like") ? "status" : "favorite");
                if (user == null || value == null) {
                    request.sendJson(400, "{}");
                } else {
                    if (!user.has(key)) {
                        user.add(key, new JsonObject());
                    }
                    user.getAsJsonObject(key).addProperty(parts[1], Integer.parseInt(value));
                    request.sendJson(200, "{\"status\":\"ok\"}");
                }
            } else {
                request.sendJson(404, "{}");
            }
            return true;
        }
        if ((parts.length == 2 || parts.length == 3) && parts[0].equals("radiostation")) {
            JsonObject station = find("stations", parts[1]);
            if (station == null || (parts.length == 3 && !parts[2].equals("songs"))) {
                request.sendJson(404, "{}");
            } else if (parts.length == 2) {
                request.sendJson(200, station(station, base));
            } else {
                JsonArray songs = new JsonArray();
                for (JsonElement song : array("songs")) {
                    JsonObject album = find("albums", song.getAsJsonObject().get("album").getAsString());
                    if (album != null && album.get("category").getAsInt() == station.get("category").getAsInt()
                            && !album.get("restricted").getAsBoolean()) {
                        songs.add(song(song.getAsJsonObject(), base, true));
                    }
                }
                request.sendJson(200, songs);
            }
            return true;
        }
        return false;
    }

    private JsonObject find(String key, String id) {
        for (JsonElement element : array(key)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String key, String value) {
        for (JsonElement user : array("users")) {
            if (value != null && user.getAsJsonObject().has(key) && user.getAsJsonObject().get(key).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject station(JsonObject station, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", station.get("id").getAsLong());
        json.addProperty("name", station.get("name").getAsString());
        json.addProperty("imageUrl", base + "/files/" + station.get("photo").getAsString());
        json.addProperty("pageUrl", "/radio/" + station.get("id").getAsLong());
        return json;
    }
}
