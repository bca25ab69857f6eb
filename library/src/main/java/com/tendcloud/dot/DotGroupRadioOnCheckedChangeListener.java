/*
 * Wraps a RadioGroup check-change listener so that each check change is reported first to one
 * static callback and then handed to the app's own listener. getOnCheckChangeListener builds the
 * wrapper. Given a listener that is already a wrapper, it wraps that wrapper's inner listener
 * instead, so wrappers never nest and the callback fires once per change.
 */
package com.tendcloud.dot;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.tendcloud.tenddata.CodelessLogger;

/**
 * RadioGroup 的check监听
 */

public class DotGroupRadioOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * The app's listener; may be null, in which case only the callback sees the change.
     */
    private OnCheckedChangeListener delegate;

    public interface OnGroupRadioCheckChangedCallback {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    private static OnGroupRadioCheckChangedCallback callback;

    public static void setCallback(OnGroupRadioCheckChangedCallback callback1) {
        callback = callback1;
    }

    /**
     * If building the wrapper throws, the listener passed in is returned unchanged, so the group
     * keeps its normal behaviour.
     */
    public static OnCheckedChangeListener getOnCheckChangeListener(OnCheckedChangeListener delegate1) {
        try {
            if (delegate1 instanceof DotGroupRadioOnCheckedChangeListener) {
                return new DotGroupRadioOnCheckedChangeListener(
                        ((DotGroupRadioOnCheckedChangeListener) delegate1).getDelegate());
            } else {
                return new DotGroupRadioOnCheckedChangeListener(delegate1);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    private OnCheckedChangeListener getDelegate() {
        return delegate;
    }

    private DotGroupRadioOnCheckedChangeListener(OnCheckedChangeListener delegate1) {
        delegate = delegate1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The callback runs in its own try so that a failure there is logged and the app's
        // listener below still runs.
        try {
            if (callback != null) {
                callback.onCheckedChanged(group, checkedId);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            delegate.onCheckedChanged(group, checkedId);
        }
    }
}
