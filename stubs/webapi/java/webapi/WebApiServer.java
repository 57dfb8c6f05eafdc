// Replacement for the Spotify Web API and Last.fm, which can't be reached here: a small server on
// this machine that answers from a catalogue file, and a URL handler that sends every http and
// https URL to it. Runs and tests start it; the app's code is unchanged.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class WebApiServer {
    /** The port that every http and https URL of this JVM is sent to. */
    private static volatile int port;

    private final HttpServer server;
    private final Path folder;
    private final JSONObject catalogue;

    private WebApiServer(Path catalogueFile) throws IOException, JSONException {
        folder = catalogueFile.toAbsolutePath().getParent();
        catalogue = new JSONObject(Files.readString(catalogueFile));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Serves the catalogue and points every http and https URL at it. */
    public static synchronized WebApiServer start(Path catalogueFile) throws IOException, JSONException {
        WebApiServer api = new WebApiServer(catalogueFile);
        if (port == 0) {
            // Made before the factory, this URL keeps the JDK's own handler, which the URLs
            // resolved against it inherit.
            URL local = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            // Host and port of the requested URL are dropped; only its path and
                            // query (getFile) go to the local server, whatever site was named.
                            return new URL(local, "http://127.0.0.1:" + port + u.getFile()).openConnection();
                        }
                    });
        }
        port = api.server.getAddress().getPort();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] parts = uri.getPath().split("/");
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        try {
            JSONObject body = null;
            if (parts.length > 2 && parts[1].equals("v1")) {
                body = spotify(parts, query);
            } else if (uri.getPath().startsWith("/2.0") && "artist.getInfo".equals(query.get("method"))) {
                body = lastFm(query.get("artist"));
            } else {
                // Any other path is answered with the file of the same last name in the catalogue
                // folder, not with the real host's content.
                Path name = Path.of(uri.getPath()).getFileName();
                Path file = name == null ? null : folder.resolve(name.toString());
                if (file != null && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                    return;
                }
            }
            int status = body == null ? 404 : 200;
            if (body == null) {
                body = new JSONObject().put("error", new JSONObject().put("status", 404).put("message", "Not found"));
            }
            send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Spotify objects under /v1, or null where the catalogue has none. */
    private JSONObject spotify(String[] parts, Map<String, String> query) throws JSONException {
        String kind = parts[2], id = parts.length > 3 ? parts[3] : "";
        if (kind.equals("search")) {
            // Search matches only an exact ISRC after an optional "isrc:" prefix, whereas
            // Spotify's search also takes free text and other field filters.
            String isrc = query.getOrDefault("query", "").replaceFirst("^isrc:", "");
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            JSONArray items = new JSONArray(), tracks = catalogue.getJSONArray("tracks");
            for (int i = 0, found = 0; i < tracks.length() && items.length() < limit; i++) {
                if (tracks.getJSONObject(i).getString("isrc").equals(isrc) && found++ >= offset) {
                    items.put(track(tracks.getJSONObject(i), true));
                }
            }
            return new JSONObject().put("tracks", new JSONObject().put("items", items));
        }
        if (kind.equals("tracks")) {
            JSONObject track = find("tracks", id);
            return track == null ? null : track(track, true);
        }
        if (kind.equals("albums")) {
            JSONObject album = find("albums", id);
            if (album == null) return null;
            JSONArray items = new JSONArray(), tracks = catalogue.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                if (tracks.getJSONObject(i).getString("album").equals(id)) items.put(track(tracks.getJSONObject(i), false));
            }
            return album(album).put("tracks", new JSONObject().put("items", items));
        }
        JSONObject artist = kind.equals("artists") ? find("artists", id) : null;
        if (artist == null) return null;
        if (parts.length > 4 && parts[4].equals("top-tracks")) {
            JSONArray top = new JSONArray(), tracks = catalogue.getJSONArray("tracks");
            // Top tracks are the first ten catalogue tracks that name the artist, in file order,
            // not ranked by popularity as Spotify ranks them.
            for (int i = 0; i < tracks.length() && top.length() < 10; i++) {
                if (names(tracks.getJSONObject(i), id)) top.put(track(tracks.getJSONObject(i), true));
            }
            return new JSONObject().put("tracks", top);
        }
        // The artist object carries only id, name and images; Spotify's also has fields such as
        // genres and popularity.
        return new JSONObject().put("id", id).put("name", artist.getString("name")).put("images", artist.getJSONArray("images"));
    }

    private JSONObject lastFm(String name) throws JSONException {
        JSONArray artists = catalogue.getJSONArray("artists");
        for (int i = 0; i < artists.length(); i++) {
            JSONObject artist = artists.getJSONObject(i);
            if (artist.getString("name").equalsIgnoreCase(name)) {
                return new JSONObject().put("artist", new JSONObject().put("name", artist.getString("name"))
                        .put("bio", new JSONObject().put("content", artist.optString("bio"))));
            }
        }
        return new JSONObject().put("error", 6).put("message", "The artist you supplied could not be found");
    }

    private JSONObject track(JSONObject track, boolean withAlbum) throws JSONException {
        // Track objects carry only id, name, preview_url, artists and, when asked, the album;
        // Spotify's also has fields such as duration_ms.
        JSONObject out = new JSONObject().put("id", track.getString("id")).put("name", track.getString("name"))
                .put("preview_url", track.get("preview_url")).put("artists", artists(track));
        if (withAlbum) out.put("album", album(find("albums", track.getString("album"))));
        return out;
    }

    private JSONObject album(JSONObject album) throws JSONException {
        return new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
                .put("album_type", album.getString("album_type")).put("release_date", album.getString("release_date"))
                .put("images", album.getJSONArray("images")).put("artists", artists(album));
    }

    /** The [{id, name}] of the catalogue artists that an album or a track names. */
    private JSONArray artists(JSONObject owner) throws JSONException {
        JSONArray out = new JSONArray(), ids = owner.getJSONArray("artists");
        for (int i = 0; i < ids.length(); i++) {
            out.put(new JSONObject().put("id", ids.getString(i)).put("name", find("artists", ids.getString(i)).getString("name")));
        }
        return out;
    }

    private static boolean names(JSONObject owner, String artistId) throws JSONException {
        JSONArray ids = owner.getJSONArray("artists");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(artistId)) return true;
        }
        return false;
    }

    private JSONObject find(String kind, String id) throws JSONException {
        JSONArray all = catalogue.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
