// Stand-in for the online device list and the network IR encoder: serves a folder over HTTP,
// answers encoder requests (?carrier=..&code=..) and records every request.
package stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class StubServer {
    private final File folder;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Path and query of every request so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String query = uri.getRawQuery();
        requests.add(uri.getRawPath() + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String p : query.split("&")) {
                String[] kv = p.split("=", 2);
                params.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = uri.getPath();
        if (params.containsKey("carrier") && params.containsKey("code")) {
            String error = null;
            if (!positive(params.get("carrier"))) {
                error = "carrier must be a positive integer";
            } else {
                for (String c : params.get("code").split("[+ ]", -1)) {
                    if (!positive(c)) {
                        error = "code must be positive integers joined by '+'";
                    }
                }
            }
            send(ex, error == null ? 200 : 400, error == null ? "OK" : "ERROR: " + error);
        } else if (path.equals("/devices.txt")) {
            send(ex, 200, deviceList());
        } else {
            File f = new File(folder, path).getCanonicalFile();
            if (f.isFile() && f.getPath().startsWith(folder.getPath() + File.separator)) {
                send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
            } else if (path.endsWith(".xml") || path.endsWith(".txt")) {
                send(ex, 404, "Not found");
            } else {
                send(ex, 200, "OK");
            }
        }
    }

    private String deviceList() throws IOException {
        List<String> lines = new ArrayList<>();
        File[] makers = folder.listFiles(File::isDirectory);
        for (File m : makers == null ? new File[0] : makers) {
            File[] devices = m.listFiles((d, n) -> n.endsWith(".xml") && new File(d, n).isFile());
            for (File d : devices == null ? new File[0] : devices) {
                String device = d.getName().substring(0, d.getName().length() - 4);
                lines.add(m.getName() + " - " + device + "=http://localhost:" + getPort() + "/"
                        + encode(m.getName()) + "/" + encode(d.getName()));
            }
        }
        Collections.sort(lines);
        return String.join("\n", lines) + (lines.isEmpty() ? "" : "\n");
    }

    private static String encode(String segment) throws IOException {
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    private static boolean positive(String s) {
        try {
            return s.matches("[0-9]+") && Integer.parseInt(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        StubServer s = new StubServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.start();
        System.out.println("Serving " + folder + " on http://localhost:" + s.getPort() + "/");
    }
}
