/*
 * Carries out system calls from Unity and exposes device queries: network state, clipboard,
 * navigation bar, package signature, hashes and installer, and local notifications. CallExecute
 * parses a separator-joined command string and answers through ResponseExecute, while the public
 * methods are called directly and return their value. Notification scheduling goes through
 * PBNLocalNotificationService, and cancelling edits the same "notifications_cache" list that the
 * service appends to and then cancels the alarm with a matching PendingIntent. A single instance
 * is shared through getInstance, and mActivity from the base class must be set before any method
 * that uses it.
 */
package com.solvonex.pbn.system;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.androidnative.features.notifications.LocalNotificationReceiver;
import com.solvonex.pbn.base.PBN_LOG;
import com.solvonex.pbn.base.PBN_NativeBase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBN_System extends PBN_NativeBase
{
	/**
	 * The tens digit gives the network type (1 Wi-Fi, 2 mobile) and the units digit its state (0
	 * disconnected, 1 connecting, 2 connected); _checkNetworkState builds codes by adding the
	 * state to the type base.
	 */
	public static final int eDeviceNetwrokStatus_Unknown 			= -1;
	public static final int eDeviceNetwrokStatus_NotConnected 		= 0;
	public static final int eDeviceNetwrokStatus_WifiDisconnected 	= 10;
	public static final int eDeviceNetwrokStatus_WifiConnecting 	= 11;
	public static final int eDeviceNetwrokStatus_WifiConnected 		= 12;
	public static final int eDeviceNetwrokStatus_MobileDisconnected	= 20;
	public static final int eDeviceNetwrokStatus_MobileConnecting	= 21;
	public static final int eDeviceNetwrokStatus_MobileConnected	= 22;
	
	static PBN_System _instance = null;
	/**
	 * Lazy and unsynchronized; the first caller creates the shared instance.
	 */
	public static PBN_System getInstance() {
		if (_instance == null) {
			_instance = new PBN_System();
		}
		
		return _instance;
	}
	
	String TAG = "PBN_System";
	
    ConnectivityManager mConnectivityManager = null;
    
    PBNClipboard mClipboard = null;
	
	@Override
	public void CallExecute(String call_message) {
		// call message format 
		// "callname[split_key]param1[split_key]param2[split_key]..."
		String _call_name = call_message;

		PBN_LOG.Debug(TAG, call_message);
		try {
			// split string by fixed key
			String[] tokens = call_message.split(mSeparate, 100);
			// token 0 is call_name
			String callname = tokens[0];
			// Kept so the catch below can report the command name, or the whole message if
			// splitting failed.
			_call_name = callname;
			
			PBN_LOG.Debug(TAG, callname);
			
			// Sets the clipboard without sending any response back.
			if (callname.equals("setclipboard")) {
				String setText = tokens[1];
				
				if (mClipboard == null) {
					mClipboard = new PBNClipboard();
				}
				mClipboard.copyToClipboard(mActivity, setText);
			}
			else if(callname.equals("getDeviceMemorySize"))
			{
				ResponseExecute(true, callname, PBN_Util.GetAvailableInternalMemorySize(), PBN_Util.GetTotalInternalMemorySize(), PBN_Util.GetAvailableExternalMemorySize(), PBN_Util.GetTotalExternalMemorySize());
			}
			else if (callname.equals("checkPermissions")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Expected tokens are the request-only flag, the rationale text, then one or
					// more permission names; for example "checkPermissions|true|msg|A|B" yields
					// the list [A, B]. Fewer than three tokens throws, and the outer catch reports
					// the error.
					Boolean req_only = Boolean.parseBoolean(tokens[1]);
					String rationale_message = tokens[2];
					String[] permission_list = new String[tokens.length-3];
					for (int i = 3 ; i < tokens.length ; ++i) {
						permission_list[i-3] = tokens[i];
					}
					Intent intent = new Intent(mActivity, PBN_PermissionActivity.class);
		            intent.putExtra("permissions", permission_list);
		            intent.putExtra("rationale_message", rationale_message);
		            intent.putExtra("req_only", req_only);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            mActivity.startActivity(intent);
				}
				else {
					// already granted
					ResponseExecute(true, callname, 1);
				}
			}
			else if(callname.equals("getNativeLog"))
			{
				int last_count = Integer.parseInt(tokens[1]);
				List<String> sCommand = new ArrayList<String>();
				sCommand.add("logcat");
				// A positive count runs "logcat -t N" for the last N lines; zero or less runs
				// "logcat -d" to dump the whole buffer and exit; tokens[2] is passed as the last
				// logcat argument.
				if(last_count > 0) {
					sCommand.add("-t");
					sCommand.add(tokens[1]);
				} else {
					sCommand.add("-d");
				}
				sCommand.add(tokens[2]);
				
				StringBuilder sb = new StringBuilder();
				try
				{
					Process process = new ProcessBuilder().command(sCommand).start();
					InputStream is = process.getInputStream();
					
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader buff_reader = new BufferedReader(isr);
					
					String line;
					while ((line = buff_reader.readLine()) != null) {
						if(line.length() > 0)
						{
							sb.append(line + "\n");
						}
					}
					buff_reader.close();
					process.destroy();
				}
				catch(Exception e)
				{
					// A failure is appended to the output text rather than thrown, so the caller
					// still gets a reply holding the error message.
					sb.append(e.getLocalizedMessage());
				}
				ResponseExecute(false, _call_name, sb.toString());
			}
			else
			{
				ResponseExecute(false, _call_name, "Not implement!");
			}
		}
		catch (Exception e) {
			PBN_LOG.Warning(TAG, e.toString());
			ResponseExecute(false, _call_name, e.toString());
		}
	}
	
	/**
	 * The ConnectivityManager is looked up once and cached; any exception leaves the result at 0
	 * (not connected).
	 */
	public int checkNetwork() {
		int ret_status = eDeviceNetwrokStatus_NotConnected;
		try {
			if (mConnectivityManager == null) {
				mConnectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if (mConnectivityManager != null) {
                NetworkInfo active_net = mConnectivityManager.getActiveNetworkInfo();
                
                if (active_net != null) {
            		ret_status = _checkNetworkState(active_net);
            	}
                else {
                	ret_status = eDeviceNetwrokStatus_NotConnected;
                }
            }
		} catch(Exception e) {
			PBN_LOG.Warning(TAG, e.toString());
		}

		return ret_status;
	}
	
	/**
	 * Network types other than Wi-Fi and mobile stay 0; for example Wi-Fi in CONNECTED state gives
	 * 10 + 2 = 12, and mobile in CONNECTING gives 20 + 1 = 21.
	 */
	static public int _checkNetworkState(NetworkInfo active_net) {
		int ret_status = eDeviceNetwrokStatus_NotConnected;
		if (active_net.getType() == ConnectivityManager.TYPE_WIFI) {
			ret_status = eDeviceNetwrokStatus_WifiDisconnected;
		}
		else if (active_net.getType() == ConnectivityManager.TYPE_MOBILE) {
			ret_status = eDeviceNetwrokStatus_MobileDisconnected;
		}

		if (ret_status != eDeviceNetwrokStatus_NotConnected) {
			if (active_net.getState() == NetworkInfo.State.CONNECTING) {
				ret_status = ret_status + 1;
			}
			else if (active_net.getState() == NetworkInfo.State.CONNECTED) {
				ret_status = ret_status + 2;
			}
		}
		
		return ret_status;
	}
	
	public String getClipboard() {
		if (mClipboard == null) {
			mClipboard = new PBNClipboard();
		}
		
		return mClipboard.readFromClipboard(mActivity);
	}
	
	/**
	 * Reads the framework resource config_showNavigationBar when it exists; otherwise assumes
	 * on-screen navigation unless the device has both hardware back and home keys.
	 */
	public boolean hasSoftNavigation() {
		boolean hasNav;
		
		int id = mActivity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if ( id > 0 ) {
			hasNav = mActivity.getResources().getBoolean(id);
			PBN_LOG.Debug("PBN_System", String.format("hasSoftNavigation id:%d use:%b", id, hasNav));
		} else {
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
			
			if(hasBackKey && hasHomeKey) {
				hasNav = false;
			} else {
				hasNav = true;
			}
			PBN_LOG.Debug("PBN_System", String.format("hasSoftNavigation none id use:%b", hasNav));
		}
	    
		return hasNav;
	}
	
	/**
	 * Hashes only the first signing certificate with SHA-1; the 20-byte digest in Base64.DEFAULT
	 * gives 28 characters plus the trailing newline that this flag adds. Returns "" if the package
	 * lookup fails or there is no signature.
	 */
	public String getAppSign() {
		final PackageManager pm = mActivity.getPackageManager();
		final String package_name = mActivity.getPackageName();
		
		String cert = "";
	    try {
	        PackageInfo pi = pm.getPackageInfo(package_name, PackageManager.GET_SIGNATURES);
	        Signature[] signs = pi.signatures;
	        if (signs != null && signs.length > 0) {
            	MessageDigest md = MessageDigest.getInstance("SHA1");
            	md.update(signs[0].toByteArray());
            	byte[] mdBytes = md.digest();
            	cert = Base64.encodeToString(mdBytes, Base64.DEFAULT);
	        }
	    } catch (Exception e) {
	    	PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	    }
	    return cert;
	}
	
	/**
	 * MD5 of the installed APK file, read 4096 bytes at a time; BigInteger hex drops leading
	 * zeros, so the string can be shorter than 32 characters. Returns "" on any failure.
	 */
	public String getAppHash() {
		String hash = "";
		
		final PackageManager pm = mActivity.getPackageManager();
		final String package_name = mActivity.getPackageName();
		
		try {
	        PackageInfo pi = pm.getPackageInfo(package_name, PackageManager.GET_META_DATA);
	        String appPath = pi.applicationInfo.sourceDir;
	        
	        FileInputStream fis = new FileInputStream(appPath);
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] buffer = new byte[4096];
			int numBytes;

			while ( (numBytes = fis.read(buffer)) != -1)
			{
				md.update(buffer, 0, numBytes);
			}
			
	        byte[] digest = md.digest();
	        hash = new BigInteger(1, digest).toString(16);

	        fis.close();
	    } catch (Exception e) {
	    	PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	    }
		
		return hash;
	}
	
	public void _getAppHashHelper(FileInputStream fis, MessageDigest md) {
		try {
	        byte[] buffer = new byte[4096];
			int numBytes;
	
			while ( (numBytes = fis.read(buffer)) != -1)
			{
				md.update(buffer, 0, numBytes);
			}
	    } catch (Exception e) {
	    	PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	    }
	}
	
	/**
	 * The CheckedInputStream updates the CRC32 on every read, so the empty loop only drains the
	 * file; the result is an unsigned 32-bit value in a long, or 0 on failure.
	 */
	public long getAppCRC() {
		final PackageManager pm = mActivity.getPackageManager();
		final String package_name = mActivity.getPackageName();
		
		long crc = 0;
		try {
	        PackageInfo pi = pm.getPackageInfo(package_name, PackageManager.GET_META_DATA);
	        String appPath = pi.applicationInfo.sourceDir;

	        FileInputStream fis = new FileInputStream(appPath);
	        CRC32 chk = new CRC32();
	        // Compute CRC32 checksum
	        CheckedInputStream cis = new CheckedInputStream( fis, chk);
	        byte[] buffer = new byte[4096];
	        while ( cis.read(buffer) >= 0 ) {
	        }
	        
	        crc = chk.getValue();
	        
	        cis.close();
	        fis.close();
	    } catch (Exception e) {
	    	PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	    }
		
		return crc;
	}
	
	public void _getAppCRCHelper(CheckedInputStream cis) {
		try {
	        byte[] buffer = new byte[4096];
	        while ( cis.read(buffer) >= 0 ) {
	        }
	    } catch (Exception e) {
	    	PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	    }
	}
	
	/**
	 * Can be null when no installer package is recorded for this app, and stays "" only if the
	 * lookup throws.
	 */
	public String getAppInstaller() {
		final PackageManager pm = mActivity.getPackageManager();
		final String package_name = mActivity.getPackageName();
		
		String installer = "";
		try {
			installer = pm.getInstallerPackageName(package_name);			
		} catch (Exception e) {
			PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
		}
		
		return installer;
	}
	
    @SuppressLint("NewApi")
	public void ScheduleLocalNotification(String title, String message, String seconds, String id, String icon, String sound, String vibration, String showIfAppIsForeground, boolean repeating, int delay, String largeIcon, String bigPicture, String color, int wakeLockTime) {
		try {
			int sec = Integer.parseInt(seconds);
			int nId = Integer.parseInt(id);
			boolean vibro = Boolean.parseBoolean(vibration);
			boolean showIfAppForeground = Boolean.parseBoolean(showIfAppIsForeground);
			PBNLocalNotificationService.sendNotification(title, message, sec, nId, icon, sound, vibro, showIfAppForeground, repeating, delay, largeIcon, bigPicture, color, wakeLockTime);
			
			Log.d("PBNAndroidNative", "LocalNotificationsController scheduleNotification with id: " + id);
		} catch (Exception e) {
			PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
		}
    }
    
    @SuppressLint("NewApi")
	public void cancelLocalNotification(int id) {
    	try
    	{
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			String data = prefs.getString("notifications_cache", "");
			JSONArray array = null;
			// If the cache cannot be parsed, array stays null and the cache is left as it is, but
			// the alarm below is still cancelled.
			if (!data.isEmpty()) {
				try {
					array = new JSONArray(data);
				} catch (JSONException e) {
					Log.w("PBNAndroidNative", e.getMessage());
				}
			} else {
				array = new JSONArray();
			}

			if (array != null) {
				// Walks from the end so that removing index i does not shift entries not yet
				// visited; every entry with this id is removed, not just the first.
				for (int i = array.length() - 1; i >= 0; i--) {
					try {
						JSONObject noti = array.getJSONObject(i);
						if (noti.getInt("ID_KEY") == id) {
							Log.d("PBNAndroidNative", "Remove Local Notification: " + noti.toString());
							array = LocalNotificationReceiver.remove(i, array);
						}
					} catch (JSONException e) {
						Log.w("PBNAndroidNative", e.getMessage());
					}
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("notifications_cache", array.toString());
				editor.apply();
			}
    	    				
    		// An Intent for the same receiver class with the same request code matches the
    		// PendingIntent built in sendNotification, since extras are not compared, so this
    		// cancels that alarm.
    		Intent resultIntent = new Intent(mActivity.getApplicationContext(), PBNLocalNotificationReceiver.class);
    		AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
    		PendingIntent sender = PendingIntent.getBroadcast(mActivity.getApplicationContext(), id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		am.cancel(sender);
    		
    		Log.d("PBNAndroidNative", "LocalNotificationsController cancelNotification with id:" + id);
    	}
    	catch(Exception e)
    	{
	 		PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	 	}
    }
    
    /**
     * Removes only the cached list; alarms already registered with AlarmManager stay scheduled,
     * and cancelLocalNotification is the path that cancels them one id at a time.
     */
    public void clearAllLocalNotications() {
    	try
    	{
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("notifications_cache");
			editor.apply();
			
			Log.d("PBNAndroidNative", "clearAllLocalNotification");
    	}
	 	catch(Exception e)
	 	{
	 		PBN_LOG.Debug("PBN_System", e.getLocalizedMessage());
	 	}
    }
}
