package app.shared.core.service;

import java.net.URLEncoder;

public final class TextToSpeechClient {
    private TextToSpeechClient() { }

    /** Fetches the spoken text as audio from the service, or returns null on failure. */
    public static byte[] fetchAudio(String lang, String text) {
        try {
            // Only the text is URL-encoded; lang is sent as given. Any failure returns null, so
            // callers must check for it.
            return TranslationClient.get("/translate_tts?ie=UTF-8&client=tw-ob&tl=" + lang
                    + "&q=" + URLEncoder.encode(text, "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
