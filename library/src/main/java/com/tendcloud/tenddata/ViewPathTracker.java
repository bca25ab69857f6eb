package com.tendcloud.tenddata;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds views by the path strings built here and matches them to rules. Paths look like
 * "DecorView[0]/LinearLayout[0]/MainContentView[0]/Button[2]#submit": class or fragment name,
 * index under the parent, and an optional "#" plus the resource entry name.
 */
public class ViewPathTracker
{
  private static final String LOG_TAG = ViewPathTracker.class.getSimpleName();
  static final int VIEW_PATH_TAG_KEY = 1413742593;
  static final int FRAGMENT_TAG_KEY = 1413742594;
  private static Pattern INDEX_PATTERN = Pattern.compile("\\[(\\d+)\\]");
  static final String MAIN_CONTENT_VIEW_NAME = "MainContentView";

  private ViewPathTracker() {}

  static String getViewText(View paramView)
  {
    // Returns null rather than "" when nothing is readable, so callers can test one value.
    Object localObject = "";
    if ((paramView instanceof EditText)) {
      int i = ((EditText)paramView).getInputType();
      // For these four input types the field's text is never read, so the result stays null.
      if ((i != 16) && (i != 128) && (i != 144) && (i != 224))
        localObject = ((EditText)paramView).getText();
    }
    else if ((paramView instanceof TextView)) {
      localObject = ((TextView)paramView).getText();
    } else {
      localObject = paramView.getContentDescription();
    }
    if (TextUtils.isEmpty((CharSequence)localObject)) {
      localObject = null;
    } else {
      localObject = ((CharSequence)localObject).toString();
    }
    return (String)localObject;
  }

  static boolean isViewVisibleToUser(View paramView)
  {
    // Anything other than visibility 0 is rejected before reflection is tried.
    if (paramView.getVisibility() != 0) {
      return false;
    }
    boolean bool = true;
    try {
      // The hidden method is reached by reflection. If that fails, a view that passed the
      // visibility check counts as visible.
      Method localMethod = Class.forName("android.view.View").getDeclaredMethod("isVisibleToUser", new Class[0]);
      localMethod.setAccessible(true);
      bool = ((Boolean)localMethod.invoke(paramView, new Object[0])).booleanValue();
    }
    catch (Throwable localThrowable) {
    }
    return bool;
  }

  public static void trackFragment(Object paramObject)
  {
    // Checking the library Fragment types first keeps the framework Fragment cast below from
    // running on them.
    if (!isSupportFragment(paramObject) && !(paramObject instanceof Fragment) && !isAndroidxFragment(paramObject)) {
      return;
    }
    String str = "";
    View localView = null;
    if (isSupportFragment(paramObject))
    {
      localView = ((android.support.v4.app.Fragment)paramObject).getView();
    }
    else if (isAndroidxFragment(paramObject))
    {
      //AndroidX Fragment
      localView = ((androidx.fragment.app.Fragment)paramObject).getView();
    } else {
      localView = ((Fragment)paramObject).getView();
    }
    // A fragment with no view yet has nothing to tag, so it is skipped.
    if (localView == null) {
      return;
    }
    ArrayList localArrayList = new ArrayList(16);
    if (isSupportFragment(paramObject))
      collectFragmentPath(paramObject, localArrayList);
      //如果是 AndroidX 包中的 Fragment
    else if (isAndroidxFragment(paramObject)) {
      collectAndroidxFragmentPath(paramObject, localArrayList);
    } else {
      collectFrameworkFragmentPath(paramObject, localArrayList);
    }
    // The collectors add the leaf first, so reading back to front puts the outermost parent first.
    // ["Inner", "/", "a.b.Outer"] becomes "a.b.Outer/Inner".
    for (int i = localArrayList.size() - 1; i >= 0; i--) {
      str = str + (String)localArrayList.get(i);
    }
    //simpleName 有混淆概率
    localView.setTag(1413742594, paramObject.getClass().getSimpleName());
    CodelessLogger.dForInternal("current fragment -> " + paramObject);
    setViewPathTag(localView, str);
  }

