/*
 * Immutable event carrying the map rotation as a double in radians.
 */
package dk.evbefen.openlayers3.events;

public class MapRotatedEvent {
    public final double rotationRadians;

    public MapRotatedEvent(double rotationRadians) {
        this.rotationRadians = rotationRadians;
    }
}
