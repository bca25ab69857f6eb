/*
 * Turns user interactions with views into analytics events without changes to app code. The single
 * instance is created when the class loads and registers itself with the EventBus and with each
 * Dot hook (clicks, list item clicks, checkbox and radio-group changes, fragment visibility,
 * activity lifecycle). A matched interaction is resolved to an EventRule through
 * CodelessConfigHelper, its values are collected by ViewPathTracker, and the event is posted as a
 * message to a Handler on a private HandlerThread. Activity resumes and config saves are posted to
 * the same thread, and handleActivityResume records the activity name and then reloads the rules
 * for it.
 */
package com.tendcloud.tenddata;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.tendcloud.dot.DotActivityLifeCycleManager;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotGroupRadioOnCheckedChangeListener;
import com.tendcloud.dot.DotOnCheckedChangeListener;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;
import com.tendcloud.dot.LayoutInflaterHooker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodelessInstrumentation implements
		DotOnItemClickListener.DotOnItemClickCallBack,
		DotOnclickListener.DotClickCallBack, DotActivityLifeCycleManager.DotActivityLifecycleCallbacks,
		DotFragmentManager.DotFragmentManagerCallback, DotOnCheckedChangeListener.CheckChangedCallback,
		DotGroupRadioOnCheckedChangeListener.OnGroupRadioCheckChangedCallback {
	/**
	 * Also used as the name of the background HandlerThread.
	 */
	private static final String moduleTag = "ModuleCodelessInstrumentation";
	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully constructed
	 * object to other threads.
	 */
	private static volatile CodelessInstrumentation instance;
	private HandlerThread handlerThread;
	private Handler handler;
	/**
	 * Starts as null and is set by handleActivityResume; loadConfig uses it as the key for the
	 * per-activity config.
	 */
	private String activityName = null;

	static {
		// Runs once when the class is first loaded, so the singleton and its callback
		// registrations exist from then on; exceptions are logged so class loading does not fail.
		try {
			CodelessInstrumentation instance = getInstance();
			//register this callback to event bus
			EventBus.getInstance().register(instance);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	private CodelessInstrumentation() {
		try {
			handlerThread = new HandlerThread(moduleTag);
			// The thread must be started before getLooper, which returns no looper for a thread
			// that is not alive.
			handlerThread.start();
			handler = new EventHandler(this, handlerThread.getLooper());
			// Hooks are registered only after the handler exists, because every callback posts to
			// it.
			init();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	public static CodelessInstrumentation getInstance() {
		try {
			if (instance == null) {
				synchronized (CodelessInstrumentation.class) {
					if (instance == null) {
						instance = new CodelessInstrumentation();
					}
				}
			}
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
		return instance;
	}

	public void init() {
		try {
			registerCallbacks();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}
	public void enableXmlCLickHook(boolean needHook){
		try{
			LayoutInflaterHooker.hookLayoutXmlOnClick = needHook;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void registerCallbacks() {
		try {
			DotActivityLifeCycleManager.getInstance().registerDotActivityLifecycleCallbacks(this);
			// After these calls, events from every hook class are delivered to this one instance.
			DotOnclickListener.setCallBack(this);
			DotFragmentManager.setCallback(this);
			DotOnItemClickListener.setCallBack(this);
			DotGroupRadioOnCheckedChangeListener.setCallback(this);
			DotOnCheckedChangeListener.setCallback(this);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}


	protected  void handleOtherMessage(Message msg) {

	}
	/**
	 * Expects msg.obj to be a CodelessEvent, as built by sendEventMessage; any other object fails
	 * the cast and is only logged.
	 */
	protected  void handleEventMessage(Message msg) {
		try {
			CodelessEvent codelessEvent = (CodelessEvent) msg.obj;
			WelriTixGA.onEvent(AppContextHolder.appContext, codelessEvent.eventId, codelessEvent.eventParams);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}
	/**
	 * Rebuilds the in-memory rules from scratch: clear, then add the global current-elements
	 * config, then the config for the current activity, so rules from both sources apply together.
	 */
	protected  void loadConfig() {
		try {
			CodelessDatabase.getInstance().ensureOpened();
			CodelessConfigHelper.clearConfig();

			String currentConfig = CodelessDatabase.getInstance().queryEvents(CodelessDatabase.NATIVE_VALUE, CodelessDatabase.TYPE_CURRENT_ELEMENTS);
			if (!TextUtils.isEmpty(currentConfig)) {
				CodelessConfigHelper.addConfigFromString(currentConfig);
			}

			String config = CodelessDatabase.getInstance().queryEvents(activityName, CodelessDatabase.TYPE_NATIVE);
			if (!TextUtils.isEmpty(config)) {
				CodelessConfigHelper.addConfigFromString(config);
			}
			// The database is opened at the start and released here after both queries.
			CodelessDatabase.getInstance().release();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	public void handleCodelessConfigSave(JSONObject config) {
		try {
			CodelessConfigSaver.getInstance().saveConfig(config);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			if (activity != null) {
				// Only the class name is posted, so the database reload runs on the handler thread
				// instead of the calling UI thread.
				String targetActivityName = activity.getClass().getName();
				Message msg = getHandler().obtainMessage();
				msg.what = 4;
				msg.obj = targetActivityName;
				msg.sendToTarget();
			}
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == null) return;
			// false selects the plain-view lookup; onItemClick passes true for adapter items.
			EventRule eventRule = CodelessConfigHelper.findEventRule(v, false);
			if (eventRule == null) return;
			Map<String, Object> eventValues = ViewPathTracker.collectEventValues(v, eventRule);
			sendEventMessage(eventRule, eventValues);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	private void sendEventMessage(EventRule eventRule, Map<String, Object> customEventParam) {
		try {
			// The marker is added before putAll, so a custom value with the same key replaces it;
			// for example {"_td_from_codeless":"0"} leaves "0" in the map.
			Map<String, Object> eventParams = new HashMap<String, Object>(16);
			eventParams.put("_td_from_codeless", "1");
			if(customEventParam!=null && customEventParam.size()>0){
				eventParams.putAll(customEventParam);
			}
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = new CodelessEvent(eventRule.getEventId(), eventRule.getEventName(), eventParams);
			msg.sendToTarget();
		} catch (Throwable e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			if (parent == null || view == null) {
				return;
			}
			// true requests the rule lookup for an item inside an AdapterView.
			EventRule eventRule = CodelessConfigHelper.findEventRule(view, true);
			if (eventRule == null) return;
			Map<String, Object> eventValues = ViewPathTracker.collectEventValues(view, eventRule);
			sendEventMessage(eventRule, eventValues);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onFragmentVisibilityChanged(Object fragmentObj, boolean visibility, boolean isAttached) {
		try {
			if (fragmentObj == null) return;
			// Stays null for an unrecognised fragment type or an SDK below Honeycomb, and the
			// message then starts with "null/".
			String parentName = null;
			if(fragmentObj instanceof Fragment) {
				if (SdkVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
					parentName = ((Fragment) fragmentObj).getActivity().getClass().getSimpleName();
				}
			} else if(ViewPathTracker.isSupportFragment(fragmentObj)) {
				parentName = ((android.support.v4.app.Fragment) fragmentObj).getActivity().getClass().getSimpleName();
			}  else if(ViewPathTracker.isAndroidxFragment(fragmentObj)) {
				parentName = ((androidx.fragment.app.Fragment) fragmentObj).getActivity().getClass().getSimpleName();
			}
			String fragmentName = fragmentObj.getClass().getName();
			Message message = handler.obtainMessage();
			message.what = 3;
			// Key has the form activity simple name plus fragment class name, for example
			// "MainActivity/com.example.HomeFragment".
			message.obj = parentName + "/" + fragmentName;
			// arg1 encodes visibility as 1 for shown and 0 for hidden.
			message.arg1 = visibility ? 1 : 0;
			message.sendToTarget();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onViewCreated(Object fragmentObj, View v, Bundle savedInstanceState) {
		try{
			// Delegates tracking of the created fragment to ViewPathTracker.
			ViewPathTracker.trackFragment(fragmentObj);
		}catch (Exception e){
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// NO_ID means the selection in the group was cleared, so there is no button to match.
			if (checkedId == View.NO_ID) {
				return;
			}
			View view = group.findViewById(checkedId);
			// The rule is looked up on the checked button, but the values on the next lines are
			// collected from the whole group.
			EventRule eventRule = CodelessConfigHelper.findEventRule(view, false);
			if (eventRule == null) return;
			Map<String, Object> eventValues = ViewPathTracker.collectEventValues(group, eventRule);
			sendEventMessage(eventRule, eventValues);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		try {
			// Fires for both checking and unchecking; the new state is not added to the event.
			EventRule eventRule = CodelessConfigHelper.findEventRule(view, false);
			if (eventRule == null) return;
			Map<String, Object> eventValues = ViewPathTracker.collectEventValues(view, eventRule);
			sendEventMessage(eventRule, eventValues);
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void onSaveConfig(JSONObject config) {
		try {
			// A null config is ignored instead of being posted.
			if (config == null) {
				return;
			}

			CodelessLogger.dForInternal("process with config");
			Message message = getHandler().obtainMessage();
			// Hands the config over to the handler thread under message code 7.
			message.what = 7;
			message.obj = config;
			message.sendToTarget();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}

	public void handleActivityResume(Message msg) {
		try {
			String targetActivityName = (String) msg.obj;
			// The field must be set before loadConfig, which reads it to select the per-activity
			// config.
			this.activityName = targetActivityName;
			loadConfig();
		} catch (Exception e) {
			CodelessLogger.eForInternal(e);
		}
	}
}
