/*
 * Writes an Attribute into a Parcel by choosing the wrapper for its runtime subtype, and reads it
 * back by unwrapping whatever Parcelable was stored. The wrapper is written with writeParcelable,
 * so its class name travels with it. Reading therefore needs no knowledge of which subtype was
 * written.
 */
package dk.le34.gismo3.data.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.CheckboxAttribute;
import dk.le34.gismo3.data.DateAttribute;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.data.ImageAngleAttribute;
import dk.le34.gismo3.data.LabelAttribute;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.NumericAttribute;
import dk.le34.gismo3.data.TextAttribute;
import dk.le34.gismo3.data.TimeAttribute;

import org.parceler.ParcelConverter;
import org.parceler.Parcels;

public class AttributeParcelConverter implements ParcelConverter<Attribute>
{
    @Override
    public void toParcel(Attribute input, Parcel dest)
    {
        Parcelable parcel = null;

        // Branches are tested in this order, and the first instanceof match picks the wrapper. An
        // object that belongs to two listed types is therefore written as the earlier one.
        if (input instanceof MenuAttribute)
        {
            parcel = Parcels.wrap(MenuAttribute.class, input);
        }
        else if (input instanceof CheckboxAttribute)
        {
            parcel = Parcels.wrap(CheckboxAttribute.class, input);
        }
        else if (input instanceof DateAttribute)
        {
            parcel = Parcels.wrap(DateAttribute.class, input);
        }
        else if (input instanceof GeometryAttribute)
        {
            parcel = Parcels.wrap(GeometryAttribute.class, input);
        }
        else if (input instanceof ImageAngleAttribute)
        {
            parcel = Parcels.wrap(ImageAngleAttribute.class, input);
        }
        else if (input instanceof LabelAttribute)
        {
            parcel = Parcels.wrap(LabelAttribute.class, input);
        }
        else if (input instanceof NumericAttribute)
        {
            parcel = Parcels.wrap(NumericAttribute.class, input);
        }
        else if (input instanceof TextAttribute)
        {
            parcel = Parcels.wrap(TextAttribute.class, input);
        }
        else if (input instanceof TimeAttribute)
        {
            parcel = Parcels.wrap(TimeAttribute.class, input);
        }
        else if (input instanceof  FileAttribute)
        {
            parcel = Parcels.wrap(FileAttribute.class,input);
        }

        // When no branch matches, parcel stays null, and that null is what gets written.
        dest.writeParcelable(parcel, 0);
    }

    @Override
    public Attribute fromParcel(Parcel parcel)
    {
        // readParcelable uses this class's loader to find the wrapper class named in the stream;
        // unwrap then returns the Attribute it holds.
        return Parcels.unwrap(parcel.readParcelable(AttributeParcelConverter.class.getClassLoader()));
    }
}
