/*
 * Builds and compares string paths that identify views in a window, so that tapped views can be
 * matched against EventRule objects. trackFragment stamps a fragment's root view and all its
 * descendants with the fragment's page path and name as view tags. getViewPath walks from the top
 * ancestor down to the view, emitting "Name[index]#idName" segments and using the fragment tag as
 * a segment name where present. matchEvent tests a view against rules by page tag plus id, by the
 * path from MainContentView on, by text, and finally by same-prefix. collectEventValues reads
 * TextView text at each rule parameter's xpath through findViewByPath.
 */
package com.tendcloud.tenddata;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Build;
import android.text.InputType;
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

public class ViewPathTracker
{
  private static final String LOG_TAG = ViewPathTracker.class.getSimpleName();
  /**
   * Keys for View.setTag: the first holds the fragment page path copied onto every view under a
   * fragment, the second the fragment's simple class name on the fragment's root view.
   */
  static final int VIEW_PATH_TAG_KEY = 1413742593;
  static final int FRAGMENT_TAG_KEY = 1413742594;
  /**
   * Captures the number inside each "[n]" segment of a path; findViewByPath uses these numbers as
   * child indexes.
   */
  private static Pattern INDEX_PATTERN = Pattern.compile("\\[(\\d+)\\]");
  /**
   * Segment name given to the view whose id is android.R.id.content; path comparisons and lookups
   * start from this name, so the window-dependent prefix above it is ignored.
   */
  static final String MAIN_CONTENT_VIEW_NAME = "MainContentView";

  private ViewPathTracker() {}

  /**
   * Returns null rather than an empty string when no text is found. EditText text is read only
   * when its input type equals none of the four password variations; views that are not text views
   * fall back to their content description.
   */
  static String getViewText(View view)
  {
    Object text = "";
    if ((view instanceof EditText)) {
      int inputType = ((EditText)view).getInputType();
      if ((inputType != InputType.TYPE_NUMBER_VARIATION_PASSWORD) && (inputType != InputType.TYPE_TEXT_VARIATION_PASSWORD)
          && (inputType != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) && (inputType != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))
        text = ((EditText)view).getText();
    }
    else if ((view instanceof TextView)) {
      text = ((TextView)view).getText();
    } else {
      text = view.getContentDescription();
    }
    if (TextUtils.isEmpty((CharSequence)text)) {
      text = null;
    } else {
      text = ((CharSequence)text).toString();
    }
    return (String)text;
  }

  static boolean isViewVisibleToUser(View view)
  {
    // Anything other than VISIBLE is rejected before reflection is tried.
    if (view.getVisibility() != View.VISIBLE) {
      return false;
    }
    boolean visible = true;
    // Calls the framework's hidden isVisibleToUser by reflection; if the lookup or call fails, the
    // view counts as visible because it already passed the VISIBLE check.
    try {
      Method method = Class.forName("android.view.View").getDeclaredMethod("isVisibleToUser", new Class[0]);
      method.setAccessible(true);
      visible = ((Boolean)method.invoke(view, new Object[0])).booleanValue();
    }
    catch (Throwable ignored) {
    }
    return visible;
  }

  public static void trackFragment(Object fragment)
  {
    // Objects that are not one of the three fragment kinds are ignored, as are fragments whose
    // view has not been created yet.
    if (!isSupportFragment(fragment) && !(fragment instanceof Fragment) && !isAndroidxFragment(fragment)) {
      return;
    }
    String path = "";
    View fragmentView = null;
    if (isSupportFragment(fragment))
    {
      fragmentView = ((android.support.v4.app.Fragment)fragment).getView();
    }
    else if (isAndroidxFragment(fragment))
    {
      //AndroidX Fragment
      fragmentView = ((androidx.fragment.app.Fragment)fragment).getView();
    } else {
      fragmentView = ((Fragment)fragment).getView();
    }
    if (fragmentView == null) {
      return;
    }
    ArrayList parts = new ArrayList(16);
    if (isSupportFragment(fragment))
      collectFragmentPath(fragment, parts);
      //如果是 AndroidX 包中的 Fragment
    else if (isAndroidxFragment(fragment)) {
      collectAndroidxFragmentPath(fragment, parts);
    } else {
      collectFrameworkFragmentPath(fragment, parts);
    }
    // Parts were collected from the fragment outward, so reading them backwards puts the outermost
    // parent first; for fragment C inside P the list [C, "/", pkg.P] becomes "pkg.P/C".
    for (int i = parts.size() - 1; i >= 0; i--) {
      path = path + (String)parts.get(i);
    }
    //simpleName 有混淆概率
    fragmentView.setTag(FRAGMENT_TAG_KEY, fragment.getClass().getSimpleName());
    CodelessLogger.dForInternal("current fragment -> " + fragment);
    // Children added to the hierarchy after this call carry no path tag until trackFragment runs
    // again.
    setViewPathTag(fragmentView, path);
  }

