/*
 * An Attribute with a checked state (default false) and display text (default empty) for checkbox
 * attributes.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class CheckboxAttribute extends Attribute {
    public boolean checked = false;
    public String text = "";

    public CheckboxAttribute() {
    }
}
