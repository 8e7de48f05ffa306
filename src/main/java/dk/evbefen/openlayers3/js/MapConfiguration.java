/*
 * Immutable set of settings for an OpenLayers map: projection name and its config string, map
 * name, resolution bounds, extent and scales, three load flags and a start center. All fields are
 * final and set only by the constructor, so a different setting means building a new instance.
 */
package dk.evbefen.openlayers3.js;

/**
 * Config for the OpenLayers map. Feel free to change this class if it
 * is needed.
 */
public class MapConfiguration {
	public final String projection;
	public final String projectionConfig;
	public final String name;

	/**
	 * Boxed Float, so either resolution bound may be null where none is given.
	 */
	public final Float minResolution;
	public final Float maxResolution;

	public final int[] maxExtent;
	public final int[] scales;

	public final boolean isLoadDefault;
	public final boolean loadTilesWhileAnimating;
	public final boolean loadTilesWhileInteracting;
	
	public final MapCenter center;

	public MapConfiguration(String projection, String projectionConfig,
							String name, Float minResolution, Float maxResolution,
							int[] maxExtent, int[] scales, boolean isLoadDefault,
							boolean loadTilesWhileAnimating,
							boolean loadTilesWhileInteracting, MapCenter center) {
		this.projection = projection;
		this.projectionConfig = projectionConfig;
		this.name = name;
		this.minResolution = minResolution;
		this.maxResolution = maxResolution;
		// The arrays are stored as passed, not copied, so later edits by the caller show through
		// here.
		this.maxExtent = maxExtent;
		this.scales = scales;
		this.isLoadDefault = isLoadDefault;
		this.loadTilesWhileAnimating = loadTilesWhileAnimating;
		this.loadTilesWhileInteracting = loadTilesWhileInteracting;
		this.center = center;
	}
	
	public static class MapCenter {
		public final double longitude;
		public final double latitude;

		/**
		 * Longitude comes before latitude, the x, y order.
		 */
		public MapCenter(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}
}
