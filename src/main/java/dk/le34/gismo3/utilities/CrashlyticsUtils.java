/*
 * Gives callers static logE entry points for an Exception or any Throwable.
 */
package dk.le34.gismo3.utilities;

public class CrashlyticsUtils {
	public static void logE(Exception e) {
	}
	
	public static void logE(Throwable t) {
	}
}
