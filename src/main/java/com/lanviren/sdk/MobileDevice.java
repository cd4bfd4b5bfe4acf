/*
 * Resolves one kind of device identifier and falls back to other kinds along fixed chains. AIFA
 * goes to ANDI, then IMEI; IMEI goes to MAC1, BMAC, then APID; ANDI goes to AIFA or APID. Unknown
 * types go to AIFA. Each kind is cached in an ApSingleton field: an empty string means not yet
 * tried, "None" means tried and failed, and anything else is the value. Which kind answered is
 * passed back through Lanviren's key space, not the return value. A fallback step therefore calls
 * getDeviceId for the next kind, reads getKeySpace, and then calls getDeviceId again with that
 * kind and fallback false to fetch the cached result.
 */
package com.lanviren.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Resolves a device identifier of a requested type, caches each result in ApSingleton and records
 * the type that answered with Lanviren.setKeySpace.
 */
public class MobileDevice
{
	static final String TAG = "MobileDevice";

	/**
	 * Returns a fixed JSON array string; getDeviceId also accepts APID and ANDROID_ID, which are
	 * not listed here.
	 */
	static String getSupportedDeviceIds() 
	{
		return "[ \"AIFA\", \"ANDI\", \"IMEI\", \"MAC1\", \"BMAC\" ]";
	}

	
	/**
	 * Returns the identifier for deviceIdType, or "None". It always leaves the key space naming
	 * the kind that answered, or "NONE". With fallback false it tries only the requested kind;
	 * with fallback true a failure moves on along that kind's chain.
	 */
	static String getDeviceId(String deviceIdType, boolean fallback)
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ApSingleton.getContext());
		// Stays true unless loading the config filled in the tracking info, which the ANDI path
		// writes to.
		boolean coldStart = true;

		try
		{
			if (theSingleton.info == null)
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: null info, trying to get it...");
				
				try 
				{
					if (theSingleton.ctx != null)
					{
						// Loading the config is the only way info gets populated here; if it stays
						// null, no identifier kind is attempted at all.
						Lanviren.getConfig(theSingleton.ctx); }
					if (theSingleton.info != null)
					{
						coldStart = false;
						// The retry cannot come back into this branch, because info is now
						// non-null.
						return getDeviceId(deviceIdType, fallback);
					}
				} 
				catch (Exception e) 
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: Exception " +e);
				}
				
				// If coldStart remains true after the attempt to get a key value prefs file, there is no info returned. 
				if (coldStart)
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: null info, no config key value prefs file found. Quit.");
					Lanviren.setKeySpace("NONE");
					return "None";
				}
			}
			
			if (deviceIdType.equals("AIFA"))
			{
				// A non-empty cache means AIFA was already resolved, either to a real ID or to the
				// "None" failure marker.
				if (theSingleton.AIFA.length() > 0)
				{
					if (theSingleton.AIFA.equals("None"))
					{
						if (fallback == false)
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, exit");
							Lanviren.setKeySpace("NONE");
							return "None";
						}
									
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, fallback");
						// ANDI is tried with fallback false because ANDI's own failure chain
						// starts with AIFA and would loop back here. IMEI then carries the
						// caller's flag on to MAC1, BMAC and APID.
						getDeviceId("ANDI", false);
						String resultKeySpace = Lanviren.getKeySpace();
						if (resultKeySpace.equals("NONE")) 
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI fallback to IMEI");
							getDeviceId("IMEI", fallback);
							resultKeySpace = Lanviren.getKeySpace();
						}
						if (resultKeySpace.equals("NONE") == false)
							Lanviren.maybeChangeCanonicalKeyspace("AIFA", Lanviren.getKeySpace());
						// This call only reads the cache that the fallback just filled and sets
						// the key space again. If the key space is NONE, getDeviceId("NONE",
						// false) reaches the unknown-type branch and returns "None".
						return getDeviceId(Lanviren.getKeySpace(), false);
					}
						
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: AIFA set, return!");
					Lanviren.setKeySpace("AIFA");
					return theSingleton.AIFA;
				}

				// With fallback false this returns without touching the cache, so AIFA stays
				// empty. Only the fallback path marks it "None", which sends later calls to the
				// cached-None branch above.
				if (!theSingleton.playStoreAvailable)
				{
					if (fallback == false)
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: playstore not available, quit");
						Lanviren.setKeySpace("NONE");
						return "None";
					}
					
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: playstore not available, fallback to ANDI");

					theSingleton.AIFA = "None";
					getDeviceId("ANDI", false);
					String resultKeySpace = Lanviren.getKeySpace();
					if (resultKeySpace.equals("NONE")) 
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI fallback to IMEI");
						getDeviceId("IMEI", fallback);
						resultKeySpace = Lanviren.getKeySpace();
					}
					if (resultKeySpace.equals("NONE") == false)
						Lanviren.maybeChangeCanonicalKeyspace("AIFA", Lanviren.getKeySpace());
					return getDeviceId(Lanviren.getKeySpace(), false);
				}
				
				// The wait-for-thread lookup below is not attempted on the main looper. AIFA is
				// not marked "None" here, so a later call from a worker thread can still try it.
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: Set AIFA in main thread, FAIL");
					
					if (fallback == false)
					{
						Lanviren.setKeySpace("NONE");
						return "None";
					}
					
					getDeviceId("ANDI", false);
					String resultKeySpace = Lanviren.getKeySpace();
					if (resultKeySpace.equals("NONE")) 
					{
						getDeviceId("IMEI", fallback);
						resultKeySpace = Lanviren.getKeySpace();
					}
					if (resultKeySpace.equals("NONE") == false)
						Lanviren.maybeChangeCanonicalKeyspace("AIFA", Lanviren.getKeySpace());
					return getDeviceId(Lanviren.getKeySpace(), false);
				}
					
				if (theSingleton.AIFA.length() == 0)
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: AIFA not ready, do wait-for-thread");

					try
					{
						// Blocks on the background lookup; a "None" result is cached, so later
						// calls skip the wait.
						theSingleton.AIFA = theSingleton.threadedGet.getDeviceId();
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: AIFA wait-for-thread resulted in "+theSingleton.AIFA);
						if (theSingleton.AIFA.equals("None"))
						{
							if (fallback == false)
							{
								if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: wait-for-thread NONE, quit");
								Lanviren.setKeySpace("NONE");
								return "None";
							}
							
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: wait-for-thread NONE, fallback to ANDI");

							getDeviceId("ANDI", false);
							String resultKeySpace = Lanviren.getKeySpace();
							if (resultKeySpace.equals("NONE")) 
							{
								if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI fallback to IMEI");
								getDeviceId("IMEI", fallback);
								resultKeySpace = Lanviren.getKeySpace();
							}
							if (resultKeySpace.equals("NONE") == false)
								Lanviren.maybeChangeCanonicalKeyspace("AIFA", Lanviren.getKeySpace());
							return getDeviceId(Lanviren.getKeySpace(), false);
						}
					}
					catch (Exception e)
					{
						// fail FAST and fallback
						if (fallback == false)
						{
							// If threadedGet throws before the assignment, AIFA keeps its empty
							// value, and a later call waits on the thread again.
							Lanviren.setKeySpace("NONE");
							return "None";
						}
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: AIFA exception, fallback");
						getDeviceId("ANDI", false);
						String resultKeySpace = Lanviren.getKeySpace();
						
						if (resultKeySpace.equals("NONE")) 
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI fallback to IMEI");
							getDeviceId("IMEI", fallback);
							resultKeySpace = Lanviren.getKeySpace();
						}
						if (resultKeySpace.equals("NONE") == false)
							Lanviren.maybeChangeCanonicalKeyspace("AIFA", Lanviren.getKeySpace());
						return getDeviceId(Lanviren.getKeySpace(), false);
					}
				}

				// we now have an AIFA.
				Lanviren.setKeySpace("AIFA");
				// Reached only when the wait returned a real ID, which is now cached in AIFA.
				return theSingleton.AIFA;
			}
			
			else if (deviceIdType.equals("IMEI"))
			{
				// A cached IMEI, including "None", answers without querying the telephony service
				// again.
				if (theSingleton.IMEI.length() > 0)
				{
					String ret = theSingleton.IMEI;
					if (theSingleton.IMEI.equals("None"))
					{
						if (fallback == false)
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, exit");
							Lanviren.setKeySpace("NONE");
							return "None";
						}
						
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: fallback to MAC1");
						// The caller's fallback flag is passed on, so a failed MAC1 continues to
						// BMAC and then APID.
						getDeviceId("MAC1", fallback);
						if (Lanviren.getKeySpace().equals("NONE") == false)
							Lanviren.maybeChangeCanonicalKeyspace("IMEI", Lanviren.getKeySpace());
						ret = getDeviceId(Lanviren.getKeySpace(), false);
					}
					else
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: IMEI return "+theSingleton.IMEI);
						Lanviren.setKeySpace("IMEI");
					}
					return ret;
				}
				
				// can we get it?
				try
				{
					// Without the phone-state permission this call throws a SecurityException,
					// which lands in the catch below just as a null ID does.
					String devId = ((TelephonyManager)theSingleton.ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if (devId == null)
					{
						// Marking the cache and throwing sends the null case through the same
						// fallback code as a real exception.
						theSingleton.IMEI = "None";
						throw new Exception("null IMEI");
					}
					Lanviren.setKeySpace("IMEI");
					theSingleton.IMEI = devId;
					return theSingleton.IMEI;
				}
				catch (Exception e)
				{
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: Exception "+e);
					theSingleton.IMEI = "None";
					if (fallback == false)
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception IMEI, no fallback, quit");
						Lanviren.setKeySpace("NONE");
						return "None";
					}
						
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: fallback to MAC1");		
					// Same chain as the cached-None branch above: MAC1 with the caller's flag,
					// then a cached read of whatever kind answered.
					getDeviceId("MAC1", fallback);	
					if (Lanviren.getKeySpace().equals("NONE") == false)
						Lanviren.maybeChangeCanonicalKeyspace("IMEI", Lanviren.getKeySpace());						
					return getDeviceId(Lanviren.getKeySpace(), false);
				}
			}

			else if (deviceIdType.equals("MAC1"))
			{
				String ret = null;
				if (theSingleton.MAC1.length() > 0)
				{
					ret = theSingleton.MAC1;
					if (theSingleton.MAC1.equals("None"))
					{
						if (fallback == false)
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, exit");
							Lanviren.setKeySpace("NONE");
							return "None";
						}
						
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, fallback to BMAC");
						getDeviceId("BMAC", fallback);
						if (Lanviren.getKeySpace().equals("NONE") == false)
							Lanviren.maybeChangeCanonicalKeyspace("MAC1", Lanviren.getKeySpace());
						ret = getDeviceId(Lanviren.getKeySpace(), false);
					}
					else
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MAC1 set, return it");
						Lanviren.setKeySpace("MAC1");
					}
					return ret;
				}
					
				// can we get it?
				try
				{
					WifiManager wifiMan = (WifiManager) theSingleton.ctx.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiMan.getConnectionInfo();
					// Without a connection or permission this may be null, which is handled as a
					// failure below.
					String macAddr = wifiInfo.getMacAddress();
					if (macAddr == null)
					{
						theSingleton.MAC1 = "None";
						throw new Exception("null MAC1");
					}
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: SUCCESS, MAC1 = "+macAddr);
					// The key space is set before hashing; if hashing throws, the catch overwrites
					// it with NONE or a fallback kind.
					Lanviren.setKeySpace("MAC1");
					// Only the SHA-1 of the address, in Lanviren.hexDigest form, is cached and
					// returned, never the raw address.
					MessageDigest hash = MessageDigest.getInstance("SHA-1");
					hash.update(macAddr.getBytes("UTF-8"));
					theSingleton.MAC1 = Lanviren.hexDigest(hash.digest());
					return theSingleton.MAC1;
				}
				catch (Exception e)
				{
					// Every failure, including a null address or a missing Wi-Fi service, caches
					// "None", so the Wi-Fi MAC is not queried again.
					theSingleton.MAC1 = "None";
					
					if (fallback == false)
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception MAC! no fallback, exit");
						Lanviren.setKeySpace("NONE");
						return "None";
					}
					
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception MAC A, fallback to BMAC");	
					getDeviceId("BMAC", fallback);		
					if (Lanviren.getKeySpace().equals("NONE") == false)
						Lanviren.maybeChangeCanonicalKeyspace("MAC1", Lanviren.getKeySpace());						
					return getDeviceId(Lanviren.getKeySpace(), false);	// fall through - you can't call this without proper permissions. If permission was 
					// denied, then it won't exist. Try to fallback somehow. 
				}
			}

			else if (deviceIdType.equals("BMAC"))
			{
				String ret = null;
				if (theSingleton.BMAC.length() > 0)
				{
					ret = theSingleton.BMAC;
					if (theSingleton.BMAC.equals("None"))
					{
						if (fallback == false)
						{
							if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, exit");
							Lanviren.setKeySpace("NONE");
							return "None";
						}
						
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, fallback to APID");
						getDeviceId("APID", fallback);
						if (Lanviren.getKeySpace().equals("NONE") == false)
							Lanviren.maybeChangeCanonicalKeyspace("BMAC", Lanviren.getKeySpace());
						ret = getDeviceId(Lanviren.getKeySpace(), false);
					}
					else
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "BMAC set, return it");
						Lanviren.setKeySpace("BMAC");
					}
					return ret;
				}
					
				// can we get it?
				try
				{	
					// getDefaultAdapter returns null on devices without Bluetooth; the getAddress
					// call then throws, and the catch treats that as a failure.
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					String macAddr = adapter.getAddress();
					if (macAddr == null)
					{
						theSingleton.BMAC = "None";
						throw new Exception("null BMAC");
					}
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: SUCCESS, BMAC = "+macAddr);
					Lanviren.setKeySpace("BMAC");
					MessageDigest hash = MessageDigest.getInstance("SHA-1");
					hash.update(macAddr.getBytes("UTF-8"));
					// The Bluetooth MAC is hashed the same way as MAC1 before it is cached.
					theSingleton.BMAC = Lanviren.hexDigest(hash.digest());
					return theSingleton.BMAC;
				}
				catch (Exception e)
				{
					theSingleton.BMAC = "None";
					
					if (fallback == false)
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception BMAC, no fallback, exit");
						Lanviren.setKeySpace("NONE");
						return "None";
					}
					
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception BMAC, fallback to APID");
					getDeviceId("APID", fallback);
					if (Lanviren.getKeySpace().equals("NONE") == false)
						Lanviren.maybeChangeCanonicalKeyspace("BMAC", Lanviren.getKeySpace());						
					return getDeviceId(Lanviren.getKeySpace(), false);
				}
			}

			else if (deviceIdType.equals("APID"))
			{
				// APID ends every chain: on failure it returns "None" whatever the fallback flag
				// is.
				if (theSingleton.APID.length() > 0)
				{
					String ret = theSingleton.APID;
					if (theSingleton.APID.equals("None"))
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: previously set to none, fallback to NONE");
						Lanviren.setKeySpace("NONE");
					}
					else
					{
						if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "APID set, return it");
						Lanviren.setKeySpace("APID");
					}
					return ret;
				}
					
				// can we get it?
				try
				{	
					// Installation.APID wraps I/O errors in a RuntimeException, so a file failure
					// ends in the catch below.
					String APID = Installation.APID(theSingleton.ctx);
					if (APID == null)
					{
						theSingleton.APID = "None";
						throw new Exception("null APID");
					}
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: SUCCESS, APID = "+APID);
					Lanviren.setKeySpace("APID");
					theSingleton.APID = APID;
					return theSingleton.APID;
				}
				catch (Exception e)
				{
					// Once cached as "None", APID is not read from the file again in this process.
					theSingleton.APID = "None";
					if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception APID, fallback to NONE");
					Lanviren.setKeySpace("NONE");
				    return "None";
				} 
			}

			// ANDI and ANDROID_ID are handled after the try block; anything else is unknown
			else if (!deviceIdType.equals("ANDROID_ID") && !deviceIdType.equals("ANDI"))
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "Unknown device id: " + deviceIdType);
				// With fallback false this also handles the follow-up call getDeviceId("NONE",
				// false) made after a failed chain, turning it into "None".
				if (fallback == false)
				{
					Lanviren.setKeySpace("NONE");
					return "None";
				}
				
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: CHEAP FALLBACK TO AIFA");
				// An unknown type falls back to AIFA and keeps the caller's fallback flag, so the
				// AIFA chain runs in full.
				return getDeviceId("AIFA", fallback);
			}
		}
		catch(Exception e)
		{
			// Standard exception behavior is to fallback to ANDI. If tha's already failed to be gotten, it'll eventually end up in NONE. 
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception "+deviceIdType +", fallback to ANDI");
			// An unexpected exception in any typed branch is handled like an ANDI fallback. ANDI's
			// own failure path then moves on to AIFA or APID.
			if (fallback == false)
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception, no fallback, exit");
				Lanviren.setKeySpace("NONE");
				return "None";
			}
			return getDeviceId("ANDI", fallback);
		}

		// Support ANDI or ANDROID_ID
		if (theSingleton.ANDI.length() > 0 && !theSingleton.ANDI.equals("None"))
		{
			// A cached "None" does not short-circuit here, so ANDROID_ID is read again on each
			// call after a failure.
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "getDeviceId: ANDI set, return "+theSingleton.ANDI);
			Lanviren.setKeySpace("ANDI");
			// info is known to be non-null here, because the cold-start check above returns when
			// it cannot be loaded.
			theSingleton.info.deviceId = theSingleton.ANDI;
			return theSingleton.ANDI;
		}

		// The raw value goes into info.deviceId before it is checked; the rejection branches below
		// do not reset it.
		theSingleton.info.deviceId = Settings.Secure.getString(theSingleton.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Now we have a deviceId or bust!
		if (theSingleton.info.deviceId == null)
		{
			theSingleton.ANDI = "None";
			if (fallback == false)
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception ANDI, no fallback, exit");
				Lanviren.setKeySpace("NONE");
				return "None";
			}
			
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: exception ANDI, fallback to AIFA");
			// AIFA is tried with fallback false because AIFA's chain starts with ANDI and would
			// recurse back here.
			getDeviceId("AIFA", false);
			String resultKeySpace = Lanviren.getKeySpace();
			if (resultKeySpace.equals("NONE")) 
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: AIFA fallback to APID");
				// The caller's flag is passed on, but APID never falls back further, so the chain
				// ends here.
				getDeviceId("APID", fallback);
				resultKeySpace = Lanviren.getKeySpace();
			}
			if (resultKeySpace.equals("NONE") == false)
				Lanviren.maybeChangeCanonicalKeyspace("ANDI", Lanviren.getKeySpace());
			return getDeviceId(Lanviren.getKeySpace(), false);
		}

		// Check for the known bugged ANDROID_ID value shared by many devices
		if (theSingleton.info.deviceId.equals("9774d56d682e549c"))
		{
			// This value is rejected like a missing one, but the fallback goes straight to APID
			// and skips AIFA.
			theSingleton.ANDI = "None";
			if (fallback == false)
			{
				if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI bug, no fallback, exit");
				Lanviren.setKeySpace("NONE");
				return "None";
			}
			
			// Fall back to APID
			if (theSingleton.debugLogs) theSingleton.logger.d(TAG, "MobileDevice.getDeviceId: ANDI is bugged! fallback to APID");
			getDeviceId("APID", fallback);
			if (Lanviren.getKeySpace().equals("NONE") == false)
				Lanviren.maybeChangeCanonicalKeyspace("ANDI", Lanviren.getKeySpace());
			return getDeviceId(Lanviren.getKeySpace(), false);
		}
		
		// Success caches the value, so later ANDI requests return it without reading the settings
		// again.
		Lanviren.setKeySpace("ANDI");
		theSingleton.ANDI = theSingleton.info.deviceId;
		return theSingleton.ANDI;
	}
}
