/*
 * Wraps a CompoundButton check-change listener so that each toggle is reported to one static
 * callback before the app's listener runs. Passing an existing wrapper to getOnCheckChangeListener
 * unwraps it first, keeping at most one wrapper layer.
 */
package com.tendcloud.dot;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnCheckedChangeListener implements OnCheckedChangeListener {

    private OnCheckedChangeListener delegate;

    public interface CheckChangedCallback {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private static CheckChangedCallback callback;

    public static void setCallback(CheckChangedCallback callback1) {
        callback = callback1;
    }

    /**
     * Example: wrapping listener L gives W1 holding L; wrapping W1 gives a new W2 holding L, not
     * W1, so one toggle triggers the callback once. On a failure the input is returned as is.
     */
    public static OnCheckedChangeListener getOnCheckChangeListener(OnCheckedChangeListener delegate1) {
        try {
            if (delegate1 instanceof DotOnCheckedChangeListener) {
                return new DotOnCheckedChangeListener(
                        ((DotOnCheckedChangeListener) delegate1).getDelegate());
            }
            return new DotOnCheckedChangeListener(delegate1);
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    private OnCheckedChangeListener getDelegate() {
        return delegate;
    }

    private DotOnCheckedChangeListener(OnCheckedChangeListener delegate1) {
        delegate = delegate1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Callback failures are logged and swallowed so the delegate still receives the toggle; a
        // null delegate leaves only the callback.
        try {
            if (callback != null) {
                callback.onCheckedChanged(buttonView, isChecked);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            delegate.onCheckedChanged(buttonView, isChecked);
        }
    }
}
