/*
 * Holds a layer's names, ids and its PointInfoAttribute list.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class PointInfoLayer {

    public String WFSFeatureTypeName;
    public int LayerReferenceId;
    public ArrayList<PointInfoAttribute> Attributes;
    public int LayerWrapperId;
    public String Name;

    /**
     * Starting with an empty list lets callers add attributes without a null check.
     */
    public PointInfoLayer() {
        Attributes = new ArrayList<PointInfoAttribute>();
    }

}
