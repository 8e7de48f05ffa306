/*
 * Holds one value of an attribute for a feature instance. It is linked to its attribute by ID and
 * name, and carries a change flag, upload and WFS-T fields. AttributeValue$$Parcelable copies
 * every field by hand, so any new field must be added to both its write and its read.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class AttributeValue {
    public boolean IsChanged = false;
    public int Id = 0;
    public int AttributeId = 0;
    public String GroupId = "";
    public String AttributeName = "";
    public String AttributeValue = "";
    public String CreatedOnDevice = "";
    public String Token = "";
    public int Upload = 0;
    public int DataDictionaryId = 0;
    public int MetaDataId = 0;
    public String MimeType = "";
    public String WFSTAction = "";
    public String WFSTFeatureId = "";

    public AttributeValue() {}
}
