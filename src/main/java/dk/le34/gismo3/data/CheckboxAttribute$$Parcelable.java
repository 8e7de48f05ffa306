/*
 * Sends a CheckboxAttribute through an Android Parcel using Parceler's wrapper pattern. It writes
 * the two checkbox fields and the twelve fields inherited from Attribute directly, without using
 * AttributeParcelConverter. write and read must list all fourteen fields in the same order and
 * with matching int or string calls. An identity map makes an instance that repeats within one
 * write come back as one shared object.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CheckboxAttribute$$Parcelable
    implements Parcelable, ParcelWrapper<CheckboxAttribute>
{

    private CheckboxAttribute checkboxAttribute$$0;
    /**
     * Android needs this static CREATOR to rebuild the wrapper. Each createFromParcel starts a
     * fresh identity map.
     */
    public static final android.os.Parcelable.Creator<CheckboxAttribute$$Parcelable> CREATOR = new android.os.Parcelable.Creator<CheckboxAttribute$$Parcelable>() {


        public CheckboxAttribute$$Parcelable createFromParcel(Parcel parcel) {
            return new CheckboxAttribute$$Parcelable(CheckboxAttribute$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CheckboxAttribute$$Parcelable[] newArray(int size) {
            return new CheckboxAttribute$$Parcelable[size] ;
        }

    }
    ;

    public CheckboxAttribute$$Parcelable(CheckboxAttribute checkboxAttribute) {
        checkboxAttribute$$0 = checkboxAttribute;
    }

    /**
     * A fresh identity map means repeats are only detected within this one write call.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(checkboxAttribute$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance already written gets only its identity number. A new one gets its key and then
     * all fields. Because the inherited fields are written here, a field added to Attribute must
     * also be added here and in read at the same position.
     */
    public static void write(CheckboxAttribute checkboxAttribute, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(checkboxAttribute);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(checkboxAttribute));
            // The checked flag travels as an int: 1 for true, 0 for false.
            parcel .writeInt(checkboxAttribute.checked?1:0);
            parcel .writeString(checkboxAttribute.text);
            // The inherited Attribute fields follow in a fixed order that differs from their
            // declaration order; read repeats it exactly.
            parcel .writeInt(checkboxAttribute.FeatureId);
            parcel .writeString(checkboxAttribute.ConditionOperator);
            parcel .writeString(checkboxAttribute.ConditionValue);
            parcel .writeString(checkboxAttribute.OnCreation);
            parcel .writeString(checkboxAttribute.Alias);
            parcel .writeString(checkboxAttribute.AttributeTypeName);
            parcel .writeString(checkboxAttribute.OnUpdate);
            parcel .writeString(checkboxAttribute.Label);
            parcel .writeInt(checkboxAttribute.ID);
            parcel .writeString(checkboxAttribute.Name_Mapped);
            parcel .writeString(checkboxAttribute.ConditionAttribute);
            parcel .writeString(checkboxAttribute.Name);
        }
    }

    public CheckboxAttribute getParcel() {
        return checkboxAttribute$$0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors write: it reads the identity first, then either reuses the stored instance or reads
     * the two checkbox fields followed by the inherited ones.
     */
    public static CheckboxAttribute read(Parcel parcel, IdentityCollection identityMap) {
        CheckboxAttribute checkboxAttribute;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved identity belongs to an object still being built, so meeting it again
            // means a reference loop and the read stops.
            if ((identityMap .isReserved(identity))) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            checkboxAttribute = ((CheckboxAttribute) identityMap .get(identity));
        } else {
            // The slot is reserved and filled before the fields are read, so an object that is
            // still being built can be recognised if it is met again.
            int reservedIdentity = identityMap .reserve();
            checkboxAttribute  = new CheckboxAttribute();
            identityMap .put(reservedIdentity, checkboxAttribute);
            // Only the value 1 becomes true; any other int becomes false.
            checkboxAttribute .checked = ((parcel .readInt()==1)?true:false);
            checkboxAttribute .text = parcel .readString();
            checkboxAttribute .FeatureId = parcel .readInt();
            checkboxAttribute .ConditionOperator = parcel .readString();
            checkboxAttribute .ConditionValue = parcel .readString();
            checkboxAttribute .OnCreation = parcel .readString();
            checkboxAttribute .Alias = parcel .readString();
            checkboxAttribute .AttributeTypeName = parcel .readString();
            checkboxAttribute .OnUpdate = parcel .readString();
            checkboxAttribute .Label = parcel .readString();
            checkboxAttribute .ID = parcel .readInt();
            checkboxAttribute .Name_Mapped = parcel .readString();
            checkboxAttribute .ConditionAttribute = parcel .readString();
            checkboxAttribute .Name = parcel .readString();
            // Stores the finished instance under the identity read from the stream, so later
            // references in the same read resolve to it.
            identityMap .put(identity, checkboxAttribute);
        }
        return checkboxAttribute;
    }

}
