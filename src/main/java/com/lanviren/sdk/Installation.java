/*
 * Gives the app a stable per-install identifier: a random UUID written once to a file named APID
 * in the app's files directory, then read back and cached in a static field for the life of the
 * process. Each call uppercases the value. When tracking info exists, each call also copies the
 * value into it and sets the key space. When the canonical key space is "APID", it also becomes
 * the canonical device ID. The method is synchronized, so concurrent first calls cannot both
 * create the file.
 */
package com.lanviren.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation
{
	static final String TAG = "Lanviren APID";

	private static final String APID_FILE = "APID";
	private static String apid = null;
	
	public static synchronized String APID(Context context)
	{
		// The singleton is looked up through ApSingleton.getContext(); the context parameter is
		// used only to locate the file.
		ApSingleton theSingleton = ApSingleton.getInstance(ApSingleton.getContext());
		if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Installation.APID: Started");
		
		if (apid == null)
		{
			File installation = new File(context.getFilesDir(), APID_FILE);
			try
			{
				// The file is created only when it is missing, so the same UUID survives restarts.
				if (!installation.exists())
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Installation.APID: No existing APID, creating");
					writeInstallationFile(installation);
				}
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Installation.APID: Reading existing APID");
				apid = readInstallationFile(installation);
			}
			catch (Exception e)
			{
				// Any I/O failure surfaces as an unchecked RuntimeException; MobileDevice catches
				// it and records APID as "None".
				throw new RuntimeException(e);
			}
		}
		
		
		// The APID is always reported in uppercase
		apid = apid.toUpperCase();
		
		// This runs on every call, including cached ones, so each call resets the key space to
		// APID whenever info exists.
		if (theSingleton.info != null) 
		{
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Setting APID TrackingInfo.deviceId = " + apid);
			theSingleton.info.deviceId = apid;
			Lanviren.setKeySpace("APID"); 
		}

		if ("APID".equals(theSingleton.canonicalKeyspace))
		{
			theSingleton.canonicalDeviceId = apid;
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Installation.APID: canonical keyspace match, setting APID canonical DeviceID "+apid);
		}
		
		if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Installation.APID: APID = "+apid);
		return apid;
	}

	private static String readInstallationFile(File installation) throws IOException
	{
		
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}
	
	private static void writeInstallationFile(File installation) throws IOException
	{
		FileOutputStream out = new FileOutputStream(installation);
		// UUID.toString gives 36 lowercase hex digits and hyphens; the value is uppercased after
		// it is read.
		out.write(UUID.randomUUID().toString().getBytes());
		out.close();
	}
}
