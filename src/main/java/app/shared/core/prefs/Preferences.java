package app.shared.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored state and settings, kept in the default shared preferences, where the settings
 * screen writes them. Language index 0 is Spanish and 1 is Portuguese; direction 0 translates
 * Spanish to Portuguese.
 */
public final class Preferences {
    private static final String LANGUAGE_DIRECTION = "language_direction";
    private static final String RATED = "rated";
    private static final String REMOVE_ADS_ASKED = "remove_ads_asked";
    private static final String RATE_DIALOG_TIME = "rate_dialog_time";
    // keys of res/xml/preferences.xml
    private static final String SHOW_KEYBOARD = "show_keyboard";
    private static final String TEXT_SIZE = "text_size";

    /**
     * Indexed by language index: 0 gives the Spanish locale and 1 the Portuguese one.
     */
    private static final String[] SPEECH_LOCALES = {"es-ES", "pt-BR"};

    private Preferences() { }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getLanguageDirection(Context context) {
        // With nothing stored this is 0, so a first start translates Spanish to Portuguese.
        return get(context).getInt(LANGUAGE_DIRECTION, 0);
    }

    /**
     * Turns 0 into 1 and 1 into 0.
     */
    public static void swapLanguageDirection(Context context) {
        get(context).edit().putInt(LANGUAGE_DIRECTION, getOppositeLanguage(getLanguageDirection(context))).apply();
    }

    public static int getOppositeLanguage(int languageIndex) {
        // Valid only for 0 and 1; any other index leaves the pair, for example 2 gives -1.
        return 1 - languageIndex;
    }

    /**
     * True for every index.
     */
    public static boolean isSpeechSupported(int languageIndex) {
        // the speech service speaks both languages of the pair
        return true;
    }

    public static String getSpeechLocale(int languageIndex) {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return SPEECH_LOCALES[languageIndex];
    }

    public static boolean isRated(Context context) {
        return get(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        get(context).edit().putBoolean(RATED, rated).apply();
    }

    public static boolean isRemoveAdsAsked(Context context) {
        return get(context).getBoolean(REMOVE_ADS_ASKED, false);
    }

    public static void setRemoveAdsAsked(Context context, boolean asked) {
        get(context).edit().putBoolean(REMOVE_ADS_ASKED, asked).apply();
    }

    /** Seconds since the epoch from which the rate prompt is due; 0 when nothing is stored. */
    public static Long getRateDialogTime(Context context) {
        return get(context).getLong(RATE_DIALOG_TIME, 0);
    }

    public static void setRateDialogTime(Context context, long seconds) {
        get(context).edit().putLong(RATE_DIALOG_TIME, seconds).apply();
    }

    public static boolean shouldShowKeyboard(Context context) {
        // Off unless the settings screen turned it on.
        return get(context).getBoolean(SHOW_KEYBOARD, false);
    }

    /** Text size in sp. */
    public static int getTextSize(Context context) {
        // The list setting stores strings, so the value is parsed; "18" is used when nothing is
        // stored, and a non-numeric value throws NumberFormatException.
        return Integer.parseInt(get(context).getString(TEXT_SIZE, "18"));
    }
}
