package com.tendcloud.tenddata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends Activity {
	private String TAG = "AlertActivity";	
	public static final String POPUP_CONTENT = "popup";
	private WebView mWebView;
	private JSONObject mPopupJSON = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout aLayout;
		if (getIntent() != null) {
			String mPopupContent = getIntent().getExtras().getString(POPUP_CONTENT);
			if (mPopupContent != null && !mPopupContent.equals("")) {
				try {
					mPopupJSON = new JSONObject(mPopupContent);
					aLayout = createPopupRelativeLayout(mPopupJSON);
					if (aLayout != null) {
						setContentView(aLayout);
						String aUrl = mPopupJSON.getString("url");
						initWebview(aUrl);
					}
					else{
						finish();
					}
				} catch (JSONException e) {

				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TDGALog.d(TAG, "This is a "+ ((isPhoneOrPad()) ? "phone":"pad")); //记录设备是手机还是Pad
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void sendClickBroadcast(String aUrl) {
		Intent intent = new Intent("com.welritix.message.click");
		intent.putExtra("url", aUrl);
		intent.putExtra("msg", mPopupJSON.toString());
		try {
			intent.putExtra("sign", mPopupJSON.getString("sign"));
		} catch (JSONException e) {

		}
		sendBroadcast(intent);
	}

	class WebViewListener extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			// escape for use inside a single-quoted JavaScript string literal
			String message = mPopupJSON.toString().replace("\\", "\\\\").replace("'", "\\'");
			mWebView.loadUrl("javascript:parseMessage('" + message + "')");
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			TDGALog.d(TAG, "url is = " + url);
			if (url != null && url.startsWith("welritix://")) {
				sendClickBroadcast(url);
				finish();
				return true;
			}
			return false;
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebview(String aUrl) {
		TDGALog.e(TAG, aUrl);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebViewListener());
		mWebView.loadUrl(aUrl);
	}

	private RelativeLayout createPopupRelativeLayout(JSONObject mPopupJSON) {
		RelativeLayout rootRelativeLayout = null;
		rootRelativeLayout = initRootRelativeLayout();
		mWebView = new WebView(this);
		RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootRelativeLayout.addView(mWebView, popupLayoutParams);
		return rootRelativeLayout;
	}


	private RelativeLayout initRootRelativeLayout() {
		RelativeLayout rootRelativeLayout = new RelativeLayout(this);
		rootRelativeLayout.setBackgroundColor(65535);
		rootRelativeLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootRelativeLayout.setLayoutParams(rootLayoutParams);
		return rootRelativeLayout;
	}

	private int dip2px(float dipValue) {
		float scale = 1.0F;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TDGALog.i("info", "landscape");
			float pixels = dm.heightPixels;
			scale = pixels / 320.0F;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TDGALog.i("info", "portrait");
			float pixels = dm.widthPixels;
			scale = pixels / 320.0F;
		}
		return (int) (dipValue * scale + 0.5F);
	}

	private boolean isPhoneOrPad() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels,2);
		double y = Math.pow(dm.heightPixels,2);
		double diagonal = Math.sqrt(x + y);
		double dens = dm.density;
		double screenInches = diagonal/(160 * dens);
		if(screenInches >= 7){
			return false;
		}
		return true;
	}
}
