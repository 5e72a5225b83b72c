package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad (stubs/): with no ad server, loadAd never loads an
 * ad, so isLoaded stays false and show is never reached.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false in this stub, whereas the Google Mobile Ads class returns true once loadAd has
     * fetched an ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
