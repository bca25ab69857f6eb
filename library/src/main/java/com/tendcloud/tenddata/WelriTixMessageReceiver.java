/*
 * Receives broadcasts from several push services and from this library's own click actions, and
 * routes each by its action string. Registration ids from Baidu, JPush, GeTui and the mpush
 * service go to WelriTixGameWaper.onPushIdReceived. Message payloads are parsed as JSON and shown
 * as a notification or an alert, or trigger a zip download. Arrivals and clicks are reported as
 * EventPushMessage events on the controller handler before any UI or activity is started.
 */
package com.tendcloud.tenddata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.WelriTixGameWaper.PushChannel;
import com.tendcloud.tenddata.entity.EventPushMessage;
import com.tendcloud.tenddata.entity.EventPushMessage.PushMessageState;

import org.json.JSONException;
import org.json.JSONObject;

public class WelriTixMessageReceiver extends BroadcastReceiver
{
  String TAG = WelriTixMessageReceiver.class.getSimpleName();
  /**
   * Action this receiver handles when a notification it built is clicked. The intent carries
   * "sign" and an optional "custom" JSON string.
   */
  public static final String WELRITIX_NOTIFICATION_CLICK = "com.welritix.notification.click";
  /**
   * Action for a click on an alert button. The intent carries "sign" and a "url" that chooses what
   * happens next.
   */
  public static final String WELRITIX_MESSAGE_CLICK = "com.welritix.message.click";

  @Override
  public void onReceive( Context context, Intent intent )
  {
    String action = intent.getAction();
    // Each push service uses its own action and extra names, so every branch reads the payload
    // from a different key.
    if ( action.equals( "com.baidu.android.pushservice.action.MESSAGE" ) )
    {
      String message = intent.getExtras().getString( "message_string" );
      onMessageReceived( context, message );
    }
    else if ( action
        .equals( "com.baidu.android.pushservice.action.notification.CLICK" ) )
    {

    }
    else if ( action.equals( "com.baidu.android.pushservice.action.RECEIVE" ) )
    {
      if ( intent.getByteArrayExtra( "content" ) != null )
      {
        String content = new String( intent.getByteArrayExtra( "content" ) );
        WelriTixGameWaper.onPushIdReceived( context, content,
            PushChannel.baidu );
      }
      else
        Log.e( TAG, "BAIDU push id is null" );
    }
    else if ( action.equals( "cn.jpush.android.intent.REGISTRATION" ) )
    {
      Bundle bundle = intent.getExtras();
      String pushId = bundle
          .getString( "cn.jpush.android.REGISTRATION_ID" );
      WelriTixGameWaper.onPushIdReceived( context, pushId,
          PushChannel.jpush );
    }
    else if ( action.equals( "cn.jpush.android.intent.MESSAGE_RECEIVED" ) )
    {
      Bundle bundle = intent.getExtras();
      String message = bundle.getString( "cn.jpush.android.MESSAGE" );
      onMessageReceived( context, message );
    }
    else if ( action.equals( WELRITIX_NOTIFICATION_CLICK ) )
    {
      onNotificationClick( context, intent );
    }
    else if ( action.equals( WELRITIX_MESSAGE_CLICK ) )
    {
      onMessageAlertClick( context, intent );
    }
    else if ( action.startsWith( "com.igexin.sdk.action" ) ) // GeTui
    {
      Bundle bundle = intent.getExtras();
      // GeTui puts one action code in the extras: 10001 carries pass-through payload bytes, and
      // 10002 carries the client id. Other codes are ignored.
      switch ( bundle.getInt( "action" ) )
      {
        case 10001:
          // 获取透传数据
          byte[] payload = bundle.getByteArray( "payload" );
          if ( payload != null )
          {
            String data = new String( payload );
            onMessageReceived( context, data );
          }

          break;

        case 10002:
          // 获取ClientID(CID)
          String cid = bundle.getString( "clientid" );
          WelriTixGameWaper.onPushIdReceived( context, cid,
              PushChannel.getui );
          break;

        default:
          break;
      }
    }
    else if ( action.equals( "android.mpushservice.action.media.MESSAGE" ) )
    {
      String msg = intent.getStringExtra( "message_string" );
      try
      {
        // The mpush message is itself JSON; only its "content" field is treated as the push
        // message.
        JSONObject j = new JSONObject( msg );
        onMessageReceived( context, j.getString( "content" ) );
      }
      catch ( JSONException e )
      {

      }
    }
    else if ( action.equals( "android.mpushservice.action.media.TOKEN" ) )
    {
      String token = intent.getStringExtra( "message_string" );
      WelriTixGameWaper.onPushIdReceived( context, token,
          PushChannel.nick );
    }
  }

