/*
 * Tests the APID, which is kept as 36 characters in a file named APID under the app's files
 * directory and returned uppercased. With APID as the stored canonical keyspace, fetching it also
 * sets the canonical device ID, the tracking info's device ID and the keyspace.
 */
package com.lanviren.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest
{
	Context ctx;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		ApSingleton.getInstance(ctx);
	}

	@Test
	public void apidIsWrittenToItsFileUppercasedAndReadBack() throws Exception
	{
		String apid = Installation.APID(ctx);

		String stored = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "APID").toPath()));
		assertEquals(36, stored.length());
		assertEquals(stored.toUpperCase(), apid);

		// Resetting clears the in-memory apid, so the second call must read the same value back
		// from the file.
		TestSupport.reset();
		assertEquals(apid, Installation.APID(ctx));
	}

	@Test
	public void canonicalApidKeyspaceTakesTheApid()
	{
		ctx.getSharedPreferences(Lanviren.PREFS, Context.MODE_PRIVATE).edit().putString(Lanviren.CANONICAL_KEYSPACE, "APID").commit();
		Lanviren.getConfig(ctx);

		String apid = Installation.APID(ctx);

		ApSingleton theSingleton = ApSingleton.getInstance(ctx);
		assertEquals(apid, theSingleton.canonicalDeviceId);
		assertEquals(apid, theSingleton.info.deviceId);
		assertEquals("APID", Lanviren.getKeySpace());
	}
}
