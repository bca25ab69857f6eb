package com.tendcloud.tenddata.entity;

import com.welritix.android.common.Utils;

public class EventException extends EventBase implements IEventCountable
{
	private static final String APP_VERSION_CODE = "appVersionCode";
	private static final String EXCEPTION_DATA = "exceptionData";
	private static final String SHORT_HASH_CODE = "shortHashCode";
	public static final String REPEAT = "repeat";

	private String mShortHashCode;
	/**
	 * Starts at 1 for a single occurrence; the event is countable.
	 */
	public int mRepeat=1;
	public String mAppVersionCode="";
	public String mData;

	public EventException(String hashKey, String data)
	{
		super("G13");
		mShortHashCode = hashKey;
		mData = data;
	}

	@Override
	public boolean isEventCountable()
	{
		return true;
	}

	@Override
	protected void initializeEventCustomizeMap()
	{
		dataMapAppendItem(REPEAT, mRepeat).
		dataMapAppendItem(APP_VERSION_CODE,mAppVersionCode).dataMapAppendItem(EXCEPTION_DATA,mData).dataMapAppendItem(SHORT_HASH_CODE,mShortHashCode);
	}

	@Override
	public String eventHashKey()
	{
		return this.mShortHashCode;
	}

	/**
	 * Rows are split on "\r\n". Input with fewer than three rows is seeded with the current time,
	 * so such errors never share a hash. A null input throws.
	 */
	public static String getHashcode(String errorInfo)
	{
		String[] lineStack = errorInfo.split("\r\n");
		String newErrorPre = "";
		if (lineStack.length < 3)
		{
			newErrorPre = String.valueOf(System.currentTimeMillis());
		}
		else
		{
			// Three rows from getErrorMessage are the exception line plus its top two frames.
			newErrorPre = lineStack[0] + "\r\n" + lineStack[1] + "\r\n" + lineStack[2];
		}
		return Utils.bytesToHexString((Utils.md5(newErrorPre)).getBytes());
	}

	public static String getErrorMessage(Throwable e)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(e.toString());
		sb.append("\r\n");
		StackTraceElement[] trace = e.getStackTrace();
		// At most 50 frames are kept, each written as a tab, the frame and "\r\n".
		int max = trace.length > 50 ? 50 : trace.length;
		for (int i = 0; i < max; i++)
			sb.append("\t").append(trace[i]).append("\r\n");
		Throwable ourCause = e.getCause();
		if (ourCause != null)
			dumpStackTraceAsCause(sb, trace, ourCause, 1);
		return sb.toString();
	}

	private static void dumpStackTraceAsCause(StringBuilder sb, StackTraceElement[] causedTrace, Throwable cause, int tier)
	{
		StackTraceElement[] trace = cause.getStackTrace();
		// skip the frames shared with the enclosing trace
		int m = trace.length - 1, n = causedTrace.length - 1;
		while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n]))
		{
			m--;
			n--;
		}
		// The loop runs from 0 to m inclusive, so up to 51 frames print.
		m = m > 50 ? 50 : m;
		sb.append("Caused by : ").append(cause).append("\r\n");
		for (int i = 0; i <= m; i++)
			sb.append("\t").append(trace[i]).append("\r\n");
		// Stops after the fifth cause level, which also bounds a circular cause chain.
		if (tier >= 5)
		{
			return;
		}

		Throwable ourCause = cause.getCause();
		if (ourCause != null)
			dumpStackTraceAsCause(sb, trace, ourCause, ++tier);
	}
}
