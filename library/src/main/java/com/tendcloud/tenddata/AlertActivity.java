/*
 * Shows a popup message in a full-screen WebView with a transparent background, and reports the
 * tap that closes it. onCreate reads the popup JSON and the in-app flag from the intent extras. It
 * builds a RelativeLayout that holds a WebView, then loads the page named by the JSON's "url".
 * When the page finishes loading, the client passes the JSON to the page's parseMessage function.
 * When the page navigates to the custom scheme, the activity broadcasts a click intent and
 * finishes. The fields popupJson, webView, startTime and isInApp are set during onCreate and read
 * later by the WebView callbacks, so createLayout must run before loadPage.
 */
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

import com.welritix.android.common.PreferenceUtil;

import org.json.JSONObject;

public class AlertActivity extends Activity
{
  /**
   * The three public key constants name intent extras. POPUP_CONTENT and POPUP_MESSAGE_TYPE are
   * read from the launching intent, and POPUP_MESSAGE_TYPE and POPUP_DURATION are written into the
   * click broadcast.
   */
  public static final String POPUP_DURATION = "showduration";
  private String tag = "GameAlertActivity";
  private String TAG = "AlertActivity";
  public static final String POPUP_CONTENT = "popup";
  public static final String POPUP_MESSAGE_TYPE = "isinapp";
  /**
   * Bundle.getBoolean returns false when the extra is absent, so a launch without the flag counts
   * as not in-app.
   */
  private boolean isInApp = false;

  /**
   * Stays 0 when onCreate returns early.
   */
  private long startTime = 0L;

  private WebView webView = null;

