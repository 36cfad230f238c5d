/*
 * Checks that PBN_SharedPreferences reads and writes named preference files only once a Context is
 * available. With Init(null), saving fails and reading gives an empty string; after
 * PBN_System.Init with an activity the same calls work. Each name maps to its own file, so
 * clearing one leaves the other intact.
 */
package com.solvonex.pbn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.androidnative.AndroidNativeProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PBN_SharedPreferencesTest {

	@Test
	public void namedFilesWorkOnceABridgeGivesTheContext() {
		PBN_SharedPreferences.Init(null);
		assertFalse(PBN_SharedPreferences.savePreference("game", "level", "3"));
		assertEquals("", PBN_SharedPreferences.getPreference("game", "level"));

		Activity activity = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		// Initialising the PBN_System bridge is what hands PBN_SharedPreferences its context here.
		PBN_System.getInstance().Init(activity, "|", "|", null);
		assertTrue(PBN_SharedPreferences.savePreference("game", "level", "3"));
		assertTrue(PBN_SharedPreferences.savePreference("game", "coins", "10"));
		// A second file holds the same key, to show that the files are kept apart.
		PBN_SharedPreferences.savePreference("other", "level", "9");
		assertEquals("3", PBN_SharedPreferences.getPreference("game", "level"));
		assertEquals(2, PBN_SharedPreferences.getPreferencesCount("game"));

		PBN_SharedPreferences.removePreference("game", "level");
		// A removed key reads as null, unlike the empty string returned while there is no context.
		assertNull(PBN_SharedPreferences.getPreference("game", "level"));
		assertEquals("{coins=10}", PBN_SharedPreferences.getPreferenceAll("game").toString());

		PBN_SharedPreferences.clearPreference("game");
		assertEquals(0, PBN_SharedPreferences.getPreferencesCount("game"));
		assertEquals("9", PBN_SharedPreferences.getPreference("other", "level"));
	}
}
