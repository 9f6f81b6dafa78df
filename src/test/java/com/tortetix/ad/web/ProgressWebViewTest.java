/*
 * Drives ProgressWebView's chrome client by hand and checks the ProgressBar it holds as its first
 * child. The bar shows each progress value, hides at 100 and shows again when a later page reports
 * a lower value. Scrolling moves the bar's absolute-layout position to the scroll offset so it
 * stays at the visible top.
 */
package com.tortetix.ad.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    @Test
    public void theBarShowsProgressHidesAt100AndStaysAtTheTopOnScroll() {
        ProgressWebView webView = new ProgressWebView(RuntimeEnvironment.getApplication());
        // The test relies on the bar being child 0 of the web view.
        ProgressBar bar = (ProgressBar) webView.getChildAt(0);

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, bar.getProgress());

        // After scrolling 250 px down, the bar's y must be 250 so it sits at the top of what is on
        // screen.
        webView.scrollTo(0, 250);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(250, params.y);
    }
}
