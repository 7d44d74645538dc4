package com.telsator.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.repositories.AppComponents;
import com.telsator.webdialog.WebDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the screen: orientation, status bar and device metrics.
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Locks the orientation of the activity to the given setting value.
	 *
	 * @param orientationLock "Portrait", "Landscape", or anything else for no lock
	 * @param context         the activity
	 */
	public static void setOrientation(final String orientationLock, final Context context) {
		// Any other value requests UNSPECIFIED, which lets the activity turn freely.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if ("Portrait".equals(orientationLock)) {
			// The sensor variants, which allow both portrait or both landscape directions, exist
			// only from Gingerbread on. Older devices get the fixed orientation.
			if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else if ("Landscape".equals(orientationLock)) {
			if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		// A context that is not an activity is left unchanged.
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(orientation);
		}
	}

	/**
	 * @param activity to look at
	 * @return the current orientation, as in {@link android.content.res.Configuration#orientation}
	 */
	public static int getOrientation(final Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/**
	 * @param context to read the resources from
	 * @return the height of the status bar in pixels, or 0 if unknown
	 */
	public static int getStatusBarHeight(final Context context) {
		// The dimension is looked up by name in the platform's "android" package; getIdentifier
		// returns 0 when it is absent.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * @param context to get the display from
	 * @return the "width" and "height" of the display in pixels and its "dpi"
	 */
	public static Map<String, Integer> getDeviceMetrics(final Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		Map<String, Integer> result = new HashMap<String, Integer>();
		result.put("width", metrics.widthPixels);
		result.put("height", metrics.heightPixels);
		result.put("dpi", metrics.densityDpi);
		return result;
	}

	/**
	 * When the settings ask for it, shows the device metrics warning URL if the device differs
	 * from the configured width, height and dpi (in either orientation).
	 *
	 * @param activity   to show the warning in
	 * @param components gives access to the settings
	 */
	public static void checkDeviceMetrics(final Activity activity, final AppComponents components) {
		components.getSettings();
		if (!SettingsPageView.getBoolean(Setting.METRICS_DEVICE_METRICS_CHECK)) {
			return;
		}
		Map<String, Integer> metrics = getDeviceMetrics(activity);
		int width = metrics.get("width");
		int height = metrics.get("height");
		int expectedWidth = SettingsPageView.getInt(Setting.METRICS_DEVICE_METRICS_WIDTH);
		int expectedHeight = SettingsPageView.getInt(Setting.METRICS_DEVICE_METRICS_HEIGHT);
		// Either orientation matches: an expected 1080x1920 accepts a display reporting 1920x1080.
		boolean sizeMatches = (width == expectedWidth && height == expectedHeight)
				|| (width == expectedHeight && height == expectedWidth);
		// The Integer from the map is unboxed here, so the dpi is compared by value.
		if (!sizeMatches || metrics.get("dpi") != SettingsPageView.getInt(Setting.METRICS_DEVICE_METRICS_DPI)) {
			// Shown as a dialog under the tag "devicemetrics".
			WebDialogFragment.show(activity,
					SettingsPageView.getString(Setting.METRICS_DEVICE_METRICS_WARNING_URL), "devicemetrics", true);
		}
	}
}
