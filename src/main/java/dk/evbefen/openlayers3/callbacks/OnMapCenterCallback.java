/*
 * Callback handed the map's new center as an Android Location.
 */
package dk.evbefen.openlayers3.callbacks;

import android.location.Location;

public interface OnMapCenterCallback {
	void onNewCenter(Location center);
}
