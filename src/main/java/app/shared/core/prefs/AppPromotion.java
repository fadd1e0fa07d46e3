package app.shared.core.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Offers the app whose store page is the given url, once: on a start on which the app's own
 * prompts are done (rating answered and remove-ads asked). Either answer is stored, so the offer
 * never comes again.
 */
public class AppPromotion {
    private static final String PROMOTION_ANSWERED = "promotion_answered";

    /**
     * Building the object is enough: the dialog shows right away when it is due.
     */
    public AppPromotion(final Activity activity, final String url) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Shows only after both earlier prompts are answered and this offer has not been.
        if (preferences.getBoolean(PROMOTION_ANSWERED, false)
                || !Preferences.isRated(activity) || !Preferences.isRemoveAdsAsked(activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Try our other app?");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Either answer is stored with apply(), which writes in the background.
                preferences.edit().putBoolean(PROMOTION_ANSWERED, true).apply();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putBoolean(PROMOTION_ANSWERED, true).apply();
            }
        });
        // Closing the dialog without a button stores nothing, so the offer comes back on the next
        // start.
        builder.show();
    }
}
