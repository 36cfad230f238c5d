/*
 * Base for native features driven from Unity. Init stores the activity, both separators and a
 * response listener, and initialises the shared preferences helper. Subclasses implement
 * CallExecute and report back through ResponseExecute.
 */
package com.solvonex.pbn.base;

import android.app.Activity;

import com.solvonex.pbn.system.PBN_SharedPreferences;

public abstract class PBN_NativeBase {
	public interface OnResponseListener {
		public void onResponseMessage(Boolean is_success, String message);
	}
	protected Activity mActivity = null;
	public void SetActivity(Activity currentActivity) {
		mActivity = currentActivity;		
	}
	
	protected String mSeparate = "\\|";
	protected String mRecvSeparate="|";
	protected OnResponseListener mResponseListener = null;
	public void Init(Activity currentActivity, String separate, String recv_separator, OnResponseListener listener) {
		mActivity = currentActivity;
		// A backslash is prefixed, as in the default "\\|", so a single special character is
		// escaped regex syntax; mRecvSeparate keeps the plain character.
		mSeparate = "\\" + separate;
		mRecvSeparate = recv_separator;
		mResponseListener = listener;
		
		PBN_SharedPreferences.Init(currentActivity);
	}

	/**
	 * Appends the values to the callback name, each followed by the receive separator: "Buy" with
	 * ("ok", null) and "|" gives "Buy|ok||", and no values leave the name unchanged.
	 */
	public void ResponseExecute(Boolean is_success, String callback, Object... resp) {
		try {
			for(int i=0; i<resp.length; i++) {
				if(i==0) {
					callback += mRecvSeparate;
				}
				if(resp[i] == null) {
					callback += mRecvSeparate;
				} else {
					callback += resp[i].toString() + mRecvSeparate;	
				}
			}
		} catch(Exception e) {
			PBN_LOG.Warning("PBN_NativeBase", e.toString());
			// A failure while building still reaches the listener, marked unsuccessful and
			// carrying the exception text.
			is_success = false;
			callback += mRecvSeparate + e.toString();
		}
		if(mResponseListener != null) {
			mResponseListener.onResponseMessage(is_success, callback);			
		}
	}
	abstract public void CallExecute(String callname);
}
