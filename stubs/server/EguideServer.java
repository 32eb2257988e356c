// A stand-in for the MedicApp e-guide server and content host: every answer is computed from the files of a data folder (stubs/data).
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.HashMap;
import java.util.Map;

/**
 * Data folder layout:
 *   users.json                   [{username, password, eguides: [slug…]}]
 *   eguides/SLUG.json            the e-guide, as the app's models read it
 *   institution-groups.json      [{slug, name, logo, description, institutions: [{slug, name, eguides: [slug…]}]}]
 *   app.json                     {version_number, url}: url relative to this server ("/apk/…") or absolute
 *   apk/…, media/…               files served as they are (media/ is the content host's path space)
 *
 * Endpoints (as ApiConstants and the app build them):
 *   /get_eguide_current_version_json/SLUG/?platform_slug=android&username=U&password=P   EguideConfig, 401 if refused
 *   /eguide/SLUG/?username=U&password=P                                                   the e-guide, 401 if refused
 *   /disclaimer/SLUG/                                                                     Disclaimer (android, else all, else any)
 *   /get_current_app_version_json/android/SLUG/                                           Version
 *   /get_current_institution_group_app_version_json/android/GROUP/                        Version
 *   /api/institution-group/?format=json&slug=GROUP                                        InstitutionFeed
 *   /api/eguidesimple/?format=json&slug=SLUG                                              SimpleEguideResource, no object if no e-guide has SLUG
 *   /apk/FILE, /media/PATH                                                                the files
 * Anything unknown is 404. Files are read at each request, so a test may rewrite them.
 */
public class EguideServer {
    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Path data;

    private EguideServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        // The server binds to loopback only. A backlog of 0 leaves the queue length to the system.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context takes every path; handle routes them by hand.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port), serving stubs/data relative to the working directory. */
    public static EguideServer start(int port) throws IOException {
        // The relative path depends on the working directory, so run from the project root.
        return start(port, Paths.get("stubs/data"));
    }

    public static EguideServer start(int port, Path data) throws IOException {
        return new EguideServer(port, data);
    }

