/*
 * Entry point of the SDK. init keeps the application context and ids, loads preferences and the
 * current account, saves a first-run event and a location event at most once a day, starts sending
 * and rule fetching, and only then sets the initialized flag. Page resume and pause come either
 * from the manual onResume and onPause or, on API 14 and up, from lifecycle callbacks; once the
 * callbacks are registered, the manual calls return early. Page and custom events are posted to
 * the controller handler as messages, and several calls refresh the shared context field.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.entity.EventCustomEvent;
import com.tendcloud.tenddata.entity.EventInit;
import com.tendcloud.tenddata.entity.EventLocation;
import com.welritix.android.common.Utils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WelriTixGA{

    /**
     * Application context, set by init and overwritten by page calls and by the onEvent overload
     * that takes a Context.
     */
    static Context context;
    static String appId;
    static String channelId;
    /**
     * Read without the init lock by isInitialized; it becomes true only at the end of a successful
     * init.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);
    static final String TAG = "TDGA";
    /**
     * The activity is held weakly, so this reference does not keep it in memory.
     */
    static WeakReference resumedActivity = null;
    /**
     * The thread that push messages and the in-app message rules are handled on.
     */
    static HandlerThread sPushMessage = new HandlerThread("Push Message Thread");
    static {
        // The thread starts when the class loads, before init.
        sPushMessage.start();
    }
    //Debug模式默认关闭
    public static boolean DEBUG = false;
    //1day = 24h * 60min * 60s * 1000ms
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * getMetaString matches these keys ignoring case.
     */
    private static final String APP_ID_KEY = "TDGA_APP_ID";
    private static final String CHANNEL_ID_KEY = "TDGA_CHANNEL_ID";
    /**
     * Becomes true only when init registers the lifecycle callbacks. After that the manual
     * onResume and onPause return early, so a page is not reported twice.
     */
    private static boolean lifecycleRegistered = false;

    public static final Context getContext(){
        return context;
    }

    public static final String getAppId(){
        return appId;
    }

    public static final String getChannelId(){
        return channelId;
    }

    /**
     * This method should be called in each activity onResume method to track
     * it and for other other related fature. It can be ignored when
     * android.os.Build.VERSION.SDK_INT >= 14 and targetSdkVersion >= 14
     * @param activity activity
     */
    public static final void onResume(Activity activity){
        try{
            if(!isInitialized()){
                // The activity is remembered before the registration check, so this happens on
                // every call made before init.
                resumedActivity = new WeakReference(activity);
            }

            if(lifecycleRegistered){
                return;
            }

            // Child activities embedded in a parent are skipped, and only the top-level activity
            // is reported.
            if(activity.getParent() != null){
                return;
            }

            Logger.log("WelriTixGA.onResume Called.");
            trackResume(activity.getApplicationContext(), activity.getLocalClassName());
        }
        catch(Exception e){
            // Exceptions are logged, not rethrown, so a failure here never breaks the caller's
            // lifecycle method.
            Logger.logError("WelriTixGA.onResume", e.getMessage());
        }
    }

    private static final void trackResume(Context ctx, String name){
        sendPageEvent(ctx, name, ControllerHandler.MSG_RESUME);
    }

    /**
     * This method should be called in each activity onPause method to track
     * it and for other other related fature. It can be ignored when
     * android.os.Build.VERSION.SDK_INT >= 14 and targetSdkVersion >= 14
     * @param activity activity
     */
    public static final void onPause(Activity activity){
        try{
            if(lifecycleRegistered){
                return;
            }

            if(activity.getParent() != null){
                return;
            }

            Logger.log("WelriTixGA.onPause Called.");
            trackPause(activity.getApplicationContext(), activity.getLocalClassName());
        }
        catch(Exception e){
            Logger.logError("WelriTixGA.onPause", e.getMessage());
        }
    }

    /**
     * Saves the pause time and the play time first, then asks the scheduler to send at once. Any
     * exception is swallowed.
     */
    public static final void onKill(){
        try{
            SessionManager.updateLastActive();
            DataSendScheduler.sendNow();
        }catch(Exception e){

        }
    }

    private static final void trackPause(Context ctx, String name){
        sendPageEvent(ctx, name, ControllerHandler.MSG_PAUSE);
    }

    public static void onEvent(Context ctx, String eventId){
        onEvent(ctx, eventId, null);
    }

    /**
     * This overload does not check initialization. It refreshes the context from ctx and posts the
     * event either way.
     */
    public static void onEvent(Context ctx, String eventId, Map parameters){
        try{
            Logger.log("WelriTixGA.onEvent Called.");
            WelriTixGA.context = ctx.getApplicationContext();
            EventCustomEvent trackData = new EventCustomEvent(SessionManager.sessionId, TDGAAccount.current, eventId, parameters);
            Handler handler = ControllerHandler.getHandler();
            handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_CUSTOM_EVENT, trackData));
        }catch(Exception e){
            Logger.logError("WelriTixGA.onEvent", e.getMessage());
        }
    }

    public static void onEvent(String eventId, Map parameters){
        Logger.log("WelriTixGA.onEvent Called.");
        try{
            // Before init the event is dropped.
            if(!isInitialized()){
                Logger.log("SDK not initialized. WelriTixGA.onEvent()");
                return;
            }

            EventCustomEvent trackData = new EventCustomEvent(SessionManager.sessionId, TDGAAccount.current, eventId, parameters);
            Handler handler = ControllerHandler.getHandler();
            handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_CUSTOM_EVENT, trackData));
        }catch(Exception e){
            Logger.logError("WelriTixGA.onEvent", e.getMessage());
        }
    }

    /**
     * 用于识别移动设备的唯一身份标识
     * @return
     */
    public static String getDeviceId(Context ctx){
        Logger.log("WelriTixGA.getDeviceId Called.");
        return DeviceUtil.getDeviceId(ctx);
    }

    protected static String getDeviceId(){
        if(context != null){
            return DeviceUtil.getDeviceId(context);
        }
        else{
            // Returns null until some call has set the context.
            return null;
        }
    }

    /**
     * Synchronized, and it returns early once initialized, so repeated calls do nothing. Without
     * INTERNET permission it returns with initialized still false; context is already set, and a
     * later call tries again. Any context of the app will do: its application context is kept.
     */
    public static synchronized void init(Context ctx, String appId, String channelId){
        // Repeated calls after a successful init do nothing.
        if(initialized.get()){
            return;
        }

        // resolveHost runs before the permission check, so it runs again on each call until init
        // succeeds.
        HttpDataSender.resolveHost();
        Context appContext = ctx.getApplicationContext();
        context = appContext;

        if(!Utils.hasPermission(appContext, "android.permission.INTERNET")){
            String tip = "stop working...application do not have permission to send data, you must add <uses-permission android:name=\"android.permission.INTERNET\"/>" +
                " to your AndroidManifest.xml.";
            Log.e(TAG, tip);
            // appId, channelId and the initialized flag stay unset, so a later call starts over.
            return;
        }

        WelriTixGA.appId = appId;
        WelriTixGA.channelId = channelId;

        long now = System.currentTimeMillis();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ((Application) appContext).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            lifecycleRegistered = true;
        }

        // Preferences must be ready first, because the current account's id and server are read
        // from them.
        TDGAPreference.init(appContext);
        TDGAAccount.current = TDGAAccount.loadCurrentAccount(appContext);

        // A stored init time of 0 marks the first run. The init event is saved once, and storing
        // the time makes later launches skip it.
        if(TDGAPreference.getInitTime(context) == 0){
            EventInit data = new EventInit();
            EventsManager.saveTCEvent(data);
            TDGAPreference.setInitTime(appContext, now);

        }
        // Wall-clock gap, for example last upload 1,000 and now 86,401,001 gives 86,400,001, which
        // is over 86,400,000, so a new location event is saved.
        if(now - TDGAPreference.getLastCellUploadTime() > DAY_IN_MILLIS){
            Long[][] cellInfo = LocationUtil.getCellInfo(appContext);
            String mcc = Arrays.toString(cellInfo[0]);
            String mnc = Arrays.toString(cellInfo[1]);
            String dbm = Arrays.toString(cellInfo[2]);
            // Rows 0, 1 and 2 of cellInfo become mcc, mnc and dbm text. The constructor takes dbm
            // first.
            EventLocation data = new EventLocation(dbm, mcc, mnc);
            EventsManager.saveTCEvent(data);
            TDGAPreference.setLastCellUploadTime(now);
        }

        // Sending, rule fetching and the codeless database start only after the first-run and
        // location events are saved.
        DataSendScheduler.startLoop();
        WelriTixGameWaper.fetchRules();
        CodelessDatabase.getInstance().open(appContext);
        CodelessInstrumentation.getInstance();

        Logger.log("TDGA Initialized...");
        // Set last, so other entry points go ahead only after every step above has run.
        initialized.set(true);
    }

    protected static boolean isInitialized(){
        return initialized.get();
    }

    /**
     * Reads the app id and channel from manifest meta-data. An empty app id only logs an error,
     * and an empty channel falls back to "WelriTix". Throwable is caught, so failures inside init
     * are logged too.
     */
    protected static void loadManifestConfig(Activity activity){
        try{
            String packageName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            Bundle metaData = ai.metaData;
            String appId = getMetaString(metaData, APP_ID_KEY);
            String channelId = getMetaString(metaData, CHANNEL_ID_KEY);

            if(!TextUtils.isEmpty(appId)){
                Log.i(TAG, "TD_APP_ID in AndroidManifest.xml is:" + appId + ".");
                Log.i(TAG, "TD_CHANNEL_ID in AndroidManifest.xml is:" + channelId + ".");
                if(TextUtils.isEmpty(channelId)){
                    channelId = "WelriTix";
                }
                init(activity, appId, channelId);
            }
            else{
                String tip = "TD_APP_ID not found in AndroidManifest.xml!";
                Log.e(TAG, tip);
            }
        }catch(Throwable t){
            Log.e(TAG, "Failed to load meta-data", t);
        }
    }

    private static final void sendPageEvent(Context ctx, String name, int event){
        // Each page event refreshes the shared context before posting. sendMessage only queues the
        // message, so the caller is not blocked.
        WelriTixGA.context = ctx.getApplicationContext();
        //非阻塞式
        Handler handler = ControllerHandler.getHandler();
        handler.sendMessage(Message.obtain(handler, event, name));
    }

    /**
     * Scans every key and returns the first one that matches ignoring case. String.valueOf turns
     * non-string values, such as a numeric id, into text. A null bundle or a missing key gives "".
     */
    private static String getMetaString(Bundle bundle, String key){
        if(bundle == null){
            return "";
        }

        String metaKey;
        Set keySet = bundle.keySet();
        for(Iterator it = keySet.iterator(); it.hasNext();){
            metaKey = (String) it.next();
            if(metaKey.equalsIgnoreCase(key)){
                return String.valueOf(bundle.get(metaKey));
            }
        }
        return "";
    }

    /**
     * Only the paused and resumed callbacks do any work. The other callbacks are empty.
     */
    static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
        public void onActivityCreated(Activity activity, Bundle savedInstanceState){
        }

        public void onActivityDestroyed(Activity activity){
        }


        public void onActivityPaused(Activity activity){
            try{
                // As in onPause, child activities are not reported.
                if(activity.getParent() != null){
                    return;
                }

                Logger.log("Lifecycle callback TDGAActivityLifecycleCallbacks.onActivityPaused.");
                trackPause(activity.getApplicationContext(), activity.getLocalClassName());
            }catch(Exception e){
                Logger.logError("TDGAActivityLifecycleCallbacks.onActivityPaused", e.getMessage());
            }
        }

        public void onActivityResumed(Activity activity){

            try{
                if(activity.getParent() != null){
                    return;
                }

                Logger.log("Lifecycle callback TDGAActivityLifecycleCallbacks.onActivityResumed.");
                trackResume(activity.getApplicationContext(), activity.getLocalClassName());
            }catch(Exception e){
                Logger.logError("TDGAActivityLifecycleCallbacks.onActivityResumed", e.getMessage());
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState){
        }

        public void onActivityStarted(Activity activity){

        }

        public void onActivityStopped(Activity activity){

        }
    }
}
