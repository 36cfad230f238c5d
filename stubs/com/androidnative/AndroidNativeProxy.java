/*
 * Stand-in for the outside com.androidnative plug-in's AndroidNativeProxy: the activity that a tap
 * on a local notification opens. A plain Activity standing for the game's own.
 */
package com.androidnative;

import android.app.Activity;

public class AndroidNativeProxy extends Activity {
}
