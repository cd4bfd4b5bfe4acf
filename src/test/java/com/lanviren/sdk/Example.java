package com.lanviren.sdk;

import android.content.Context;

import com.lanviren.sdk.stubs.ShadowAdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An app's part: start the SDK, ask for the device ID from a worker thread, then for the APID, and
 * write one event line. Play services are the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class Example
{
	@Test
	public void run() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication().getApplicationContext();
		TestSupport.installPlayStore();
		ApSingleton.getInstance(context);

		String deviceId = TestSupport.onWorker(() -> MobileDevice.getDeviceId("AIFA", true));
		System.out.println("device ID: " + deviceId + " (" + Lanviren.getKeySpace() + ")");
		System.out.println("APID: " + Installation.APID(context));
		System.out.print("event: " + new DummyEvent(1, "app_start", "screen=main"));
	}
}
