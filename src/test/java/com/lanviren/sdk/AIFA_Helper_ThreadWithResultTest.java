/*
 * Tests the background advertising ID lookup. Each test first waits for the singleton's own
 * lookup, so its write of true_AIFA cannot land during the second lookup. With a Play Store
 * installed, the lookup reports the shadow's ID under AIFA and writes true_AIFA only after
 * reporting. Without it, the lookup reports "None" under NONE and leaves true_AIFA unset.
 */
package com.lanviren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lanviren.sdk.stubs.ShadowAdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class AIFA_Helper_ThreadWithResultTest
{
	Context ctx;
	ApSingleton theSingleton;
	String[] reported;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Runs a lookup of its own to its end, noting what true_AIFA held when the result came. */
	String[] lookUp() throws Exception
	{
		AIFA_Helper_ThreadWithResult thread = new AIFA_Helper_ThreadWithResult(ctx);
		// The callback snapshots true_AIFA at the moment of reporting, which is how the tests see
		// that the value is written after setResult.
		thread.setResultSetter((value, keyspace) -> reported = new String[] { value, keyspace, theSingleton.true_AIFA });
		thread.start();
		thread.join(10000);
		return reported;
	}

	@Test
	public void reportsTheAdvertisingIdThenKeepsIt() throws Exception
	{
		TestSupport.installPlayStore();
		theSingleton = ApSingleton.getInstance(ctx);
		assertEquals(ShadowAdvertisingIdClient.ID, theSingleton.threadedGet.getDeviceId());
		// The singleton's own lookup writes true_AIFA just after it reports.
		while (theSingleton.true_AIFA == null)
			Thread.sleep(10);

		// Clearing the singleton's value means a null at report time, followed by the ID after
		// join, shows the second lookup's own write.
		theSingleton.true_AIFA = null;
		String[] result = lookUp();
		assertEquals(ShadowAdvertisingIdClient.ID, result[0]);
		assertEquals("AIFA", result[1]);
		assertNull(result[2]);
		assertEquals(ShadowAdvertisingIdClient.ID, theSingleton.true_AIFA);
	}

	@Test
	public void withoutPlayStoreReportsNone() throws Exception
	{
		theSingleton = ApSingleton.getInstance(ctx);
		assertEquals("None", theSingleton.threadedGet.getDeviceId());

		String[] result = lookUp();
		assertEquals("None", result[0]);
		assertEquals("NONE", result[1]);
		assertNull(theSingleton.true_AIFA);
	}
}