  private static void collectFragmentPath(Object paramObject, List<String> paramList)
  {
    android.support.v4.app.Fragment localFragment = (android.support.v4.app.Fragment)paramObject;
    // The leaf uses the simple name but parents use the full class name, so both forms appear in
    // one path.
    paramList.add(localFragment.getClass().getSimpleName());

    for (localFragment = localFragment.getParentFragment(); localFragment != null; localFragment = localFragment.getParentFragment()) {
      paramList.add("/");
      paramList.add(localFragment.getClass().getName());
    }
  }

  private static void collectAndroidxFragmentPath(Object paramObject, List<String> paramList) {
    androidx.fragment.app.Fragment localFragment = (androidx.fragment.app.Fragment)paramObject;
    paramList.add(localFragment.getClass().getSimpleName());

    for (localFragment = localFragment.getParentFragment(); localFragment != null; localFragment = localFragment.getParentFragment()) {
      paramList.add("/");
      paramList.add(localFragment.getClass().getName());
    }
  }

  private static void collectFrameworkFragmentPath(Object paramObject, List<String> paramList)
  {
    Fragment localFragment = (Fragment)paramObject;
    paramList.add(localFragment.getClass().getSimpleName());

    // Parent fragments are only walked from SDK 17 up; below that the path is just the fragment's
    // own name.
    if (SdkVersion.isAtLeast(17)) {
      localFragment = localFragment.getParentFragment();
      while (localFragment != null) {
        paramList.add("/");
        paramList.add(localFragment.getClass().getName());
        localFragment = localFragment.getParentFragment();
      }
    }
  }
  /*
  递归标记所有 View 的路径，要保证路径信息的正确性，每次设置的时候都需要向下递归标记
   */
  private static void setViewPathTag(View paramView, String paramString) {
    if (paramView != null) {
      // Each view's earlier path tag is overwritten.
      paramView.setTag(1413742593, paramString);
    }

    if ((paramView instanceof ViewGroup)) {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      for (int i = 0; i < localViewGroup.getChildCount(); i++)
        setViewPathTag(localViewGroup.getChildAt(i), paramString);
    }
  }
  //只比较两条路径从 MainContentView 开始的部分
  private static boolean isSameMainContentPath(String paramString1, String paramString2) {
    boolean bool = false;
    try
    {
      // Null paths never match. A path without "MainContentView" makes substring(-1) throw, which
      // is caught, so it never matches either.
      if ((paramString1 == null) || (paramString2 == null)) {
        return bool;
      }
      return paramString1.substring(paramString1.indexOf("MainContentView"))
              .equals(paramString2.substring(paramString2.indexOf("MainContentView")));
    } catch (Throwable localThrowable) {
    }
    return false;
  }

