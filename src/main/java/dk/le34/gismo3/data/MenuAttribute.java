/*
 * A parcelable menu attribute with a type string and its items, empty rather than null by default.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class MenuAttribute extends Attribute {
    public String Type = "";
    public List<MenuItem> Items = new ArrayList<MenuItem>();

}
