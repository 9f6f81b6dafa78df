/*
 * Base for interstitial ads that stores its listener in the mAdListener field inherited from
 * AdBase and forwards dismiss events through it.
 */
package com.tortetix.ad.ads.Interstitial;

import com.tortetix.ad.ads.AdBase;
import com.tortetix.ad.ads.AdConfig;
import com.tortetix.ad.ads.Ad;

public abstract class InterstitialAd extends AdBase implements IInterstitial {

    public InterstitialAd(AdConfig config) {
        super(config);
    }

    public final void setInterstitialAdListener(InterstitialAdListener adListener) {
        this.mAdListener = adListener;
    }

    protected final void informAdDismiss(Ad ad){
        // A listener of any other type set on mAdListener gets no dismiss call.
        if (mAdListener instanceof InterstitialAdListener) {
            ((InterstitialAdListener) mAdListener).onInterstitialDismissed(ad);
        }
    };

}
