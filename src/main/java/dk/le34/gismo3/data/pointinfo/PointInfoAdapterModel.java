/*
 * Immutable row for the point-info list that pairs an attribute title and its value with a
 * PointInfoRecycleAdapter.PointInfoType. All three fields are final and set once, as passed, in
 * the constructor.
 */
package dk.le34.gismo3.data.pointinfo;

import dk.le34.gismo3.ui.pointinfo.PointInfoRecycleAdapter;

public class PointInfoAdapterModel {
    public final String attributeTitle;
    public final String attributeValue;
    public final PointInfoRecycleAdapter.PointInfoType pointInfoType;

    public PointInfoAdapterModel(String attributeTitle, String attributeValue, PointInfoRecycleAdapter.PointInfoType pointInfoType) {
        this.attributeTitle = attributeTitle;
        this.attributeValue = attributeValue;
        this.pointInfoType = pointInfoType;
    }
}
