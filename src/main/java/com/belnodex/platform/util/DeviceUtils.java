package com.belnodex.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belnodex.platform.ResourceIds;

/**
 * Helper class used to query the hardware, os or preferences of the current
 * android device.
 */
public final class DeviceUtils {

	/**
	 * Tells whether this device is a regular phone.
	 * 
	 * @param context
	 *            an android context
	 * @return {@code true} if the device is not a tablet
	 */
	public static boolean isPhone(Context context) {
		return !isTablet(context);
	}

	/**
	 * Returns {@code true} if the specified Context's resources configuration
	 * identifies a tablet.
	 * 
	 * @param context
	 *            an android context
	 * @return {@code true} if it is a tablet device
	 */
	public static boolean isTablet(Context context) {
		// The answer comes from a boolean resource, so it follows whichever resource qualifiers
		// match the current configuration.
		return context.getResources().getBoolean(
				ResourceIds.BoolResources.isTablet);
	}

	/**
	 * Retrieves the unique device ID, for example the IMEI for GSM phones.
	 * Return null if device ID is not available.
	 * 
	 * @param context
	 *            an android context
	 * @return the device ID.
	 */
	public static String getDeviceId(Context context) {
		// Returns whatever the telephony service reports, which can be null on devices without
		// telephony.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Gets the version of the android OS from the device.
	 * 
	 * @return the version of the android OS.
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the version name of the application.
	 * 
	 * @param context
	 *            an android context
	 * @return the version name of the application.
	 */
	public static String getAppVersion(Context context) {
		String version = "Version Unknown";
		try {
			// Flag 0 asks for basic package info only; if the own package cannot be found, the
			// fallback text is returned instead.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keeps the default value
		}
		return version;
	}

	/**
	 * Returns the device model.
	 * 
	 * @return the device model
	 */
	public static String getDeviceModel() {
		// Combines manufacturer and product name, separated by a single space.
		return Build.MANUFACTURER + " " + Build.PRODUCT;
	}

	/**
	 * Returns {@code true} if the application orientation is portrait.
	 * 
	 * @return {@code true} if the application orientation is portrait.
	 */
	public static boolean isPortrait(Activity activity) {
		// Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
		final int orientation = activity.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
