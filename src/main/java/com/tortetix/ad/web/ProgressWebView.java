/*
 * Draws a thin horizontal progress bar across the top of this web view while a page loads. The
 * built-in chrome client feeds load progress to the bar, which hides itself at completion. A
 * scroll hook moves the bar to the current scroll offset so it stays on screen.
 */
package com.tortetix.ad.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView{

	private ProgressBar progressBar;

	public ProgressWebView(Context context) {
		super(context);
		initProgressBar();
	}
	
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProgressBar();
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(getContext(), null,android.R.attr.progressBarStyleHorizontal);
		// Absolute layout params give the bar full width, a height of 3 pixels and position 0,0,
		// and onScrollChanged later casts back to this exact params type.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,3,0,0));
		addView(progressBar);
		// Bar updates come only from this client, so installing a different chrome client later
		// stops the bar from moving.
		setWebChromeClient(new ProgressChromeClient());
	}
	
	public class ProgressChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar, and any later progress below 100, such as from a new
			// load, shows it again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The bar is a child of the scrolling view, so setting its position to the scroll offset
		// l,t keeps it pinned to the visible top edge.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
