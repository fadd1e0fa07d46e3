// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad network is reached.
// The callbacks keep the names MainActivity overrides; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() { }

    /** The ad was loaded. */
    public void d() { }

    /** The ad was opened. */
    public void e() { }

    public void onAdFailedToLoad(int errorCode) { }
}