    /** The base URL, e.g. http://127.0.0.1:8089: the value for both medicapp.server and medicapp.content. */
    public String url() {
        // The port is read back from the bound address, so start(0) reports the port actually
        // chosen.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: EguideServer [port (default 8089)] [data folder (default stubs/data)] */
    public static void main(String[] args) throws IOException {
        EguideServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println(server.url());
    }

    /** Ends a request with this HTTP status and no body. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        /**
         * No suppression and no stack trace: this is only a cheap way to carry a status code out
         * of handle.
         */
        Status(int code) { super(null, null, false, false); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Outer slashes are stripped and runs of slashes collapse, so "/eguide/x/" becomes
            // ["eguide", "x"]. Root "/" becomes [""], which routes to 404.
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // The route key is the first segment plus the segment count; "/disclaimer/obs/" gives
            // "disclaimer/2".
            String route = p[0] + "/" + p.length;
            switch (route) {
                case "get_eguide_current_version_json/2": send(ex, config(p[1], q)); break;
                // Credentials are checked before the file is sent, so a refused user gets 401 and
                // no content.
                case "eguide/2": allowed(p[1], q); file(ex, "eguides/" + p[1] + ".json"); break;
                case "disclaimer/2": send(ex, disclaimer(eguide(p[1]))); break;
                // The e-guide is looked up only to give 404 for an unknown slug; the result is
                // unused.
                case "get_current_app_version_json/3": eguide(p[2]); send(ex, version()); break;
                case "get_current_institution_group_app_version_json/3": group(p[2]); send(ex, version()); break;
                case "api/2":
                    if (p[1].equals("institution-group")) send(ex, feed(group(q.get("slug"))));
                    else if (p[1].equals("eguidesimple")) send(ex, simple(q.get("slug")));
                    else throw new Status(404);
                    break;
                default: // the apk and the content host's files
                    // normalize removes "..", so "/apk/../users.json" becomes "/users.json" and
                    // fails the pattern. resolve checks again.
                    String path = Paths.get(ex.getRequestURI().getPath()).normalize().toString();
                    if (!path.matches("/(apk|media)/.+")) throw new Status(404);
                    file(ex, path);
            }
        } catch (Status s) {
            // A length of -1 means the response has no body.
            ex.sendResponseHeaders(s.code, -1);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // Any other failure becomes a 500, with the trace printed on the server side.
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject config(String slug, Map<String, String> q) throws IOException {
        // Credentials are checked first, so a wrong login gives 401 whatever the e-guide holds.
        allowed(slug, q);
        JsonObject eguide = eguide(slug), disclaimer = disclaimer(eguide), c = new JsonObject();
        c.addProperty("version_number", eguide.get("version_number").getAsString());
        c.addProperty("url", url() + "/eguide/" + slug + "/");
        // Default Gson drops null members on output, so with no disclaimer both keys are absent
        // rather than null.
        c.addProperty("disclaimer_link", disclaimer == null ? null : url() + "/disclaimer/" + slug + "/");
        c.addProperty("disclaimer_modified", disclaimer == null ? null : disclaimer.get("modified").getAsString());
        return c;
    }

    /** Throws 401 unless the query names a stored user, with its password, who has this e-guide. */
    private void allowed(String slug, Map<String, String> q) throws IOException {
        eguide(slug);
        for (JsonElement u : read("users.json").getAsJsonArray()) {
            JsonObject user = u.getAsJsonObject();
            // A missing username or password yields null from the map, which equals nothing, so
            // the result is 401.
            if (user.get("username").getAsString().equals(q.get("username"))
                    && user.get("password").getAsString().equals(q.get("password"))
                    && user.getAsJsonArray("eguides").contains(GSON.toJsonTree(slug))) return;
        }
        throw new Status(401);
    }

    /** The disclaimer the app itself would pick (EguideManager.getDisclaimerByPlatform), or null. */
    private static JsonObject disclaimer(JsonObject eguide) {
        JsonObject all = null, any = null;
        JsonArray list = eguide.getAsJsonArray("disclaimers");
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject d = e.getAsJsonObject(), platform = d.getAsJsonObject("platform");
            // An android disclaimer wins at once. Otherwise the last "all" disclaimer is used,
            // else the last other one.
            if (platform.get("name").getAsString().equals("android")) return d;
            if (platform.get("slug").getAsString().equals("all")) all = d; else any = d;
        }
        return all != null ? all : any;
    }

    private JsonObject version() throws IOException {
        JsonObject app = read("app.json").getAsJsonObject(), v = new JsonObject();
        String url = app.get("url").getAsString();
        v.addProperty("app_version_number", app.get("version_number").getAsString());
        // A url starting with "/" gets this server's base put in front; any other url is passed
        // through unchanged.
        v.addProperty("app_version_url", url.startsWith("/") ? url() + url : url);
        return v;
    }

    private JsonObject feed(JsonObject group) throws IOException {
        JsonObject g = group.deepCopy();
        for (JsonElement i : g.getAsJsonArray("institutions")) {
            JsonObject institution = i.getAsJsonObject();
            institution.addProperty("resource_uri", "/api/institution/" + institution.get("slug").getAsString() + "/");
            JsonArray eguides = new JsonArray();
            for (JsonElement slug : institution.getAsJsonArray("eguides")) {
                JsonObject e = eguide(slug.getAsString()); // the e-guide's own fields, without its content
                e.remove("sections"); e.remove("information"); e.remove("disclaimers");
                eguides.add(e);
            }
            institution.add("eguides", eguides);
        }
        // meta stays fixed, with total_count 1 even when objects is empty.
        return list(g);
    }

    private JsonObject simple(String slug) throws IOException {
        JsonObject eguide, s = new JsonObject();
        try {
            eguide = eguide(slug);
        } catch (Status notFound) {
            // An unknown or malformed slug gives an empty objects list, not a 404.
            return list(null);
        }
        for (String key : new String[]{"name", "slug", "ga_tracking_id", "access_request_email_address",
                "access_request_email_subject", "access_request_email_body"}) s.add(key, eguide.get(key));
        return list(s);
    }

    /** A one-object list (none for null) in the API's {meta, objects} form. */
    private static JsonObject list(JsonObject object) {
        // Gson's default leniency accepts the unquoted names.
        JsonObject r = GSON.fromJson("{meta: {limit: 20, offset: 0, total_count: 1}, objects: []}", JsonObject.class);
        if (object != null) r.getAsJsonArray("objects").add(object);
        return r;
    }

    private JsonObject eguide(String slug) throws IOException {
        // Only word characters and hyphens are allowed, so a slug cannot climb out of eguides/.
        if (slug == null || !slug.matches("[\\w-]+")) throw new Status(404);
        return read("eguides/" + slug + ".json").getAsJsonObject();
    }

    private JsonObject group(String slug) throws IOException {
        for (JsonElement g : read("institution-groups.json").getAsJsonArray())
            if (g.getAsJsonObject().get("slug").getAsString().equals(slug)) return g.getAsJsonObject();
        throw new Status(404);
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private Path resolve(String name) {
        // Leading slashes are stripped first. Otherwise "/apk/x" would resolve as an absolute path
        // outside the data folder.
        Path f = data.resolve(name.replaceAll("^/+", "")).normalize();
        // Anything outside the data folder, or anything that is not a regular file, is 404.
        if (!f.startsWith(data) || !Files.isRegularFile(f)) throw new Status(404);
        return f;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no "=" or an empty name are dropped. For a repeated name, the last value
            // wins.
            if (eq > 0) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        // URLDecoder also turns "+" into a space.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void send(HttpExchange ex, JsonObject json) throws IOException {
        // A null result, such as a missing disclaimer, is 404.
        if (json == null) throw new Status(404);
        reply(ex, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        // The content type is chosen by extension; anything unlisted is sent as octet-stream.
        String type = name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        reply(ex, type, Files.readAllBytes(resolve(name)));
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The whole body is read into memory first, so its exact length is sent.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
