// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad network is reached.
// The callbacks keep the names MainActivity overrides; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() { }

    /** The ad was loaded. */
    public void onAdLoaded() { }

    /** The ad was opened. */
    public void onAdOpened() { }

    public void onAdFailedToLoad(int errorCode) { }
}
