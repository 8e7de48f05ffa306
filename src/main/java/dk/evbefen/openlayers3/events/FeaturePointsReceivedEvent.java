/*
 * Immutable event object wrapping a single EditedGeometry in a final public field.
 */
package dk.evbefen.openlayers3.events;

import dk.evbefen.gismo.data.EditedGeometry;

public class FeaturePointsReceivedEvent {
	public final EditedGeometry editedGeometry;

	public FeaturePointsReceivedEvent(EditedGeometry editedGeometry) {
		this.editedGeometry = editedGeometry;
	}
}
