/*
 * onLayout places no children, unlike the real pager, which lays out its pages.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's ViewPager, which the host app brings (it is served only as
 * an AAR): just the members the codeless part calls. It has no adapter, so it stays on page 0.
 */
public class ViewPager extends ViewGroup {

	private int mCurItem;

	public ViewPager(Context context) {
		super(context);
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
