/*
 * Stand-in for the ad listener of Google's ad library, which no registry here serves.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
