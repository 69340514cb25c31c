// Stand-in for Google Mobile Ads, an ad service that is not served here: the type alone, as nothing creates one.
package com.google.android.gms.ads;

public class InterstitialAd {
}