  private void onMessageAlertClick( Context context, Intent intent )
  {
    Bundle bundle = intent.getExtras();
    String sign = intent.getStringExtra( "sign" );
    String clickUrl = bundle.getString( "url" );
    TDGALog.d( clickUrl + " is triggered !" );
    EventPushMessage pushMsg = new EventPushMessage( sign, clickUrl,
        PushMessageState.CLICK );
    Handler h = ControllerHandler.getHandler();
    Message msg = Message.obtain( h, ControllerHandler.MSG_PUSH_MESSAGE, pushMsg );
    h.sendMessage( msg );
    try
    {
      if ( clickUrl.equals( "welritix://close" ) )
      {
        // pass
      }
      else if ( clickUrl.startsWith( "welritix://app" ) )
      {
        String pkgName = clickUrl.substring( "welritix://app/".length() );
        if ( pkgName != null && pkgName.length() > 0 )
        {
          Intent launchIntent = context.getPackageManager()
              .getLaunchIntentForPackage( pkgName );
          // NEW_TASK is needed because a receiver's context is not an activity.
          launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          context.startActivity( launchIntent );
        }
        else
        // start self
        {
          String packageName = context.getPackageName();
          Intent launchIntent = context.getPackageManager()
              .getLaunchIntentForPackage( packageName );
          context.startActivity( launchIntent );
        }
      }
      else if ( clickUrl.startsWith( "welritix://uri" ) )
      {
        String clickUri = clickUrl.substring( "welritix://uri/".length() );
        Uri content_url = Uri.parse( clickUri );
        Intent it = new Intent( Intent.ACTION_VIEW, content_url );
        it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( it );
      }
    }
    catch ( Exception ex )
    {
      TDGALog.e( ex.getMessage() );
    }
  }

  /**
   * Without "custom", or when "custom" has no "activity", this app's launch activity is started.
   * Otherwise the named activity class in this package is started. The raw custom string is passed
   * on as an extra in both cases. If custom JSON cannot be parsed, nothing is launched.
   */
  private void onNotificationClick( Context context, Intent intent )
  {
    String custom = intent.getStringExtra( "custom" );
    String sign = intent.getStringExtra( "sign" );
    // message is clicked ,report !
    EventPushMessage pushMsg = new EventPushMessage( sign,
        PushMessageState.CLICK );
    Handler h = ControllerHandler.getHandler();
    Message msg = Message.obtain( h, ControllerHandler.MSG_PUSH_MESSAGE, pushMsg );
    h.sendMessage( msg );
    if ( custom != null )
    {
      try
      {
        JSONObject msgCus = new JSONObject( custom );
        if ( msgCus.isNull( "activity" ) )
        {
          String packageName = context.getPackageName();
          Intent launchIntent = context.getPackageManager()
              .getLaunchIntentForPackage( packageName );
          launchIntent.putExtra( "custom", custom );
          context.startActivity( launchIntent );
        }
        else
        {
          String activity = msgCus.getString( "activity" );
          Intent cusIntent = new Intent();
          cusIntent.setClassName( context, activity );
          cusIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          cusIntent.putExtra( "custom", custom );
          context.startActivity( cusIntent );
        }
      }
      catch ( JSONException e )
      {

      }
    }
    else
    {
      String packageName = context.getPackageName();
      Intent launchIntent = context.getPackageManager()
          .getLaunchIntentForPackage( packageName );
      context.startActivity( launchIntent );
    }
  }

  /**
   * Arrival is reported only for messages that have "sign", and it happens before "type" is read.
   * A message without "type" is therefore counted but not shown. Type 1 becomes a notification and
   * type 3 an alert, while type 2 is accepted but does nothing. Type 4 downloads a zip from "url"
   * into files/tdwebdata unless a download is already running. Parse failures are ignored.
   */
  private void onMessageReceived( Context context, String message )
  {
    JSONObject messageObj = null;
    try
    {
      TDGALog.d( message );
      messageObj = new JSONObject( message );
      if ( messageObj != null )
      {
        if ( messageObj.has( "sign" ) )
        {
          String sign = messageObj.getString( "sign" );
          // message is arrived ,report !
          EventPushMessage pushMsg = new EventPushMessage( sign,
              PushMessageState.ARRIVED );
          Handler h = ControllerHandler.getHandler();
          Message msg = Message.obtain( h, ControllerHandler.MSG_PUSH_MESSAGE,
              pushMsg );
          h.sendMessage( msg );
        }
        int type = messageObj.getInt( "type" );
        if ( type == 1 ) // notification
        {
          WelriTixPushUtils.showNotification( context, messageObj );
        }
        else if ( type == 2 ) // customize push
        {

        }
        else if ( type == 3 ) // alert view
        {
          // The false flag differs from the true passed for alerts triggered by game events, so
          // showAlertView can tell pushed alerts apart from event-triggered ones.
          WelriTixPushUtils.showAlertView( context, messageObj, false );
        }
        else if ( type == 4 ) // zip file download
        {
          if ( !TDZipDownloadTask.isRunning )
          {
            TDZipDownloadTask zipDownTask = new TDZipDownloadTask( context,
                messageObj );
            zipDownTask.execute( messageObj.getString( "url" ),
                context.getFilesDir().getAbsolutePath() + "/tdwebdata" );
          }
        }
      }
    }
    catch ( JSONException e )
    {

    }

  }
}
