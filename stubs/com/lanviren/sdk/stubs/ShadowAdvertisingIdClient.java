package com.lanviren.sdk.stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stand-in for Google Play services, the on-device service that hands out the advertising ID,
 * which these machines lack. It answers as that service would: one random ID for the whole run,
 * with limit-ad-tracking off. Name it with
 * {@code @Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")}.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient
{
	public static final String ID = UUID.randomUUID().toString();

	@Implementation
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context)
	{return new AdvertisingIdClient.Info(ID, false);}
}
