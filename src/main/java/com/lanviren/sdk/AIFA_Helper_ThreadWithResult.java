/*
 * Fetches the Google advertising ID on its own thread and passes it to a ResultSetter as a value
 * and a type tag. On success that is the ID with "AIFA"; when the Play Store flag is false or any
 * exception is thrown, it is "None" with "NONE". On success it also stores the limit-ad-tracking
 * flag and the ID in ApSingleton. setResultSetter must be called before start, because every exit
 * path of run calls the setter.
 */
package com.lanviren.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Runs as a Thread because AdvertisingIdClient.getAdvertisingIdInfo blocks on Play services and
 * may not be called on the main thread.
 */
class AIFA_Helper_ThreadWithResult extends Thread
{
 	private Context ctx = null;
	static final String TAG = "Lanviren SDK/AIFA";
 	private ResultSetter setter;
 	
 	AIFA_Helper_ThreadWithResult(Context c)
	{ctx = c;}

 	public void setResultSetter(ResultSetter setter)
 	{this.setter = setter;}
 	
	public void run()
	{
		AdvertisingIdClient.Info adInfo = null;
		String aifa;
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		
		if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): Started (TID = " + Thread.currentThread().getId() + ")");

		try
		{
			// Skips the Play services call entirely when the singleton already records that the
			// Play Store is missing.
			if (theSingleton.playStoreAvailable == false)
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): playStore not available, quit");
				setter.setResult("None", "NONE");
				return;
			}
			
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
		}
		catch (IOException e)
		{
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): IOException, failed to get AIFA, exit");
			setter.setResult("None", "NONE");
			return;
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): GooglePlayServicesNotAvailableException, failed to get AIFA, exit");
			setter.setResult("None", "NONE");
			return;
		}
		catch (GooglePlayServicesRepairableException e)
		{
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): GooglePlayServicesRepairableException, failed to get AIFA, exit");
			setter.setResult("None", "NONE");
			return;
		}
		catch (Exception e)
		{
			// This catch-all sends any other failure to the same None/NONE result, so no exception
			// escapes the thread.
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): Exception, failed to get AIFA, exit");
			setter.setResult("None", "NONE");
			return;
		}

		// adInfo is non-null here because every failure path above has already returned.
		aifa = adInfo.getId();
		theSingleton.isLAT = adInfo.isLimitAdTrackingEnabled();
		
		if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): isLAT = " + (theSingleton.isLAT ? "True" : "False"));
		if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "AIFA_Helper_ThreadWithResult.run(): AIFA = " + aifa);
		
		// true_AIFA is written only on this success path; the failure paths leave it untouched.
		setter.setResult(aifa, "AIFA");
		theSingleton.true_AIFA = aifa;
	}
	
}
