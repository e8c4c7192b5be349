// Stand-in server for what this machine cannot reach: the app's config server (the addresses that
// Secure's stand-in gives for indexes 5 to 8), the subset of the YouTube Data API v3 that the
// app's client sends, YouTube's watch and results pages, and the stream, thumbnail and store
// pages that these link to. One JDK HTTP server on the loopback address; every answer is computed
// from the request and the data file (stubs/standin/data.tsv), which is read on each request.
package standin;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    // Columns of a "video" row of the data file.
    private static final int ID = 1, CATEGORY = 2, PUBLISHED = 3, VIEWS = 4, LIKES = 5, DISLIKES = 6,
            DURATION = 7, ITAGS = 8, TITLE = 9;
    private static final int RESULTS_PER_PAGE = 20;

    private final HttpServer server;
    private final Path data;

    private StandInServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts a server on a free port of the loopback address that answers from the data file. */
    public static StandInServer start(Path data) throws IOException {
        return new StandInServer(data);
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Points the settings that the app and its stand-ins read at this server. */
    public void applySettings() {
        System.setProperty("secure.server", url());
        System.setProperty("youtube.api.root", url());
        System.setProperty("youtube.web.base", url());
        System.setProperty("store.page", url() + "store/apps/details?id=");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        List<String[]> videos = rowsOf(rows, "video");

        switch (path) {
            case "/config/keys":
                config(exchange, rows, "keys", "");
                return;
            case "/config/ad":
                config(exchange, rows, "ad", "false");
                return;
            case "/config/ads":
                config(exchange, rows, "adconfig", "");
                return;
            case "/config/promo":
                config(exchange, rows, "promo", "false");
                return;
            case "/youtube/v3/videos":
                if (keyAccepted(exchange, rows, query)) videos(exchange, query, videos);
                return;
            case "/youtube/v3/search":
                if (keyAccepted(exchange, rows, query)) search(exchange, query, videos);
                return;
            case "/watch":
                watchPage(exchange, find(videos, query.get("v")));
                return;
            case "/results":
                resultsPage(exchange, query, videos);
                return;
            case "/videoplayback":
                stream(exchange, find(videos, query.get("id")), query.get("itag"));
                return;
            case "/store/apps/details":
                String[] store = rowOf(rows, "store");
                boolean listed = store != null && Arrays.asList(store).contains(query.get("id"));
                send(exchange, listed ? 200 : 404, "text/html", (listed ? "<html>store page</html>" : "").getBytes(StandardCharsets.UTF_8));
                return;
        }
        if (path.startsWith("/thumb/") && find(videos, path.substring(7).replace(".png", "")) != null) {
            thumbnail(exchange, path.substring(7));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Answers the fields of the first row of a kind, a line each, or the fallback without one. */
    private void config(HttpExchange exchange, List<String[]> rows, String kind, String fallback) throws IOException {
        String[] row = rowOf(rows, kind);
        String body = row == null ? fallback : String.join("\n", Arrays.copyOfRange(row, 1, row.length));
        send(exchange, 200, "text/plain", (body + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The API takes only the served key; any other key gets the API's error with code 400. */
    private boolean keyAccepted(HttpExchange exchange, List<String[]> rows, Map<String, String> query) throws IOException {
        String[] keys = rowOf(rows, "keys");
        // Only the first field of the first keys row is taken, whereas the real API accepts any
        // valid key of a project.
        if (keys != null && keys[1].equals(query.get("key"))) return true;
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("domain", "global");
        detail.put("reason", "badRequest");
        detail.put("message", "API key not valid. Please pass a valid API key.");
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", 400);
        error.put("message", detail.get("message"));
        error.put("errors", Collections.singletonList(detail));
        error.put("status", "INVALID_ARGUMENT");
        json(exchange, 400, Collections.singletonMap("error", error));
        return false;
    }

    private void videos(HttpExchange exchange, Map<String, String> query, List<String[]> videos) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("kind", "youtube#videoListResponse");
        List<String[]> found = new ArrayList<>();
        if (query.containsKey("id")) {
            for (String id : query.get("id").split(",")) {
                String[] video = find(videos, id);
                if (video != null) found.add(video);
            }
        } else if ("mostPopular".equals(query.get("chart"))) {
            String category = query.get("videoCategoryId");
            for (String[] video : videos) {
                if (category == null || category.equals(video[CATEGORY])) found.add(video);
            }
            // mostPopular here is every video of the category sorted by view count, not YouTube's
            // own ranking.
            found.sort((a, b) -> Long.compare(Long.parseLong(b[VIEWS]), Long.parseLong(a[VIEWS])));
            found = page(found, query, response);
        }
        List<String> parts = Arrays.asList(query.getOrDefault("part", "").split(","));
        List<Object> items = new ArrayList<>();
        for (String[] video : found) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("kind", "youtube#video");
            item.put("id", video[ID]);
            if (parts.contains("snippet")) {
                Map<String, Object> thumbnails = new LinkedHashMap<>();
                // Both entries point at one URL per video, whose image is a 320x180 PNG even for
                // the 120x90 default; YouTube serves JPEG thumbnails at each listed size.
                thumbnails.put("default", thumbnail(video[ID], 120, 90));
                thumbnails.put("medium", thumbnail(video[ID], 320, 180));
                Map<String, Object> snippet = new LinkedHashMap<>();
                snippet.put("publishedAt", video[PUBLISHED]);
                snippet.put("title", video[TITLE]);
                snippet.put("thumbnails", thumbnails);
                snippet.put("categoryId", video[CATEGORY]);
                item.put("snippet", snippet);
            }
            if (parts.contains("statistics")) {
                Map<String, Object> statistics = new LinkedHashMap<>();
                statistics.put("viewCount", video[VIEWS]);
                statistics.put("likeCount", video[LIKES]);
                statistics.put("dislikeCount", video[DISLIKES]);
                item.put("statistics", statistics);
            }
            if (parts.contains("contentDetails")) {
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("duration", video[DURATION]);
                // Definition here is hd only when itag 22 is listed, and contentRating is always
                // empty, not the video's own values.
                details.put("definition", Arrays.asList(video[ITAGS].split(",")).contains("22") ? "hd" : "sd");
                details.put("contentRating", new LinkedHashMap<>());
                item.put("contentDetails", details);
            }
            items.add(item);
        }
        response.put("items", items);
        json(exchange, 200, select(response, fields(query.get("fields"), new int[1])));
    }

    /**
     * Searches by the words of the title or by the related video's category; as with the API, a
     * page token carries on only the search that its request's own parameters give.
     */
    private void search(HttpExchange exchange, Map<String, String> query, List<String[]> videos) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("kind", "youtube#searchListResponse");
        List<Object> items = new ArrayList<>();
        for (String[] video : page(matches(videos, query.getOrDefault("q", ""), query.getOrDefault("relatedToVideoId", "")), query, response)) {
            Map<String, Object> id = new LinkedHashMap<>();
            id.put("kind", "youtube#video");
            id.put("videoId", video[ID]);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("kind", "youtube#searchResult");
            item.put("id", id);
            items.add(item);
        }
        response.put("items", items);
        json(exchange, 200, response);
    }

    private void watchPage(HttpExchange exchange, String[] video) throws IOException {
        if (video == null) {
            send(exchange, 404, "text/html", new byte[0]);
            return;
        }
        // YouTube's watch page carries no list of plain stream links; this one gives one
        // videoplayback link per itag in ul#streams.
        Document page = Document.createShell(url());
        page.title(video[TITLE]);
        Element streams = page.body().appendElement("ul").attr("id", "streams");
        for (String itag : video[ITAGS].split(",")) {
            if (!itag.isEmpty()) {
                streams.appendElement("li").appendElement("a")
                        .attr("href", url() + "videoplayback?id=" + video[ID] + "&itag=" + itag).text("itag " + itag);
            }
        }
        send(exchange, 200, "text/html", page.outerHtml().getBytes(StandardCharsets.UTF_8));
    }

    private void resultsPage(HttpExchange exchange, Map<String, String> query, List<String[]> videos) throws IOException {
        String keyword = query.getOrDefault("search_query", "");
        int offset = query.containsKey("continuation") ? decodeToken(query.get("continuation")) : 0;
        List<String[]> found = matches(videos, keyword, "");
        Document page = Document.createShell(url());
        page.title(keyword);
        Element results = page.body().appendElement("div").attr("id", "results");
        // The real results page is built by script; here each match is a div.result holding a
        // link, and the continuation token is just the Base64 of the next offset.
        for (String[] video : found.subList(Math.min(offset, found.size()), Math.min(offset + RESULTS_PER_PAGE, found.size()))) {
            results.appendElement("div").addClass("result").attr("data-video-id", video[ID])
                    .appendElement("a").attr("href", url() + "watch?v=" + video[ID]).text(video[TITLE]);
        }
        if (offset + RESULTS_PER_PAGE < found.size()) {
            page.body().appendElement("div").attr("id", "continuation")
                    .attr("data-token", token(offset + RESULTS_PER_PAGE));
        }
        send(exchange, 200, "text/html", page.outerHtml().getBytes(StandardCharsets.UTF_8));
    }

    /** A small stream file made from the video id and itag; 36 is 3GP, the others MP4. */
    private void stream(HttpExchange exchange, String[] video, String itag) throws IOException {
        if (video == null || !Arrays.asList(video[ITAGS].split(",")).contains(itag)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder body = new StringBuilder();
        while (body.length() < 4096) body.append("stand-in stream ").append(video[ID]).append(" itag ").append(itag).append('\n');
        send(exchange, 200, "36".equals(itag) ? "video/3gpp" : "video/mp4", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 320x180 PNG in one colour made from the video id. */
    private void thumbnail(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private Map<String, Object> thumbnail(String id, int width, int height) {
        Map<String, Object> thumbnail = new LinkedHashMap<>();
        thumbnail.put("url", url() + "thumb/" + id + ".png");
        thumbnail.put("width", width);
        thumbnail.put("height", height);
        return thumbnail;
    }

    /** Videos whose title holds every word of the query and, if given, in the related video's category. */
    private static List<String[]> matches(List<String[]> videos, String query, String relatedId) {
        String[] related = find(videos, relatedId);
        List<String[]> found = new ArrayList<>();
        for (String[] video : videos) {
            // Unlike the API, results here only match title words, and a related search keeps just
            // the other videos in the related video's category.
            if (!relatedId.isEmpty() && (related == null || !related[CATEGORY].equals(video[CATEGORY]) || related == video)) continue;
            List<String> titleWords = Arrays.asList(video[TITLE].toLowerCase().split("\\W+"));
            boolean all = true;
            for (String word : query.toLowerCase().split("\\W+")) {
                all &= word.isEmpty() || titleWords.contains(word);
            }
            if (all) found.add(video);
        }
        return found;
    }

    /** The page that maxResults (default 5, at most 50) and the page token select; sets nextPageToken. */
    private static List<String[]> page(List<String[]> found, Map<String, String> query, Map<String, Object> response) {
        int max = Math.min(50, Integer.parseInt(query.getOrDefault("maxResults", "5")));
        int offset = query.containsKey("pageToken") ? decodeToken(query.get("pageToken")) : 0;
        if (offset + max < found.size()) response.put("nextPageToken", token(offset + max));
        response.put("pageInfo", Collections.singletonMap("totalResults", found.size()));
        return found.subList(Math.min(offset, found.size()), Math.min(offset + max, found.size()));
    }

    private static String token(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(offset).getBytes(StandardCharsets.UTF_8));
    }

    /** The offset that a token carries. */
    private static int decodeToken(String token) {
        return Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
    }

    /**
     * Parses a fields selection such as "items(id,snippet/title)" into a tree of names; a name with
     * an empty tree keeps its whole value.
     */
    private static Map<String, Map> fields(String selection, int[] position) {
        Map<String, Map> tree = new LinkedHashMap<>();
        while (selection != null && position[0] < selection.length() && selection.charAt(position[0]) != ')') {
            if (selection.charAt(position[0]) == ',') position[0]++;
            Map<String, Map> node = tree;
            while (true) {
                int start = position[0];
                while (position[0] < selection.length() && ",/()".indexOf(selection.charAt(position[0])) < 0) position[0]++;
                node = node.computeIfAbsent(selection.substring(start, position[0]).trim(), name -> new LinkedHashMap<>());
                if (position[0] < selection.length() && selection.charAt(position[0]) == '/') {
                    position[0]++;
                    continue;
                }
                if (position[0] < selection.length() && selection.charAt(position[0]) == '(') {
                    position[0]++;
                    node.putAll(fields(selection, position));
                    position[0]++;
                }
                break;
            }
        }
        return tree;
    }

    /** Keeps only the parts of a JSON value that a fields tree names. */
    private static Object select(Object value, Map<String, Map> tree) {
        if (tree.isEmpty()) return value;
        if (value instanceof List) {
            List<Object> selected = new ArrayList<>();
            for (Object element : (List<?>) value) selected.add(select(element, tree));
            return selected;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Map> entry : tree.entrySet()) {
            Object part = ((Map<?, ?>) value).get(entry.getKey());
            if (part != null) selected.put(entry.getKey(), select(part, entry.getValue()));
        }
        return selected;
    }

    private static List<String[]> rowsOf(List<String[]> rows, String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(kind)) found.add(row);
        }
        return found;
    }

    private static String[] rowOf(List<String[]> rows, String kind) {
        List<String[]> found = rowsOf(rows, kind);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String[] find(List<String[]> videos, String id) {
        for (String[] video : videos) {
            if (video[ID].equals(id)) return video;
        }
        return null;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8",
                JacksonFactory.getDefaultInstance().toString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
