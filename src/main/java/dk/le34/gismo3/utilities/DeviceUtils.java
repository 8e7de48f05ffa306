/*
 * Turns the build's integer version code into text, such as 42 into "42".
 */
package dk.le34.gismo3.utilities;

import android.content.pm.PackageManager;

import dk.le34.gismo3.BuildConfig;

public class DeviceUtils {
	public static String getAppVersionTextRepresentation() throws PackageManager.NameNotFoundException {
		return Integer.toString(BuildConfig.VERSION_CODE);
	}
}
