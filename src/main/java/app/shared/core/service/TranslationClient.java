/*
 * Sends GET requests to a translation and speech service whose base address comes from a system
 * property, falling back to a built-in default, and turns a translation reply into plain text.
 * translate builds its query and parses the JSON reply, while get does the HTTP work for it and
 * for the speech client in the same package.
 */
package app.shared.core.service;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class TranslationClient {
    /** The system property that holds the translation and speech service's address. */
    public static final String SERVICE_PROPERTY = "translator.service";
    private static final String DEFAULT_SERVICE = "https://translate.googleapis.com";

    private TranslationClient() { }

    /** Translates text from one language code to another; failures throw. */
    public static String translate(String text, String from, String to) throws IOException, JSONException {
        // The text is URL-encoded as UTF-8, but the language codes go into the query as given; the
        // reply body is decoded as UTF-8 too.
        String body = new String(get("/translate_a/single?client=gtx&sl=" + from + "&tl=" + to
                + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8")), "UTF-8");
        // Element 0 of the reply is an array of segments, each an array whose element 0 is a
        // translated stretch, so joining them in order gives the whole translation; a reply of
        // another shape throws JSONException.
        JSONArray segments = new JSONArray(body).getJSONArray(0);
        StringBuilder translation = new StringBuilder();
        for (int i = 0; i < segments.length(); i++) {
            translation.append(segments.getJSONArray(i).getString(0));
        }
        return translation.toString();
    }

    /** GETs the path and query from the service and returns the body. */
    static byte[] get(String pathAndQuery) throws IOException {
        // The property is read on every call, so setting it changes the address from the next
        // request on.
        URL url = new URL(System.getProperty(SERVICE_PROPERTY, DEFAULT_SERVICE) + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // An HTTP error status makes getInputStream throw IOException, which reaches the caller
        // after disconnect has run.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                body.write(buffer, 0, len);
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
