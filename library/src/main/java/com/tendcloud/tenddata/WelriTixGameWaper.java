/*
 * Turns in-app message rules fetched from a server into alerts that pop up when matching game
 * events occur, and also forwards push-channel registration ids. fetchRules and onGameEventOccur
 * only post messages to sPushHandler, so the rule download and the event checks run one at a time
 * on that handler's looper. Rules, their version, the per-event show history and each channel's
 * last push id are all kept in one private SharedPreferences file. appMessageRules holds the
 * parsed rules, keyed by event id, and is rebuilt after each download. An event shows its message
 * only when its rule passes both the system checks and the parameter checks.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.welritix.android.common.NetworkProfile;
import com.welritix.android.common.Utils;
import com.tendcloud.tenddata.entity.EventBase;
import com.tendcloud.tenddata.entity.EventCustomEvent;
import com.tendcloud.tenddata.entity.EventPushToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelriTixGameWaper
{

  /**
   * Its names are used as the prefix of the stored id key, for example "jpushid", and are sent as
   * the platform name in the token event.
   */
  public enum PushChannel {
    baidu, getui, jpush, nick;
  }

  final static int MSG_FETCH_RULES = 0X01;
  final static int MSG_TRIGGER_OCCUR = 0X02;
  private static String baseFetchUrl = "http://203.0.113.5:9092/api/inappMsg/";
  /**
   * When false, a download is in progress and further fetch requests skip the network step.
   */
  static boolean isFetchCompleted = true;
  private static final String NAME = "WelriTix_Push_SharedPreferences";
  final static String ruleVersionKey = "inappversion";
  final static String rulebody = "inappbody";
  final static String showcountKey = "showcountkey";
  /**
   * Maps an event id (or a custom event's action id) to its whole message entry, which holds
   * "rule" and "msg". It stays null until some rules are stored.
   */
  static JSONObject appMessageRules = null;
  static JSONObject showCountObj = null;

  /**
   * Created when the class loads, so WelriTixGA.sPushMessage must already be running by then.
   * Because the handler uses that thread's looper, a rule download blocks later event checks until
   * it finishes.
   */
  private static Handler sPushHandler = new Handler(
      WelriTixGA.sPushMessage.getLooper())
  {
    @Override
    public void handleMessage( Message msg )
    {
      switch ( msg.what )
      {
        case MSG_FETCH_RULES:

          getInAppMessageRules();

          break;
        case MSG_TRIGGER_OCCUR:

          EventBase event = (EventBase) msg.obj;
          handleEventOccurMessage( event );

          break;
      }
    };
  };

  static String TAG = WelriTixGameWaper.class.getSimpleName();

  /**
   * Reports a registration id only when it differs from the one last stored for that channel, so
   * repeated callbacks with the same id send nothing. The token event is queued twice on the
   * controller handler: once right away and once 3000 ms later. If the manifest has no app key for
   * the channel, the new id is still stored but no event is sent.
   */
  public synchronized static void onPushIdReceived(
      Context context, String pushid, PushChannel platform )
  {
    TDGALog.i( TAG, "onPushIdReceived()#platform:" + platform + "----pushid:"
        + pushid );
    if ( setKeyValue( context, platform + "id", pushid ) )
    {
      TDGALog.d( TAG, "push id new()#" + "platform:" + platform + "----pushid:"
          + pushid );

      String appid = Utils.getStringFromMetaData( context,
          getAppidMetaDataKey( platform ) );
      if ( appid != null )
      {
        EventPushToken eventToken = new EventPushToken( appid, pushid,
            platform.name() );
        Handler h = ControllerHandler.getHandler();
        Message msg = Message.obtain( h, ControllerHandler.MSG_PUSH_TOKEN,
            eventToken );
        h.sendMessage( msg );
        Message msg2 = Message.obtain( h, ControllerHandler.MSG_PUSH_TOKEN,
            eventToken );
        h.sendMessageDelayed( msg2, 3000 );
      }
      else
        TDGALog.e( "onPushIdReceived()# push appid is null "
            + platform.name() );

    }
  }

  /**
   * Does nothing until rules have been loaded. Any JSON or cast failure is only logged, so a
   * malformed rule never reaches the caller.
   */
  protected static void handleEventOccurMessage( EventBase event )
  {
    if ( event != null && appMessageRules != null )
    {
      try
      {
        String eventid = event.getEventId();

        // A "G8" event is looked up by its action id rather than "G8", so each custom action can
        // have its own rule. This assumes that such events are EventCustomEvent instances.
        if ( eventid.equals( "G8" ) )
          eventid = ( (EventCustomEvent) event ).getActionId();

        if ( appMessageRules.has( eventid ) )
        {
          JSONObject jruleObj = appMessageRules.getJSONObject( eventid )
              .getJSONObject( "rule" );

          // Both checks must pass. checkSystemParams runs first and returns false for an empty
          // "system" array, which means a rule with no system conditions never shows.
          if ( checkSystemParams( jruleObj.getJSONArray( "system" ) )
              && checkEventParamsByEventID( event, jruleObj.getJSONArray(
                  "params" ) ) )
          {
            JSONObject msgObj = appMessageRules.getJSONObject( eventid )
                .getJSONObject( "msg" );
            WelriTixPushUtils.showAlertView( WelriTixGA.context,
                msgObj, true );
          }
          else
            TDGALog.e( "checkSystemParams no:"
                + jruleObj.getJSONArray( "system" ).toString() );
        }

      }
      catch ( JSONException e )
      {
        TDGALog.e( e.toString() );
      }
      catch ( Exception ex )
      {
        TDGALog.e( ex.toString() );
      }
    }
  }

  /**
   * Returns false and writes nothing when the stored value matches ignoring case. Because a
   * missing key reads as "-1", storing "-1" on a fresh key also returns false. commit writes
   * synchronously on the calling thread.
   */
  public static boolean setKeyValue( Context context, String key, String value )
  {
    SharedPreferences settings = context.getSharedPreferences( NAME,
        Context.MODE_PRIVATE );
    String oldValues = settings.getString( key, "-1" );
    if ( oldValues.equalsIgnoreCase( value ) )
      return false;
    SharedPreferences.Editor editor = settings.edit();
    editor.putString( key, value );
    editor.commit();
    return true;
  }

  /**
   * Returns "-1" for a missing key, so callers must treat "-1" as "never set".
   */
  public static String getPreferences( Context context, String key )
  {
    SharedPreferences settings = context.getSharedPreferences( NAME,
        Context.MODE_PRIVATE );
    return settings.getString( key, "-1" );
  }

  /**
   * Writes the value even when it has not changed, for data such as the rule body, where change
   * detection is not wanted.
   */
  public static void setPreferenceForce( Context ctx, String key,
      String value )
  {
    SharedPreferences settings = ctx.getSharedPreferences( NAME,
        Context.MODE_PRIVATE );
    SharedPreferences.Editor editor = settings.edit();
    editor.putString( key, value );
    editor.commit();
  }

  public static void onGameEventOccur( EventBase event )
  {
    Message msg = Message.obtain();
    msg.what = MSG_TRIGGER_OCCUR;
    msg.obj = event;
    sPushHandler.sendMessage( msg );
  }

  public static void fetchRules()
  {
    sPushHandler.sendEmptyMessage( MSG_FETCH_RULES );
  }

  /**
   * getui has no case and keeps the default "PUSH_APPID".
   */
  private static String getAppidMetaDataKey( PushChannel channel )
  {
    String appidKey = "PUSH_APPID";
    switch ( channel )
    {
      case baidu:
        appidKey = "api_key";
        break;
      case nick:
        appidKey = "MPUSH_APPKEY";
        break;
      case jpush:
        appidKey = "JPUSH_APPKEY";
        break;
    }
    return appidKey;
  }

  private static void getInAppMessageRules()
  {

    // Loads the stored rules before trying the network, so events can still match the last saved
    // rules when offline or when the download fails.
    appMessageRules = generateInAppMessageRuleObj();

    if ( NetworkProfile.isNetworkConnected( WelriTixGA.context )
        && isFetchCompleted )
    {
      // The flag is reset at the end of the method on every path, including when the download was
      // skipped.
      isFetchCompleted = false;
      // the system property welritix.host (host[:port]) points the fetch at another server
      String host = System.getProperty( "welritix.host" );
      String baseFetchUrl = host == null ? WelriTixGameWaper.baseFetchUrl
          : "http://" + host + "/api/inappMsg/";
      HttpClient getClient = new DefaultHttpClient();
      // The path is appId/version. On the first fetch no version is stored, so "-1" is sent.
      HttpGet request = new HttpGet( baseFetchUrl + WelriTixGA.appId
          + "/" + getPreferences( WelriTixGA.context, ruleVersionKey ) );

      TDGALog.d( "fetchRuleURL-->" + baseFetchUrl + WelriTixGA.appId + "/"
          + getPreferences( WelriTixGA.context, ruleVersionKey ) );
      try
      {
        HttpResponse response = getClient.execute( request );
        if ( response.getStatusLine().getStatusCode() == 200 )
        {
          // The response body is always read as gzip, whatever headers the server sends.
          GZIPInputStream gzipin = new GZIPInputStream( response.getEntity()
              .getContent() );
          StringBuilder jsonBuilder = new StringBuilder();
          // collect all bytes first so multi-byte characters are not split
          ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
          byte[] bts = new byte[100];
          int len;
          while ( -1 != ( len = gzipin.read( bts ) ) )
          {
            jsonBytes.write( bts, 0, len );
          }
          jsonBuilder.append( jsonBytes.toString( "utf-8" ) );

          try
          {
            JSONObject resultJson = new JSONObject( jsonBuilder.toString() );
            // Only code 101 with a "data" object updates anything. Any other code keeps the stored
            // version and rules.
            if ( resultJson != null && resultJson.has( "code" )
                && ( resultJson.getInt( "code" ) == 101 ) )
            {
              TDGALog.d( "fetch push rule--->" + jsonBuilder.toString() );
              if ( resultJson.has( "data" ) )
              {
                int version = resultJson.getJSONObject( "data" ).getInt(
                    "version" );
                // The version and the body are saved before the rules are re-parsed, so the next
                // request asks for changes after this version.
                setKeyValue( WelriTixGA.context, ruleVersionKey, version
                    + "" );
                setPreferenceForce( WelriTixGA.context, rulebody,
                    resultJson.getJSONObject( "data" ).toString() );
                appMessageRules = generateInAppMessageRuleObj();
              }
            }
          }
          catch ( JSONException e )
          {
            TDGALog.e( "fetch push rule#" + e.toString() );
          }
        }
      }
      catch ( ClientProtocolException e )
      {
        e.printStackTrace();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
    }
    isFetchCompleted = true;
  }

  /**
   * Returns null if the stored body is missing (the "-1" default is not a JSON object) or has no
   * "msgs" array. Entries whose rule has no "event" are skipped. If two entries name the same
   * event, the later one replaces the earlier.
   */
  private static JSONObject generateInAppMessageRuleObj()
  {
    JSONObject resultObj = null;
    final String ruleString = getPreferences( WelriTixGA.context,
        rulebody );
    try
    {
      JSONObject obj = new JSONObject( ruleString );
      if ( obj.has( "msgs" )
          && obj.get( "msgs" ).getClass().equals( JSONArray.class ) )
      {
        JSONArray msgs = obj.getJSONArray( "msgs" );
        resultObj = new JSONObject();

        for ( int i = 0; i < msgs.length(); i++ )
        {
          try
          {
            // 将规则表中的event作为本地key
            String event = msgs.getJSONObject( i ).getJSONObject( "rule" )
                .getString( "event" );
            resultObj.put( event, msgs.getJSONObject( i ) );
          }
          catch ( Exception e )
          {
            e.printStackTrace();
          }
        }
      }
    }
    catch ( Exception e )
    {
      TDGALog.e( "generateInAppMessageRuleObj()#" + e.getMessage() );
    }

    return resultObj;
  }

  /**
   * Limits how often an event's message may show. Each interval item {count, key, val} looks at
   * the count-th most recent show time. For example, with five stored times and count 3, that is
   * index 2; if key is "hour" and val is 24, the check fails when that show was less than 24 hours
   * ago. An empty interval list fails, while no stored history passes.
   */
  private static boolean checkInterval( String eventId,
      JSONArray jsonIntervals )
  {
    if ( jsonIntervals == null || jsonIntervals.length() == 0 )
    {
      return false;
    }

    boolean checkresult = true;
    String showCountStr = getPreferences( WelriTixGA.context,
        showcountKey );
    JSONObject showCountMap = null;
    try
    {
      showCountMap = new JSONObject( showCountStr );
    }
    catch ( JSONException e )
    {

    }

    if ( showCountMap == null )
    {
      return true;
    }

    try
    {
      // If the event has no history array, getJSONArray throws. The empty catch below then leaves
      // checkresult true.
      JSONArray historyShowTimes = showCountMap.getJSONArray( eventId );
      for ( int i = 0; i < jsonIntervals.length(); i++ )
      {
        JSONObject intervalItem = jsonIntervals.getJSONObject( i );
        int count = intervalItem.getInt( "count" );
        int historyLen = historyShowTimes.length();
        if ( historyLen >= count )
        {
          String key = intervalItem.getString( "key" );
          int val = intervalItem.getInt( "val" );

          long historyTime = historyShowTimes.getLong( historyLen - count );
          if ( key.equals( "hour" ) )
          {
            if ( System.currentTimeMillis() - historyTime <= val * 3600 * 1000 )
            {
              checkresult = false;
              break;
            }
          }
          else if ( key.equals( "day" ) )
          {
            Calendar now = Calendar.getInstance();
            Calendar hisCalendar = Calendar.getInstance();
            hisCalendar.setTimeInMillis( historyTime );
            // Compares day-of-year values with wraparound mod 365. For example, a show on day 360
            // checked on day 3 gives (3 - 360 + 365) % 365 = 8, so val 7 allows it and val 10
            // blocks it.
            if ( ( now.get( Calendar.DAY_OF_YEAR )
                - hisCalendar.get( Calendar.DAY_OF_YEAR ) + 365 ) % 365 < val )
            {
              checkresult = false;
              break;
            }
          }
          else if ( key.equals( "week" ) )
          {
            Calendar now = Calendar.getInstance();
            Calendar hisCalendar = Calendar.getInstance();
            hisCalendar.setTimeInMillis( historyTime );
            // Works like the day case but with week-of-year mod 52. With week 50 then week 2, (2 -
            // 50 + 52) % 52 = 4 weeks.
            if ( ( now.get( Calendar.WEEK_OF_YEAR )
                - hisCalendar.get( Calendar.WEEK_OF_YEAR ) + 52 ) % 52 < val )
            {
              checkresult = false;
              break;
            }
          }
        }
      }

    }
    catch ( Exception e )
    {
    }
    return checkresult;
  }

  /**
   * Appends the current time to the event's show list in the stored history, which checkInterval
   * reads. Unparseable stored history is replaced by an empty map.
   */
  private static void addShowHistory( int eventId )
  {
    String showCountStr = getPreferences( WelriTixGA.context,
        showcountKey );
    JSONObject showCountMap = null;
    try
    {
      showCountMap = new JSONObject( showCountStr );
    }
    catch ( JSONException e )
    {

    }
    if ( showCountMap == null )
    {
      showCountMap = new JSONObject();
    }

    JSONArray itemArray = null;
    String key = String.valueOf( eventId );
    if ( showCountMap.has( key ) )
    {
      try
      {
        itemArray = showCountMap.getJSONArray( key );
      }
      catch ( JSONException e )
      {

      }
    }

    if ( itemArray == null )
    {
      itemArray = new JSONArray();
    }

    // Once the list has more than 50 entries, the oldest is dropped before appending, so the list
    // settles at 51 timestamps.
    if ( itemArray.length() > 50 )
    {
      itemArray.remove( 0 );
    }
    itemArray.put( System.currentTimeMillis() );
    try
    {
      showCountMap.put( key, itemArray );
    }
    catch ( JSONException e )
    {

    }

    setPreferenceForce( WelriTixGA.context, showcountKey,
        showCountMap.toString() );
  }

  /**
   * Rule entries whose key the event's parameters lack are skipped, and an empty rule array
   * passes. The loop stops at the first failing comparison.
   */
  private static boolean checkEventParamsByEventID( EventBase event,
      JSONArray rule ) throws JSONException
  {
    boolean result = true;

    Map<String, Object> params = event.getMap();

    for ( int i = 0; i < rule.length(); i++ )
    {
      JSONObject obj = rule.getJSONObject( i );

      String key = obj.getString( "key" );
      // 计算符
      String op = obj.getString( "op" );
      // 阈值
      JSONArray val = obj.getJSONArray( "val" );

      if ( params.containsKey( key ) )
      {
        result = checkIsCompareTheRule( params.get( key ), op, val );
        if ( !result )
        {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Strings support "in" and "notin". Integer and Long values also support "between", which is
   * inclusive at both ends: 5 against [1,10] passes and 11 fails. Any other value type or operator
   * leaves the result true.
   */
  private static boolean checkIsCompareTheRule( Object value, String op,
      JSONArray val ) throws JSONException
  {
    boolean result = true;
    if ( value instanceof String )
    {
      if ( op.equals( "notin" ) )
      {
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getString( j ).equals( value ) )
          {
            result = false;
            break;
          }
      }
      else if ( op.equals( "in" ) )
      {
        boolean iscontain = false;
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getString( j ).equals( value ) )
          {
            iscontain = true;
            break;
          }
        if ( !iscontain )
          result = false;
      }
    }
    else if ( value instanceof Integer )
    {
      if ( op.equals( "between" ) )
      {
        if ( ( (Integer) value ).intValue() < val.getInt( 0 )
            || ( (Integer) value ).intValue() > val.getInt( 1 ) )
          result = false;
      }
      else if ( op.equals( "notin" ) )
      {
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getInt( j ) == ( (Integer) value ).intValue() )
          {
            result = false;
            break;
          }
      }
      else if ( op.equals( "in" ) )
      {
        boolean iscontain = false;
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getInt( j ) == ( (Integer) value ).intValue() )
          {
            iscontain = true;
            break;
          }
        if ( !iscontain )
          result = false;
      }
    }
    else if ( value instanceof Long )
    {
      if ( op.equals( "between" ) )
      {
        if ( (Long) value < val.getLong( 0 )
            || ( (Long) value ) > val.getLong( 1 ) )
          result = false;
      }
      else if ( op.equals( "notin" ) )
      {
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getLong( j ) == ( (Long) value ).longValue() )
          {
            result = false;
            break;
          }
      }
      else if ( op.equals( "in" ) )
      {
        boolean iscontain = false;
        for ( int j = 0; j < val.length(); j++ )
          if ( val.getLong( j ) == ( (Long) value ).longValue() )
          {
            iscontain = true;
            break;
          }
        if ( !iscontain )
          result = false;
      }
    }
    TDGALog.d( "WelriTixGameWaper#checkIsCompareTheRule()-->"
        + value.toString() + result );
    return result;
  }

  /**
   * Each key is compared with live account or app data. An unknown key or an entry that fails to
   * parse keeps the previous result, so an array holding only such entries returns false. The loop
   * stops at the first failing comparison.
   */
  private static boolean checkSystemParams( JSONArray systemParams )
  {
    boolean result = false;
    for ( int i = 0; i < systemParams.length(); i++ )
    {
      JSONObject obj;
      try
      {
        obj = systemParams.getJSONObject( i );
        String key = obj.getString( "key" );
        // 计算符
        String op = obj.getString( "op" );
        // 阈值
        JSONArray val = obj.getJSONArray( "val" );

        if ( key.equals( "level" ) )
        {
          result = checkIsCompareTheRule( TDGAAccount.current.getLevel(),
              op, val );
        }
        else if ( key.equals( "partner" ) )
        {
          result = checkIsCompareTheRule( WelriTixGA.getChannelId(), op,
              val );
        }
        else if ( key.equals( "gameServer" ) )
        {
          result = checkIsCompareTheRule(
              TDGAAccount.current.getGameServer(), op, val );
        }
        else if ( key.equals( "platform" ) )
        {
          // The platform is always compared as the string "android", so only "in"/"notin" rules
          // apply to it.
          result = checkIsCompareTheRule( "android", op, val );
        }

        if ( !result )
        {
          break;
        }

      }
      catch ( JSONException e )
      {

      }

    }
    return result;
  }
}
