package com.lanviren.sdk;

import android.content.Context;

/**
 * Starts the advertising ID lookup in the background and keeps the value that it reports.
 */
class AIFA_Helper implements ResultSetter
{
	private String aifa = null;
	private boolean reported = false;

	AIFA_Helper(Context c)
	{
		AIFA_Helper_ThreadWithResult thread = new AIFA_Helper_ThreadWithResult(c);
		thread.setResultSetter(this);
		thread.start();
	}

	public synchronized void setResult(String value, String keyspace)
	{
		aifa = value;
		reported = true;
		notifyAll();
	}

	/**
	 * Blocks until the lookup has reported, then returns its value ("None" when it failed).
	 */
	synchronized String getDeviceId() throws InterruptedException
	{
		while (!reported)
			wait();
		return aifa;
	}
}
