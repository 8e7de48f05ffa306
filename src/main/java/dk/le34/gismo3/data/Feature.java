/*
 * Holds one feature's names, theme, type, geometry permissions and attribute list, with
 * empty-string and empty-list defaults. Feature$$Parcelable can replace these with null.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class Feature {
    public boolean GeometryUpdateAllowed;
    public String Type = "";
    public String Tema = "";
    public int DataDictionaryId = 0;
    public ArrayList<Attribute> Attributes = new ArrayList<>();
    public boolean GeometryCreationAllowed;
    /**
     * This field is protected, unlike its siblings, so code outside the package reaches it through
     * the accessors below.
     */
    protected boolean geometryDeleteAllowed;
    public int ID = 0;
    public String Name_Mapped = "";
    public int WFSTFeature = 0;
    public String Name = "";

    public Feature(){

    }



    @Override
    public String toString(){
        // Printing a Feature shows its Name, which may be null after a null string was parcelled.
        return Name;
    }

    public boolean isGeometryDeleteAllowed() {
        return geometryDeleteAllowed;
    }

    public void setGeometryDeleteAllowed(boolean geometryDeleteAllowed) {
        this.geometryDeleteAllowed = geometryDeleteAllowed;
    }
}
