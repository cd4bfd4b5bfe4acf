/*
 * Tests MobileDevice.getDeviceId, which answers from the singleton's per-type cache or a lookup.
 * Only when fallback is allowed does it move on to other ID types, ending in the APID. Each answer
 * is checked together with the keyspace it leaves set, and "None" with NONE means no answer. The
 * canonical keyspace follows a fallback only when it held the type that failed.
 */
package com.lanviren.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.lanviren.sdk.stubs.ShadowAdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class MobileDeviceTest
{
	Context ctx;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes the Android ID into the test environment's secure settings; tests that skip this see
	 * no Android ID, so ANDI fails.
	 */
	void setAndroidId(String id)
	{Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, id);}

	void assertAnswer(String id, String keySpace, String answer)
	{
		assertEquals(id, answer);
		assertEquals(keySpace, Lanviren.getKeySpace());
	}

	@Test
	@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
	public void aifaFromWorkerThreadIsTheAdvertisingId() throws Exception
	{
		TestSupport.installPlayStore();
		ApSingleton.getInstance(ctx);

		// Runs on a worker thread, where getDeviceId waits for the background lookup instead of
		// skipping AIFA as it does on the main thread.
		assertAnswer(ShadowAdvertisingIdClient.ID, "AIFA", TestSupport.onWorker(() -> MobileDevice.getDeviceId("AIFA", true)));
		assertEquals("AIFA", ApSingleton.getInstance(ctx).canonicalKeyspace);
	}

	@Test
	public void supportedTypesAreTheFiveBesideApid()
	{
		assertEquals("[ \"AIFA\", \"ANDI\", \"IMEI\", \"MAC1\", \"BMAC\" ]", MobileDevice.getSupportedDeviceIds());
	}

	@Test
	public void withoutPlayStoreAifaFallsBackToAndroidIdAndKeepsItCanonical()
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		setAndroidId("a1b2c3d4e5f60718");

		assertAnswer("a1b2c3d4e5f60718", "ANDI", MobileDevice.getDeviceId("AIFA", true));
		assertEquals("None", theSingleton.AIFA);
		assertEquals("ANDI", theSingleton.canonicalKeyspace);

		// Clearing the field and reloading the config shows ANDI was stored in preferences, not
		// only held in memory.
		theSingleton.canonicalKeyspace = null;
		Lanviren.getConfig(ctx);
		assertEquals("ANDI", theSingleton.canonicalKeyspace);
	}

	@Test
	public void withoutAndroidIdTheChainEndsInTheHashedWifiMac() throws Exception
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		String mac = "02:00:00:00:00:00";
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(mac.getBytes("UTF-8")))
			sha1.append(String.format("%02x", b));

		assertAnswer(sha1.toString(), "MAC1", MobileDevice.getDeviceId("AIFA", true));
		assertEquals("None", theSingleton.ANDI);
		assertEquals("None", theSingleton.IMEI);
		assertEquals("MAC1", theSingleton.canonicalKeyspace);
	}

	@Test
	public void failedMacGoesOnThroughBluetoothToApid()
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		Lanviren.getConfig(ctx);
		// Marks MAC1 as tried and failed, so the chain goes on to BMAC, which also fails, and then
		// to the APID.
		theSingleton.MAC1 = "None";

		assertAnswer(Installation.APID(ctx), "APID", MobileDevice.getDeviceId("MAC1", true));
		assertEquals("None", theSingleton.BMAC);

		theSingleton.IMEI = "None";
		assertAnswer(Installation.APID(ctx), "APID", MobileDevice.getDeviceId("IMEI", true));
	}

	@Test
	public void sharedAndroidIdGoesStraightToApid()
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		setAndroidId("9774d56d682e549c");

		// The SDK rejects this Android ID: without fallback that gives None, and with fallback the
		// chain goes straight to the APID.
		assertAnswer("None", "NONE", MobileDevice.getDeviceId("ANDI", false));
		assertAnswer(Installation.APID(ctx), "APID", MobileDevice.getDeviceId("ANDI", true));
		// AIFA stays untried and the canonical keyspace stays AIFA, since it moves only when it
		// equals the type that failed.
		assertEquals("", theSingleton.AIFA);
		assertEquals("AIFA", theSingleton.canonicalKeyspace);
	}

	@Test
	public void unknownTypeRestartsAtAifaOnlyWithFallback()
	{
		ApSingleton.getInstance(ctx);
		setAndroidId("a1b2c3d4e5f60718");

		// An unsupported type gives None on its own, but with fallback the chain restarts at AIFA,
		// which fails without a Play Store, so ANDI answers.
		assertAnswer("None", "NONE", MobileDevice.getDeviceId("SERIAL", false));
		assertAnswer("a1b2c3d4e5f60718", "ANDI", MobileDevice.getDeviceId("SERIAL", true));
	}

	@Test
	public void cachesAnswerWithoutANewLookup()
	{
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		Lanviren.getConfig(ctx);
		theSingleton.MAC1 = "cached-mac";
		theSingleton.IMEI = "None";

		assertAnswer("cached-mac", "MAC1", MobileDevice.getDeviceId("MAC1", false));
		// A cached None answers None without fallback; with fallback, IMEI passes to MAC1, whose
		// cached value answers without a lookup.
		assertAnswer("None", "NONE", MobileDevice.getDeviceId("IMEI", false));
		assertAnswer("cached-mac", "MAC1", MobileDevice.getDeviceId("IMEI", true));
	}

	@Test
	@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
	public void aifaOnTheMainThreadDoesNotWait()
	{
		TestSupport.installPlayStore();
		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		setAndroidId("a1b2c3d4e5f60718");

		// On the main thread AIFA is not awaited, and its cache stays empty rather than being
		// marked "None".
		assertAnswer("None", "NONE", MobileDevice.getDeviceId("AIFA", false));
		assertAnswer("a1b2c3d4e5f60718", "ANDI", MobileDevice.getDeviceId("AIFA", true));
		assertEquals("", theSingleton.AIFA);
	}

	@Test
	public void withoutContextThereIsNoId()
	{
		// A singleton made without a context gives no ID, even with fallback.
		ApSingleton.getInstance(null);
		setAndroidId("a1b2c3d4e5f60718");

		assertAnswer("None", "NONE", MobileDevice.getDeviceId("ANDI", true));
	}
}
