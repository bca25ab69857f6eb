/*
 * Holds one configured event rule: its id, name, page and view paths, value text, same-prefix and
 * parameter xpaths, which together describe the views it stands for. fromJson builds a rule from a
 * JSON object using opt lookups, so absent keys do not fail, and turns eventParams into EventParam
 * objects. isInvalid then checks that the field needed by the propagation type is filled. toString
 * writes the fields back out as JSON for logging.
 */
package com.tendcloud.tenddata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain mutable holder whose fields are set one at a time through setters; nothing is checked
 * until isInvalid is called.
 */
public final class EventRule
{
  /**
   * Values matched in isInvalid: each type needs its own field (value, path, or same-prefix).
   */
  public static final int PROPAGATION_BY_VALUE = 1;
  public static final int PROPAGATION_BY_PATH = 2;
  public static final int PROPAGATION_BY_SAME = 3;
  private String eventId;
  private String eventPath;
  private String pagePath;
  private String eventName;
  private String eventValue;
  /**
   * Holds one of the PROPAGATION_ constants; fromJson never sets it, so it stays 0 and the rule
   * reads as invalid until setPropagation is called.
   */
  private int propagation;
  private List<EventParam> eventParams;
  private String eventSame;
  private JSONObject eventSameRules;

  public void setEventId(String eventId)
  {
    this.eventId = eventId;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public void setEventParams(List<EventParam> eventParams) {
    this.eventParams = eventParams;
  }

  public void setEventPath(String eventPath) {
    this.eventPath = eventPath;
  }

  public void setPagePath(String pagePath) {
    this.pagePath = pagePath;
  }

  public void setEventValue(String eventValue) {
    this.eventValue = eventValue;
  }

  public void setPropagation(int propagation) {
    this.propagation = propagation;
  }

  public void setEventSame(String eventSame) {
    this.eventSame = eventSame;
  }

  public void setEventSameRules(JSONObject eventSameRules) {
    this.eventSameRules = eventSameRules;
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
    // Fields that are null are left out of the output, since org.json put with a null value
    // removes the key; propagation is never written.
    JSONObject json = new JSONObject();
    try {
      json.put("eventId", getEventId());
      json.put("eventName", getEventName());
      json.put("eventValue", getEventValue());
      json.put("pagePath", getPagePath());
      json.put("eventPath", getEventPath());
      json.put("eventParams", getEventParams());
      json.put("eventSame", getEventSame());
      json.put("eventSameRules", getEventSameRules());
    }
    catch (Throwable ignored)
    {
    }
    return json.toString();
  }

  //返回 true 表示规则缺少其传播类型所需的字段
  public boolean isInvalid() {
    try {
      // True means the rule is unusable. A missing id, a missing required field,
      // or an error all give true.
      if (TextUtils.isEmpty(getEventId()))
        return true;
      // Starts as true so that an unknown propagation value, such as the default 0, marks the rule
      // invalid.
      boolean invalid = true;
      switch (getPropagation()) {
      case PROPAGATION_BY_VALUE:
        invalid = TextUtils.isEmpty(getEventValue());
        break;
      case PROPAGATION_BY_PATH:
        invalid = TextUtils.isEmpty(getEventPath());
        break;
      case PROPAGATION_BY_SAME:
        invalid = TextUtils.isEmpty(getEventSame());
      }

      return invalid;
    }
    catch (Throwable t) {
      CodelessLogger.eForInternal(t);
    }
    return true;
  }

  public static EventRule fromJson(JSONObject json)
  {
    if (json == null) {
      return null;
    }
    try {
      EventRule rule = new EventRule();
      // optString gives an empty string for a missing key, so these fields are never null
      // afterwards; eventSameRules becomes null when absent or not an object.
      rule.setEventId(json.optString("eventId"));
      rule.setEventName(json.optString("eventName"));
      rule.setEventValue(json.optString("eventValue"));
      rule.setPagePath(json.optString("pagePath"));
      rule.setEventPath(json.optString("eventPath"));
      rule.setEventSame(json.optString("eventSame"));
      rule.setEventSameRules(json.optJSONObject("eventSameRules"));

      if (json.has("eventParams")) {
        // eventParams may arrive as a real JSON array or as a string holding array text; the
        // second form is parsed here, and bad text throws, making the whole method return null.
        JSONArray paramArray = json.optJSONArray("eventParams");
        if (paramArray == null) {
          String paramText = json.optString("eventParams");
          paramArray = new JSONArray(paramText);
        }
        // Each element must be an object, because getJSONObject throws otherwise and the rule is
        // dropped; when the key is absent the list stays null.
        List params = new ArrayList();
        for (int i = 0; i < paramArray.length(); i++) {
          EventParam param = new EventParam();
          JSONObject paramJson = paramArray.getJSONObject(i);
          param.setKey(paramJson.optString("key"));
          param.setXpath(paramJson.optString("xpath"));
          params.add(param);
        }
        rule.setEventParams(params);
      }
      return rule; } catch (Throwable ignored) {
    }
    return null;
  }
}
