/*
 * Plain holder for one point-info attribute's name, caption, type, value and header display flags.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class PointInfoAttribute {

    public boolean DisplayOnlyAsHeader;
    public String Type;
    public String Value;
    public boolean UseAsHeader;
    public int Id;
    public String Caption;
    public String Name;
}
