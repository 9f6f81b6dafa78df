/*
 * Binds a native ad to a ViewGroup given by the app: it collects that view and all of its
 * descendants, attaches a ClickTrackerView, records the view and ad pair in a static weak map, and
 * then passes the views to the subclass hook. The map is shared by every NativeAd, so a view
 * registered by one ad is first taken back from any ad that held it. unregisterView undoes these
 * steps, destroy calls it, and performAdClick works only while this ad owns its view.
 */
package com.tortetix.ad.ads.nativee;

import android.view.View;
import android.view.ViewGroup;

import com.tortetix.ad.ads.AdConfig;
import com.tortetix.ad.ads.ClickableAdBase;
import com.tortetix.ad.ads.ISlide;
import com.tortetix.ad.tracker.ClickTrackerView;
import com.tortetix.ad.utils.AdLog;
import com.tortetix.ad.utils.Preconditions;
import com.tortetix.ad.utils.view.TrackerViews;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * native Ad 基类
 */
public abstract class NativeAd<T extends ClickableAdBase> extends ClickableAdBase<T> implements ISlide, INative {

    /**
     * 已注册交互的View及其对应的广告
     */
    private static WeakHashMap<View, WeakReference<NativeAd>> sRegisteredViews = new WeakHashMap<View, WeakReference<NativeAd>>();

    /**
     * 在业务层注册的交互view
     */
    private ViewGroup mInteractionView;

    /**
     * 统计点击层
     */
    private ClickTrackerView mTrackerView;

    public NativeAd(AdConfig config) {
        super(config);
    }

    /**
     * 记录view和广告开始的交互
     *
     * @param view-需要交互的ViewGroup
     */
    @Override
    public final void registerViewForInteraction(ViewGroup view) {
        // compute walks the subtree depth-first with each parent before its children, so a
        // container holding A (which holds B) and C gives [container, A, B, C].
        final List<View> clickableViews = new ArrayList<View>();
        //记录所有的view
        compute(clickableViews, view);
        registerViewForInteraction(view, clickableViews);
    }

    /**
     * @param view           需要交互的容器ViewGroup
     * @param clickableViews 需要可交互的Views
     */
    private final void registerViewForInteraction(ViewGroup view, List<View> clickableViews) {
        // Both the view and its parent must be non-null before any state is changed.
        Preconditions.checkNotNull(view, "must provide a view for interaction!");
        Preconditions.checkNotNull(view.getParent(), "interaction view must has a parent view!");

        // Registering this ad with a new view first releases the view it held before.
        if (mInteractionView != null) {
            AdLog.w("NativeAd:already registered with a View. Auto unregistering and proceeding.");
            unregisterView();
        }

        if (sRegisteredViews.containsKey(view)) {
            AdLog.w("NativeAd:View already registered with a NativeAd. " +
                    "Auto unregistering and proceeding.");
            // The map holds views as weak keys and the ad through a WeakReference, so neither one
            // keeps the other alive; an ad already collected has nothing left to unregister.
            NativeAd ad = sRegisteredViews.get(view).get();
            if (ad != null) {
                ad.unregisterView();
            }
        }
        // State, tracker and map entry are all set before the subclass hook runs, so the hook sees
        // a fully registered ad.
        this.mInteractionView = view;
        mTrackerView = new ClickTrackerView(mInteractionView.getContext(),mShowClickStatistic);
        TrackerViews.attach(mInteractionView, mTrackerView);
        sRegisteredViews.put(this.mInteractionView, new WeakReference<NativeAd>(this));

        thirdRegisterViewForInteraction(view, clickableViews);
    }

    /**
     * 供第三方sdk注册广告可点击Views
     *
     * @param clickableViews
     */
    protected abstract void thirdRegisterViewForInteraction(ViewGroup view, List<View> clickableViews);

    @Override
    public final void unregisterView() {
        if (mInteractionView != null) {
            // The map entry for this view must exist and must point back to this ad; otherwise an
            // IllegalStateException is thrown.
            if (!sRegisteredViews.containsKey(mInteractionView) ||
                    sRegisteredViews.get(mInteractionView).get() != this) {
                throw new IllegalStateException("View not registered with this NativeAd");
            }


            // The subtree is collected again here, so views added after registration are also
            // passed to the subclass.
            final List<View> clickableViews = new ArrayList<View>();
            //记录所有的view
            compute(clickableViews, mInteractionView);
            thirdUnregisterView(mInteractionView, clickableViews);
            if (mInteractionView instanceof ViewGroup && mTrackerView != null) {
                TrackerViews.detach(mInteractionView, mTrackerView);
            }

            // Clearing the fields makes later calls do nothing until the ad is registered again.
            sRegisteredViews.remove(mInteractionView);
            mInteractionView = null;
            mTrackerView = null;
        }
    }

    /**
     * 供第三方sdk取消注册广告可点击Views
     *
     * @param clickableViews
     */
    protected abstract void thirdUnregisterView(ViewGroup view, List<View> clickableViews);

    /**
     * 执行广告的点击
     * 1.view.performClick()
     * 2.trackerview.performAdClick()
     */
    @Override
    public final void performAdClick() {
        //必须 view已经注册才能执行广告点击
        if (sRegisteredViews.containsKey(mInteractionView) &&
                sRegisteredViews.get(mInteractionView).get() == this) {
            if (mInteractionView != null) {
                // The container gets the click first, and the tracker then records it.
                mInteractionView.performClick();
                mTrackerView.performAdClick();
            }
        }
    }

    @Override
    public void destroy() {
        // Does nothing when no view is registered.
        unregisterView();
    }

    /**
     * Recursion adds one stack frame for each level of nesting in the view tree.
     */
    private void compute(List<View> clickableViews, View view) {
        clickableViews.add(view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                compute(clickableViews, group.getChildAt(i));
            }
        }
    }

    /**
     * 广告关联的图片资源封装
     *
     */
    public static class Image {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        /**
         * The URL and size are stored as given, with no checks.
         */
        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }


    /**
     * 广告评分相关值
     *
     */
    public static class Rating {
        private final double mScale;
        private final double mValue;

        /**
         * The value is read against the scale, for example 4.5 on a scale of 5.
         */
        public Rating(double scale, double value) {
            mScale = scale;
            mValue = value;
        }

        /**
         * @return 评分刻度
         */
        public double getScale() {
            return mScale;
        }

        /**
         * @return 评分值
         */
        public double getValue() {
            return mValue;
        }
    }

}