  public static EventRule matchEvent(View paramView, List<EventRule> paramList, boolean paramBoolean)
  {
    // A null or empty rule list short-circuits before the view path is built.
    if ((paramView == null) || (paramList == null) || (paramList.size() == 0)) {
      CodelessLogger.dForInternal(LOG_TAG, "empty reject");
      return null;
    }

    String str1 = getViewPath(paramView);
    CodelessLogger.dForInternal(LOG_TAG, "btn_path:" + str1);
    String str2 = null;
    if ((paramView instanceof TextView)) {
      str2 = ((TextView)paramView).getText().toString();
      CodelessLogger.dForInternal(LOG_TAG, "btn_value:" + str2);
    }

    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    // Rules are tried in list order and the first match wins. The checks run in order: page path
    // plus view id, main-content path, text, and finally the deferred "same" prefix.
    while (localIterator.hasNext()) {
      EventRule localEventRule = (EventRule)localIterator.next();
      String str3;
      if ((paramView.getTag(1413742593) != null) && (paramView.getTag(1413742593).equals(localEventRule.getPagePath())))
      {
        str3 = localEventRule.getEventPath()
                .substring(localEventRule.getEventPath().lastIndexOf("/"));

        if ((!TextUtils.isEmpty(str3)) && (str3.lastIndexOf("#") > -1) && (paramView.getId() != View.NO_ID)) {
          //保存的 eventPath 路径为 DetailPostActivity/LinearLayout[0]/MainContentView[0]/RightFrame/ImageView[1]#answer
          //找到 # 分隔符后字段才是 View id
          String str4 = str3.substring(str3.lastIndexOf("#") + 1);
          String str5 = paramView.getResources().getResourceEntryName(paramView.getId());
          if (!TextUtils.isEmpty(str4)) {
            if (str4.equals(str5)) {
              CodelessLogger.dForInternal(LOG_TAG, "view id matched");
              return localEventRule;
            }
          }
        }
      }

      if (isSameMainContentPath(str1, localEventRule.getEventPath())) {
        CodelessLogger.dForInternal(LOG_TAG, "view path matched");
        return localEventRule;
      }
      CodelessLogger.dForInternal(LOG_TAG, "btn_value:" + str2 + "||eventValue:" + localEventRule.getEventValue() + "||eventSame:" + localEventRule.getEventSame());
      // Text comparison ignores case, and an empty view text never matches.
      if ((!TextUtils.isEmpty(str2)) && (str2.equalsIgnoreCase(localEventRule.getEventValue()))) {
        CodelessLogger.dForInternal(LOG_TAG, "view value matched");
        return localEventRule;
      }
      // Rules with an eventSame prefix are only kept here. They are tried after every rule has
      // failed the direct checks.
      if (!TextUtils.isEmpty(localEventRule.getEventSame())) {
        localArrayList.add(localEventRule);
      }
    }
    CodelessLogger.dForInternal(LOG_TAG, "same elements:" + localArrayList.size());
    // The prefix fallback is used only when the caller enables it.
    if ((paramBoolean) && (localArrayList.size() > 0)) {
      Iterator localIterator2 = localArrayList.iterator();
      while (localIterator2.hasNext()) {
        EventRule localEventRule2 = (EventRule)localIterator2.next();
        if (str1.startsWith(localEventRule2.getEventSame())) {
          CodelessLogger.dForInternal(LOG_TAG, "view same matched");
          return localEventRule2;
        }
      }
    }
    CodelessLogger.dForInternal(LOG_TAG, "view none matched");
    return null;
  }

  //从当前控件路径的父节点查找绑定了参数key定义的 TextView 内容
  public static Map<String, Object> collectEventValues(View paramView, EventRule paramEventRule) {
    //控件参数定义为空，直接返回空
    if ((paramView == null) || (paramEventRule == null) || (paramEventRule.getEventParams() == null) || (paramEventRule.getEventParams().size() == 0)) {
      CodelessLogger.dForInternal(LOG_TAG, "getValue faild by null");
      return null;
    }
    //查询顶级父节点
    ArrayList localArrayList = new ArrayList(32);
    localArrayList.add(paramView);
    // Stops at the first parent that is not a ViewGroup, so the last entry is the topmost view in
    // the hierarchy.
    for (ViewParent localViewParent = paramView.getParent(); (localViewParent != null) && ((localViewParent instanceof ViewGroup)); localViewParent = localViewParent.getParent())
      localArrayList.add((View)localViewParent);
    View localView1 = (View)localArrayList.get(localArrayList.size() - 1);
    CodelessLogger.dForInternal(LOG_TAG, "rootView-----:" + localView1);
    HashMap localHashMap = new HashMap();
    //配置参数遍历
    for (Iterator localIterator = paramEventRule.getEventParams().iterator(); localIterator.hasNext(); ) {
      EventParam localEventParam = (EventParam)localIterator.next();
      // 从父节点查找参数key定义的 TextView 内容
      View localView2 = findViewByPath(localEventParam.getXpath(), (ViewGroup)localView1);
      CodelessLogger.dForInternal(LOG_TAG, "getTarget:" + localView2);
      // Only non-empty TextView text is stored. A repeated key keeps the value of the later
      // parameter. The map may come back empty.
      if ((localView2 != null) && ((localView2 instanceof TextView)) && (!TextUtils.isEmpty(((TextView)localView2).getText().toString())))
        localHashMap.put(localEventParam.getKey(), ((TextView)localView2).getText().toString());
    }
    CodelessLogger.dForInternal(LOG_TAG, "values:" + localHashMap.toString());
    return localHashMap;
  }

