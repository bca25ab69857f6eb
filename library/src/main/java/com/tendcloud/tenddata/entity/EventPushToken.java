package com.tendcloud.tenddata.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPushToken extends EventBase
{
	String _channel=null;
	String _deviceToken=null;
	String _appId=null;
	public EventPushToken(String _appId,String deviceToken, String pushChannel)
	{
		super("G16");
		this._appId = _appId;
		this._deviceToken = deviceToken;
		this._channel = pushChannel;
	}
	
	/**
	 * The device token is nested under "dt". If put fails, the failure is logged and an empty
	 * object is still sent.
	 */
	@Override
	protected void initializeEventCustomizeMap(){
		JSONObject devToken = new JSONObject();
		try{
			devToken.put("dt", this._deviceToken);
		}catch(JSONException ex){
			Log.e("TDGA EventPushToken", "deviceToken error");
		}
		dataMapAppendItem("channel", this._channel).dataMapAppendItem("appId", this._appId).dataMapAppendItem("deviceToken",devToken);
	}
}
