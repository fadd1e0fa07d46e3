/*
 * Checks MainActivity's screen apart from translation results: the opening state, the drawer and
 * back key, paste, copy, share, ads, and keeping button state across recreation. Each test starts
 * a fresh activity through AppTest, clicks views directly, and reads what was started, copied or
 * shown through Robolectric's shadows.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.altefen.espt.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainActivityTest extends AppTest {
    @Test
    public void opensWithTheStoredDirectionAndOutputActionsHidden() {
        MainActivity activity = start();
        // With no stored direction getLanguageDirection gives 0, which is Spanish to Portuguese.
        assertEquals("Spanish", text(activity, R.id.tvlang1));
        assertEquals("Portuguese", text(activity, R.id.tvlang2));
        // The output actions and both speak buttons start hidden, while the input shows.
        for (int id : new int[] {R.id.btnCopy, R.id.btnShare, R.id.btnSpeackInput, R.id.btnSpeackOutput}) {
            assertFalse(visible(activity, id));
        }
        assertTrue(visible(activity, R.id.etInput));
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_settings, R.id.nav_privacy_policy, R.id.nav_rate, R.id.nav_remove_ads};
        // Entry i is what item i should open: the settings screen is checked by component class
        // name, the other three by the data of a view intent.
        String[] opened = {SettingsActivity.class.getName(), "https://example.com/privacy-policy",
                "market://details?id=com.altefen.espt",
                "https://play.google.com/store/apps/details?id=com.altefen.alles"};
        for (int i = 0; i < items.length; i++) {
            // Passing false opens the drawer without animation, so each round starts from an open
            // drawer.
            drawer.openDrawer(Gravity.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Closing animates, so the drawer must settle before isDrawerOpen reads false.
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], i == 0 ? intent.getComponent().getClassName() : intent.getDataString());
        }
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back only closes the drawer; the activity keeps running until a second back.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void settle(DrawerLayout drawer) {
        // Fifty rounds of 20 ms give one second of looper time, and each computeScroll steps the
        // drawer's scroller so the close animation reaches its end.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void pastesTheClipboardAtTheCursor() {
        MainActivity activity = start();
        EditText input = activity.findViewById(R.id.etInput);
        input.setText("Hola amigo");
        // The cursor sits after Hola, so inserting the clip there gives Hola querido amigo, with
        // the clip's leading space keeping the words apart.
        input.setSelection(4);
        clipboard(activity).setPrimaryClip(ClipData.newPlainText("text", " querido"));
        activity.findViewById(R.id.btnPasteInfinity).performClick();
        assertEquals("Hola querido amigo", input.getText().toString());
        // Pasting alone starts no translation.
        assertEquals("", output(activity));
    }

    @Test
    public void copiesInputAndOutputWithAToast() {
        MainActivity activity = start();
        ((TextView) activity.findViewById(R.id.etInput)).setText("Hola");
        activity.findViewById(R.id.btnCopyInput).performClick();
        assertEquals("Hola", clipboard(activity).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.etOutput)).setText("Olá");
        activity.findViewById(R.id.btnCopy).performClick();
        assertEquals("Olá", clipboard(activity).getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static ClipboardManager clipboard(MainActivity activity) {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void sharesTheOutputThroughAChooser() {
        MainActivity activity = start();
        ((TextView) activity.findViewById(R.id.etOutput)).setText("Olá");
        activity.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser that wraps an ACTION_SEND plain-text intent carrying
        // the output.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Olá", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsTheBannerAndAnInterstitialOnTheFifthTranslation() throws Exception {
        MainActivity activity = start();
        assertTrue(visible(activity, R.id.adView));
        // interstitialAd is private, so reflection reads it to compare the instance before and
        // after.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(activity);
        // Translations 1 to 4 leave the same ad loaded and unshown.
        for (int i = 1; i < 5; i++) {
            translate(activity, "hola " + i);
        }
        assertSame(ad, field.get(activity));
        assertTrue(ad.isLoaded());
        translate(activity, "hola 5");
        // On the fifth the ad is shown, so it is no longer loaded, and the field now holds a new
        // instance.
        assertFalse(ad.isLoaded());
        assertNotSame(ad, field.get(activity));
    }

    @Test
    public void keepsButtonVisibilityAcrossRecreation() {
        // The controller is kept so the same activity can be recreated; starting through AppTest
        // would give no controller.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Visibility is set by hand rather than by translating, so only saving and restoring it is
        // under test.
        controller.get().findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        controller.get().findViewById(R.id.btnSpeackOutput).setVisibility(View.VISIBLE);
        controller.recreate();
        assertTrue(visible(controller.get(), R.id.btnShare));
        assertTrue(visible(controller.get(), R.id.btnSpeackOutput));
        // Copy stays hidden, so restoring does not simply make every output action visible.
        assertFalse(visible(controller.get(), R.id.btnCopy));
    }
}
