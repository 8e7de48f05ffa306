/*
 * Describes one attribute of a feature: IDs, names, a label, an optional condition made of an
 * attribute, an operator and a value, rules for creation and update, and a type name. The type
 * name is matched against AttributeType text. It is sent through parcels by
 * AttributeParcelConverter, and CheckboxAttribute extends it. Fields default to 0 or empty
 * strings, not null.
 */
package dk.le34.gismo3.data;

import com.google.common.base.MoreObjects;

import dk.le34.gismo3.data.parcel.AttributeParcelConverter;

import org.parceler.Parcel;

@Parcel(converter = AttributeParcelConverter.class)
public class Attribute {
    /**
     * String constants. The first two are the values the field comments below name for OnCreation
     * and OnUpdate.
     */
    public static final String ON_UPDATE_NOT_PERMITTED = "not_permitted";
    public static final String ON_UPDATE_NORMAL = "normal";
    public static final String REQUIRED_VALUE = "required";


    public int ID = 0;
    public int FeatureId = 0;
    public String Alias = "";
    public String ConditionAttribute = "";
    public String ConditionOperator = "";
    public String ConditionValue = "";
    public String Label = "";
    public String Name = "";
    public String Name_Mapped = "";
    /**
     * Bruger variabel som enten er 'normal' eller 'not_permitted'
     */
    public String OnCreation = "";
    /**
     * Bruger variabel som enten er 'normal' eller 'not_permitted'
     */
    public String OnUpdate = "";
    /**
     * Compared with AttributeType.getTextRepresentation(). For example, GeoPointAdapter tests it
     * against "MenuAttribute".
     */
    public String AttributeTypeName = "";

    public Attribute() {
    }

    @Override
    public String toString() {
        // Uses Guava's MoreObjects to list every field. AttributeTypeName appears under the label
        // "AttributeType".
        return MoreObjects.toStringHelper(getClass())
                .add("ID", ID)
                .add("FeatureId", FeatureId)
                .add("Alias", Alias)
                .add("ConditionAttribute", ConditionAttribute)
                .add("ConditionOperator", ConditionOperator)
                .add("ConditionValue", ConditionValue)
                .add("Label", Label)
                .add("Name", Name)
                .add("Name_Mapped", Name_Mapped)
                .add("OnCreation", OnCreation)
                .add("OnUpdate", OnUpdate)
                .add("AttributeType", AttributeTypeName)
                .toString();
    }
}
