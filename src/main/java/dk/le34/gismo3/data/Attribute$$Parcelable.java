/*
 * Wraps an Attribute so it can be sent through an Android Parcel, following Parceler's wrapper
 * pattern. Writing and reading the fields are left to AttributeParcelConverter. This class adds
 * identity tracking: an instance is written in full once, and any repeat within the same write is
 * written as its identity number alone. Reading then returns the same object for each repeat.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import dk.le34.gismo3.data.parcel.AttributeParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Attribute$$Parcelable
    implements Parcelable, ParcelWrapper<Attribute>
{

    private Attribute attribute$$0;
    /**
     * Android needs this static CREATOR to rebuild the wrapper. Each createFromParcel starts a
     * fresh identity map.
     */
    public static final android.os.Parcelable.Creator<Attribute$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Attribute$$Parcelable>() {


        public Attribute$$Parcelable createFromParcel(Parcel parcel) {
            return new Attribute$$Parcelable(Attribute$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Attribute$$Parcelable[] newArray(int size) {
            return new Attribute$$Parcelable[size] ;
        }

    }
    ;

    public Attribute$$Parcelable(Attribute attribute) {
        attribute$$0 = attribute;
    }

    /**
     * A fresh identity map means repeats are only detected within this one write call.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(attribute$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey gives -1 for an instance not yet written. In that case the new key from put is
     * written, followed by the converter's fields. A later occurrence writes only its key, so read
     * must consume the stream in the same order.
     */
    public static void write(Attribute attribute, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(attribute);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {

            parcel .writeInt(identityMap .put(attribute));
            (new AttributeParcelConverter()).toParcel(attribute, parcel);
        }
    }

    public Attribute getParcel() {
        return attribute$$0;
    }

    public int describeContents() {
        return 0;
    }

    public static Attribute read(Parcel parcel, IdentityCollection identityMap) {
        Attribute attribute;
        int identity = parcel .readInt();
        // A known identity resolves to the stored instance. A reserved identity belongs to an
        // object still being built, so the read stops with an exception.
        if (identityMap .containsKey(identity)) {
            if ((identityMap .isReserved(identity))) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            attribute = ((Attribute) identityMap .get(identity));
        } else {
            // For a new identity, the converter reads the fields and the result is stored under
            // that identity for later references.
            attribute = (new AttributeParcelConverter()).fromParcel(parcel);
            identityMap .put(identity, attribute);
        }
        return attribute;
    }

}
