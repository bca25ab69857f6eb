/*
 * Checks with Class.forName whether each of six optional library classes is on the classpath. The
 * answers are cached in static finals, so the lookups run only once, when this class is first
 * initialized. After that the getters just return the flags.
 */
package com.tendcloud.tenddata;

/**
 * Which support and AndroidX classes the host app brings; each is looked up once.
 */
final class FeatureSupport {

	private static final boolean SUPPORT_FRAGMENT = has("android.support.v4.app.Fragment");
	private static final boolean ANDROIDX_FRAGMENT = has("androidx.fragment.app.Fragment");
	private static final boolean SUPPORT_VIEW_PAGER = has("android.support.v4.view.ViewPager");
	private static final boolean ANDROIDX_VIEW_PAGER = has("androidx.viewpager.widget.ViewPager");
	private static final boolean SUPPORT_RECYCLER_VIEW = has("android.support.v7.widget.RecyclerView");
	private static final boolean ANDROIDX_RECYCLER_VIEW = has("androidx.recyclerview.widget.RecyclerView");

	private FeatureSupport() {
	}

	/**
	 * Any Throwable, such as ClassNotFoundException or a linkage error, counts as absent instead
	 * of failing class initialization; a class that is found also gets initialized by forName.
	 */
	private static boolean has(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	static boolean hasSupportFragment() {
		return SUPPORT_FRAGMENT;
	}

	static boolean hasAndroidxFragment() {
		return ANDROIDX_FRAGMENT;
	}

	static boolean hasSupportViewPager() {
		return SUPPORT_VIEW_PAGER;
	}

	static boolean hasAndroidxViewPager() {
		return ANDROIDX_VIEW_PAGER;
	}

	static boolean hasSupportRecyclerView() {
		return SUPPORT_RECYCLER_VIEW;
	}

	static boolean hasAndroidxRecyclerView() {
		return ANDROIDX_RECYCLER_VIEW;
	}
}
