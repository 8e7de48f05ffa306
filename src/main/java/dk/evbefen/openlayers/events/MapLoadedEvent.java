package dk.evbefen.openlayers.events;

/**
 * Posted when the map page has finished loading.
 */
public class MapLoadedEvent {
}
