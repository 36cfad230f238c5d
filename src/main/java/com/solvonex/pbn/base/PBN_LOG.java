/*
 * Wraps Android Log under the single tag "PBN_LOG" and prefixes each message with a class name,
 * given as a string or read from an object's simple class name.
 */
package com.solvonex.pbn.base;

import android.util.Log;

public class PBN_LOG {
	static final String _TAG_ = "PBN_LOG";
	/**
	 * Only the Debug methods check this flag; Info, Warning and Error always log.
	 */
	public static Boolean IsDebugBuild = true;
	
	public static void Debug(String class_name, String debug) {
		if(IsDebugBuild == true) {
			Log.d(_TAG_, class_name + ":" + debug);			
		}
	}
	
	public static void Debug(Object obj, String debug) {
		if(IsDebugBuild == true) {
			// obj must be non-null when debugging is on, because its class is read to build the
			// prefix.
			Log.d(_TAG_, obj.getClass().getSimpleName() + ":" + debug);			
		}
	}

	public static void Info(String class_name, String info) {
		Log.i(_TAG_, class_name + ":" + info);		
	}
	
	public static void Info(Object obj, String info) {
		Log.i(_TAG_, obj.getClass().getSimpleName() + ":" + info);		
	}


	public static void Error(String class_name, String error) {
		Log.e(_TAG_, class_name + ":" + error);		
	}
	
	public static void Error(Object obj, String error) {
		Log.e(_TAG_, obj.getClass().getSimpleName() + ":" + error);		
	}


	public static void Warning(String class_name, String warning) {
		Log.w(_TAG_, class_name + ":" + warning);		
	}
	
	public static void Warning(Object obj, String warning) {
		Log.w(_TAG_, obj.getClass().getSimpleName() + ":" + warning);		
	}
}
