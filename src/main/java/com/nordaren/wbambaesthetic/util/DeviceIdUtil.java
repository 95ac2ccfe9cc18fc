/*
 * Returns a device identifier cached in the app's preferences, filling the cache from the system
 * ANDROID_ID when it is blank, and reports whether the clock is set automatically.
 */
package com.nordaren.wbambaesthetic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.nordaren.wbambaesthetic.data.Constants;

public class DeviceIdUtil {

	public static String getDeviceId(Context ctx) {
		SharedPreferences sp = PreferencesUtil.getSharedPreferences(ctx);
		String deviceId = sp.getString(Constants.DEVICE_ID, "");

		if (deviceId == null || deviceId.trim().isEmpty()) {
				deviceId = resetId(ctx);
		}

		return deviceId;
	}

	private static String resetId(Context ctx) {
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null result, or one starting with "null", is read once more, and the second result is
		// stored as is.
		if (deviceId == null || deviceId.startsWith("null"))
			deviceId = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		SharedPreferences.Editor spe = PreferencesUtil
				.getSharedPreferences(ctx).edit();
		spe.putString(Constants.DEVICE_ID, deviceId).apply();
		return deviceId;
	}

	@SuppressWarnings("deprecation")
	public static boolean isTimeAutomatic(Context c) {
		// API 17 and above read the global setting and older levels the system one; an absent
		// setting defaults to 0, which counts as not automatic.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? Settings.Global.getInt(
				c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1
				: Settings.System.getInt(c.getContentResolver(),
						Settings.System.AUTO_TIME, 0) == 1;
	}

}
