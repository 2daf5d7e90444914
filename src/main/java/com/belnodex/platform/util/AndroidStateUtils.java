/*
 * Static queries on the activity manager: whether a service class is running and whether this
 * app's package owns the top task.
 */
package com.belnodex.platform.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AndroidStateUtils {

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match compares fully qualified
		// class names.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppInForeground(Context context) {
		boolean isAppInForeground = true;
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched, and the app counts as foreground when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		if (!taskInfo.get(0).topActivity.getPackageName().equals(packageName))
			isAppInForeground = false;
		return isAppInForeground;
	}
}
