// Stand-in for the app's backend: songs api (/api), song files (/songs/), more-apps catalogue (/ads) and its icons (/icons/) on 127.0.0.1; JSON via org.json, so run it where android-all is on the classpath.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    public static HttpServer start(final int port, final File dataDir, final String password) throws IOException {
        final String base = "http://127.0.0.1:" + port;
        final File songsDir = new File(dataDir, "songs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/api", exchange -> {
            Map<String, String> form = readForm(exchange);
            JSONObject res = new JSONObject();
            try {
                String[] names = songNames(songsDir);
                int version = version(songsDir, names);
                if (!password.equals(form.get("password")) || String.valueOf(version).equals(form.get("cache"))) {
                    res.put("success", 0);
                } else {
                    res.put("success", 1);
                    res.put("url", base + "/songs/");
                    res.put("list", new JSONArray(Arrays.asList(names)));
                    res.put("cache", version);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/json", res.toString().getBytes("UTF-8"));
        });

        server.createContext("/ads", exchange -> {
            Map<String, String> form = readForm(exchange);
            JSONObject res = new JSONObject();
            try {
                JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), "UTF-8"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!all.getJSONObject(i).getString("id").equals(form.get("appId"))) {
                        list.put(all.getJSONObject(i));
                    }
                }
                res.put("url", base + "/icons/");
                res.put("list", list);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/json", res.toString().getBytes("UTF-8"));
        });

        server.createContext("/songs/", exchange -> sendFile(exchange, songsDir, "/songs/", "audio/mpeg"));
        server.createContext("/icons/", exchange -> sendFile(exchange, new File(dataDir, "icons"), "/icons/", "image/png"));
        server.start();
        return server;
    }

    public static String[] songNames(File songsDir) {
        String[] names = songsDir.list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    // Version of the songs folder from its file names and sizes; never 0, the cache a new client starts with.
    public static int version(File songsDir, String[] names) {
        int hash = 17;
        for (String name : names) {
            hash = hash * 31 + (name + ":" + new File(songsDir, name).length()).hashCode();
        }
        return (hash & 0x3fffffff) + 1;
    }

    public static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void sendFile(HttpExchange exchange, File dir, String prefix, String type) throws IOException {
        // getPath() is already URL-decoded ("%20" arrives as a space)
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    // Runs the server alone: port, data folder, password.
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("Backend on http://127.0.0.1:" + args[0] + "/");
    }
}
