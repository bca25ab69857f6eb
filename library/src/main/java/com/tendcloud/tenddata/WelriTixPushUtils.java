/*
 * Turns a push message JSON into UI. showNotification posts a system notification whose tap sends
 * a broadcast limited to this app. showAlertView starts AlertActivity in a new task, with the
 * message passed as a string. Optional fields are read with defaults, so missing keys do not
 * throw.
 */
package com.tendcloud.tenddata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welritix.android.common.Utils;

import org.json.JSONObject;

/**
 * Shows what a push message asks for: a notification whose tap comes back to
 * {@link WelriTixMessageReceiver} as {@code com.welritix.notification.click}, or the popup
 * {@link AlertActivity}.
 */
public class WelriTixPushUtils
{
  static final String CHANNEL_ID = "welritix_push";

  /**
   * Posts "title" (else the app's label) and "content" of the message; the tap broadcasts its
   * "sign" and "custom" to this app.
   */
  public static void showNotification( Context context, JSONObject message )
  {
    // The current time, truncated to an int, serves as both the notification id and the
    // PendingIntent request code; a second post in the same millisecond would reuse them and
    // replace the first.
    int id = (int) System.currentTimeMillis();
    Intent click = new Intent( WelriTixMessageReceiver.WELRITIX_NOTIFICATION_CLICK );
    // setPackage limits delivery of the broadcast to this app's own receivers.
    click.setPackage( context.getPackageName() );
    // optString with a null fallback leaves the extra null when the key is absent.
    click.putExtra( "sign", message.optString( "sign", null ) );
    click.putExtra( "custom", message.optString( "custom", null ) );
    // FLAG_IMMUTABLE is added from API 23 on; FLAG_UPDATE_CURRENT replaces the extras of a
    // PendingIntent that matches.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT
        | ( Utils.isApiLevelAbove( Build.VERSION_CODES.M ) ? PendingIntent.FLAG_IMMUTABLE : 0 );
    NotificationManager nm = (NotificationManager) context
        .getSystemService( Context.NOTIFICATION_SERVICE );
    Notification.Builder builder;
    // From API 26 on, a notification needs a channel; creating a channel id that already exists
    // keeps its current settings.
    if ( Utils.isApiLevelAbove( Build.VERSION_CODES.O ) )
    {
      nm.createNotificationChannel( new NotificationChannel( CHANNEL_ID,
          "push", NotificationManager.IMPORTANCE_DEFAULT ) );
      builder = new Notification.Builder( context, CHANNEL_ID );
    }
    else
      builder = new Notification.Builder( context );
    // The app's icon serves as the small icon, the title falls back to the app's label, and the
    // content text defaults to "".
    builder.setSmallIcon( context.getApplicationInfo().icon )
        .setContentTitle( message.optString( "title", String.valueOf(
            context.getApplicationInfo().loadLabel( context.getPackageManager() ) ) ) )
        .setContentText( message.optString( "content" ) ).setAutoCancel( true )
        .setContentIntent( PendingIntent.getBroadcast( context, id, click, flags ) );
    nm.notify( id, builder.build() );
  }

  /**
   * Opens {@link AlertActivity} with the message; inApp tells a popup raised by an in-app rule
   * from one sent by push.
   */
  public static void showAlertView( Context context, JSONObject message,
      boolean inApp )
  {
    Intent intent = new Intent( context, AlertActivity.class );
    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    intent.putExtra( AlertActivity.POPUP_CONTENT, message.toString() );
    // inApp travels as a boolean extra under POPUP_MESSAGE_TYPE.
    intent.putExtra( AlertActivity.POPUP_MESSAGE_TYPE, inApp );
    context.startActivity( intent );
  }
}
