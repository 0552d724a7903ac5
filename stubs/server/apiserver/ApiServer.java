// Stand-in for the SDK's API server, which can't be had here: a small working replacement on
// loopback for the four calls the SDK makes. Run: java apiserver.ApiServer PORT [RULES_FILE]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private final HttpServer http;
    private final Path rulesFile;
    /** Each call's accepted requests, by the call's name, in the order they came. */
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    private ApiServer(int port, Path rulesFile) throws IOException {
        this.rulesFile = rulesFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port (0 for a free one); the rules file may be null. */
    public static ApiServer start(int port, Path rulesFile) throws IOException {
        return new ApiServer(port, rulesFile);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("API server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The form fields of each accepted request to the call, oldest first. */
    public synchronized List<Map<String, String>> received(String call) {
        return new ArrayList<>(received.getOrDefault(call, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        System.out.println("API server stand-in: " + exchange.getRequestMethod() + " " + path + " " + form);

        String answer;
        int status = 200;
        switch (call) {
            case "updateAppMetaData":
            case "updateDeviceMetaData":
                boolean complete = !form.getOrDefault("device_id", "").isEmpty() && form.containsKey("args");
                if (complete) {
                    keep(call, form);
                }
                answer = complete ? "{\"result\":\"Success\"}" : "{\"result\":\"Failed\"}";
                break;
            case "getRules":
                keep(call, form);
                String rules = (rulesFile != null && Files.exists(rulesFile)) ? Files.readString(rulesFile).trim() : "[]";
                answer = "{\"result\":\"Success\",\"rules\":" + rules + "}";
                break;
            case "campaignEvent":
                keep(call, form);
                answer = "{\"result\":\"Success\"}";
                break;
            default:
                status = 404;
                answer = "{\"result\":\"Failed\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized void keep(String call, Map<String, String> form) {
        received.computeIfAbsent(call, k -> new ArrayList<>()).add(form);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
