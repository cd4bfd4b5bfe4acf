package com.lanviren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric keeps static fields across tests: each test starts from a cleared SDK.
 */
final class TestSupport
{
	/** Waits for the last singleton's lookup thread to report, then clears the SDK's statics. */
	static void reset() throws Exception
	{
		if (ApSingleton.instance != null)
			ApSingleton.instance.threadedGet.getDeviceId();
		ApSingleton.instance = null;
		Field apid = Installation.class.getDeclaredField("apid");
		apid.setAccessible(true);
		apid.set(null, null);
		Lanviren.setKeySpace("NONE");
	}

	static void installPlayStore()
	{
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = ApSingleton.PLAY_STORE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
	}

	/** Runs the call on a worker thread, where the SDK may wait for the advertising ID. */
	static <T> T onWorker(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		return task.get(10, TimeUnit.SECONDS);
	}
}