  private static View findViewByPath(String paramString, ViewGroup paramViewGroup)
  {
    if ((TextUtils.isEmpty(paramString)) || (paramViewGroup == null)) {
      return null;
    }
    View localView = null;

    int i = paramString.indexOf("MainContentView");
    // Paths that contain MainContentView after some prefix are cut to start there. The search then
    // starts from the view whose id is 16908290, since the prefix depends on the window.
    if (i > 0) {
      paramString = paramString.substring(i);
      paramViewGroup = (ViewGroup)paramViewGroup.findViewById(16908290);
    }
    try
    {
      ArrayList localArrayList = new ArrayList();
      Matcher localMatcher = INDEX_PATTERN.matcher(paramString);
      // Only the "[n]" indexes are used; class names and "#id" parts are ignored.
      // "MainContentView[0]/LinearLayout[1]/TextView[2]" gives [0, 1, 2].
      while (localMatcher.find()) {
        localArrayList.add(Integer.valueOf(Integer.parseInt(localMatcher.group(1))));
      }
      CodelessLogger.dForInternal(LOG_TAG, localArrayList.toString());
      // The first index names the starting group itself, so descent begins with the second. A
      // single index yields null.
      for (int j = 1; j < localArrayList.size(); j++) {
        if (j == localArrayList.size() - 1) {
          localView = paramViewGroup.getChildAt(((Integer)localArrayList.get(j)).intValue());
        }
        else {
          paramViewGroup = (ViewGroup)paramViewGroup.getChildAt(((Integer)localArrayList.get(j)).intValue());
          if (paramViewGroup == null) return localView;
        }
      }
    }
    catch (Exception localException) {
      CodelessLogger.dForInternal(LOG_TAG, "parse error:" + paramString);
      localException.printStackTrace();
      return null;
    }
    return localView;
  }

  /*
  先找到控件的所有父 View ，然后从顶层父节点开始，自上而下拼接出控件路径
   */
  public static String getViewPath(View paramView)
  {
    if (paramView == null) {
      return "";
    }

    ArrayList localArrayList = new ArrayList(32);
    localArrayList.add(paramView);
    // Same upward walk as in collectEventValues. The root is the last entry, and the path is
    // written from the root's child downward.
    for (ViewParent localViewParent = paramView.getParent(); (localViewParent != null) && ((localViewParent instanceof ViewGroup)); localViewParent = localViewParent.getParent())
      localArrayList.add((View)localViewParent);
    paramView = (View)localArrayList.get(localArrayList.size() - 1);
    StringBuilder localStringBuilder = new StringBuilder();
    if ("DecorView".equals(paramView.getClass().getSimpleName()))
      localStringBuilder.append("DecorView[0]/");
    String str;
    // A view with no ViewGroup root gets an empty path.
    if ((paramView instanceof ViewGroup)) {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      for (int i = -2 + localArrayList.size(); i >= 0; i--) {
        int j = 0;
        str = "";
        int k = 0;
        paramView = (View)localArrayList.get(i);
        if (paramView.getTag(1413742594) != null)
          str = (String)paramView.getTag(1413742594);
        else if (paramView.getId() == 16908290)
          str = "MainContentView";
        else {
          str = paramView.getClass().getSimpleName();
        }
        j = localViewGroup.indexOfChild(paramView);

        // Pager and list parents replace the raw child index with the page or adapter position.
        // This keeps the index stable when views are recycled or reordered. A negative
        // RecyclerView position keeps the child index.
        if ((FeatureSupport.hasSupportViewPager()) && ((localViewGroup instanceof ViewPager)))
          j = ((ViewPager)localViewGroup).getCurrentItem();
        else if ((FeatureSupport.hasAndroidxViewPager()) && ((localViewGroup instanceof androidx.viewpager.widget.ViewPager)))
          j = ((androidx.viewpager.widget.ViewPager)localViewGroup).getCurrentItem();
        else if ((localViewGroup instanceof AdapterView))
          j = ((AdapterView)localViewGroup).getPositionForView(paramView);
        else if ((FeatureSupport.hasSupportRecyclerView()) && ((localViewGroup instanceof RecyclerView))) {
          k = ((RecyclerView)localViewGroup).getChildAdapterPosition(paramView);
          if (k >= 0)
            j = k;
        }
        else if ((FeatureSupport.hasAndroidxRecyclerView()) && ((localViewGroup instanceof androidx.recyclerview.widget.RecyclerView))) {
          k = ((androidx.recyclerview.widget.RecyclerView)localViewGroup).getChildAdapterPosition(paramView);
          if (k >= 0) {
            j = k;
          }
        }
        String str2 = "";
        try
        {
          int m = paramView.getId();
          // Only ids above this threshold get a resource entry name. Lookup failures just leave
          // the "#" part off.
          if ((m > 2130706432) && (m != -1))
            str2 = paramView.getResources().getResourceEntryName(paramView.getId());
        } catch (Exception localException) {
          localException.printStackTrace();
        }
        String str3 = str + "[" + j + "]";
        if (!TextUtils.isEmpty(str2)) {
          str3 = str3 + "#" + str2;
        }
        localStringBuilder.append(str3);
        localStringBuilder.append("/");

        // The leaf ends the walk, so the path never goes past the view itself.
        if (!(paramView instanceof ViewGroup)) {
          break;
        }
        localViewGroup = (ViewGroup)paramView;
      }

      // Drops the trailing "/" added after the last segment.
      localStringBuilder.delete(localStringBuilder.lastIndexOf("/"), localStringBuilder.length());
      str = localStringBuilder.toString();
    }
    else {
      str = "";
    }
    return str;
  }

