package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (stubs/): there is no ad server here, so a request carries
 * nothing and no ad is ever loaded with it.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
