/*
 * Subtype of Attribute with no members of its own, marked for parcelling.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class TimeAttribute extends Attribute {

}
