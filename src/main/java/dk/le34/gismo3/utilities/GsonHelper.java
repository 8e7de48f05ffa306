/*
 * Builds Gson instances that apply @Since and @Until annotations as of version 1.0.
 */
package dk.le34.gismo3.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	private static final double GSON_VERSION = 1.0D;
	
	public static Gson createDefaultGson() {
		return new GsonBuilder().setVersion(GSON_VERSION).create();
	}
}
