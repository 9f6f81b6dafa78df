/*
 * Base for video ads that keeps its listener in the inherited mAdListener field and forwards
 * play-finished and dismiss events to it. Each event goes out only when that listener is a
 * VideoAdListener.
 */
package com.tortetix.ad.ads.media;

import com.tortetix.ad.ads.Ad;
import com.tortetix.ad.ads.AdConfig;
import com.tortetix.ad.ads.refresh.RefreshableAdBase;

public abstract class VideoAd extends RefreshableAdBase implements IVideo{


    public VideoAd(AdConfig config) {
        super(config);
    }

    public final void setVideoAdListener(VideoAdListener adListener) {
        this.mAdListener = adListener;
    }

    protected final void informVideoPlayFinish(Ad ad){
        if(mAdListener instanceof VideoAdListener){
            ((VideoAdListener)mAdListener).onVideoPlayFinish(ad);
        }
    }
    protected final void informVideoDismiss(Ad ad){
        if(mAdListener instanceof VideoAdListener){
            ((VideoAdListener)mAdListener).onVideoDismiss(ad);
        }
    }


}
