/*
 * Wraps an AdapterView item-click listener so that each item click goes first to one static
 * callback and then to the app's listener. getDotOnItemClickListener unwraps an existing wrapper
 * before wrapping, so a list never carries two layers and the callback fires once per click.
 */
package com.tendcloud.dot;

import android.view.View;
import android.widget.AdapterView;

import com.tendcloud.tenddata.CodelessLogger;

public class DotOnItemClickListener implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener delegate;

    private static DotOnItemClickCallBack callback;

    public static void setCallBack(DotOnItemClickCallBack callBack) {
        DotOnItemClickListener.callback = callBack;
    }

    /**
     * Accepts a null listener and wraps it; the wrapper then reports clicks to the callback only.
     * If building fails, the input is returned unchanged.
     */
    public static AdapterView.OnItemClickListener getDotOnItemClickListener(AdapterView.OnItemClickListener delegate1){
        try {
            if (delegate1 instanceof DotOnItemClickListener) {
                return new DotOnItemClickListener(
                        ((DotOnItemClickListener) delegate1).getDelegate());
            } else {
                return new DotOnItemClickListener(delegate1);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        return delegate1;
    }

    private DotOnItemClickListener(AdapterView.OnItemClickListener delegate1) {
        this.delegate = delegate1;
    }

    private AdapterView.OnItemClickListener getDelegate() {
        return delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Callback errors are logged and swallowed so that the app's handler still sees the same
        // parent, view, position and id.
        try {
            if (callback != null) {
                callback.onItemClick(parent, view, position, id);
            }
        } catch (Throwable e) {
            CodelessLogger.eForInternal(e);
        }
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }
    }

    public interface DotOnItemClickCallBack {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
