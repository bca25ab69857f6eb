/*
 * onLayout places no children, unlike the real class, whose layout manager does.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's RecyclerView, which the host app brings (it is served only
 * as an AAR): just the members the codeless part calls. It has no adapter: each child shows the
 * item at its own index.
 */
public class RecyclerView extends ViewGroup {

	public RecyclerView(Context context) {
		super(context);
	}

	public int getChildAdapterPosition(View child) {
		return indexOfChild(child);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
