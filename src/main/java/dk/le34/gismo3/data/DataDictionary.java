/*
 * Holds a dictionary's names, description, guide URL, ID and feature list, which
 * DataDictionary$$Parcelable parcels.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class DataDictionary {
    public int ID;
    public String FullName;
    public String FullName_Mapped;
    public String Description;
    public String UserGuideURL;
    public ArrayList<Feature> Features = new ArrayList<>();
}
