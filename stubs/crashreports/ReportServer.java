/*
 * Stand-in for the crash report server (the real report host cannot be reached from here).
 * It accepts the form POST that CrashReporter.postReport sends to REPORT_URL's path, checks the
 * fields it gets (each of the report's fields present, no others, a numeric versionCode, a stack
 * trace), answers 400 with the reason when a check fails, and otherwise stores the report and
 * answers 200. It listens on the loopback address only; port 0 takes a free port. Point the game
 * at it with the system property patience_revisited.report_url set to url().
 */
package crashreports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportServer {

    public static final String PATH = "/main/upload_problemreport.php";

    /** The fields of one report, as CrashReporter.postReport adds them. */
    static final List<String> FIELDS = List.of("versionName", "versionCode", "userName",
            "emailAddress", "osRelease", "osIncremental", "osDevice", "osBrandOrCarrier",
            "osUserDisplayBuildId", "osUserDisplayModel", "osProduct", "stackTrace", "preferences",
            "encodedGameState");

    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::receive);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The reports stored so far, each field by name. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String error = null;
        Map<String, String> report = new LinkedHashMap<>();
        if (!"POST".equals(exchange.getRequestMethod()))
            error = "a report is a POST";
        else if (type == null || !type.startsWith("application/x-www-form-urlencoded"))
            error = "a report is a form, not " + type;
        else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!FIELDS.contains(name) || report.put(name, value) != null)
                    error = "unknown or repeated field " + name;
            }
            for (String name : FIELDS)
                if (error == null && !report.containsKey(name))
                    error = "missing field " + name;
            if (error == null && !report.get("versionCode").matches("\\d+"))
                error = "versionCode is not a number: " + report.get("versionCode");
            if (error == null && report.get("stackTrace").isBlank())
                error = "no stack trace";
        }
        if (error == null) {
            synchronized (this) {
                reports.add(report);
            }
        }
        byte[] answer = (error == null ? "OK" : error).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
