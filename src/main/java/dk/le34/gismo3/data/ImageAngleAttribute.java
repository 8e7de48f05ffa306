/*
 * An image-angle attribute kind, parcelable, with no fields beyond Attribute.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class ImageAngleAttribute extends Attribute {
}
