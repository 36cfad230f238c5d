/*
 * Joins the parameters into one string, with the separator after each value and an empty slot for
 * null, logs it, and sends it to the named Unity object and method.
 */
package com.solvonex.pbn.base;

import com.unity3d.player.UnityPlayer;

public class PBN_AndroidNative {
	
	/**
	 * Send native message to unity object
	 */
	public static void UnitySendMessageWithObject(String game_object, String method_name, String separate, Object... params) {
		String msg = "";
		// Each slot ends with the separator, so ("a", null, 3) with "|" gives "a||3|", and no
		// parameters give an empty message.
		for(int i=0; i<params.length; i++) {
			if(params[i] == null) {
				msg += separate;
			} else {
				msg += params[i].toString() + separate;
			}
		}
		PBN_LOG.Debug("PBN_AndroidNative", "* UnitySendMessage:" + game_object  + " method:" + method_name + " msg:" + msg);
		try {
			UnityPlayer.UnitySendMessage(game_object, method_name, msg);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