  static boolean isListLikeView(View paramView)
  {
    return ((paramView instanceof ListView)) || ((FeatureSupport.hasSupportRecyclerView()) && ((paramView instanceof RecyclerView))) || ((FeatureSupport.hasAndroidxRecyclerView()) && ((paramView instanceof androidx.recyclerview.widget.RecyclerView))) ;
  }

  static boolean isWebView(View paramView)
  {
    return paramView instanceof WebView;
  }

  public static boolean isSupportFragment(Object paramObject) {
    // Throwable is caught so a missing library class reports false instead of failing.
    try {
      return (FeatureSupport.hasSupportFragment()) && ((paramObject instanceof android.support.v4.app.Fragment));
    }
    catch (Throwable localThrowable) {
    }
    return false;
  }

  public static boolean isAndroidxFragment(Object paramObject) {
    try {
      return (FeatureSupport.hasAndroidxFragment()) && ((paramObject instanceof androidx.fragment.app.Fragment));
    }
    catch (Throwable localThrowable) {
    }
    return false;
  }

  static boolean isClickableView(View paramView)
  {
    if (paramView == null) {
      return false;
    }

    if (!paramView.isEnabled())
      return false;

    ViewParent localViewParent = paramView.getParent();

    // Items inside an AdapterView count as clickable only when the AdapterView has an item click
    // listener.
    if ((localViewParent instanceof AdapterView)) {
      return ((AdapterView)localViewParent).getOnItemClickListener() != null;
    }

    if ((paramView instanceof CompoundButton)) {
      // A RadioButton inside a RadioGroup is judged by the group's listener, not its own.
      if (((paramView instanceof RadioButton)) && ((localViewParent instanceof RadioGroup)))
      {
        return hasOnCheckedChangeListener((View)localViewParent);
      }
      return hasOnCheckedChangeListener(paramView);
    }
    // hasOnClickListeners exists from API 15. Earlier versions accept any clickable view.
    if (SdkVersion.isAtLeast(15)) {
      return (paramView.isClickable()) && (paramView.hasOnClickListeners());
    }
    return paramView.isClickable();
  }

  public static boolean hasOnCheckedChangeListener(View paramView)
  {
    try
    {
      Class localClass = paramView.getClass();
      // Climbs to the first of View, CompoundButton or RadioGroup and reads the private listener
      // field there. Any reflection failure reports no listener.
      while ((localClass != null) && (!View.class.getName().equals(localClass.getName())) && (!CompoundButton.class.getName().equals(localClass.getName())) && (!RadioGroup.class.getName().equals(localClass.getName()))) {
        localClass = localClass.getSuperclass();
      }
      Field localField = localClass.getDeclaredField("mOnCheckedChangeListener");
      localField.setAccessible(true);
      Object localObject = localField.get(paramView);
      return localObject != null;
    } catch (Throwable localThrowable) {
    }
    return false;
  }
}
