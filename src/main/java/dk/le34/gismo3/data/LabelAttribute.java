/*
 * A parcelable attribute carrying label text, which defaults to empty.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class LabelAttribute extends Attribute {

    public String Text = "";
}
