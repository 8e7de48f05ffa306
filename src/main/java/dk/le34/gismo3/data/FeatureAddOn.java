/*
 * Holds FeatureId and Tracing ints, parcelled by FeatureAddOn$$Parcelable.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class FeatureAddOn {
    public int FeatureId;
    public int Tracing;
}
