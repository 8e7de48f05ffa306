/*
 * Holds the numeric limits, precision and default for an Attribute, all starting at zero.
 */
package dk.le34.gismo3.data;

import org.parceler.Parcel;

@Parcel
public class NumericAttribute extends Attribute {

    public int DecimalPrecision = 0;
    public double MinValue = 0.0;
    public double MaxValue = 0.0;
    public double DefaultValue = 0.0;
}
