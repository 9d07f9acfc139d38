// Stand-in for Google Mobile Ads, which is not served here: no ad is ever loaded, so no event comes.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
