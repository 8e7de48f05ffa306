/*
 * Immutable event holding a click type and two projected points, one named max and one named min.
 */
package dk.evbefen.openlayers3.events;

import dk.evbefen.openlayers3.model.ProjectedPoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MapClickedEvent {
	@ClickType
	public final int clickType;
	/**
	 * Projected point max.
	 */
	public final ProjectedPoint maxPoint;
	public final ProjectedPoint minPoint;

	public MapClickedEvent(@ClickType int clickType, ProjectedPoint maxPoint, ProjectedPoint minPoint) {
		this.clickType = clickType;
		this.maxPoint = maxPoint;
		this.minPoint = minPoint;
	}

	/**
	 * ClickType has source retention, so it only guides compile-time checks; SINGLE_CLICK, value
	 * 0, is its only constant here.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ClickType {}

	@ClickType
	public final static int SINGLE_CLICK = 0;
}
