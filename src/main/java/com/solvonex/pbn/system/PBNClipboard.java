package com.solvonex.pbn.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.solvonex.pbn.base.PBN_LOG;

/**
 * Plain-text access to Android's clipboard for the PBN_System bridge.
 */
public class PBNClipboard {

	public void copyToClipboard(Activity activity, String text) {
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		PBN_LOG.Debug("PBNClipboard", "copyToClipboard:" + text);
	}

	/**
	 * The text of the primary clip's first item, or "" when there is no clip or no text.
	 */
	public String readFromClipboard(Activity activity) {
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return "";
		}
		return clip.getItemAt(0).getText().toString();
	}
}
