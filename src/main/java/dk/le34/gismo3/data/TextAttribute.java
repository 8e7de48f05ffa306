/*
 * Adds a default text and a length to Attribute, starting at empty and zero.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class TextAttribute extends Attribute {

    public String Default;
    public int Length;

    public TextAttribute(){
        Default ="";
        Length=0;
    }
}
