/*
 * Builds a JSON object describing the device: maker, model and OS release from Build, the app
 * version from the package manager, the Android ID from getDeviceId, an IP address from Utils, and
 * fixed type, os and service values.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	
	public static JSONObject getDevice(Context context) {
		JSONObject device = new JSONObject();
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			device.put("vendor", Build.MANUFACTURER);
			device.put("model", Build.MODEL);
			device.put("os_version", android.os.Build.VERSION.RELEASE);
			device.put("app_version", info.versionName);
			device.put("id", Device.getDeviceId(context));
			device.put("ip", Utils.getIPAddress(true));
			device.put("type", "stb");
			device.put("os", "Android");
			device.put("service", Constants.SERVICE);
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		return device;
	}
	
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
