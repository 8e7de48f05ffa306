package dk.evbefen.openlayers3.events;

/**
 * This event will get posted whenever the user touches the screen and drags his finger on the screen.
 */
public class MapDraggedEvent {
}
