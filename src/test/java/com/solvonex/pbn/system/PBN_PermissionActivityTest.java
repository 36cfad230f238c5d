/*
 * Exercises the checkPermissions round trip. The command makes PBN_System start
 * PBN_PermissionActivity, and the test builds that activity from the started intent. It then feeds
 * the user's choice into onRequestPermissionsResult and reads the reply from the listener as "true
 * checkPermissions|1|" or "|0|". It also checks that the rationale dialog comes first only when
 * req_only is false and the platform asks for a rationale, and that a permission already granted
 * is answered without a request.
 */
package com.solvonex.pbn.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.androidnative.AndroidNativeProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PBN_PermissionActivityTest {
	static final String CAMERA = Manifest.permission.CAMERA;
	Activity game;
	List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		PBN_System._instance = null;
		// The listener records each answer as "success message", in arrival order.
		PBN_System.getInstance().Init(game, "|", "|", (is_success, message) -> answers.add(is_success + " " + message));
	}

	/** Sends checkPermissions as Unity does and starts the activity that it asks for. */
	PBN_PermissionActivity checkPermissions(String req_only) {
		// After the command name come req_only, the rationale text and the permission.
		PBN_System.getInstance().CallExecute("checkPermissions|" + req_only + "|Needed to scan|" + CAMERA);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PBN_PermissionActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric does not launch the started activity, so it is built here from the same
		// intent to carry its extras.
		return Robolectric.buildActivity(PBN_PermissionActivity.class, started).setup().get();
	}

	void answerForUser(PBN_PermissionActivity activity, int result) {
		// Only the last request is read, and its array must hold exactly CAMERA.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { CAMERA }, request.requestedPermissions);
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granting on the application's shadow makes later checkSelfPermission calls see
			// CAMERA, which the second check in grantedAnswersOne relies on.
			shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		}
		// The system dialog's answer is passed in directly as a one-element result array.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { result });
	}

	@Test
	public void grantedAnswersOne() {
		PBN_PermissionActivity activity = checkPermissions("true");
		answerForUser(activity, PackageManager.PERMISSION_GRANTED);
		assertEquals("[true checkPermissions|1|]", answers.toString());
		assertTrue(activity.isFinishing());

		// once granted it answers at once, without asking
		PBN_PermissionActivity again = checkPermissions("true");
		// With CAMERA already granted no request is made, and the reply 1 comes straight from
		// onCreate.
		assertNull(shadowOf(again).getLastRequestedPermission());
		assertEquals("true checkPermissions|1|", answers.get(1));
	}

	@Test
	public void deniedAnswersZero() {
		answerForUser(checkPermissions("true"), PackageManager.PERMISSION_DENIED);
		assertEquals("[true checkPermissions|0|]", answers.toString());
	}

	@Test
	public void rationaleIsShownBeforeTheRequestUnlessReqOnly() {
		// This makes a rationale due for CAMERA, so req_only alone decides whether the dialog
		// appears.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		answerForUser(checkPermissions("true"), PackageManager.PERMISSION_DENIED);
		// With req_only true, the request goes out without the dialog even though a rationale is
		// due.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PBN_PermissionActivity activity = checkPermissions("false");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Needed to scan", shadowOf(dialog).getMessage().toString());
		// No request exists until OK is pressed.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted before the request is read.
		shadowOf(Looper.getMainLooper()).idle();
		answerForUser(activity, PackageManager.PERMISSION_GRANTED);
		// The denied first round answered 0, and the granted round after the dialog answered 1.
		assertEquals("[true checkPermissions|0|, true checkPermissions|1|]", answers.toString());
	}
}
