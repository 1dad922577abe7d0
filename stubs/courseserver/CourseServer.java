// Stand-in for the course server: serves the course in course.json beside it, its items and
// tasks, and files/. Task events (doing, finish) are kept in memory for later answers.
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
        } catch (RuntimeException | IOException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body == null ? new byte[0] : body);
        }
    }

    private JsonElement answer(String[] path, HttpExchange exchange) {
        if (path.length < 4) {
            return path.length == 2 ? mCourse : mCourse.get(path[2]);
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
            document.addProperty("mediaUri", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + task.get("media").getAsString());
            return document;
        }
        String query = exchange.getRequestURI().getQuery() + "&";
        JsonObject result = task.has("result") ? task.getAsJsonObject("result") : new JsonObject();
        boolean finished = path[4].equals("finish") || result.has("status") && result.get("status").getAsString().equals("finish");
        result.addProperty("status", finished ? "finish" : "start");
        result.addProperty("lastLearnTime", param(query, "lastLearnTime"));
        result.addProperty("watchTime", (result.has("watchTime") ? result.get("watchTime").getAsInt() : 0) + param(query, "watchTime"));
        task.add("result", result);
        JsonObject event = new JsonObject();
        event.add("result", result);
        return event;
    }

    private static int param(String query, String name) {
        int start = query.indexOf(name + "=");
        return start < 0 ? 0 : Integer.parseInt(query.substring(start + name.length() + 1, query.indexOf('&', start)));
    }
}
