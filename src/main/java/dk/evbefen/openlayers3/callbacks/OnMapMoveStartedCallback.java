/*
 * Callback with no arguments, invoked when a map move starts.
 */
package dk.evbefen.openlayers3.callbacks;

public interface OnMapMoveStartedCallback {
	void onMapMoveStarted();
}
