/*
 * Callback given the map rotation as a double, in radians.
 */
package dk.evbefen.openlayers3.callbacks;

public interface OnMapRotatedCallback {
    void mapRotated(double rotationRadians);
}
