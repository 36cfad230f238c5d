/*
 * Tests the PBN_System bridge through its command lines and its direct getters. CallExecute splits
 * a line on the "|" given to Init and runs the named command. It answers through the listener as
 * "success name|field|…|". A thrown exception becomes a false answer carrying the exception text,
 * and an unknown name answers "Not implement!". Other tests cover storage sizes, the native log,
 * network status pushed to Unity, and values read from the installed package.
 */
package com.solvonex.pbn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.androidnative.AndroidNativeProxy;
import com.solvonex.pbn.base.PBN_LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PBN_SystemTest {
	Activity activity;
	PBN_System system;
	List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		// Clearing the singleton makes each test Init a fresh PBN_System with its own listener.
		PBN_System._instance = null;
		system = PBN_System.getInstance();
		system.Init(activity, "|", "|", (is_success, message) -> answers.add(is_success + " " + message));
	}

	@Test
	public void commandsAnswerThroughTheListener() {
		// An unknown command name fails even when it has fields.
		system.CallExecute("nosuch|1");
		// setclipboard without its text fails on the missing field
		system.CallExecute("setclipboard");
		assertEquals("false nosuch|Not implement!|", answers.get(0));
		// The exception text follows the command name in the false answer.
		assertTrue(answers.get(1), answers.get(1).startsWith("false setclipboard|java.lang.ArrayIndexOutOfBoundsException"));
	}

	@Test
	public void clipboardKeepsTheTextSet() {
		// An empty clipboard reads as an empty string, not null.
		assertEquals("", system.getClipboard());
		system.CallExecute("setclipboard|hello");
		assertEquals("hello", system.getClipboard());
	}

	@Test
	public void deviceMemorySizeAnswersInternalThenExternal() {
		// registerStats takes total, free and available blocks; the answer uses available and
		// total, so 40 and 100 blocks come out as 40 × BLOCK_SIZE and 100 × BLOCK_SIZE bytes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 80, 60);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		system.CallExecute("getDeviceMemorySize");
		// Once the storage is unmounted, the two external fields come back as 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		system.CallExecute("getDeviceMemorySize");
		int block = ShadowStatFs.BLOCK_SIZE;
		// Fields run internal available, internal total, external available, external total.
		assertEquals("true getDeviceMemorySize|" + 40 * block + "|" + 100 * block + "|" + 60 * block + "|" + 200 * block + "|", answers.get(0));
		assertEquals("true getDeviceMemorySize|" + 40 * block + "|" + 100 * block + "|0|0|", answers.get(1));
	}

	@Test
	public void nativeLogAnswersTheLastLinesOfATag() {
		PBN_LOG.Info("PBN_SystemTest", "first marker");
		Log.i("OtherTag", "other marker");
		PBN_LOG.Info("PBN_SystemTest", "second marker");
		// The field after the command is a line count and the next one is a tag, where "*" matches
		// every tag.
		system.CallExecute("getNativeLog|3|PBN_LOG");
		system.CallExecute("getNativeLog|0|*");
		// the command logs its message and then its name
		assertEquals("false getNativeLog|I/PBN_LOG: PBN_SystemTest:second marker\nD/PBN_LOG: PBN_System:getNativeLog|3|PBN_LOG\nD/PBN_LOG: PBN_System:getNativeLog\n|", answers.get(0));
		assertTrue(answers.get(1).contains("I/PBN_LOG: PBN_SystemTest:first marker\nI/OtherTag: other marker\n"));
	}

	@Test
	public void checkNetworkGivesTypeAndState() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// The network's type and state together pick the status, as Wi-Fi connecting here and
		// mobile connected next.
		assertEquals(PBN_System.eDeviceNetwrokStatus_WifiConnecting, system.checkNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(PBN_System.eDeviceNetwrokStatus_MobileConnected, system.checkNetwork());
		// No active network reads as not connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(PBN_System.eDeviceNetwrokStatus_NotConnected, system.checkNetwork());
	}

	@Test
	public void networkChangeReachesUnity() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The UnityPlayer used in tests prints each message on System.out, so stdout is captured
		// to read what reaches Unity and is put back in finally.
		System.setOut(new PrintStream(out, true));
		try {
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(stdout);
		}
		// The message goes to object PBN_System, method _NativeReceiveMessage, with fields split
		// by "[|$|]": success 1, the name checkNetwork, and 12 as the status for this connected
		// Wi-Fi network.
		assertEquals("UnitySendMessage PBN_System _NativeReceiveMessage 1[|$|]checkNetwork[|$|]12[|$|]", out.toString().trim());
	}

	@Test
	public void softNavigationFollowsTheFrameworkSetting() {
		// Robolectric's default framework setting reports no soft navigation.
		assertFalse(system.hasSoftNavigation());
	}

	@Test
	public void integrityValuesComeFromThePackage() throws Exception {
		// A temp file of known bytes serves as the APK, so the hash and CRC are taken over fixed
		// content.
		File apk = File.createTempFile("base", ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write("package bytes".getBytes("UTF-8"));
		}
		// The package's source directory, signature and installer are set so each getter reads
		// known data.
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.applicationInfo.sourceDir = apk.getPath();
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");

		// These are the expected values for these bytes and this single signature; the signature
		// answer ends with a newline.
		assertEquals("cDeAcZjCKn0rCAc3HXY3eahP388=\n", system.getAppSign());
		assertEquals("92b5ee36dd2ec180e12bf3344f9cf676", system.getAppHash());
		assertEquals(3739876157L, system.getAppCRC());
		assertEquals("com.android.vending", system.getAppInstaller());
	}
}
