/*
 * Stand-in: part of the replacement API server (see ReplacementServer). Computes the /v2/ browse
 * answers from the catalogue: search/grouped, album/{id}, playlist/{id}?user_id=,
 * user/{id}/activity, user/{id}/playlists and {album|playlist}/{id}/comments (GET lists, POST adds).
 * Favourite albums and playlists are read from the catalogue's "userFavorites" list, comments from
 * its "comments" list; both may be absent (then empty).
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class V2BrowseApi extends V2Rows {
    private static final Pattern ENTITY = Pattern.compile("(album|playlist)/(\\d+)");
    private static final Pattern COMMENTS = Pattern.compile("(album|playlist)/(\\d+)/comments");
    private static final Pattern USER = Pattern.compile("user/(\\d+)/(activity|playlists)");

    private String host;

    V2BrowseApi(ReplacementServer server) {
        super(server);
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        String path = request.path;
        host = request.exchange.getRequestHeaders().getFirst("Host");
        Matcher m;
        if ("GET".equals(request.method) && "search/grouped".equals(path)) {
            search(request);
        } else if ((m = COMMENTS.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(2));
            if (find(m.group(1) + "s", id) == null) {
                request.sendJson(404, error("no such " + m.group(1)));
            } else if ("POST".equals(request.method)) {
                postComment(request, m.group(1), id);
            } else {
                request.sendJson(200, comments(m.group(1), id));
            }
        } else if ("GET".equals(request.method) && (m = ENTITY.matcher(path)).matches()) {
            entity(request, m.group(1), Long.parseLong(m.group(2)));
        } else if ("GET".equals(request.method) && (m = USER.matcher(path)).matches()) {
            JsonObject user = user(m.group(1));
            if (user == null) {
                request.sendJson(404, error("no such user"));
            } else if ("playlists".equals(m.group(2))) {
                JsonArray items = new JsonArray();
                for (JsonElement p : array("playlists")) {
                    if (m.group(1).equals(text(p.getAsJsonObject(), "owner"))) {
                        items.add(playlist(p.getAsJsonObject()));
                    }
                }
                request.sendJson(200, page(request, items));
            } else {
                request.sendJson(200, page(request, activity(user, request.param("entity"), request.param("category"))));
            }
        } else {
            return false;
        }
        return true;
    }

    /** search/grouped?category={albums|songs|playlists}&query=: names (and singers) containing the text. */
    private void search(ReplacementServer.Request request) throws IOException {
        String category = request.param("category");
        String query = request.param("query") == null ? "" : request.param("query").trim().toLowerCase(Locale.ROOT);
        if (!"albums".equals(category) && !"songs".equals(category) && !"playlists".equals(category)) {
            request.sendJson(400, error("unknown category"));
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : array(category)) {
            JsonObject o = e.getAsJsonObject();
            String haystack = (text(o, "name") + " " + ("songs".equals(category) ? text(o, "singers") : ""))
                    .toLowerCase(Locale.ROOT);
            if (query.isEmpty() || !haystack.contains(query)) {
                continue;
            }
            if ("albums".equals(category)) {
                items.add(album(o));
            } else if ("songs".equals(category)) {
                items.add(song(o));
            } else if (!"private".equals(text(o, "type"))) {
                items.add(playlist(o));
            }
        }
        request.sendJson(200, page(request, items));
    }

    /** album/{id} and playlist/{id}?user_id=: the entity, its owner, its songs and a page of them. */
    private void entity(ReplacementServer.Request request, String type, long id) throws IOException {
        JsonObject o = find(type + "s", id);
        String viewer = request.param("user_id");
        if (o == null || ("private".equals(text(o, "type")) && !text(o, "owner").equals(viewer))) {
            request.sendJson(404, error("no such " + type));
            return;
        }
        JsonArray songs = new JsonArray();
        if ("album".equals(type)) {
            for (JsonElement s : array("songs")) {
                if (s.getAsJsonObject().get("album").getAsLong() == id) {
                    songs.add(song(s.getAsJsonObject()));
                }
            }
        } else {
            for (JsonElement s : o.getAsJsonArray("songs")) {
                JsonObject song = find("songs", s.getAsLong());
                if (song != null) {
                    songs.add(song(song));
                }
            }
        }
        JsonObject answer = page(request, songs);
        answer.add(type, "album".equals(type) ? album(o) : playlist(o));
        answer.add("songs", songs);
        JsonObject owner = user(text(o, "owner"));
        if (owner != null) {
            answer.add("user", userInfo(owner));
        }
        request.sendJson(200, answer);
    }

    /** user/{id}/activity?entity={songs|albums|playlists}&category={likes|favorites}. */
    private JsonArray activity(JsonObject user, String entity, String category) {
        JsonArray items = new JsonArray();
        if ("songs".equals(entity)) {
            JsonObject marks = user.getAsJsonObject("likes".equals(category) ? "likes" : "favorites");
            if (marks != null) {
                for (Map.Entry<String, JsonElement> mark : marks.entrySet()) {
                    JsonObject song = find("songs", Long.parseLong(mark.getKey()));
                    if (song != null && mark.getValue().getAsInt() == 1) {
                        items.add(song(song));
                    }
                }
            }
        } else if (("albums".equals(entity) || "playlists".equals(entity)) && "favorites".equals(category)) {
            String type = entity.substring(0, entity.length() - 1);
            for (JsonElement e : array("userFavorites")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject o = find(entity, f.get("id").getAsLong());
                if (o != null && type.equals(text(f, "entity")) && text(user, "uid").equals(text(f, "user"))) {
                    items.add("albums".equals(entity) ? album(o) : playlist(o));
                }
            }
        }
        return items;
    }

    private JsonObject comments(String type, long id) {
        JsonArray list = new JsonArray();
        JsonObject users = new JsonObject();
        for (JsonElement e : array("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (type.equals(text(c, "entity")) && c.get("id").getAsLong() == id) {
                JsonObject comment = new JsonObject();
                comment.addProperty("text", text(c, "text"));
                comment.addProperty("created", text(c, "created"));
                JsonObject author = new JsonObject();
                author.addProperty("id", Long.parseLong(text(c, "user")));
                comment.add("author", author);
                list.add(comment);
                JsonObject user = user(text(c, "user"));
                if (user != null) {
                    users.add(text(c, "user"), userInfo(user));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", list);
        answer.add("users", users);
        return answer;
    }

    /** POST user_id, comment: a known user's comment of more than two characters is added. */
    private void postComment(ReplacementServer.Request request, String type, long id) throws IOException {
        String text = request.param("comment") == null ? "" : request.param("comment").trim();
        if (user(request.param("user_id")) == null) {
            request.sendJson(403, error("unknown user"));
            return;
        }
        if (text.length() <= 2) {
            request.sendJson(400, error("comment too short"));
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("entity", type);
        c.addProperty("id", id);
        c.addProperty("user", request.param("user_id"));
        c.addProperty("text", text);
        c.addProperty("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        if (!server.catalog().has("comments")) {
            server.catalog().add("comments", new JsonArray());
        }
        server.catalog().getAsJsonArray("comments").add(c);
        request.sendJson(200, c);
    }

    // Catalogue entries in the shape of the app's models (their Gson field names).

    /** A song as V2PlayerApi sends it (with its id). */
    private JsonObject song(JsonObject s) {
        return song(s, "http://" + host, true);
    }

    private JsonObject playlist(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("serverId", p.get("id").getAsLong());
        o.addProperty("name", text(p, "name"));
        o.addProperty("description", text(p, "description"));
        o.addProperty("privacy", "private".equals(text(p, "type")) ? "private" : "public");
        o.addProperty("imagePath", "/files/" + text(p, "photo"));
        if (!text(p, "owner").isEmpty()) {
            o.addProperty("userId", Long.parseLong(text(p, "owner")));
        }
        return o;
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(text(u, "uid")));
        JsonObject name = new JsonObject();
        name.addProperty("value", text(u, "name"));
        o.add("name", name);
        return o;
    }

    private JsonObject user(String uid) {
        for (JsonElement e : array("users")) {
            if (text(e.getAsJsonObject(), "uid").equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
