/*
 * Stand-in for the outside com.androidnative plug-in's Base64 helper, which no registry serves:
 * decode hands on to android.util.Base64.
 */
package com.androidnative.utils;

public class Base64 {
	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
