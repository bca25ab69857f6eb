/*
 * Nothing here sets the fields, so getActivity gives null, unlike an attached fragment.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AndroidX Fragment, which the host app brings (it is served only as an AAR):
 * just the members the codeless part calls. In the real class the fragment manager sets these.
 */
public class Fragment {

	Activity mActivity;
	View mView;
	Fragment mParentFragment;

	public final Activity getActivity() {
		return mActivity;
	}

	public View getView() {
		return mView;
	}

	public final Fragment getParentFragment() {
		return mParentFragment;
	}
}
