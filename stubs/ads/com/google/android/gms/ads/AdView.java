// Stand-in for the Google Mobile Ads SDK, which can't be had here: a banner that reaches no ad
// network. Loading reports a loaded blank ad to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Called synchronously here, unlike the SDK.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
