/*
 * Stand-in: part of the replacement API server (see ReplacementServer). Accounts and playlists of
 * the newer screens: user/login (e-mail and password of a catalogue user; a Facebook token, which
 * only the Facebook stand-in hands out, signs in the catalogue's first user), subscription/status,
 * subscription/plans?type=, subscription/purchase (the billing stand-in: it takes the order and
 * never records a payment, so no user ever has a plan), and a user's playlists: POST playlist
 * (create), POST playlist/{id} (update), DELETE playlist/{id}, POST playlist/{id}/tracks (add).
 * Playlists live in the catalogue's "playlists" array, where the browse part reads them.
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class V2AccountApi implements ReplacementServer.Api {
    private final ReplacementServer server;

    V2AccountApi(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        synchronized (server) {
            return answer(request);
        }
    }

    private boolean answer(ReplacementServer.Request request) throws IOException {
        String[] parts = request.path.split("/");
        if (request.path.equals("user/login") && "POST".equals(request.method)) {
            login(request);
        } else if (request.path.equals("subscription/status")) {
            JsonObject status = new JsonObject();
            int plans = plans("subscription").size();
            status.addProperty("enabled", array("plans").size() > 0);
            status.addProperty("plans", plans);
            status.addProperty("subscriptionId", plans > 0 ? plans("subscription").get(0).getAsJsonObject().get("id").getAsLong() : -1);
            status.addProperty("partner", false);
            status.addProperty("quotaExhausted", false);
            request.sendJson(200, status);
        } else if (request.path.equals("subscription/plans")) {
            request.sendJson(200, plans(request.param("type")));
        } else if (request.path.equals("subscription/purchase") && "POST".equals(request.method)) {
            JsonObject result = new JsonObject();
            result.addProperty("code", find(array("plans"), request.param("plan_id")) != null ? 100 : -1);
            request.sendJson(200, result);
        } else if (request.path.equals("subscription/unsubscribe") && "POST".equals(request.method)) {
            request.sendJson(200, new JsonObject());
        } else if (request.path.equals("playlist") && "POST".equals(request.method)) {
            JsonObject user = user(request.param("user_id"));
            if (user == null || blank(request.param("name"))) {
                request.sendJson(user == null ? 403 : 400, new JsonObject());
                return true;
            }
            long id = 1;
            for (JsonElement p : array("playlists")) {
                id = Math.max(id, p.getAsJsonObject().get("id").getAsLong() + 1);
            }
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", id);
            playlist.addProperty("owner", user.get("uid").getAsString());
            playlist.addProperty("photo", "cover.png");
            playlist.addProperty("restricted", false);
            playlist.add("songs", new JsonArray());
            edit(playlist, request);
            array("playlists").add(playlist);
            request.sendJson(200, json(playlist));
        } else if (parts.length >= 2 && parts[0].equals("playlist") && !"GET".equals(request.method)) {
            JsonObject playlist = find(array("playlists"), parts[1]);
            JsonObject user = user(request.param("user_id"));
            if (playlist == null || parts.length > 3 || (parts.length == 3 && !parts[2].equals("tracks"))) {
                return false;
            }
            if (user == null || !playlist.has("owner") || playlist.get("owner").isJsonNull()
                    || !playlist.get("owner").getAsString().equals(user.get("uid").getAsString())) {
                request.sendJson(403, new JsonObject());
            } else if ("DELETE".equals(request.method) && parts.length == 2) {
                array("playlists").remove(playlist);
                request.sendJson(200, new JsonObject());
            } else if (parts.length == 3) {
                for (String songId : ids(request.param("track_ids"))) {
                    playlist.getAsJsonArray("songs").add(Long.parseLong(songId));
                }
                request.sendJson(200, json(playlist));
            } else {
                edit(playlist, request);
                request.sendJson(200, json(playlist));
            }
        } else {
            return false;
        }
        return true;
    }

    private void login(ReplacementServer.Request request) throws IOException {
        JsonObject user = null;
        if (!blank(request.param("facebook_token"))) {
            user = array("users").size() > 0 ? array("users").get(0).getAsJsonObject() : null;
        } else {
            for (JsonElement u : array("users")) {
                JsonObject candidate = u.getAsJsonObject();
                String email = request.param("email");
                if (email != null && (email.equalsIgnoreCase(candidate.get("email").getAsString())
                        || email.equals(candidate.get("name").getAsString()))
                        && candidate.get("password").getAsString().equals(request.param("password"))) {
                    user = candidate;
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("message", "wrong e-mail or password");
            request.sendJson(401, answer);
            return;
        }
        answer.addProperty("id", user.get("uid").getAsLong());
        answer.addProperty("name", user.get("name").getAsString());
        answer.addProperty("token", user.get("token").getAsString());
        request.sendJson(200, answer);
    }

    /** Name, description, privacy ("private" or else public) and, when given, the tracks. */
    private static void edit(JsonObject playlist, ReplacementServer.Request request) {
        if (!blank(request.param("name"))) {
            playlist.addProperty("name", request.param("name"));
        }
        if (request.param("description") != null) {
            playlist.addProperty("description", request.param("description"));
        }
        if (request.param("privacy") != null) {
            playlist.addProperty("type", "private".equals(request.param("privacy")) ? "private" : "public");
        }
        if (request.param("track_ids") != null) {
            JsonArray songs = new JsonArray();
            for (String songId : ids(request.param("track_ids"))) {
                songs.add(Long.parseLong(songId));
            }
            playlist.add("songs", songs);
        }
    }

    /** A playlist as the app's model reads it. */
    private static JsonObject json(JsonObject playlist) {
        JsonObject json = new JsonObject();
        json.addProperty("serverId", playlist.get("id").getAsLong());
        json.addProperty("name", playlist.get("name").getAsString());
        json.addProperty("description", playlist.has("description") ? playlist.get("description").getAsString() : "");
        json.addProperty("privacy", playlist.get("type").getAsString());
        json.addProperty("userId", playlist.get("owner").getAsLong());
        return json;
    }

    private JsonArray plans(String type) {
        JsonArray plans = new JsonArray();
        for (JsonElement plan : array("plans")) {
            if (plan.getAsJsonObject().get("type").getAsString().equals(type)) {
                plans.add(plan);
            }
        }
        return plans;
    }

    private JsonObject user(String uid) {
        for (JsonElement u : array("users")) {
            if (u.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray array(String key) {
        if (!server.catalog().has(key)) {
            server.catalog().add(key, new JsonArray());
        }
        return server.catalog().getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String[] ids(String list) {
        return blank(list) ? new String[0] : list.split(",");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
