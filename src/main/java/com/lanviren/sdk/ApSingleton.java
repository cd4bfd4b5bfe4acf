package com.lanviren.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Shared state of the SDK. In each device ID cache an empty string means not yet tried and "None"
 * means tried and failed.
 */
class ApSingleton
{
	static final String PLAY_STORE = "com.android.vending";
	static ApSingleton instance = null;

	Context ctx = null;
	boolean debugLogs = false;
	Logger logger = new Logger();
	boolean playStoreAvailable = false;
	boolean isLAT = false;
	String true_AIFA = null;
	TrackingInfo info = null;
	String canonicalKeyspace = null;
	String canonicalDeviceId = null;

	String AIFA = "";
	String IMEI = "";
	String MAC1 = "";
	String BMAC = "";
	String APID = "";
	String ANDI = "";

	AIFA_Helper threadedGet = null;

	private ApSingleton(Context c)
	{
		ctx = c;
		try
		{
			if (c != null)
			{
				c.getPackageManager().getPackageInfo(PLAY_STORE, 0);
				playStoreAvailable = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			playStoreAvailable = false;
		}
	}

	/**
	 * The lookup thread calls getInstance too, so it is started only once the instance is stored.
	 */
	static synchronized ApSingleton getInstance(Context c)
	{
		if (instance == null)
		{
			instance = new ApSingleton(c);
			instance.threadedGet = new AIFA_Helper(c);
		}
		return instance;
	}

	static Context getContext()
	{return instance == null ? null : instance.ctx;}
}
