package com.lanviren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Config and keyspace of the SDK. The keyspace is the type of ID that answered last.
 */
class Lanviren
{
	static final String PREFS = "LanvirenConfig";
	static final String CANONICAL_KEYSPACE = "canonicalKeyspace";

	private static String keySpace = "NONE";

	static void setKeySpace(String ks)
	{keySpace = ks;}

	static String getKeySpace()
	{return keySpace;}

	/**
	 * Loads the config into the singleton. Without a stored canonical keyspace it is AIFA, the
	 * first supported type.
	 */
	static void getConfig(Context context)
	{
		ApSingleton theSingleton = ApSingleton.getInstance(context);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		theSingleton.canonicalKeyspace = prefs.getString(CANONICAL_KEYSPACE, "AIFA");
		theSingleton.info = new TrackingInfo();
	}

	/**
	 * Moves the canonical keyspace from one type to another, and stores it, only when it is from.
	 */
	static void maybeChangeCanonicalKeyspace(String from, String to)
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ApSingleton.getContext());
		if (!from.equals(theSingleton.canonicalKeyspace))
			return;
		theSingleton.canonicalKeyspace = to;
		theSingleton.ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CANONICAL_KEYSPACE, to).apply();
	}

	static String hexDigest(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
