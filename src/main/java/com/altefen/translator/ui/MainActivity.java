/*
 * Hosts a two-way Spanish–Portuguese translator screen. Text comes in from typing plus Enter, the
 * search button, the clipboard, speech recognition, a share intent or a process-text selection,
 * and each of these paths starts a TranslationTask. The task translates the text piece by piece
 * off the UI thread and appends each piece to the output. Its onPreExecute cancels any earlier
 * task and hides the action buttons, and its onPostExecute shows them again. The languageIndex
 * field, read from Preferences in onCreate and after each swap, sets the direction for translation
 * and speech recognition, while the speak buttons reread the stored direction. Speech output runs
 * on a background thread that feeds AudioPlayer, ads are set up in onStart, and rating or
 * remove-ads prompts are chosen in onCreate from stored flags.
 */
package com.altefen.translator.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.shared.core.AudioPlayer;
import app.shared.core.prefs.AppPromotion;
import app.shared.core.prefs.Preferences;
import app.shared.core.service.TextSplitter;
import app.shared.core.service.TextToSpeechClient;
import app.shared.core.service.TranslationClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.altefen.espt.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Counts translation starts toward the next interstitial. onPreExecute increments it before
     * testing it, so starting from 5 the first attempt comes on the fifth translation (6, 7, 8, 9,
     * 10). After that the counter resets to 0, so later attempts come on every tenth translation.
     */
    int adCounter = 5;

    /**
     * Holds the newest task started. onPreExecute cancels whatever task this holds before
     * replacing it, so later chunks from a superseded task are not appended to the new output.
     */
    private TranslationTask translationTask;

    /**
     * Translates one input string in the background and publishes each translated chunk as
     * progress, so the output grows piece by piece. The Boolean result is true only when at least
     * one chunk came back non-empty. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the progress bar and buttons are left to the task that replaced it.
     */
    private class TranslationTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Starts false, so input that splits into no pieces, or whose pieces all translate to
            // empty strings, returns false and leaves the action buttons hidden.
            Boolean isSuccesful = false;

            try {
                // Defaults to Spanish to Portuguese, which matches the labels onCreate shows for
                // languageIndex 0. Any other index reverses the pair.
                String sourceLanguage = "es";
                String targetLanguage = "pt";

                // select direction of translation
                if(languageIndex != 0) {
                    targetLanguage = "es";
                    sourceLanguage = "pt";
                }

                String text = params[0];
                // Splits the input with 250 as the limit and translates the resulting pieces one
                // at a time, in order.
                ArrayList<String> allSentences = TextSplitter.split(text, 250);

                for (String sentence: allSentences) {
                    // Checked before each piece, so a task replaced by a newer one stops
                    // translating at the next chunk instead of finishing the whole text.
                    if (isCancelled()) {
                        break;
                    }
                    String translatedSentence = TranslationClient.translate(sentence, sourceLanguage, targetLanguage);
                    // Empty results are skipped and don't count as success. For example, if there
                    // are three pieces and only the second translates, one piece is published and
                    // the task returns true.
                    if (translatedSentence.length() > 0) {
                        publishProgress(translatedSentence);
                        isSuccesful = true;
                    }
                }

            }
            catch (Exception ex)
            {
                // Any exception, even one thrown partway through, makes the result false. Chunks
                // already appended stay visible, but the share, copy and speak buttons stay
                // hidden.
                return false;
            }


            return  isSuccesful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The progress bar is hidden whether the translation succeeded or failed.
            progressBar.setVisibility(View.GONE);

            if(result)
            {
                shareButton.setVisibility(View.VISIBLE);
                copyOutputButton.setVisibility(View.VISIBLE);



                // The input speaker depends on whether the source language (languageIndex)
                // supports speech. The output speaker depends on the opposite language that
                // Preferences returns for it.
                if(Preferences.isSpeechSupported(languageIndex)) {
                    speakInputButton.setVisibility(View.VISIBLE);
                }

                int index = Preferences.getOppositeLanguage(languageIndex);
                if(Preferences.isSpeechSupported(index)) {
                    speakOutputButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String str = values[0];
            // Skips null or empty pieces and any update that arrives after this task was
            // cancelled, which would otherwise mix an old translation into a new one's output.
            if(str!=null && str.length() > 0 && !isCancelled()) {

                // Appends the chunk directly to what is already shown with no separator, so any
                // spacing between chunks comes from the translated text itself.
                String processedText = outputText.getText() + str;
                if(inputText.getText().length() > 0) {
                    // Compares the input's first character with its upper-cased form. For "Hola"
                    // both are "H", so the output's first letter is upper-cased. For "hola" they
                    // differ, so the output is left as it is. A leading "¿" or digit also matches
                    // itself, so the output is capitalised in that case too.
                    String upperInitial = inputText.getText().toString().substring(0,1).toUpperCase(Locale.getDefault());
                    String initial = inputText.getText().toString().substring(0,1);
                    if (upperInitial.equals(initial)) {
                        // capitalize first letter of translation if source text initial letter was in upper case
                        processedText = Character.toString(processedText.charAt(0)).toUpperCase(Locale.getDefault()) + processedText.substring(1);
                    }
                }

                // Rewrites the whole output each time, so the capitalisation is applied again to
                // the accumulated text on every chunk.
                outputText.setText(processedText);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Runs on the UI thread inside execute(), so the keyboard, buttons and output are
            // reset before any chunk can arrive.
            hideKeyboard();

            // a newer translation replaces one still running
            if (translationTask != null) {
                // cancel(false) doesn't interrupt a request already running. The old task notices
                // through isCancelled at its next piece, and its progress updates are ignored.
                translationTask.cancel(false);
            }
            translationTask = this;

            // hide action buttons
            shareButton.setVisibility(View.GONE);
            copyOutputButton.setVisibility(View.GONE);
            speakInputButton.setVisibility(View.GONE);
            speakOutputButton.setVisibility(View.GONE);
            // The search button is hidden too. It comes back only when the input text changes,
            // through the TextWatcher set in onCreate.
            searchButton.setVisibility(View.GONE);

            // clear past translation
            outputText.setText("");

            // show loading progress
            progressBar.setVisibility(View.VISIBLE);


            // The interstitial appears only if one has already loaded, but the counter resets
            // either way, so a missed ad waits another ten translations.
            adCounter++;
            if(adCounter >= 10) {
                showInterstitialAd();
                adCounter = 0;
            }
        }
    }

    /**
     * Builds a fresh interstitial with the configured unit id and requests an ad. Its close
     * listener calls this method again, so a new ad starts loading after each one is shown. If
     * construction throws, the field stays null, and showInterstitialAd checks for that.
     */
    private void loadInterstitialAd(){
        try {
            interstitialAd = null;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitail_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadInterstitialAd();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the current interstitial only when it exists and has finished loading. Otherwise the
     * call does nothing.
     */
    private void showInterstitialAd() {
        try {
            if(interstitialAd!=null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens another app's store listing through ACTION_VIEW, then records that the remove-ads
     * question was asked so onCreate stops offering the dialog.
     */
    private void openAppStoreDetails() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.altefen.alles"));
        startActivity(intent);

        Preferences.setRemoveAdsAsked(this, true);
    }

    /**
     * Both answers set the remove-ads-asked flag (Yes does so through openAppStoreDetails).
     * Closing the dialog without choosing sets nothing, so it is offered again the next time the
     * activity is created.
     */
    private void showRemoveAdsDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(this.getString(R.string.remove_ads) + "?");

        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppStoreDetails();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preferences.setRemoveAdsAsked(MainActivity.this, true);
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Marks the app as rated before launching the store, so the rate dialog is not offered again
     * even when no app handles the market URI and the launch fails.
     */
    private void openMarketRatingPage() {
        // open google play market page
        Preferences.setRated(this, true);
        final String appName = this.getPackageName();
        // Uses this package's own id, so the page opened is this app's listing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
        try {
            startActivity(intent);
        }
        // no app store is installed
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showRateAppDialog() {
        int padding_in_dp = 8;
        // Converts 8dp to pixels for the current screen density. At density 2.0 this gives 16px of
        // padding on each side.
        int padding_in_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, this.getResources().getDisplayMetrics());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        TextView messageTextView = new TextView(this);

        String header = "Please, rate our app! We appreciate your comments.\n";
        String stars="\u2605\u2605\u2605\u2605\u2605\n";
        String str = "\n" + header + stars;

        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
        messageTextView.setText(str);
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        alertDialogBuilder.setView(messageTextView);


        alertDialogBuilder.setTitle("Do you like this app?");
        // Rate and "No, thank you" both mark the app as rated, so the dialog stops appearing.
        // "Another time" instead pushes the next prompt one day ahead.
        alertDialogBuilder.setPositiveButton(Html.fromHtml("<b>Rate<b>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                openMarketRatingPage();
            }
        });

        alertDialogBuilder.setNegativeButton("No, thank you", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Preferences.setRated(MainActivity.this, true);
            }
        });

        alertDialogBuilder.setNeutralButton("Another time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                postponeRateDialog();
            }
        });

        // show it
        alertDialogBuilder.show();
    }

    /**
     * ACTION_PROCESS_TEXT and its extra exist from API 23 onward, hence the version check. When
     * another app's text selection launched this activity, the selected text is placed in the
     * input and translated. For other intents the extra is absent and nothing happens.
     */
    private void handleProcessTextIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent=getIntent();
            CharSequence text =
                    intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text!=null) {
                inputText.setText(text.toString());
                new TranslationTask().execute(text.toString());
            }
        }
    }

    /**
     * Direction stored by Preferences: 0 means Spanish to Portuguese, any other value means the
     * reverse. It is also passed to Preferences to get the speech locale and to check speech
     * support.
     */
    private int languageIndex;
    /**
     * Matched in onActivityResult to pick out the recognizer's reply.
     */
    private static final int REQUEST_CODE_SPEECH_RECOGNIZER = 1;

    /**
     * Launches the speech recognizer in the current source language. Its result comes back to
     * onActivityResult under REQUEST_CODE_SPEECH_RECOGNIZER.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        String langCode = Preferences.getSpeechLocale(languageIndex);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langCode);
        try {
            startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOGNIZER);
        }
        // handle exception - it means that speech recognizer is not installed on phone
        catch (ActivityNotFoundException e) {
            showToast(getString(R.string.install_google_search));
        }
    }

    private EditText inputText;
    private TextView outputText;
    private ImageButton cleanPasteButton;
    private ImageButton speakInputButton;
    private ImageButton speakOutputButton;
    private ImageButton copyOutputButton;
    private ImageButton copyInputButton;
    private ImageButton shareButton;
    private ImageButton searchButton;
    private ProgressBar progressBar;
    /**
     * Fetched once in onCreate. The clear button uses it to reopen the keyboard on the emptied
     * input.
     */
    private InputMethodManager inputMethodManager;

    private ImageButton swapButton;
    private TextView sourceLangLabel;
    private TextView targetLangLabel;

    /**
     * Flips the stored direction first and reads it back into languageIndex, so the retranslation
     * started next already runs in the new direction.
     */
    private void swapLanguages() {
        // change current language
        Preferences.swapLanguageDirection(this);
        languageIndex = Preferences.getLanguageDirection(this);

        // retranslate input automatically
        String sourceText = inputText.getText().toString();
        // Only non-empty input is retranslated. execute() runs onPreExecute immediately, which
        // clears the old output and cancels any running task.
        if (sourceText.length() > 0) {
            new TranslationTask().execute(sourceText);
        }

        // flip animation

        TranslateAnimation animation1 = new TranslateAnimation(0.0f, 100.0f,
                0.0f, 0.0f);
        // TranslateAnimation values are pixel offsets. A later startAnimation on the same label
        // replaces the earlier one, so each label ends up sliding 100px in from the other label's
        // side while its text is swapped at once.
        animation1.setDuration(150);
        animation1.setFillAfter(true);
        sourceLangLabel.startAnimation(animation1);


        TranslateAnimation animation2 = new TranslateAnimation(0.0f, -100.0f,
                0.0f, 0.0f);
        animation2.setDuration(150);
        animation2.setFillAfter(true);
        targetLangLabel.startAnimation(animation2);

        // The label texts are exchanged rather than rebuilt from languageIndex, so they stay right
        // only if they matched the stored direction before the swap.
        String temp = sourceLangLabel.getText().toString();
        String temp2 = targetLangLabel.getText().toString();
        sourceLangLabel.setText(temp2);
        targetLangLabel.setText(temp);

        TranslateAnimation animation3 = new TranslateAnimation(100.0f, 0.0f,
                0.0f, 0.0f);
        animation3.setDuration(150);
        animation3.setFillAfter(true);
        sourceLangLabel.startAnimation(animation3);


        TranslateAnimation animation4 = new TranslateAnimation(-100.0f, 0.0f,
                0.0f, 0.0f);
        animation4.setDuration(150);
        animation4.setFillAfter(true);
        targetLangLabel.startAnimation(animation4);
    }

    /**
     * Closes the drawer after any item, including ones not matched here, and returns true so the
     * item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The privacy page address comes from string resources and opens in whatever app
            // handles ACTION_VIEW.
            intent.setData(Uri.parse(this.getString(R.string.privacy_policy_url)));
            startActivity(intent);
        }
        else if(id == R.id.nav_rate) {
            openMarketRatingPage();
        }
        else if(id == R.id.nav_remove_ads) {
            openAppStoreDetails();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Stores a time one day ahead in epoch seconds, not milliseconds: now/1000 + 86400.
     * shouldShowRateDialog compares against seconds too, so the units must stay the same.
     */
    private void postponeRateDialog() {
        // postpone rate dialog for one day
        Preferences.setRateDialogTime(this, System.currentTimeMillis() / 1000 + 24 * 60 * 60);
    }

    /**
     * Views must be found before any listener or intent handler below touches them, because
     * handleSendIntent and handleProcessTextIntent write to inputText and start translations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Makes the hardware volume keys adjust the media stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        inputText = findViewById(R.id.etInput);
        cleanPasteButton = findViewById(R.id.btnCleanPaste);
        ImageButton voiceSearch = findViewById(R.id.btnVoiceSearch);
        speakInputButton = findViewById(R.id.btnSpeackInput);
        outputText = findViewById(R.id.etOutput);
        copyOutputButton = findViewById(R.id.btnCopy);
        speakOutputButton = findViewById(R.id.btnSpeackOutput);
        shareButton = findViewById(R.id.btnShare);
        searchButton = findViewById(R.id.btnSearch);
        progressBar = findViewById(R.id.progressBar1);
        ImageButton pasteInfinity  = findViewById(R.id.btnPasteInfinity);
        // The paste-insert button and the copy-input button route through onClick like the other
        // action buttons.
        pasteInfinity.setOnClickListener(this);
        copyInputButton  = findViewById(R.id.btnCopyInput);
        copyInputButton.setOnClickListener(this);

        sourceLangLabel = findViewById(R.id.tvlang1);
        targetLangLabel = findViewById(R.id.tvlang2);
        swapButton = findViewById(R.id.btnSwap);

        swapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Animation rotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
                swapButton.startAnimation(rotation);
                swapLanguages();
            }
        });

        LinearLayout switcher = findViewById(R.id.llSwitcher);

        switcher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Animation rotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
                swapButton.startAnimation(rotation);
                swapLanguages();
            }
        });


        // get current languages pair
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Labels are set from the stored direction here. After this, swapLanguages only exchanges
        // them.
        languageIndex = Preferences.getLanguageDirection(this);
        if(languageIndex == 0) {
            sourceLangLabel.setText("Spanish");
            targetLangLabel.setText("Portuguese");
        }
        else  {
            sourceLangLabel.setText("Portuguese");
            targetLangLabel.setText("Spanish");
        }


        // initialize keyboard manager
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // hide action buttons after translation
        copyOutputButton.setVisibility(View.GONE);
        // Output actions start hidden. TranslationTask.onPostExecute reveals them after a
        // successful translation.
        shareButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);

        // set event handlers
        copyOutputButton.setOnClickListener(this);
        cleanPasteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        voiceSearch.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        adView = findViewById(R.id.adView);

        // The clean/paste button shows a paste icon when the input is empty and a clear icon
        // otherwise, matching the branch its onClick takes. Search and copy-input are shown only
        // for non-empty input.
        inputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(inputText.getText().toString().length() == 0)
                {
                    cleanPasteButton.setImageResource(R.drawable.ic_content_paste_24dp);
                    searchButton.setVisibility(View.GONE);
                    copyInputButton.setVisibility(View.GONE);
                }
                else
                {
                    cleanPasteButton.setImageResource(R.drawable.ic_highlight_off_24dp);
                    searchButton.setVisibility(View.VISIBLE);
                    copyInputButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // Consumes the hardware Enter key-down so it starts a translation instead of inserting a
        // line break. Empty input is consumed without translating.
        inputText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
// If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
// Perform action on key press

                    String sourceText = inputText.getText().toString();
                    if(sourceText.length() != 0) {
                        new TranslationTask().execute(sourceText);
                    }
                    return true;
                }
                return false;
            }
        });

        // Get intent, action and MIME type if used
        Intent intent = getIntent();
        String action   = intent.getAction();
        String type     = intent.getType();

        // Only plain-text shares are handled. Other types are ignored and the screen opens empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendIntent(intent);
            }
        }

        // Shows at most one prompt per creation: the rate dialog while the app is not rated and
        // its time has passed, or otherwise, once rated, the remove-ads dialog until it has been
        // answered.
        if(!Preferences.isRated(this)) {
            // ask user for rating
            Boolean askUser = shouldShowRateDialog();

            if (askUser)
            {
                showRateAppDialog();
            }
        }
        else
        {
            if(!Preferences.isRemoveAdsAsked(this)) {
                showRemoveAdsDialog();
            }
        }


        NavigationView navigationView;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Posted with a 200 ms delay so it runs after onCreate returns, once the input view is
        // laid out and can take focus.
        if(Preferences.shouldShowKeyboard(this)) {
            // programmatically open keyboard on app start
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(mgr != null) {
                        inputText.requestFocus();
                        mgr.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 200);
        }

        // The same stored size applies to both fields, so input and output always match.
        int baseTextSize = Preferences.getTextSize(this);
        inputText.setTextSize(baseTextSize);
        outputText.setTextSize(baseTextSize);

        // Handled last. Any TranslationTask it starts cancels one started earlier in this method,
        // in that task's onPreExecute.
        handleProcessTextIntent();

        new AppPromotion(this, "https://play.google.com/store/apps/details?id=com.altefen.alles");
    }

    /**
     * Restores the visibility of five buttons in the exact order onSaveInstanceState wrote them:
     * speak input, search, copy output, speak output, share. Any failure is printed and leaves the
     * visibility onCreate set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            int [] values =
                    savedInstanceState.getIntArray("values"
                    );

            if(values!=null && values.length > 0){
                speakInputButton.setVisibility(values[0]);
                searchButton.setVisibility(values[1]);
                copyOutputButton.setVisibility(values[2]);
                speakOutputButton.setVisibility(values[3]);
                shareButton.setVisibility(values[4]);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The order of this array must match the indexes read back in onRestoreInstanceState.
        int[] values = new int[] {speakInputButton.getVisibility(),
                                  searchButton.getVisibility(),
                                  copyOutputButton.getVisibility(),
                                  speakOutputButton.getVisibility(),
                                  shareButton.getVisibility()
                                 };
        savedInstanceState.putIntArray("values", values);
    }

    /**
     * Tries, in order: the item's text; the content behind its URI, read as any text type in
     * UTF-8; the URI string if that content can't be opened; the item's intent as an intent-scheme
     * URI; and finally an empty string. A read error returns the exception's text instead.
     */
    private CharSequence extractClipItemText(Context context, ClipData.Item clipItem) {
        CharSequence text = clipItem.getText();
        if (text != null) {
            return text;
        }

        Uri uri = clipItem.getUri();
        if (uri != null) {
            FileInputStream stream = null;

            try {
                ContentResolver resolver = context.getContentResolver();

                AssetFileDescriptor assetFileDescriptor = resolver.openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = assetFileDescriptor.createInputStream();

                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                // Reads 8192 chars at a time until read returns -1. For example, 20000 chars take
                // three reads: 8192, 8192 and 3616.
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;

                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }

                return builder.toString();
            } catch (FileNotFoundException ignored) {
                // Ignore and fall back to the uri text.
            } catch (IOException e) {
                return e.toString();
            } finally {
                // Runs on every path, including the early returns above, so the stream is closed
                // whether the read succeeded or not.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return uri.toString();
        }

        Intent intent = clipItem.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        return "";
    }

    /**
     * Returns the first item of the primary clip, or an empty string when there is no clipboard
     * service or clip. Callers treat an empty result as nothing to paste.
     */
    private String readClipboardText(Context context) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);

        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip != null) {
            CharSequence text = extractClipItemText(context, clip.getItemAt(0));
            return text.toString();
        }
        return "";
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The latest speech thread. A new request or onStop interrupts it so it stops playing fetched
     * audio.
     */
    private Thread speechThread;

    /**
     * buttonId 0 speaks the input in the source language, and any other value speaks the output in
     * the target language. Direction is reread from Preferences, not taken from languageIndex:
     * with stored direction 1 the input is spoken as Portuguese and the output as Spanish, and
     * with 0 the reverse.
     */
    private void synthesizeSpeech(int buttonId) {
        try {


            // get text to say
            String text = "";
            String languageCode = "es";


            if(buttonId==0) {
                text = inputText.getText().toString();

                // get current language pair
                int langIndex = Preferences.getLanguageDirection(this);

                if(langIndex == 1) {
                    languageCode = "pt";
                }
            }
            else {
                text = outputText.getText().toString();

                // get current language pair
                int langIndex = Preferences.getLanguageDirection(this);

                if(langIndex != 1) {
                    languageCode = "pt";
                }
            }

            // Splits with a limit of 200, and each piece is fetched as its own audio clip in
            // order.
            final ArrayList<String> chunks = TextSplitter.split(text, 200);
            final String languageCodeParam = languageCode;

            Thread thread = new Thread() {
                public void run() {
                    // stop Text to Speech engine if it is running
                    AudioPlayer.getInstance(MainActivity.this).stop();

                    for (String s : chunks) {
                        byte[] mp3SoundByteArray = TextToSpeechClient.fetchAudio(languageCodeParam, s);
                        // a newer request or onStop has ended this one
                        if (isInterrupted()) {
                            break;
                        }
                        // While a clip is still playing, the next one is queued behind it. If
                        // playback has already ended, the new clip is played directly.
                        if(AudioPlayer.getInstance(MainActivity.this).isPlaying()) {
                            AudioPlayer.getInstance(MainActivity.this).enqueue(mp3SoundByteArray);
                        }
                        else {
                            AudioPlayer.getInstance(MainActivity.this).play(mp3SoundByteArray);
                        }
                    }
                }
            };
            // interrupt only sets a flag that the old loop checks after its current fetch. The new
            // thread's stop call halts anything the old one already started.
            if (speechThread != null) {
                speechThread.interrupt();
            }
            speechThread = thread;
            thread.start();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard;
        ClipData clip;
        // Shared handler for every button registered with this activity as listener, told apart by
        // view id.
        switch(view.getId())
        {
            case R.id.btnCopy:
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("text label", outputText.getText().toString());
                if(clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                showToast(getResources().getString(R.string.copy));
                break;
            case R.id.btnCopyInput:
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("text label", inputText.getText().toString());
                if(clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                showToast(getResources().getString(R.string.copy));
                break;
            case R.id.btnCleanPaste:
                // stop Text to Speech engine if it is running
                AudioPlayer.getInstance(this).stop();

                // The same button pastes and translates when the input is empty, and clears both
                // fields when it isn't. This matches the icon the TextWatcher sets.
                if(inputText.getText().length() == 0) {
                    String text = readClipboardText(this);
                    if(text.length() > 0) {
                        inputText.setText(text);
                        new TranslationTask().execute(text);
                    }
                }
                else
                {
                    // hide action buttons
                    shareButton.setVisibility(View.GONE);
                    copyOutputButton.setVisibility(View.GONE);
                    speakInputButton.setVisibility(View.GONE);
                    speakOutputButton.setVisibility(View.GONE);

                    // clear text fields
                    inputText.setText("");
                    outputText.setText("");


                    inputText.requestFocus();

                    // show keyboard
                    if(inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputText, 0);
                    }
                }
                break;

            case R.id.btnPasteInfinity:
                // stop Text to Speech engine if it is running
                AudioPlayer.getInstance(this).stop();

                String text = readClipboardText(this);
                if(text.length() > 0) {
                    // Inserts the clipboard text at the selection start without replacing a
                    // selection and without starting a translation.
                    int index = inputText.getSelectionStart();
                    inputText.getText().insert(index, text);
                }
                break;

            case R.id.btnVoiceSearch:
                // start speech to text
                startVoiceRecognition();
                break;

            case R.id.btnSpeackInput:
                // start text to speech
                synthesizeSpeech(0);
                break;

            case R.id.btnSpeackOutput:
                // start text to speech
                synthesizeSpeech(1);
                break;

            case R.id.btnShare:
                String texttoshare = outputText.getText().toString();
                if(texttoshare.length() > 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, texttoshare);
                    sendIntent.setType("text/plain");
                    // Lets the user pick the receiving app. The chooser has an empty title.
                    startActivity(Intent.createChooser(sendIntent, ""));
                }
                break;

            case R.id.btnSearch:
                String sourceText = inputText.getText().toString();
                // Retranslates the current input in the current direction. Empty input does
                // nothing.
                if(sourceText.length() > 0) {
                    new TranslationTask().execute(sourceText);
                }
                break;
        }
    }


    /**
     * Replaced by loadAds on every onStart and by loadInterstitialAd after each close.
     * showInterstitialAd reads it.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a fresh interstitial and a banner request
        // are made on every return to it.
        loadAds();
    }

    private void hideKeyboard() {

        InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the input's window token, so this works whether or not the input currently has
        // focus.
        if(inputManager!=null) {
            // hide the keyboard
            inputManager.hideSoftInputFromWindow(
                    inputText.getWindowToken(),
                    0);
        }
    }

    /**
     * Interrupts the speech thread and stops playback so audio doesn't continue after the screen
     * is left.
     */
    protected void onStop() {
        super.onStop();
        // stop Text to Speech engine if it is running
        if (speechThread != null) {
            speechThread.interrupt();
        }
        AudioPlayer.getInstance(this).stop();
    }


    /**
     * True once the stored time, in epoch seconds, is earlier than now. For example, postponing at
     * second 1000 stores 87400, so the prompt comes back only after that second.
     */
    private Boolean shouldShowRateDialog() {
        Boolean askUser = false;

        // ask user for rating
        Long askDate    = Preferences.getRateDialogTime(this);
        Long ticks      = System.currentTimeMillis() / 1000;

        if (askDate < ticks)
        {
            askUser = true;
        }

        return askUser;
    }

    /**
     * Creates a new interstitial with a reload-on-close listener but doesn't request an ad for it
     * here. That request is made from the banner's callbacks, once the banner loads or fails. The
     * banner becomes visible only after it loads and is hidden when opened.
     */
    private void loadAds() {

        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitail_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadInterstitialAd();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });


        }
        catch (Exception ex) {
            ex.printStackTrace();
        }



        try {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // The interstitial is requested even when the banner failed, so a full-screen
                    // ad can still be ready for showInterstitialAd.
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);

                    AdRequest adRequest = new AdRequest.Builder().build();

                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    // Hides the banner once it has been opened.
                    adView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Check activity status
        if (requestCode == REQUEST_CODE_SPEECH_RECOGNIZER) {

            // Cancelled or failed recognition leaves the input untouched.
            if (resultCode == Activity.RESULT_OK && null != data) {

                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if(text!=null) {
                    // Takes the first candidate the recognizer returned. Empty text is ignored,
                    // and anything else replaces the input and is translated.
                    String sourceText = text.get(0);
                    if(sourceText.length() > 0) {
                        inputText.setText(sourceText);
                        new TranslationTask().execute(sourceText);
                    }
                }
            }
        }
    }

    // handles plain text shared from other apps
    private void handleSendIntent(Intent intent) {
        // A share without EXTRA_TEXT leaves the input empty and starts no translation.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputText.setText(sharedText);
            new TranslationTask().execute(sharedText);
        }
        return;
    }
}
