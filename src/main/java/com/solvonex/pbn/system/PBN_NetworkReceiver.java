/*
 * Listens for connectivity and Wi-Fi state broadcasts, reduces the active network to one of
 * PBN_System's status codes and forwards that code to Unity. The state mapping is shared with
 * PBN_System.checkNetwork through the static _checkNetworkState, so both report the same numbers.
 */
package com.solvonex.pbn.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solvonex.pbn.base.PBN_AndroidNative;
import com.solvonex.pbn.base.PBN_LOG;

public class PBN_NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
				action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			// Stays 0 (not connected) when there is no ConnectivityManager, no active network, or
			// the lookup throws.
			int ret_status = PBN_System.eDeviceNetwrokStatus_NotConnected;
			try {
				ConnectivityManager conn_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conn_manager != null) {
					NetworkInfo active_net = conn_manager.getActiveNetworkInfo();
					if (active_net != null) {
						ret_status = PBN_System._checkNetworkState(active_net);
					}
				}
			} catch(Exception e) {
				PBN_LOG.Warning("PBN_NetworkReceiver", e.toString());
			}
			
			// The Unity-side object "PBN_System" receives the fields joined with the "[|$|]"
			// separator, with "checkNetwork" naming the result, in the same shape as other native
			// replies.
			PBN_AndroidNative.UnitySendMessageWithObject("PBN_System","_NativeReceiveMessage", "[|$|]", "1", "checkNetwork", ret_status);
		}
	}

}
