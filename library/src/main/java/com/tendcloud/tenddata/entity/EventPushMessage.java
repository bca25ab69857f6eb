package com.tendcloud.tenddata.entity;

public class EventPushMessage extends EventBase
{
	private String _sign;
	private PushMessageState _state;
	private String _clickUrl;
	
	/**
	 * The index values 0 to 3 are what goes out under "action".
	 */
	public enum PushMessageState
	{
		ARRIVED(0), CLICK(1), SHOW(2),	UNSHOWN(3);

		private final int index;

		PushMessageState(int n)
		{
			index = n;
		}

		public int index()
		{
			return index;
		}
	}
	
	public EventPushMessage(String signId,String clickUrl,PushMessageState state)
	{
		super("G17");
		_sign = signId;
		_state = state;
		_clickUrl =clickUrl;
	}
	
	/**
	 * Leaves the click url null, so no "url" key is written.
	 */
	public EventPushMessage(String signId,PushMessageState state)
	{
		super("G17");
		_sign = signId;
		_state = state;
	}
	

	@Override
	protected void initializeEventCustomizeMap()
	{
		if(_clickUrl ==null){
			dataMapAppendItem("msgSign", this._sign).dataMapAppendItem("action", this._state.index());
		}else{
			dataMapAppendItem("msgSign", this._sign).dataMapAppendItem("action", this._state.index()).dataMapAppendItem("url", this._clickUrl);
		}
	}
}
