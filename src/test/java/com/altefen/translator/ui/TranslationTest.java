/*
 * Checks translation and speech end to end against the service at the address AppTest sets: long
 * text sent in pieces, direction swap, clean-paste, speaking the output, voice input, text
 * received at start, a failing service, and TextSplitter itself. Most tests type or click, wait
 * with awaitTranslation or idleUntil, then read the output and which action buttons show. The
 * speech test captures what the media player is given by reading the cache file that AudioPlayer
 * writes.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.TextView;

import app.shared.core.AudioPlayer;
import app.shared.core.prefs.Preferences;
import app.shared.core.service.TextSplitter;
import app.shared.core.service.TextToSpeechClient;
import app.shared.core.service.TranslationClient;

import com.altefen.espt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranslationTest extends AppTest {
    @Test
    public void translatesLongTextPieceByPieceInOrder() throws Exception {
        MainActivity activity = start();
        StringBuilder text = new StringBuilder("¿qué hora es? ");
        StringBuilder expected = new StringBuilder("Que horas são? ");
        // Each Yo tengo sentence is 19 characters, or 20 with a two-digit number, so with the
        // 14-character question the text is 305 characters, 304 once trimmed.
        for (int i = 1; i <= 15; i++) {
            text.append("Yo tengo ").append(i).append(" perros. ");
            expected.append("Eu tenho ").append(i).append(" cães. ");
        }
        assertTrue(text.length() > 250);
        // Pieces are translated in order and joined; the expected string is trimmed just like the
        // input.
        assertEquals(expected.toString().trim(), translate(activity, text.toString().trim()));
        assertFalse(visible(activity, R.id.progressBar1));
        for (int id : new int[] {R.id.btnShare, R.id.btnCopy, R.id.btnSpeackInput, R.id.btnSpeackOutput}) {
            // After a result, the share, copy and both speak buttons show.
            assertTrue(visible(activity, id));
        }

        TextView input = activity.findViewById(R.id.etInput);
        input.setText(text);
        // This translation of the long text is started but not awaited; the next one must be what
        // ends up in the output, so the earlier, slower result may not overwrite it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("olá amigo", translate(activity, "hola amigo"));
    }

    @Test
    public void swapFlipsDirectionAndTranslatesTheInputBack() throws Exception {
        MainActivity activity = start();
        ((TextView) activity.findViewById(R.id.etInput)).setText("Eu tenho um cão.");
        activity.findViewById(R.id.btnSwap).performClick();
        awaitTranslation(activity);
        // The swap stores direction 1, swaps the labels, and translates the Portuguese input into
        // Spanish.
        assertEquals(1, Preferences.getLanguageDirection(activity));
        assertEquals("Portuguese", text(activity, R.id.tvlang1));
        assertEquals("Spanish", text(activity, R.id.tvlang2));
        assertEquals("Yo tengo un perro.", output(activity));

        // llSwitcher is a second way to swap, and it restores direction 0.
        activity.findViewById(R.id.llSwitcher).performClick();
        awaitTranslation(activity);
        assertEquals(0, Preferences.getLanguageDirection(activity));
        assertEquals("Eu tenho um cão.", output(activity));
    }

    @Test
    public void cleanPastePastesAndTranslatesOrClears() throws Exception {
        MainActivity activity = start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hola amigo"));
        // With the input empty, the button pastes the clipboard and translates it.
        activity.findViewById(R.id.btnCleanPaste).performClick();
        awaitTranslation(activity);
        assertEquals("hola amigo", text(activity, R.id.etInput));
        assertEquals("olá amigo", output(activity));

        // With text in the input, the same button clears input and output and hides the output
        // actions.
        activity.findViewById(R.id.btnCleanPaste).performClick();
        assertEquals("", text(activity, R.id.etInput));
        assertEquals("", output(activity));
        assertFalse(visible(activity, R.id.btnShare));
    }

    @Test
    public void speaksTheOutputPieceByPieceInOrder() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        File file = new File(activity.getCacheDir(), "speech.wav");
        List<byte[]> played = new ArrayList<>();
        // ShadowMediaPlayer asks the provider when a data source is set, which is after
        // AudioPlayer has written the file, so reading it records each clip's audio in play order;
        // each clip lasts 500 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                played.add(Files.readAllBytes(file.toPath()));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        StringBuilder text = new StringBuilder();
        // Nine sentences of 17 characters and three of 18 make 207 characters, so a limit of 200
        // gives two pieces, the first ending after a sentence's space.
        for (int i = 1; i <= 12; i++) {
            text.append("Eu tenho ").append(i).append(" cães. ");
        }
        ArrayList<String> pieces = TextSplitter.split(text.toString(), 200);
        assertEquals(2, pieces.size());
        ((TextView) activity.findViewById(R.id.etOutput)).setText(text);
        activity.findViewById(R.id.btnSpeackOutput).performClick();
        // Two clicks in a row still give one playthrough: once playback ends, exactly two clips
        // have been played.
        activity.findViewById(R.id.btnSpeackOutput).performClick();
        idleUntil(() -> played.size() == 2);
        // Each captured clip is compared with a fresh fetch of its piece in pt, so the pieces must
        // be spoken whole and in order.
        assertArrayEquals(TextToSpeechClient.fetchAudio("pt", pieces.get(0)), played.get(0));
        assertArrayEquals(TextToSpeechClient.fetchAudio("pt", pieces.get(1)), played.get(1));
        // Playback ends only as idleUntil moves the looper clock past each 500 ms clip, letting
        // the completion listener start the next.
        idleUntil(() -> !AudioPlayer.getInstance(activity).isPlaying());
        assertEquals(2, played.size());

        activity.findViewById(R.id.btnSpeackOutput).performClick();
        // The activity stops while speech for the new click may still be fetching; fetching the
        // first piece again and sleeping leave time for a late result, and the count staying at 2
        // shows nothing more was played.
        controller.pause().stop();
        TextToSpeechClient.fetchAudio("pt", pieces.get(0));
        Thread.sleep(100);
        assertEquals(2, played.size());
    }

    @Test
    public void voiceInputTranslatesTheFirstResultOrAsksForARecognizer() throws Exception {
        MainActivity activity = start();
        // With checkActivities on and no recognizer, starting the speech intent fails and a toast
        // asks for one.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals("Please install a speech recognizer", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).checkActivities(false);
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        // es-ES is the speech locale of language 0, the source side of the default direction.
        assertEquals("es-ES", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hola amigo", "ola amigo")));
        // Of the two results, only the first is taken as input and translated.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        awaitTranslation(activity);
        assertEquals("hola amigo", text(activity, R.id.etInput));
        assertEquals("olá amigo", output(activity));
    }

    @Test
    public void translatesSharedAndSelectedTextAtStart() throws Exception {
        // Text shared with ACTION_SEND and text selected with ACTION_PROCESS_TEXT are both
        // translated at start.
        MainActivity shared = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hola amigo"));
        awaitTranslation(shared);
        assertEquals("olá amigo", output(shared));

        MainActivity selected = start(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "hola amigo"));
        awaitTranslation(selected);
        assertEquals("olá amigo", output(selected));
    }

    @Test
    public void aFailingServiceLeavesTheOutputActionsHidden() throws Exception {
        // Appending a path segment makes each request fail; the @Before method sets the property
        // again for the next test.
        System.setProperty(TranslationClient.SERVICE_PROPERTY,
                System.getProperty(TranslationClient.SERVICE_PROPERTY) + "/missing");
        MainActivity activity = start();
        translate(activity, "hola");
        // After a failure the progress bar still hides and the output actions stay hidden.
        assertFalse(visible(activity, R.id.progressBar1));
        assertFalse(visible(activity, R.id.btnShare));
        assertFalse(visible(activity, R.id.btnCopy));
    }

    @Test
    public void splitterCutsAfterSentencesThenSpacesThenHard() {
        // Traced: with a limit of 12, the spaces at 3 and 8 lie within reach and the one at 8
        // follows a period, so the cut is at 9. With 10, no sentence end lies within reach and the
        // last space, at 7, gives a cut at 8. With no spaces, each cut is hard at 4.
        assertEquals(Arrays.asList("Uno dos. ", "Tres cuatro"), TextSplitter.split("Uno dos. Tres cuatro", 12));
        assertEquals(Arrays.asList("uno dos ", "tres"), TextSplitter.split("uno dos tres", 10));
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), TextSplitter.split("abcdefghij", 4));
        // Text within the limit stays one piece, and empty text gives no pieces.
        assertEquals(Arrays.asList("corto"), TextSplitter.split("corto", 10));
        assertTrue(TextSplitter.split("", 10).isEmpty());
    }
}
