package com.lanviren.sdk;

import android.util.Log;

/**
 * Debug log of the SDK, written to the Android log.
 */
class Logger
{
	void d(String tag, String msg)
	{Log.d(tag, msg);}
}
