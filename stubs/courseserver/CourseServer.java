// Stand-in for the course server: serves the course in course.json beside it, its items, each
// task with its document and audio URL, and the files under files/. Task events (being learned,
// finish) are kept in memory, so later answers show them.
package courseserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CourseServer {
    private final Path       mDir;
    private final JsonObject mCourse;
    private final HttpServer mServer;

    public CourseServer(Path dir, int port) throws IOException {
        mDir = dir;
        mCourse = JsonParser.parseString(Files.readString(dir.resolve("course.json"))).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        new CourseServer(Paths.get("stubs/courseserver"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public void stop() {
        mServer.stop(0);
    }

    // files/{name}, courses/{id}, courses/{id}/items, courses/{id}/tasks/{id}[/doing|/finish]
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        try {
            if (path[0].equals("files")) {
                body = Files.readAllBytes(mDir.resolve("files").resolve(path[1]));
            } else if (path[0].equals("courses") && path[1].equals(mCourse.get("id").getAsString())) {
                body = answer(path, exchange).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
            // not found
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private JsonElement answer(String[] path, HttpExchange exchange) {
        if (path.length == 2) {
            return mCourse;
        }
        if (path[2].equals("items")) {
            return mCourse.get("items");
        }
        JsonObject task = null;
        for (JsonElement item : mCourse.getAsJsonArray("items")) {
            JsonObject candidate = item.getAsJsonObject().getAsJsonObject("task");
            if (candidate != null && candidate.get("id").getAsString().equals(path[3])) {
                task = candidate;
            }
        }
        if (path.length == 4) {
            JsonObject document = task.deepCopy();
            if (task.has("media")) {
                document.addProperty("mediaUri", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/files/" + task.get("media").getAsString());
            }
            return document;
        }
        String query = exchange.getRequestURI().getQuery();
        JsonObject result = task.has("result") ? task.getAsJsonObject("result") : new JsonObject();
        boolean finished = path[4].equals("finish") || result.has("status") && result.get("status").getAsString().equals("finish");
        result.addProperty("status", finished ? "finish" : "start");
        result.addProperty("lastLearnTime", Integer.parseInt(param(query, "lastLearnTime", "0")));
        int watchTime = result.has("watchTime") ? result.get("watchTime").getAsInt() : 0;
        result.addProperty("watchTime", watchTime + Integer.parseInt(param(query, "watchTime", "0")));
        task.add("result", result);
        JsonObject event = new JsonObject();
        event.add("result", result);
        return event;
    }

    private static String param(String query, String name, String fallback) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return fallback;
    }
}
