/*
 * Checks that PBN_LOG drops Debug calls while IsDebugBuild is false but still writes Info, Warning
 * and Error, each under the tag PBN_LOG with the caller's name before the message.
 */
package com.solvonex.pbn.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PBN_LOGTest {

	@After
	public void tearDown() {
		// IsDebugBuild is static, so it is set back here to keep the change from reaching other
		// tests.
		PBN_LOG.IsDebugBuild = true;
	}

	@Test
	public void debugLogsOnlyWhileIsDebugBuild() {
		PBN_LOG.IsDebugBuild = false;
		PBN_LOG.Debug("A", "hidden");
		PBN_LOG.Info(this, "info");
		PBN_LOG.Warning("A", "warning");
		PBN_LOG.Error("A", "error");
		PBN_LOG.IsDebugBuild = true;
		PBN_LOG.Debug(this, "shown");

		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PBN_LOG")) {
			lines.add(item.type + " " + item.msg);
		}
		// The leading numbers are android.util.Log priorities, 3 debug, 4 info, 5 warn and 6
		// error, and an object argument is logged by its simple class name.
		assertEquals("[4 PBN_LOGTest:info, 5 A:warning, 6 A:error, 3 PBN_LOGTest:shown]", lines.toString());
	}
}
