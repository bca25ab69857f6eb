/*
 * Wraps a View click listener so each click reports to a static callback first and then to the
 * app's listener. LayoutInflaterHooker uses it to wrap listeners that views create from layout
 * XML. Rewrapping an existing wrapper reuses its inner listener.
 */
package com.tendcloud.dot;

import android.view.View;
import android.view.View.OnClickListener;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnclickListener implements View.OnClickListener {

    private OnClickListener delegate;

    public interface DotClickCallBack {
        void onClick(View v);
    }

    private static DotClickCallBack callback;

    public static void setCallBack(DotClickCallBack callBack) {
        DotOnclickListener.callback = callBack;
    }

    /**
     * Example: wrapping W that holds L yields a new wrapper holding L, keeping one layer. On
     * failure the input listener is returned.
     */
    public static View.OnClickListener getDotOnclickListener(View.OnClickListener delegate1) {
        try {
            if (delegate1 instanceof DotOnclickListener) {
                return new DotOnclickListener(
                        ((DotOnclickListener) delegate1).getDelegate());
            }
            return new DotOnclickListener(delegate1);
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    private OnClickListener getDelegate() {
        return delegate;
    }

    private DotOnclickListener(OnClickListener delegate1) {
        this.delegate = delegate1;
    }

    @Override
    public void onClick(View v) {
        // A callback failure is logged; the app's listener, if any, still runs.
        try {
            if (callback != null) {
                callback.onClick(v);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
