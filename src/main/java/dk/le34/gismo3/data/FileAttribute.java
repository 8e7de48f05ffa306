/*
 * An Attribute subtype adding Length and MimeType, defaulting to 0 and empty.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class FileAttribute extends Attribute {
    public int Length = 0;
    public String MimeType = "";

}
