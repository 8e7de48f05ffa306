/*
 * One WFST registration record with its route points, attribute values, layer setup and text
 * metadata.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class WFSTRegistration {

    public int FeatureId;
    public List<RuteGeoPoint> RuteGeoPoints;
    public ArrayList<AttributeValue> Attributes;
    public PointInfoLayer PointInfoLayerSetup;
    public String WFSTFeatureId;
    public String WFSTAction;
    public String Timestamp;
    public String GroupId;

    /**
     * The lists and the layer start non-null, so a fresh instance can be filled without null
     * checks.
     */
    public WFSTRegistration(){
        RuteGeoPoints = new ArrayList<>();
        Attributes = new ArrayList<>();
        PointInfoLayerSetup = new PointInfoLayer();
    }

}
