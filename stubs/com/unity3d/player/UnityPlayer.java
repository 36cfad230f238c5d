/*
 * Stand-in for the Unity engine's UnityPlayer, which the plug-in's host provides and which can't
 * run here. It holds only what the plug-in uses: the activity the host sets, and a
 * UnitySendMessage that prints each message as one line on standard output, there being no
 * engine to deliver it to.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity = null;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
