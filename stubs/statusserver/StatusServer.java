// Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's POST requests (form fields in, {"data": [...]} out) from the data file
// beside it (data.json). Every answer is computed from that data and the request; view, download
// and report requests change the state that later answers show.
package statusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatusServer {
    public static final String DATA_FILE = "stubs/statusserver/data.json";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JSONObject data;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private StatusServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 with the data of DATA_FILE. */
    public static StatusServer start() throws IOException, JSONException {
        return new StatusServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
    }

    /** The base URL that the app prefixes to every endpoint. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests so far, in order: each one's form fields and its "endpoint". */
    public List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** The video reports received so far. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> form = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> request = new HashMap<>(form);
            request.put("endpoint", endpoint);
            requests.add(request);
            JSONArray answer = answer(endpoint, form);
            body = new JSONObject().put("data", answer).toString();
        } catch (Failure e) {
            status = e.status;
            body = "{\"error\": " + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\": " + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private synchronized JSONArray answer(String endpoint, Map<String, String> form) throws Failure, JSONException {
        switch (endpoint) {
            case "getvideo":
                return page(videos(field(form, "category_name"), null, Comparator.comparingInt(v -> -v.optInt("video_id"))), form);
            case "getrandomvideo":
                if (!"1".equals(field(form, "most_download"))) {
                    throw new Failure(400, "only most_download=1 is served");
                }
                return page(videos(field(form, "category_name"), null, Comparator.comparingInt(v -> -v.optInt("user_download"))), form);
            case "searchvideo":
                return videos(field(form, "category_name"), field(form, "search_name").toLowerCase(), Comparator.comparingInt(v -> -v.optInt("video_id")));
            case "setvideoviewdownload": {
                String counter = "view".equals(field(form, "action_status")) ? "user_view"
                        : "download".equals(form.get("action_status")) ? "user_download" : null;
                if (counter == null) {
                    throw new Failure(400, "action_status must be view or download");
                }
                JSONObject video = video(field(form, "video_id"));
                video.put(counter, video.optInt(counter) + 1);
                return new JSONArray().put(videoAnswer(video));
            }
            case "setvideoreport": {
                video(field(form, "video_id"));
                Map<String, String> report = new HashMap<>();
                for (String name : new String[]{"video_id", "video_report", "report_description", "video_report_cat"}) {
                    report.put(name, field(form, name));
                }
                reports.add(report);
                return new JSONArray().put(new JSONObject(report));
            }
            case "getwallpaper":
                return select("wallpapers", "language", field(form, "category_name"), "image");
            case "gettextstatus":
                return select("text_statuses", "language", field(form, "category_name"), "text_message");
            case "getadsapp":
                return select("apps", "application_id", field(form, "application_id"), "name", "store_link", "icon");
            default:
                throw new Failure(404, "no such endpoint: " + endpoint);
        }
    }

    private static String field(Map<String, String> form, String name) throws Failure {
        String value = form.get(name);
        if (value == null) {
            throw new Failure(400, "missing field: " + name);
        }
        return value;
    }

    /** The videos of one language whose name contains search (when given), in the given order. */
    private JSONArray videos(String language, String search, Comparator<JSONObject> order) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject video = all.getJSONObject(i);
            if (video.getString("language").equals(language)
                    && (search == null || video.getString("video_disp_name").toLowerCase().contains(search))) {
                found.add(video);
            }
        }
        found.sort(order);
        JSONArray answer = new JSONArray();
        for (JSONObject video : found) {
            answer.put(videoAnswer(video));
        }
        return answer;
    }

    private JSONObject videoAnswer(JSONObject video) throws JSONException {
        return new JSONObject()
                .put("video_id", video.getString("video_id"))
                .put("video_disp_name", video.getString("video_disp_name"))
                .put("video_thumbnail", baseUrl() + video.getString("video_thumbnail"))
                .put("video_name", baseUrl() + video.getString("video_name"))
                .put("user_view", String.valueOf(video.getInt("user_view")))
                .put("user_download", String.valueOf(video.getInt("user_download")));
    }

    private static JSONArray page(JSONArray videos, Map<String, String> form) throws Failure, JSONException {
        int pageNo;
        try {
            pageNo = Integer.parseInt(field(form, "page_no"));
        } catch (NumberFormatException e) {
            throw new Failure(400, "page_no is not a number");
        }
        JSONArray answer = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < Math.min(videos.length(), pageNo * PAGE_SIZE); i++) {
            answer.put(videos.get(i));
        }
        return answer;
    }

    private JSONObject video(String id) throws Failure, JSONException {
        JSONArray all = data.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("video_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new Failure(404, "no such video: " + id);
    }

    /** The entries of a list whose key matches, with the named fields only. */
    private JSONArray select(String list, String key, String value, String... fields) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (entry.getString(key).equals(value)) {
                JSONObject out = new JSONObject();
                for (String field : fields) {
                    String text = entry.getString(field);
                    out.put(field, field.equals("image") || field.equals("icon") ? baseUrl() + text : text);
                }
                answer.put(out);
            }
        }
        return answer;
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
