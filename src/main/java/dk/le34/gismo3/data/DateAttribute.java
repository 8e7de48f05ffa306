/*
 * An Attribute subtype with no added fields, parcelled by DateAttribute$$Parcelable.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class DateAttribute extends Attribute {

}
