/*
 * Wraps a support-library ViewPager page-change listener so that page selections are reported to a
 * static callback. Scroll and scroll-state events pass straight to the app's listener and never
 * reach the callback. getDotOnPageChangeListener unwraps an existing wrapper before rewrapping, so
 * layers don't stack and each selection is reported once.
 */
package com.tendcloud.dot;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnPageChangeListener implements OnPageChangeListener {

    private OnPageChangeListener delegate;
    private ViewPager pager;

    public interface PageChangeListener {
        void onPageSelect(int position);
    }

    private static PageChangeListener callback;

    public static void setCallback(PageChangeListener callback1) {
        callback = callback1;
    }

    /**
     * The pager is stored alongside the delegate. If construction throws, the original listener is
     * returned, so paging behaviour stays as it was.
     */
    public static OnPageChangeListener getDotOnPageChangeListener(ViewPager pager1, OnPageChangeListener delegate1) {
        try {
            if (delegate1 instanceof DotOnPageChangeListener) {
                return new DotOnPageChangeListener(pager1, ((DotOnPageChangeListener) delegate1).getDelegate());
            }
            return new DotOnPageChangeListener(pager1, delegate1);
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    private DotOnPageChangeListener(ViewPager pager1, OnPageChangeListener delegate1) {
        this.pager = pager1;
        this.delegate = delegate1;
    }

    private OnPageChangeListener getDelegate() {
        return delegate;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pure pass-through: with a null delegate these scroll events are dropped.
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection is reported, with just the position. The callback goes first, its failure
        // is logged, and then the delegate runs.
        try {
            if (callback != null) {
                callback.onPageSelect(position);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }
}
