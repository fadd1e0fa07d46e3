/*
 * Runs the app once for a person to look at rather than to assert: it starts MainActivity, sending
 * the text property as a plain-text share when it is set, waits for any translation, then prints
 * the direction, input, output, visible buttons and any showing dialog.
 */
package com.altefen.translator.ui;

import android.content.Intent;

import com.altefen.espt.R;

import org.junit.Test;

/**
 * Starts the app in Robolectric against the stand-in service and prints what the screen shows.
 * Run with: mvn -q test -Dtest=StartApp [-Dtext="text that another app shares"]
 */
public class StartApp extends AppTest {
    /**
     * The buttons whose visibility is reported, printed by resource entry name in this order.
     */
    private static final int[] BUTTONS = {R.id.btnCleanPaste, R.id.btnVoiceSearch, R.id.btnSpeackInput,
            R.id.btnCopyInput, R.id.btnPasteInfinity, R.id.btnSearch, R.id.btnCopy, R.id.btnSpeackOutput,
            R.id.btnShare, R.id.btnSwap};

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String text = System.getProperty("text");
        if (text != null) {
            // A set property replaces the launch intent with a share, so the app translates that
            // text at start.
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        MainActivity activity = start(intent);
        awaitTranslation(activity);

        System.out.println(text(activity, R.id.tvlang1) + " -> " + text(activity, R.id.tvlang2));
        System.out.println("Input:  " + text(activity, R.id.etInput));
        System.out.println("Output: " + output(activity));
        StringBuilder buttons = new StringBuilder("Buttons:");
        for (int id : BUTTONS) {
            if (visible(activity, id)) {
                buttons.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(buttons);
        // dialogTitle is null when no dialog is showing, so this line appears only for a start-up
        // prompt.
        if (dialogTitle() != null) {
            System.out.println("Dialog: " + dialogTitle());
        }
    }
}
