/*
 * Wraps an ExpandableListView child-click listener so that each child click is reported to a
 * static callback before reaching the app's listener. Whether the click counts as handled is
 * decided by the app's listener alone. Wrapping an existing wrapper reuses its inner listener, so
 * wrappers don't stack.
 */
package com.tendcloud.dot;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnChildClickListener implements ExpandableListView.OnChildClickListener {

    private ExpandableListView.OnChildClickListener delegate;

    public static OnChildClickListener getDotOnChildClickListener(OnChildClickListener delegate1) {
        try {
            if (delegate1 instanceof DotOnChildClickListener) {
                return new DotOnChildClickListener(
                        ((DotOnChildClickListener) delegate1).delegate);
            }
            return new DotOnChildClickListener(delegate1);
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    public interface DotOnChildClickCallback {
        boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                             int childPosition, long id);
    }

    private static DotOnChildClickCallback callback;

    /**
     * Although called on an instance, this replaces the callback shared by every wrapper, because
     * the field is static.
     */
    public void setCallback(DotOnChildClickCallback callback1) {
        callback = callback1;
    }

    private DotOnChildClickListener(OnChildClickListener delegate1) {
        delegate = delegate1;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The callback's boolean result is discarded; a failure in it is logged and does not stop
        // the delegate from running.
        try {
            if (callback != null) {
                callback.onChildClick(parent, v, groupPosition, childPosition, id);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            return delegate.onChildClick(parent, v, groupPosition, childPosition, id);
        }
        // With no app listener, false is returned, so the click is reported as not handled.
        return false;
    }
}
