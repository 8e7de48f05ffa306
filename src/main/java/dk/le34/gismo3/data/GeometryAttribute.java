/*
 * Holds a geometry-edit attribute for one feature. It keeps a deep-cloned copy of the feature, a
 * group id, and whether geometry updates are allowed, and it marks the attribute as not updatable
 * when they are not. The first constructor is given its points directly. The parcel constructor
 * leaves the points null, and getRuteGeoPoints loads them from the database on first read.
 * setRuteGeoPoints refills that same list in place, so the list must be loaded first.
 */
package dk.le34.gismo3.data;

import android.content.Context;
import android.util.Log;

import com.rits.cloning.Cloner;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.Transient;

@Parcel
public class GeometryAttribute extends Attribute {

    /**
     * Parceling skips this field, so after unparceling it is null and getRuteGeoPoints reloads it
     * using the feature's DataDictionaryId and ID together with groupID.
     */
    @Transient
    protected List<RuteGeoPoint> ruteGeoPoints;

    public final Feature feature;
    public boolean isGeometryUpdateAllowed;
    public String groupID;

    public GeometryAttribute(List<RuteGeoPoint> ruteGeoPoints, Feature feature) {
        super();
        AttributeTypeName = AttributeType.GEOMETRY_EDIT.getTextRepresentation();
        Context context = GlobalState.getAppInsatnce();
        Name = context.getString(R.string.geometry_edit_attribute_name);

        // A deep clone keeps later changes to the caller's feature out of this attribute.
        this.feature = new Cloner().deepClone(feature);
        isGeometryUpdateAllowed = feature.GeometryUpdateAllowed;
        // The group id is taken from the first point, so an empty list throws here.
        groupID = ruteGeoPoints.get(0).GroupId;
        if (!isGeometryUpdateAllowed) {
            OnUpdate = ON_UPDATE_NOT_PERMITTED;
        }
        Log.d("PointAltitute", "GeometryAttribute " + ruteGeoPoints.get(0).altitude);
        this.ruteGeoPoints = ruteGeoPoints;
    }

    @ParcelConstructor
    public GeometryAttribute(Feature feature, String groupID) {
        super();
        AttributeTypeName = AttributeType.GEOMETRY_EDIT.getTextRepresentation();
        Context context = GlobalState.getAppInsatnce();
        Name = context.getString(R.string.geometry_edit_attribute_name);

        this.feature = new Cloner().deepClone(feature);
        isGeometryUpdateAllowed = feature.GeometryUpdateAllowed;
        this.groupID = groupID;
        if (!isGeometryUpdateAllowed) {
            OnUpdate = ON_UPDATE_NOT_PERMITTED;
        }

        ruteGeoPoints = null;
    }

    public List<RuteGeoPoint> getRuteGeoPoints() {
        // Points are loaded lazily from the database when not already present
        if (ruteGeoPoints == null || ruteGeoPoints.size()==0) {
            // This also runs when the list is empty, so a feature with no stored points is queried
            // again on every call.
            ruteGeoPoints = (new DataAccess(GlobalState.getAppInsatnce())).getGeoPointsForFeatureID(feature.DataDictionaryId,
                    feature.ID, groupID);
        }
        if (!ruteGeoPoints.isEmpty())
            Log.d("PointAltitute", "getRuteGeoPoints " + ruteGeoPoints.get(0).altitude);
        return ruteGeoPoints;
    }

    /**
     * This copies into the existing list instead of replacing it, so callers still holding the
     * list see the new points. The list must already have been loaded. The given points are copied
     * first, so the list from getRuteGeoPoints may be passed back.
     */
    public void setRuteGeoPoints(List<RuteGeoPoint> ruteGeoPoints) {
        ruteGeoPoints = new ArrayList<>(ruteGeoPoints);
        this.ruteGeoPoints.clear();
        this.ruteGeoPoints.addAll(ruteGeoPoints);
        if (!ruteGeoPoints.isEmpty())
            Log.d("PointAltitute", "setRuteGeoPoints " + ruteGeoPoints.get(0).altitude);
    }
}
