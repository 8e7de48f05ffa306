/*
 * Holds two layer lists, base layers and overlay layers, as final public fields set by the
 * constructor.
 */
package dk.evbefen.openlayers3.model;

import dk.evbefen.openlayers3.network.model.Layer;

import java.util.List;

public class MapLayers {
	public final List<Layer> baseLayers;
	public final List<Layer> overLayers;


	public MapLayers(List<Layer> baseLayers, List<Layer> overLayers) {
		this.baseLayers = baseLayers;
		this.overLayers = overLayers;
	}
}
