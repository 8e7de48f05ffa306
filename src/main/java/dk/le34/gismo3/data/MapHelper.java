/*
 * Holds map state: points to center on after a map click, a refresh flag, and a point-creation
 * flag that starts false.
 */
package dk.le34.gismo3.data;

import dk.evbefen.openlayers3.model.OLPoint;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {

    public List<OLPoint> centerOnClickMap = new ArrayList<OLPoint>();

    public boolean isCreatingPoint=false;
    public boolean isMapRefresh;

    public MapHelper(List<OLPoint> centerOnClickMap, boolean isMapRefresh) {
        this.centerOnClickMap = centerOnClickMap;
        this.isMapRefresh =isMapRefresh;
    }
}
