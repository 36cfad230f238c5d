package com.solvonex.pbn.system;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.solvonex.pbn.base.PBN_LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by PBN_System's checkPermissions from API 23 on. Asks Android for the permissions in the
 * "permissions" extra that are not granted yet, showing "rationale_message" first when req_only is
 * false and Android says a rationale should be shown, and answers checkPermissions with 1 when all
 * are granted or 0 otherwise.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PBN_PermissionActivity extends Activity {

	static final int REQUEST_PERMISSIONS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] permissions = getIntent().getStringArrayExtra("permissions");
		String rationale_message = getIntent().getStringExtra("rationale_message");
		boolean req_only = getIntent().getBooleanExtra("req_only", false);

		final List<String> not_granted = new ArrayList<String>();
		boolean show_rationale = false;
		if (permissions != null) {
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					not_granted.add(permission);
					show_rationale |= shouldShowRequestPermissionRationale(permission);
				}
			}
		}
		PBN_LOG.Debug("PBN_PermissionActivity", "not granted:" + not_granted);

		if (not_granted.isEmpty()) {
			Reply(true);
		} else if (!req_only && show_rationale) {
			new AlertDialog.Builder(this)
				.setMessage(rationale_message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(not_granted.toArray(new String[0]), REQUEST_PERMISSIONS);
					}
				})
				.show();
		} else {
			requestPermissions(not_granted.toArray(new String[0]), REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request comes back with no results, which counts as denied.
		boolean all_granted = grantResults.length > 0;
		for (int result : grantResults) {
			all_granted &= (result == PackageManager.PERMISSION_GRANTED);
		}
		Reply(all_granted);
	}

	void Reply(boolean all_granted) {
		PBN_System.getInstance().ResponseExecute(true, "checkPermissions", all_granted ? 1 : 0);
		finish();
	}
}
