package com.tendcloud.tenddata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventRule
{
  /**
   * Values matched in isValid: each type needs its own field (value, path, or same-prefix).
   */
  public static final int PROPAGATION_BY_VALUE = 1;
  public static final int PROPAGATION_BY_PATH = 2;
  public static final int PROPAGATION_BY_SAME = 3;
  private String eventId;
  private String eventPath;
  private String pagePath;
  private String eventName;
  private String eventValue;
  private int propagation;
  private List<EventParam> eventParams;
  private String eventSame;
  private JSONObject eventSameRules;

  public void setEventId(String paramString)
  {
    eventId = paramString;
  }

  public void setEventName(String paramString) {
    eventName = paramString;
  }

  public void setEventParams(List<EventParam> paramList) {
    eventParams = paramList;
  }

  public void setEventPath(String paramString) {
    eventPath = paramString;
  }

  public void setPagePath(String paramString) {
    pagePath = paramString;
  }

  public void setEventValue(String paramString) {
    eventValue = paramString;
  }

  public void setPropagation(int paramInt) {
    propagation = paramInt;
  }

  public void setEventSame(String paramString) {
    eventSame = paramString;
  }

  public void setEventSameRules(JSONObject paramJSONObject) {
    eventSameRules = paramJSONObject;
  }

  public JSONObject getEventSameRules() {
    return eventSameRules;
  }

  public String getEventSame() {
    return eventSame;
  }

  public String getEventPath() {
    return eventPath;
  }

  public int getPropagation() {
    return propagation;
  }

  public List<EventParam> getEventParams() {
    return eventParams;
  }

  public String getEventId() {
    return eventId;
  }

  public String getEventName() {
    return eventName;
  }

  public String getEventValue() {
    return eventValue;
  }

  public String getPagePath() {
    return pagePath;
  }

  @Override
  public String toString()
  {
    JSONObject localJSONObject = new JSONObject();
    // Null values are left out by JSONObject.put. Any error returns the fields added so far.
    try {
      localJSONObject.put("eventId", getEventId());
      localJSONObject.put("eventName", getEventName());
      localJSONObject.put("eventValue", getEventValue());
      localJSONObject.put("pagePath", getPagePath());
      localJSONObject.put("eventPath", getEventPath());
      localJSONObject.put("eventParams", getEventParams());
      localJSONObject.put("eventSame", getEventSame());
      localJSONObject.put("eventSameRules", getEventSameRules());
    }
    catch (Throwable localThrowable)
    {
    }
    return localJSONObject.toString();
  }

  //返回 true 表示规则缺少其传播类型所需的字段
  public boolean isValid() {
    try {
      // Despite the name, true means the rule is unusable. A missing id, a missing required field,
      // or an error all give true.
      if (TextUtils.isEmpty(getEventId()))
        return true;
      boolean bool = true;
      // A propagation outside 1 to 3 leaves the result true.
      switch (getPropagation()) {
      case 1:
        bool = TextUtils.isEmpty(getEventValue());
        break;
      case 2:
        bool = TextUtils.isEmpty(getEventPath());
        break;
      case 3:
        bool = TextUtils.isEmpty(getEventSame());
      }

      return bool;
    }
    catch (Throwable localThrowable) {
      CodelessLogger.eForInternal(localThrowable);
    }
    return true;
  }

  public static EventRule fromJson(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return null;
    }
    try {
      EventRule localEventRule = new EventRule();
      // optString turns absent keys into "", not null, so later isEmpty checks treat absent and
      // empty the same.
      localEventRule.setEventId(paramJSONObject.optString("eventId"));
      localEventRule.setEventName(paramJSONObject.optString("eventName"));
      localEventRule.setEventValue(paramJSONObject.optString("eventValue"));
      localEventRule.setPagePath(paramJSONObject.optString("pagePath"));
      localEventRule.setEventPath(paramJSONObject.optString("eventPath"));
      localEventRule.setEventSame(paramJSONObject.optString("eventSame"));
      localEventRule.setEventSameRules(paramJSONObject.optJSONObject("eventSameRules"));

      // Without this key eventParams stays null, and collectEventValues returns null for the rule.
      if (paramJSONObject.has("eventParams")) {
        JSONArray localJSONArray = paramJSONObject.optJSONArray("eventParams");
        // eventParams may arrive as a real array or as a string holding one. A string that is not
        // a JSON array throws, and the whole rule becomes null.
        if (localJSONArray == null) {
          String str = paramJSONObject.optString("eventParams");
          localJSONArray = new JSONArray(str);
        }
        List localList = new ArrayList();
        for (int i = 0; i < localJSONArray.length(); i++) {
          EventParam localEventParam = new EventParam();
          // Every element must be an object. One bad element discards the whole rule.
          JSONObject localJSONObject = (JSONObject)localJSONArray.getJSONObject(i);
          localEventParam.setKey(localJSONObject.optString("key"));
          localEventParam.setXpath(localJSONObject.optString("xpath"));
          localList.add(localEventParam);
        }
        localEventRule.setEventParams(localList);
      }
      return localEventRule; } catch (Throwable localThrowable) {
    }
    return null;
  }
}
