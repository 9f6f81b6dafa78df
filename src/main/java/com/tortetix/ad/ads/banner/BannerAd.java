/*
 * Wraps the banner view made by a subclass in a ClickTrackerView, built once on the first
 * getAdView call and reused after that. performAdClick clicks the wrapped content view and then
 * tells the tracker about the click.
 */
package com.tortetix.ad.ads.banner;

import android.view.View;
import android.view.ViewGroup;

import com.tortetix.ad.ads.AdConfig;
import com.tortetix.ad.ads.ISlide;
import com.tortetix.ad.ads.refresh.RefreshableAdBase;
import com.tortetix.ad.ads.refresh.RefreshableAdBehave;
import com.tortetix.ad.tracker.ClickTrackerView;

/**
 * <p>Banner Ad<br><br/>
 * <ul>
 *     <li>自身管理AdView,即调用getAdView返回的ViewGroup是由SDK内部创建</li>
 * </ul>
 *
 */
public abstract class BannerAd extends RefreshableAdBase implements ISlide ,IBanner {

    private ClickTrackerView mAdView = null;

    public BannerAd(AdConfig config) {
        super(config);
    }

    public final void setBannerAdListener(RefreshableAdBehave adListener) {
        this.mAdListener = adListener;
    }

    @Override
    public final View getAdView() {
        // Once built, the same wrapper is returned every time; if createAdContentView returns
        // null, null is returned and the next call tries again.
        if (mAdView != null) {
            return mAdView;
        }
        final View contentView = createAdContentView();
        if (contentView != null) {
            mAdView = new ClickTrackerView(contentView.getContext(),mShowClickStatistic);
            // The content view keeps its own layout params; without any, it is added with
            // WRAP_CONTENT for both width and height.
            final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp != null) {
                mAdView.addView(contentView, lp);
            } else {
                mAdView.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return mAdView;
    }

    @Override
    public final void performAdClick() {
        if (mAdView != null) {
            View clickView = null;
            // A click needs a wrapped child, and the tracker is told only after the content view
            // has handled its own click.
            if (mAdView.getChildCount() > 0) {
                clickView=mAdView.getChildAt(0);
            }
            if (clickView != null) {
                clickView.performClick();
                mAdView.performAdClick();
            }
        }
    }

    /**
     * 创建真正广告View
     * @return View
     */
    protected abstract View createAdContentView();

}