  private static void collectFragmentPath(Object fragmentObject, List<String> parts)
  {
    android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment)fragmentObject;
    parts.add(fragment.getClass().getSimpleName());

    // The fragment itself is recorded by simple name but each parent by its fully qualified name,
    // so the parent prefix of a page path includes package names.
    for (fragment = fragment.getParentFragment(); fragment != null; fragment = fragment.getParentFragment()) {
      parts.add("/");
      parts.add(fragment.getClass().getName());
    }
  }

  private static void collectAndroidxFragmentPath(Object fragmentObject, List<String> parts) {
    androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment)fragmentObject;
    parts.add(fragment.getClass().getSimpleName());

    for (fragment = fragment.getParentFragment(); fragment != null; fragment = fragment.getParentFragment()) {
      parts.add("/");
      parts.add(fragment.getClass().getName());
    }
  }

  private static void collectFrameworkFragmentPath(Object fragmentObject, List<String> parts)
  {
    Fragment fragment = (Fragment)fragmentObject;
    parts.add(fragment.getClass().getSimpleName());

    // getParentFragment exists on framework fragments only from API 17, so on older devices the
    // path is just the fragment's own name.
    if (SdkVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      fragment = fragment.getParentFragment();
      while (fragment != null) {
        parts.add("/");
        parts.add(fragment.getClass().getName());
        fragment = fragment.getParentFragment();
      }
    }
  }
  /*
  递归标记所有 View 的路径，要保证路径信息的正确性，每次设置的时候都需要向下递归标记
   */
  private static void setViewPathTag(View view, String path) {
    if (view != null) {
      view.setTag(VIEW_PATH_TAG_KEY, path);
    }

    // Recurses through every descendant, so any tapped child can be checked against a rule's
    // pagePath by reading its own tag.
    if ((view instanceof ViewGroup)) {
      ViewGroup group = (ViewGroup)view;
      for (int i = 0; i < group.getChildCount(); i++)
        setViewPathTag(group.getChildAt(i), path);
    }
  }
  //只比较两条路径从 MainContentView 开始的部分
  private static boolean isSameMainContentPath(String path1, String path2) {
    boolean matched = false;
    try
    {
      if ((path1 == null) || (path2 == null)) {
        return matched;
      }
      // Compares the suffixes starting at the first "MainContentView"; when a path lacks that
      // name, indexOf returns -1, substring throws and the catch yields false. For example
      // "DecorView[0]/X[0]/MainContentView[0]/Button[1]" and "Y[0]/MainContentView[0]/Button[1]"
      // match.
      return path1.substring(path1.indexOf(MAIN_CONTENT_VIEW_NAME))
              .equals(path2.substring(path2.indexOf(MAIN_CONTENT_VIEW_NAME)));
    } catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * The first matching rule in list order wins. Each rule gets three tests before the next rule is
   * tried: same page tag plus an equal id name from the last eventPath segment, equal paths from
   * MainContentView on, then case-insensitive text equality. Rules with eventSame are tried only
   * after every rule has failed, and only when matchSame is true.
   */
  public static EventRule matchEvent(View view, List<EventRule> rules, boolean matchSame)
  {
    if ((view == null) || (rules == null) || (rules.size() == 0)) {
      CodelessLogger.dForInternal(LOG_TAG, "empty reject");
      return null;
    }

    String viewPath = getViewPath(view);
    CodelessLogger.dForInternal(LOG_TAG, "btn_path:" + viewPath);
    String viewText = null;
    if ((view instanceof TextView)) {
      viewText = ((TextView)view).getText().toString();
      CodelessLogger.dForInternal(LOG_TAG, "btn_value:" + viewText);
    }

    ArrayList sameRules = new ArrayList();
    Iterator iterator = rules.iterator();
    while (iterator.hasNext()) {
      EventRule rule = (EventRule)iterator.next();
      String lastSegment;
      if ((view.getTag(VIEW_PATH_TAG_KEY) != null) && (view.getTag(VIEW_PATH_TAG_KEY).equals(rule.getPagePath())))
      {
        // The last segment keeps its leading "/", as in "/ImageView[1]#answer"; the id name is the
        // text after the final "#".
        lastSegment = rule.getEventPath()
                .substring(rule.getEventPath().lastIndexOf("/"));

        if ((!TextUtils.isEmpty(lastSegment)) && (lastSegment.lastIndexOf("#") > -1) && (view.getId() != View.NO_ID)) {
          //保存的 eventPath 路径为 DetailPostActivity/LinearLayout[0]/MainContentView[0]/RightFrame/ImageView[1]#answer
          //找到 # 分隔符后字段才是 View id
          String ruleIdName = lastSegment.substring(lastSegment.lastIndexOf("#") + 1);
          // Matching on the resource entry name lets the rule hit the view even when the index
          // part of its path has changed.
          String viewIdName = view.getResources().getResourceEntryName(view.getId());
          if (!TextUtils.isEmpty(ruleIdName)) {
            if (ruleIdName.equals(viewIdName)) {
              CodelessLogger.dForInternal(LOG_TAG, "view id matched");
              return rule;
            }
          }
        }
      }

      if (isSameMainContentPath(viewPath, rule.getEventPath())) {
        CodelessLogger.dForInternal(LOG_TAG, "view path matched");
        return rule;
      }
      CodelessLogger.dForInternal(LOG_TAG, "btn_value:" + viewText + "||eventValue:" + rule.getEventValue() + "||eventSame:" + rule.getEventSame());
      if ((!TextUtils.isEmpty(viewText)) && (viewText.equalsIgnoreCase(rule.getEventValue()))) {
        CodelessLogger.dForInternal(LOG_TAG, "view value matched");
        return rule;
      }
      if (!TextUtils.isEmpty(rule.getEventSame())) {
        sameRules.add(rule);
      }
    }
    CodelessLogger.dForInternal(LOG_TAG, "same elements:" + sameRules.size());
    if ((matchSame) && (sameRules.size() > 0)) {
      Iterator sameIterator = sameRules.iterator();
      while (sameIterator.hasNext()) {
        EventRule sameRule = (EventRule)sameIterator.next();
        // eventSame is a path prefix, so one rule can cover every view whose path starts with it.
        if (viewPath.startsWith(sameRule.getEventSame())) {
          CodelessLogger.dForInternal(LOG_TAG, "view same matched");
          return sameRule;
        }
      }
    }
    CodelessLogger.dForInternal(LOG_TAG, "view none matched");
    return null;
  }

  //从当前控件路径的父节点查找绑定了参数key定义的 TextView 内容
  public static Map<String, Object> collectEventValues(View view, EventRule rule) {
    //控件参数定义为空，直接返回空
    if ((view == null) || (rule == null) || (rule.getEventParams() == null) || (rule.getEventParams().size() == 0)) {
      CodelessLogger.dForInternal(LOG_TAG, "getValue faild by null");
      return null;
    }
    //查询顶级父节点
    ArrayList parents = new ArrayList(32);
    parents.add(view);
    // Walks up while parents are ViewGroups, so the last entry is the topmost view of the window
    // and each xpath is resolved from there.
    for (ViewParent parent = view.getParent(); (parent != null) && ((parent instanceof ViewGroup)); parent = parent.getParent())
      parents.add((View)parent);
    View rootView = (View)parents.get(parents.size() - 1);
    CodelessLogger.dForInternal(LOG_TAG, "rootView-----:" + rootView);
    HashMap values = new HashMap();
    //配置参数遍历
    for (Iterator iterator = rule.getEventParams().iterator(); iterator.hasNext(); ) {
      EventParam param = (EventParam)iterator.next();
      // 从父节点查找参数key定义的 TextView 内容
      View target = findViewByPath(param.getXpath(), (ViewGroup)rootView);
      CodelessLogger.dForInternal(LOG_TAG, "getTarget:" + target);
      if ((target != null) && ((target instanceof TextView)) && (!TextUtils.isEmpty(((TextView)target).getText().toString())))
        values.put(param.getKey(), ((TextView)target).getText().toString());
    }
    CodelessLogger.dForInternal(LOG_TAG, "values:" + values.toString());
    return values;
  }

  private static View findViewByPath(String path, ViewGroup group)
  {
    if ((TextUtils.isEmpty(path)) || (group == null)) {
      return null;
    }
    View found = null;

    int start = path.indexOf(MAIN_CONTENT_VIEW_NAME);
    // Paths that contain MainContentView after some prefix are cut to start there. The search then
    // starts from the view whose id is android.R.id.content, since the prefix depends on the window.
    if (start > 0) {
      path = path.substring(start);
      group = (ViewGroup)group.findViewById(android.R.id.content);
    }
    try
    {
      ArrayList indexes = new ArrayList();
      Matcher matcher = INDEX_PATTERN.matcher(path);
      while (matcher.find()) {
        indexes.add(Integer.valueOf(Integer.parseInt(matcher.group(1))));
      }
      CodelessLogger.dForInternal(LOG_TAG, indexes.toString());
      // The first index belongs to the start view itself, such as MainContentView[0], so descent
      // starts at the second. For "MainContentView[0]/LinearLayout[2]/TextView[1]" the numbers are
      // [0,2,1], giving child 2 of the content view and then that child's child 1. With one number
      // or none, nothing is found.
      for (int j = 1; j < indexes.size(); j++) {
        if (j == indexes.size() - 1) {
          found = group.getChildAt(((Integer)indexes.get(j)).intValue());
        }
        else {
          // Each middle step must be a ViewGroup: a child that is not a group makes the cast throw
          // and the catch returns null, and a missing child returns null here.
          group = (ViewGroup)group.getChildAt(((Integer)indexes.get(j)).intValue());
          if (group == null) return found;
        }
      }
    }
    catch (Exception e) {
      CodelessLogger.dForInternal(LOG_TAG, "parse error:" + path);
      e.printStackTrace();
      return null;
    }
    return found;
  }

  /*
  先找到控件的所有父 View ，然后从顶层父节点开始，自上而下拼接出控件路径
   */
  public static String getViewPath(View view)
  {
    if (view == null) {
      return "";
    }

    // Parents are collected bottom-up, with the view first and the topmost ancestor last; the loop
    // below reads them from the end to build the path top-down.
    ArrayList parents = new ArrayList(32);
    parents.add(view);
    for (ViewParent parent = view.getParent(); (parent != null) && ((parent instanceof ViewGroup)); parent = parent.getParent())
      parents.add((View)parent);
    view = (View)parents.get(parents.size() - 1);
    StringBuilder builder = new StringBuilder();
    // The top view adds a segment only when its class is DecorView.
    if ("DecorView".equals(view.getClass().getSimpleName()))
      builder.append("DecorView[0]/");
    String str;
    if ((view instanceof ViewGroup)) {
      ViewGroup parentGroup = (ViewGroup)view;
      for (int i = -2 + parents.size(); i >= 0; i--) {
        int index = 0;
        str = "";
        int adapterPosition = 0;
        view = (View)parents.get(i);
        if (view.getTag(FRAGMENT_TAG_KEY) != null)
          str = (String)view.getTag(FRAGMENT_TAG_KEY);
        else if (view.getId() == android.R.id.content)
          str = MAIN_CONTENT_VIEW_NAME;
        else {
          str = view.getClass().getSimpleName();
        }
        // The default index is the position among the parent's children; pagers, adapter views and
        // recycler views replace it with the current page or adapter position, so the path follows
        // the data item rather than the recycled child slot.
        index = parentGroup.indexOfChild(view);

        if ((FeatureSupport.hasSupportViewPager()) && ((parentGroup instanceof ViewPager)))
          index = ((ViewPager)parentGroup).getCurrentItem();
        else if ((FeatureSupport.hasAndroidxViewPager()) && ((parentGroup instanceof androidx.viewpager.widget.ViewPager)))
          index = ((androidx.viewpager.widget.ViewPager)parentGroup).getCurrentItem();
        else if ((parentGroup instanceof AdapterView))
          index = ((AdapterView)parentGroup).getPositionForView(view);
        else if ((FeatureSupport.hasSupportRecyclerView()) && ((parentGroup instanceof RecyclerView))) {
          adapterPosition = ((RecyclerView)parentGroup).getChildAdapterPosition(view);
          if (adapterPosition >= 0)
            index = adapterPosition;
        }
        else if ((FeatureSupport.hasAndroidxRecyclerView()) && ((parentGroup instanceof androidx.recyclerview.widget.RecyclerView))) {
          adapterPosition = ((androidx.recyclerview.widget.RecyclerView)parentGroup).getChildAdapterPosition(view);
          if (adapterPosition >= 0) {
            index = adapterPosition;
          }
        }
        String idName = "";
        try
        {
          int id = view.getId();
          // Only ids above this value get a "#name" suffix, and a failed lookup just leaves the
          // suffix off. A full result looks like
          // "DecorView[0]/LinearLayout[0]/MainContentView[0]/Button[1]#ok".
          if ((id > 2130706432) && (id != View.NO_ID))
            idName = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
          e.printStackTrace();
        }
        String segment = str + "[" + index + "]";
        if (!TextUtils.isEmpty(idName)) {
          segment = segment + "#" + idName;
        }
        builder.append(segment);
        builder.append("/");

        // Only the target itself can fail to be a ViewGroup, so the path ends there.
        if (!(view instanceof ViewGroup)) {
          break;
        }
        parentGroup = (ViewGroup)view;
      }

      // Drops the trailing "/" appended after the last segment.
      builder.delete(builder.lastIndexOf("/"), builder.length());
      str = builder.toString();
    }
    else {
      // A top view that is not a ViewGroup has no children to index, so the path is empty.
      str = "";
    }
    return str;
  }

  static boolean isListLikeView(View view)
  {
    // ListView always counts as list-like; each recycler type counts only when FeatureSupport
    // reports its library present.
    return ((view instanceof ListView)) || ((FeatureSupport.hasSupportRecyclerView()) && ((view instanceof RecyclerView))) || ((FeatureSupport.hasAndroidxRecyclerView()) && ((view instanceof androidx.recyclerview.widget.RecyclerView))) ;
  }

  static boolean isWebView(View view)
  {
    return view instanceof WebView;
  }

  public static boolean isSupportFragment(Object object) {
    try {
      // The FeatureSupport check runs first, so the instanceof test is not reached when the
      // fragment classes are absent; any error while loading them reads as false.
      return (FeatureSupport.hasSupportFragment()) && ((object instanceof android.support.v4.app.Fragment));
    }
    catch (Throwable ignored) {
    }
    return false;
  }

  public static boolean isAndroidxFragment(Object object) {
    try {
      return (FeatureSupport.hasAndroidxFragment()) && ((object instanceof androidx.fragment.app.Fragment));
    }
    catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * Decides whether a tap on the view would reach a listener: the item click listener of an
   * AdapterView parent, the checked-change listener for compound buttons, otherwise the click
   * listener.
   */
  static boolean isClickableView(View view)
  {
    if (view == null) {
      return false;
    }

    if (!view.isEnabled())
      return false;

    ViewParent parent = view.getParent();

    if ((parent instanceof AdapterView)) {
      return ((AdapterView)parent).getOnItemClickListener() != null;
    }

    if ((view instanceof CompoundButton)) {
      if (((view instanceof RadioButton)) && ((parent instanceof RadioGroup)))
      {
        // A RadioButton inside a RadioGroup reports checks through the group, so the group's
        // listener is looked up instead.
        return hasOnCheckedChangeListener((View)parent);
      }
      return hasOnCheckedChangeListener(view);
    }
    // hasOnClickListeners exists only from API 15; older devices fall back to the clickable flag
    // alone.
    if (SdkVersion.isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
      return (view.isClickable()) && (view.hasOnClickListeners());
    }
    return view.isClickable();
  }

  public static boolean hasOnCheckedChangeListener(View view)
  {
    try
    {
      // Climbs the class chain to the first of View, CompoundButton or RadioGroup and reads its
      // private mOnCheckedChangeListener by reflection; reaching View finds no such field, so
      // getDeclaredField throws and the result is false.
      Class clazz = view.getClass();
      while ((clazz != null) && (!View.class.getName().equals(clazz.getName())) && (!CompoundButton.class.getName().equals(clazz.getName())) && (!RadioGroup.class.getName().equals(clazz.getName()))) {
        clazz = clazz.getSuperclass();
      }
      Field field = clazz.getDeclaredField("mOnCheckedChangeListener");
      field.setAccessible(true);
      Object listener = field.get(view);
      return listener != null;
    } catch (Throwable ignored) {
    }
    return false;
  }
}
