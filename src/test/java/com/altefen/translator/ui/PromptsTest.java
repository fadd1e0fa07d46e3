/*
 * Checks what the app reads from preferences at start: settings saved on the settings screen, and
 * the order and storage of the start-up dialogs for rating, removing ads and promoting the other
 * app. Each step starts a new MainActivity, answers the showing dialog through answer, then checks
 * the stored flags or the intent that was started.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.shared.core.prefs.Preferences;

import com.altefen.espt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class PromptsTest extends AppTest {
    @Test
    public void settingsWrittenOnTheSettingsScreenApplyAtTheNextStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("text_size")).setValue("26");
        ((CheckBoxPreference) settings.findPreference("show_keyboard")).setChecked(true);

        MainActivity activity = start();
        // 300 ms of looper time lets work the activity posts at start run before the keyboard is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // At Robolectric's default density the 26 sp size reads back as 26 pixels.
        assertEquals(26f, ((TextView) activity.findViewById(R.id.etInput)).getTextSize(), 0.01f);
        assertEquals(26f, ((TextView) activity.findViewById(R.id.etOutput)).getTextSize(), 0.01f);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void rateThenRemoveAdsThenPromotionEachOnce() {
        MainActivity activity = start();
        // Rating positively opens the app's store page and stores rated, which AppPromotion later
        // requires.
        answer("Do you like this app?", AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.altefen.espt",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity = start();
        // Declining removal starts nothing but stores that it was asked, the other condition for
        // the promotion.
        answer("Remove ads?", AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = start();
        answer("Try our other app?", AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.altefen.alles",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Either promotion answer stores promotion_answered, so with all three prompts done the
        // fourth start shows no dialog.
        start();
        assertNull(dialogTitle());
    }

    @Test
    public void rateWithoutAStoreKeepsTheAppOpen() {
        MainActivity activity = start();
        // With checkActivities on, starting an intent that nothing can handle throws
        // ActivityNotFoundException, and the activity must survive it.
        shadowOf(activity.getApplication()).checkActivities(true);
        answer("Do you like this app?", AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declinedRatingNeverComesBack() {
        MainActivity activity = start();
        answer("Do you like this app?", AlertDialog.BUTTON_NEGATIVE);
        // Declining also stores rated, so the rating prompt is done and the next start moves on to
        // removing ads.
        assertTrue(Preferences.isRated(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        start();
        assertEquals("Remove ads?", dialogTitle());
    }

    @Test
    public void postponedRatingIsDueADayLater() {
        MainActivity activity = start();
        answer("Do you like this app?", AlertDialog.BUTTON_NEUTRAL);
        // Postponing stores now plus 86400 seconds; the 5-second tolerance absorbs the time the
        // click and idle take.
        long inADay = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        assertTrue(Math.abs(Preferences.getRateDialogTime(activity) - inADay) < 5);
        assertFalse(Preferences.isRated(activity));
        start();
        assertNull(dialogTitle());

        // Moving the stored time one second into the past makes the prompt due at the next start.
        Preferences.setRateDialogTime(activity, System.currentTimeMillis() / 1000 - 1);
        start();
        assertEquals("Do you like this app?", dialogTitle());
    }

    private static void answer(String title, int button) {
        assertEquals(title, dialogTitle());
        // idle then runs what the click posted, such as starting an activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
