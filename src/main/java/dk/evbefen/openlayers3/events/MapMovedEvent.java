/*
 * Immutable event recording whether a map move came from the user.
 */
package dk.evbefen.openlayers3.events;

public class MapMovedEvent {
	public final boolean isUserGeneratedEvent;

	public MapMovedEvent(boolean isUserGeneratedEvent) {
		this.isUserGeneratedEvent = isUserGeneratedEvent;
	}
}
