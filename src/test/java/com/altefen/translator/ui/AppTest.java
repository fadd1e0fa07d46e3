/*
 * Base for the Robolectric UI tests: before each test it points TranslationClient at the address
 * TranslationServer.start returns, then offers helpers that start MainActivity with an intent,
 * type into its input, and wait for background work by alternating real sleeps with main-looper
 * time. Tests call start, then translate or awaitTranslation, then read views or the showing
 * dialog through the small getters.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.shared.core.service.TranslationClient;
import app.stubs.TranslationServer;

import com.altefen.espt.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity in Robolectric against the stand-in service, and waits for its work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept across tests, so the server is started only while this is still null.
     */
    private static String service;

    @Before
    public void pointAtService() throws Exception {
        if (service == null) {
            service = TranslationServer.start();
        }
        // Set before every test, not only the first, because a test may change the property to
        // make requests fail.
        System.setProperty(TranslationClient.SERVICE_PROPERTY, service);
    }

    static MainActivity start(Intent intent) {
        // setClass makes any passed intent, a share intent included, target MainActivity; setup
        // runs it through create, start and resume.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Idles the main looper, letting background work and 10 ms of its clock pass, until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 60-second wall-clock limit turns a condition that never comes true into a failure
        // instead of a hang.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep lets background threads finish; idling the main looper for 10 ms of
            // its clock then runs what they posted and any timers now due, such as the end of a
            // playing clip.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void awaitTranslation(MainActivity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar1);
        // Returns as soon as the progress bar is GONE; if no translation is running when this is
        // called, that may already hold.
        idleUntil(() -> progressBar.getVisibility() == View.GONE);
    }

    /** Types the text, presses Enter and returns the translation once it is done. */
    static String translate(MainActivity activity, String text) throws InterruptedException {
        TextView input = activity.findViewById(R.id.etInput);
        input.setText(text);
        // Only ACTION_DOWN is sent; an Enter key-down on the input is what starts the translation.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitTranslation(activity);
        return output(activity);
    }

    static String output(MainActivity activity) {
        return text(activity, R.id.etOutput);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The title of the dialog showing now, or null. */
    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so one that is not showing counts as none.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }
}
