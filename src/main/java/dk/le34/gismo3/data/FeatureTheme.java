/*
 * Holds FeatureId, AttributeId, AttributeValue and ColorIcon, parcelled by
 * FeatureTheme$$Parcelable.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class FeatureTheme {
    public int FeatureId;
    public String AttributeValue;
    public String ColorIcon;
    public int AttributeId;
}