  /**
   * Parsed in onCreate and read by both WebView clients and by sendClickBroadcast.
   */
  private JSONObject popupJson = null;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    String pString;
    if (getIntent() != null) {
      // If "popup" is absent or empty, onCreate returns with no content view and without calling
      // finish().
      pString = getIntent().getExtras().getString(POPUP_CONTENT);
      this.isInApp = getIntent().getExtras().getBoolean(POPUP_MESSAGE_TYPE);
      if (pString == null || pString.equals("")) {
        return;
      }
      try {
        this.popupJson = new JSONObject(pString);
        // The shown duration is measured from here, before the page has loaded.
        this.startTime = System.currentTimeMillis();
        RelativeLayout layout = createLayout(this.popupJson);
        if (layout != null) {
          setContentView(layout);
          // A missing "url" key throws inside the try, and the popup closes.
          loadPage(this.popupJson.getString("url"));
        } else {
          finish();
        }
      } catch (Throwable t) {
        finish();
      }
    }
  }

  protected void onResume()
  {
    super.onResume();
    // isPhoneOrPad returns true for a phone.
    TDGALog.d(TAG, "This is a "+ ((isPhoneOrPad()) ? "phone":"pad")); //记录设备是手机还是Pad
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  class PopupWebViewClient extends WebViewClient
  {
    PopupWebViewClient()
    {
    }

    public void onPageFinished(WebView view, String url)
    {
      try {
        // pass the message as an escaped JS string literal
        AlertActivity.this.webView.loadUrl("javascript:parseMessage(" + JSONObject.quote(AlertActivity.this.popupJson.toString()) + ")");
      }
      catch (Throwable t) {
      }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      try {
        // Returning true stops the WebView from loading the link. Any other URL returns false, so
        // the WebView loads it in place.
        if ((url != null) && (url.startsWith("welritix://"))) {
          AlertActivity.this.sendClickBroadcast(url);
          AlertActivity.this.finish();
          return true;
        }
        return false;
      } catch (Throwable t) {
      }
      return false;
    }
  }

  private void sendClickBroadcast(String url)
  {
    Intent intent = new Intent(WelriTixMessageReceiver.WELRITIX_MESSAGE_CLICK);
    // The extras are added in order, and the first failure skips the rest. For example, a missing
    // "sign" still sends the broadcast, but without the sign.
    try {
      intent.putExtra("url", url);
      intent.putExtra(POPUP_MESSAGE_TYPE, this.isInApp);
      // Setting the package limits delivery to receivers in this app.
      intent.setPackage(getPackageName());
      // The cast applies to the millisecond difference before the division, so 4500 ms gives 4
      // seconds.
      intent.putExtra(POPUP_DURATION, (int)(System.currentTimeMillis() - this.startTime) / 1000);
      // "msg" carries the whole popup JSON, not only the tapped URL.
      intent.putExtra("msg", this.popupJson.toString());
      // Null when no appkey has been stored.
      intent.putExtra("appkey", PreferenceUtil.getPrefAsString(this, "td_pefercen_profile", "appkey", null));

      intent.putExtra("sign", this.popupJson.getString("sign"));
    } catch (Throwable t) {
    }
    // Sent even when adding an extra failed, with the extras added before the failure.
    sendBroadcast(intent);
  }

  @SuppressLint({"JavascriptInterface"})
  private void loadPage(String url)
  {
    try
    {
      // The WebView comes from createLayout. Any exception in this block is swallowed, and no page
      // loads.
      WebSettings webSettings = this.webView.getSettings();

      // JavaScript must be enabled for the parseMessage call injected in onPageFinished.
      webSettings.setJavaScriptEnabled(true);

      webSettings.setDefaultTextEncodingName("utf-8");

      // A cached copy is used when present.
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

      // Lets the activity behind show through where the page has no background.
      this.webView.setBackgroundColor(Color.TRANSPARENT);

      this.webView.setWebViewClient(new PopupWebViewClient());

      this.webView.loadUrl(url);
    }
    catch (Throwable t) {
    }
  }

  /**
   * Returns null only if createContainer throws. A failure after that returns the container,
   * possibly without a WebView.
   */
  private RelativeLayout createLayout(JSONObject window) {
    RelativeLayout content = null;
    try {
      content = createContainer();

      this.webView = new WebView(this);

      // The WebView fills the container.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

      content.addView(this.webView, lp);
    }
    catch (Throwable t) {
    }
    return content;
  }

  private RelativeLayout createContainer()
  {
    RelativeLayout rl = new RelativeLayout(this);

    try
    {
      // As an ARGB int, 65535 has a zero alpha byte, so this background is transparent.
      rl.setBackgroundColor(65535);

      rl.setGravity(Gravity.CENTER);

      RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      rl.setLayoutParams(rp);
    }
    catch (Throwable t) {
    }
    return rl;
  }

  /**
   * An alternative client to PopupWebViewClient. It logs each URL, and its exceptions are not
   * caught.
   */
  class WebViewListener extends WebViewClient {
    public void onPageFinished(WebView view, String url) {
      // escape for use inside a single-quoted JavaScript string literal
      String message = popupJson.toString().replace("\\", "\\\\").replace("'", "\\'");
      webView.loadUrl("javascript:parseMessage('" + message + "')");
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
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setWebViewClient(new WebViewListener());
    webView.loadUrl(aUrl);
  }

  /**
   * Builds the same layout as createLayout, but exceptions propagate to the caller.
   */
  private RelativeLayout createPopupRelativeLayout(JSONObject mPopupJSON) {
    RelativeLayout rootRelativeLayout = null;
    rootRelativeLayout = initRootRelativeLayout();
    webView = new WebView(this);
    RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    rootRelativeLayout.addView(webView, popupLayoutParams);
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

  /**
   * Scales against a 320-pixel reference: the height in landscape and the width in portrait. Any
   * other orientation keeps a scale of 1.0. For example, a 720 px wide portrait screen gives a
   * scale of 2.25, so 10 dip becomes (int)(22.5 + 0.5) = 23.
   */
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

  /**
   * Approximates the diagonal in inches as the pixel diagonal divided by 160 times density. For
   * example, 1080x1920 at density 3 gives about 2202.9 / 480 ≈ 4.59, which counts as a phone
   * (true). At 7 inches or more it returns false.
   */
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
