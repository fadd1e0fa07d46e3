package app.shared.core.service;

import java.util.ArrayList;

public final class TextSplitter {
    private TextSplitter() { }

    /**
     * Splits text into pieces of at most max characters, in order. A piece ends after the space
     * that follows a sentence's end where one lies within the limit, else after a space, else hard
     * at max. The spaces stay in the pieces, so joined they give the text back exactly.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        // Runs only while the rest is longer than max; a rest of exactly max stays one piece. max
        // must be at least 1, or cut never moves past start.
        while (text.length() - start > max) {
            int end = start + max;
            int afterSpace = -1;
            int afterSentence = -1;
            // Only spaces before end count, so a cut at i + 1 never gives a piece longer than max.
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    afterSpace = i + 1;
                    // The sentence mark has to lie inside this piece, so a space at start does not
                    // count.
                    if (i > start && ".!?".indexOf(text.charAt(i - 1)) >= 0) {
                        afterSentence = i + 1;
                    }
                }
            }
            // The last candidate wins. For example, with "Uno dos. Tres cuatro" and max 12, the
            // space after "." gives cut 9 and the piece "Uno dos. ".
            int cut = afterSentence > 0 ? afterSentence : afterSpace > 0 ? afterSpace : end;
            pieces.add(text.substring(start, cut));
            start = cut;
        }
        if (start < text.length()) {
            pieces.add(text.substring(start));
        }
        return pieces;
    }
}
