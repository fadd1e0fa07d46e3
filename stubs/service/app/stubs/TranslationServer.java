// Stand-in for the online translation and speech service, which can't be reached here: a small
// HTTP server on a free loopback port that answers the app's two requests by handing the text to
// Debian's apertium (translation, apertium-es-pt) and espeak-ng (speech, WAV bytes).
package app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves two paths on a free loopback port: each decodes the query into a map, pipes q into a
 * subprocess (apertium with sl-tl, or espeak-ng with voice tl) and returns its output with status
 * 200, translations wrapped as [[[translation, q]]] JSON; a nonzero exit raises IOException in the
 * handler.
 */
public final class TranslationServer {
    private TranslationServer() { }

    /** Starts the server and returns its address, for the app's service setting. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/single", exchange -> {
            Map<String, String> query = query(exchange);
            String text = query.get("q");
            String translation = new String(run(text, "apertium", "-u", query.get("sl") + "-" + query.get("tl")),
                    StandardCharsets.UTF_8);
            String json = new JSONArray().put(new JSONArray().put(new JSONArray().put(translation).put(text))).toString();
            respond(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/translate_tts", exchange -> {
            Map<String, String> query = query(exchange);
            respond(exchange, run(query.get("q"), "espeak-ng", "-v", query.get("tl"), "--stdout"));
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed");
            }
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
        return output;
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
