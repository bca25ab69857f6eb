/*
 * Wraps an ExpandableListView group-click listener so that each group click is reported to a
 * static callback and then passed to the app's listener. The app's listener alone decides the
 * handled result. An existing wrapper is unwrapped before rewrapping.
 */
package com.tendcloud.dot;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnGroupClickListener implements OnGroupClickListener {

    private OnGroupClickListener delegate;

    /**
     * Example: wrapping wrapper W that holds L yields a new wrapper holding L. If construction
     * throws, the original listener is returned.
     */
    public static ExpandableListView.OnGroupClickListener getDotOnGroupClickListener(OnGroupClickListener delegate1) {
        try {
            if (delegate1 instanceof DotOnGroupClickListener) {
                return new DotOnGroupClickListener(
                        ((DotOnGroupClickListener) delegate1).delegate);
            }
            return new DotOnGroupClickListener(delegate1);
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    public interface DotOnGroupClickCallback {
        boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id);
    }

    private static DotOnGroupClickCallback callback;

    /**
     * An instance method, but it sets the static callback used by all wrappers.
     */
    public void setCallback(DotOnGroupClickCallback callback1) {
        callback = callback1;
    }

    private DotOnGroupClickListener(OnGroupClickListener delegate1) {
        delegate = delegate1;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The callback's return value is ignored and its failures are logged, so the delegate is
        // reached either way.
        try {
            if (callback != null) {
                callback.onGroupClick(parent,v,groupPosition,id);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            return delegate.onGroupClick(parent, v, groupPosition, id);
        }
        // No app listener means false, reporting the click as not handled.
        return false;
    }
}
