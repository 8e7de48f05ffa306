/*
 * Immutable event wrapping the new Android Location in a final public field.
 */
package dk.evbefen.openlayers3.events;

import android.location.Location;

public class LocationChangedEvent {
    public final Location newLocation;

    public LocationChangedEvent(Location newLocation) {
        this.newLocation = newLocation;
    }
}
