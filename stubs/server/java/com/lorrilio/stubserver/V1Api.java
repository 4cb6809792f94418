/*
 * Stand-in: part of the replacement API server (see ReplacementServer). Answers the older screens'
 * /api/v1/... calls from catalog.json, in the shapes their parsers read. Paged lists take a trailing
 * "page/N"; calls that change a user's data (likes, favourites, smart lists) check the token that
 * ExclusiveHandler sends in the "token" header against the user's id.
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

class V1Api implements ReplacementServer.Api {
    static final int PER_PAGE = 2;

    private final ReplacementServer server;
    private String base;

    V1Api(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        String host = request.exchange.getRequestHeaders().getFirst("Host");
        base = (request.exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + (host == null ? "apps.musicservice.example" : host);
        String path = request.path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        int page = 1;
        if (path.matches(".*(^|/)page/\\d+")) {
            page = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            path = path.replaceAll("/?page/\\d+$", "");
        }
        String[] p = path.split("/");
        JsonElement answer = answer(p, page, request);
        if (answer == null) {
            return false;
        }
        request.sendJson(200, answer);
        return true;
    }

    private JsonElement answer(String[] p, int page, ReplacementServer.Request r) {
        String first = p[0];
        int n = p.length;
        if (first.equals("categories") && n == 1) {
            return namedUrls(array("categories"), c -> "category/" + id(c));
        }
        if (first.equals("category") && n == 2) {
            JsonObject data = new JsonObject();
            data.add("Global", new JsonObject());
            data.add("0", nameUrl("Latest", "category/" + p[1] + "/latest"));
            data.add("1", nameUrl("A to Z", "category/" + p[1] + "/az"));
            return wrap(data);
        }
        if (first.equals("category") && n == 3) {
            List<JsonObject> albums = filter(array("albums"), a -> str(a, "category").equals(p[1]));
            albums.sort(p[2].equals("latest") ? Comparator.comparing((JsonObject a) -> str(a, "year")).reversed()
                    : Comparator.comparing(a -> str(a, "name")));
            return albumPage(albums, page);
        }
        if (first.equals("album") && n == 3 && p[1].equals("exclusive")) {
            String category = categoryId(p[2]);
            return albumPage(filter(array("albums"), a -> a.get("exclusive").getAsBoolean()
                    && str(a, "category").equals(category)), page);
        }
        if (first.equals("album") && n == 3 && p[1].equals("details")) {
            JsonObject album = find("albums", p[2]);
            if (album == null) {
                return fail("No such album");
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("Name", str(album, "name"));
            meta.addProperty("Photo", file(album, "photo"));
            meta.addProperty("Year", str(album, "year"));
            meta.addProperty("ShortDescription", str(album, "description"));
            addVideo(meta, album);
            JsonObject data = new JsonObject();
            data.add("AlbumMeta", meta);
            data.add("AlbumSongs", songsOf(albumSongs(album)));
            return wrap(data);
        }
        if (first.equals("album") && n == 2) {
            JsonObject album = find("albums", p[1]);
            if (album == null) {
                return fail("No such album");
            }
            JsonObject data = new JsonObject();
            data.add("AlbumSongs", songsOf(albumSongs(album)));
            return wrap(data);
        }
        if (first.equals("topsongs") && n == 1) {
            return namedUrls(array("charts"), c -> "topsongs/" + id(c));
        }
        if (first.equals("topsongs") && n == 2) {
            JsonObject chart = find("charts", p[1]);
            if (chart == null) {
                return fail("No such chart");
            }
            List<JsonObject> songs = filter(array("songs"), s -> playable(s)
                    && str(album(s), "category").equals(str(chart, "category")));
            songs.sort(Comparator.comparingInt((JsonObject s) -> s.get("likes").getAsInt()).reversed());
            return wrap(songsOf(songs.subList(0, Math.min(10, songs.size()))));
        }
        if (first.equals("smartlists") && n == 1) {
            JsonObject data = new JsonObject();
            data.add("Global", new JsonObject());
            String[] types = {"featured", "public", "fan"};
            for (int i = 0; i < types.length; i++) {
                data.add(String.valueOf(i + 1), nameUrl(Character.toUpperCase(types[i].charAt(0))
                        + types[i].substring(1), "smartlists/" + types[i]));
            }
            return wrap(data);
        }
        if (first.equals("smartlists") && n == 2) {
            return smartlistPage(filter(array("playlists"), l -> str(l, "type").equals(p[1])), page);
        }
        if (first.equals("smartlist") && n == 2 && p[1].matches("\\d+")) {
            JsonObject list = find("playlists", p[1]);
            if (list == null) {
                return fail("No such smart list");
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("Id", str(list, "id"));
            meta.addProperty("Link", base + "/smartlist/" + str(list, "id"));
            List<JsonObject> songs = new ArrayList<>();
            for (JsonElement id : list.getAsJsonArray("songs")) {
                songs.add(find("songs", id.getAsString()));
            }
            JsonObject data = new JsonObject();
            data.add("SmartlistMeta", meta);
            data.add("SmartlistSongs", songs.isEmpty() ? nullSongs() : songsOf(songs));
            return wrap(data);
        }
        if (first.equals("smartlist") && n == 3 && p[1].equals("list")) {
            JsonObject data = new JsonObject();
            data.add("Global", new JsonObject());
            int i = 0;
            for (JsonObject list : filter(array("playlists"), l -> str(l, "owner").equals(p[2]))) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", str(list, "id"));
                o.addProperty("Name", str(list, "name"));
                o.addProperty("Type", str(list, "type"));
                o.addProperty("Photo", file(list, "photo"));
                data.add(String.valueOf(i++), o);
            }
            return wrap(data);
        }
        if (first.equals("smartlist") && n == 2) {
            return smartlistChange(p[1], r);
        }
        if (first.equals("search") && n == 3) {
            String term = p[2].replace('+', ' ').toLowerCase();
            if (p[1].equals("song")) {
                List<JsonObject> songs = filter(array("songs"), s -> playable(s)
                        && (str(s, "name") + " " + str(s, "singers") + " " + str(album(s), "name")).toLowerCase().contains(term));
                JsonObject data = new JsonObject();
                JsonObject meta = meta(songs.size(), page);
                data.add("SongsMeta", meta);
                data.add("Songs", songs.isEmpty() ? JsonNull.INSTANCE : songsOf(pageOf(songs, page)).get("Songs"));
                return wrap(data);
            }
            if (p[1].equals("album")) {
                List<JsonObject> albums = filter(array("albums"), a -> matches(a, term));
                JsonObject data = meta(albums.size(), page);
                JsonObject byId = new JsonObject();
                for (JsonObject a : pageOf(albums, page)) {
                    byId.add(str(a, "id"), albumEntry(a));
                }
                data.add("albums", byId.size() == 0 ? JsonNull.INSTANCE : byId);
                return wrap(data);
            }
            if (p[1].equals("smartlist")) {
                return smartlistPage(filter(array("playlists"), l -> !str(l, "type").equals("private")
                        && matches(l, term)), page);
            }
        }
        if (first.equals("video") && n == 3 && p[1].equals("album")) {
            List<JsonObject> videos = filter(array("videos"), v -> str(v, "album").equals(p[2]));
            JsonArray list = new JsonArray();
            for (JsonObject v : pageOf(videos, page)) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", str(v, "name"));
                o.addProperty("Id", str(v, "id"));
                o.addProperty("Link", file(v, "file"));
                o.addProperty("Photo", file(v, "photo"));
                o.addProperty("Time", str(v, "time"));
                o.addProperty("Views", str(v, "views"));
                list.add(o);
            }
            JsonObject meta = new JsonObject();
            int pages = (videos.size() + PER_PAGE - 1) / PER_PAGE;
            meta.addProperty("perpage", String.valueOf(PER_PAGE));
            meta.addProperty("currentpage", String.valueOf(page));
            meta.addProperty("prevpage", page > 1 ? String.valueOf(page - 1) : "");
            meta.addProperty("nextpage", page < pages ? String.valueOf(page + 1) : "");
            JsonObject data = new JsonObject();
            data.add("Videos", list);
            data.add("VideosMeta", meta);
            return wrap(data);
        }
        if (first.equals("radio") && n == 3 && p[1].equals("song")) {
            JsonObject song = find("songs", p[2]);
            if (song == null) {
                return fail("No such song");
            }
            String category = str(album(song), "category");
            List<JsonObject> songs = filter(array("songs"), s -> playable(s) && s != song
                    && str(album(s), "category").equals(category));
            JsonObject data = new JsonObject();
            for (JsonObject s : songs) {
                data.add(str(s, "id"), song(s));
            }
            return wrap(data);
        }
        if (first.equals("song") && n == 4 && (p[1].equals("getlike") || p[1].equals("getfavorite"))) {
            boolean likes = p[1].equals("getlike");
            JsonObject user = find("users", p[3]);
            JsonArray list = new JsonArray();
            for (String id : p[2].split(",")) {
                JsonObject marks = user == null ? null : user.getAsJsonObject(likes ? "likes" : "favorites");
                JsonObject o = new JsonObject();
                o.addProperty("Like", marks != null && marks.has(id) ? marks.get(id).getAsInt() : 0);
                o.addProperty("SongId", Long.parseLong(id));
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add(likes ? "Likes" : "Favorites", list);
            return wrap(data);
        }
        if (first.equals("song") && n == 5 && (p[1].equals("submitlike") || p[1].equals("submitfavorite"))) {
            JsonObject user = user(r, p[3]);
            JsonObject song = find("songs", p[2]);
            int value = Integer.parseInt(p[4]);
            if (user == null || song == null || (p[1].equals("submitfavorite") ? value != 0 && value != 1
                    : value < -1 || value > 1)) {
                return fail("Not allowed");
            }
            boolean likes = p[1].equals("submitlike");
            String key = likes ? "likes" : "favorites";
            JsonObject marks = user.getAsJsonObject(key);
            int before = marks.has(p[2]) ? marks.get(p[2]).getAsInt() : 0;
            marks.addProperty(p[2], value);
            song.addProperty(key, song.get(key).getAsInt() + (value == 1 ? 1 : 0) - (before == 1 ? 1 : 0));
            return ok();
        }
        if (first.equals("user") && n == 2 && (p[1].equals("authenticate") || p[1].equals("registerappuser"))) {
            String name = r.param("username");
            String password = r.param("password");
            JsonObject user = null;
            for (JsonObject u : filter(array("users"), u -> str(u, "name").equalsIgnoreCase(String.valueOf(name)))) {
                user = u;
            }
            if (p[1].equals("registerappuser")) {
                if (user != null || name == null || name.trim().isEmpty() || password == null || password.length() < 4) {
                    return fail(user != null ? "The user name is taken" : "Please give a user name and a password of 4 or more characters");
                }
                user = new JsonObject();
                user.addProperty("uid", String.valueOf(nextId("users", "uid")));
                user.addProperty("name", name.trim());
                user.addProperty("password", password);
                user.addProperty("email", r.param("email") == null ? "" : r.param("email"));
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                user.add("likes", new JsonObject());
                user.add("favorites", new JsonObject());
                array("users").add(user);
            } else if (user == null || !str(user, "password").equals(password)) {
                return fail("Invalid user name or password");
            }
            JsonObject answer = ok();
            JsonObject data = new JsonObject();
            data.addProperty("token", str(user, "token"));
            data.addProperty("uid", str(user, "uid"));
            data.addProperty("name", str(user, "name"));
            answer.add("data", data);
            return answer;
        }
        return null;
    }

    /** smartlist/create, addsong, edit, delete, deletesong: the user (id) must own the list. */
    private JsonElement smartlistChange(String action, ReplacementServer.Request r) {
        JsonObject user = user(r, r.param("id"));
        if (user == null) {
            return fail("Please log in");
        }
        String uid = str(user, "uid");
        if (action.equals("create")) {
            String name = r.param("name");
            String type = r.param("type") == null ? "private" : r.param("type").toLowerCase();
            if (name == null || name.trim().isEmpty()) {
                return fail("Please give a name");
            }
            JsonObject list = new JsonObject();
            list.addProperty("id", nextId("playlists", "id"));
            list.addProperty("type", type);
            list.addProperty("owner", uid);
            list.addProperty("name", name.trim());
            list.addProperty("description", "");
            list.addProperty("photo", "cover.png");
            list.addProperty("restricted", false);
            JsonArray songs = new JsonArray();
            if (r.param("songId") != null && find("songs", r.param("songId")) != null) {
                songs.add(Long.parseLong(r.param("songId")));
            }
            list.add("songs", songs);
            array("playlists").add(list);
            return ok();
        }
        JsonObject list = find("playlists", r.param("smartlistId"));
        if (list == null || !str(list, "owner").equals(uid)) {
            return fail("Not your smart list");
        }
        JsonArray songs = list.getAsJsonArray("songs");
        switch (action) {
            case "addsong":
                if (find("songs", r.param("songId")) == null) {
                    return fail("No such song");
                }
                songs.remove(new JsonPrimitive(Long.parseLong(r.param("songId"))));
                songs.add(Long.parseLong(r.param("songId")));
                return ok();
            case "deletesong":
                return r.param("songId") != null && r.param("songId").matches("\\d+")
                        && songs.remove(new JsonPrimitive(Long.parseLong(r.param("songId")))) ? ok() : fail("No such song in the list");
            case "edit":
                if (r.param("name") == null || r.param("name").trim().isEmpty()) {
                    return fail("Please give a name");
                }
                list.addProperty("name", r.param("name").trim());
                if (r.param("type") != null) {
                    list.addProperty("type", r.param("type").toLowerCase());
                }
                return ok();
            case "delete":
                array("playlists").remove(list);
                return ok();
            default:
                return null;
        }
    }

    /** The user whose id is given, when the request carries that user's token. */
    private JsonObject user(ReplacementServer.Request r, String uid) {
        JsonObject user = find("users", uid);
        String token = r.exchange.getRequestHeaders().getFirst("token");
        return user != null && str(user, "token").equals(token) ? user : null;
    }

    private JsonObject albumPage(List<JsonObject> albums, int page) {
        JsonObject data = meta(albums.size(), page);
        JsonArray list = new JsonArray();
        for (JsonObject a : pageOf(albums, page)) {
            list.add(albumEntry(a));
        }
        data.add("albums", list);
        return wrap(data);
    }

    /** One album of a paged album list or of an album search. */
    private JsonObject albumEntry(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(a, "id"));
        o.addProperty("Name", str(a, "name"));
        o.addProperty("ShortDescription", str(a, "description"));
        o.addProperty("Music", str(a, "music"));
        o.addProperty("ApiLink", base + "/api/v1/album/" + str(a, "id"));
        o.addProperty("Photo", file(a, "photo"));
        o.addProperty("MusicRestricted", restricted(a));
        return o;
    }

    private JsonObject smartlistPage(List<JsonObject> lists, int page) {
        JsonObject data = meta(lists.size(), page);
        JsonArray list = new JsonArray();
        for (JsonObject l : pageOf(lists, page)) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", str(l, "id"));
            o.addProperty("Name", str(l, "name"));
            o.addProperty("Description", str(l, "description"));
            o.addProperty("ShortDescription", str(l, "description"));
            o.addProperty("ApiLink", base + "/api/v1/smartlist/" + str(l, "id"));
            o.addProperty("iPhoneLink", base + "/api/v1/smartlist/" + str(l, "id"));
            o.addProperty("Photo", file(l, "photo"));
            o.addProperty("MusicRestricted", restricted(l));
            list.add(o);
        }
        data.add("smartlists", list.size() == 0 ? JsonNull.INSTANCE : list);
        return wrap(data);
    }

    private JsonObject meta(int total, int page) {
        int pages = (total + PER_PAGE - 1) / PER_PAGE;
        JsonObject meta = new JsonObject();
        meta.addProperty("perpage", PER_PAGE);
        meta.addProperty("total", total);
        meta.addProperty("current_page", page);
        meta.add("prev_page", page > 1 ? new JsonPrimitive(page - 1) : JsonNull.INSTANCE);
        meta.add("next_page", page < pages ? new JsonPrimitive(page + 1) : JsonNull.INSTANCE);
        return meta;
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        return all.subList(from, Math.min(all.size(), from + PER_PAGE));
    }

    /** {"Songs": [...]}: the song objects that every song list reads. */
    private JsonObject songsOf(List<JsonObject> songs) {
        JsonArray list = new JsonArray();
        for (JsonObject s : songs) {
            list.add(song(s));
        }
        JsonObject o = new JsonObject();
        o.add("Songs", list);
        return o;
    }

    private static JsonObject nullSongs() {
        JsonObject o = new JsonObject();
        o.add("Songs", JsonNull.INSTANCE);
        return o;
    }

    private JsonObject song(JsonObject s) {
        JsonObject a = album(s);
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(s, "id"));
        o.addProperty("Name", str(s, "name"));
        o.addProperty("Singers", str(s, "singers"));
        o.addProperty("ShortDescription", str(s, "singers"));
        o.addProperty("AppLink", file(s, "file"));
        o.addProperty("iPhoneLink", file(s, "file"));
        o.addProperty("Photo", file(a, "photo"));
        o.addProperty("Likes", s.get("likes").getAsInt());
        o.addProperty("Favorites", s.get("favorites").getAsInt());
        o.addProperty("Year", str(a, "year"));
        o.addProperty("Lyricist", str(a, "lyricist"));
        o.addProperty("Link", base + "/song/" + str(s, "id"));
        JsonObject album = new JsonObject();
        album.addProperty("Cast", str(a, "cast"));
        album.addProperty("Lyricist", str(a, "lyricist"));
        album.addProperty("Director", str(a, "director"));
        album.addProperty("Year", str(a, "year"));
        album.addProperty("Name", str(a, "name"));
        album.addProperty("Music", str(a, "music"));
        album.addProperty("Photo", file(a, "photo"));
        album.addProperty("Link", base + "/album/" + str(a, "id"));
        addVideo(album, a);
        o.add("Album", album);
        return o;
    }

    /** Musiclabel, and Video when the album has related videos. */
    private void addVideo(JsonObject into, JsonObject album) {
        into.addProperty("Musiclabel", str(album, "label"));
        List<JsonObject> videos = filter(array("videos"), v -> str(v, "album").equals(str(album, "id")));
        if (!videos.isEmpty()) {
            JsonObject video = new JsonObject();
            video.addProperty("Title", str(videos.get(0), "name"));
            video.addProperty("Api", base + "/api/v1/video/album/" + str(album, "id"));
            into.add("Video", video);
        }
    }

    private List<JsonObject> albumSongs(JsonObject album) {
        return filter(array("songs"), s -> str(s, "album").equals(str(album, "id")));
    }

    private JsonObject album(JsonObject song) {
        return find("albums", str(song, "album"));
    }

    /** Songs of unrestricted albums: the lists that carry no MusicRestricted flag leave the others out. */
    private boolean playable(JsonObject song) {
        return !album(song).get("restricted").getAsBoolean();
    }

    private static String restricted(JsonObject o) {
        return o.get("restricted").getAsBoolean() ? "1" : "0";
    }

    private static boolean matches(JsonObject o, String term) {
        return (str(o, "name") + " " + str(o, "description")).toLowerCase().contains(term);
    }

    private String categoryId(String name) {
        for (JsonObject c : filter(array("categories"), c -> str(c, "name").equalsIgnoreCase(name))) {
            return str(c, "id");
        }
        return "";
    }

    /** {"data": {"Global": {}, "1": {"name": ..., "url": ...}, ...}} keyed by each entry's id. */
    private JsonObject namedUrls(JsonArray entries, java.util.function.Function<JsonObject, String> path) {
        JsonObject data = new JsonObject();
        data.add("Global", new JsonObject());
        for (JsonObject e : filter(entries, x -> true)) {
            data.add(id(e), nameUrl(str(e, "name"), path.apply(e)));
        }
        return wrap(data);
    }

    private JsonObject nameUrl(String name, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("url", base + "/api/v1/" + path);
        return o;
    }

    private String file(JsonObject o, String key) {
        return base + "/files/" + str(o, key);
    }

    private JsonArray array(String name) {
        return server.catalog().getAsJsonArray(name);
    }

    /** One more than the highest id of the array's entries. */
    private int nextId(String array, String key) {
        int id = 1;
        for (JsonElement e : array(array)) {
            id = Math.max(id, e.getAsJsonObject().get(key).getAsInt() + 1);
        }
        return id;
    }

    private JsonObject find(String array, String id) {
        String key = array.equals("users") ? "uid" : "id";
        for (JsonObject o : filter(array(array), o -> str(o, key).equals(id))) {
            return o;
        }
        return null;
    }

    private static List<JsonObject> filter(JsonArray array, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String id(JsonObject o) {
        return str(o, "id");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "ok");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "fail");
        o.addProperty("message", message);
        return o;
    }
}
