/*
 * Sends an AttributeValue through an Android Parcel using Parceler's wrapper pattern, writing each
 * of its fourteen fields directly. write and read must handle the fields in exactly the same order
 * and with matching int or string calls; a mismatch shifts every later field. An identity map
 * makes an instance that appears more than once within one write come back as one shared object.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AttributeValue$$Parcelable
    implements Parcelable, ParcelWrapper<AttributeValue>
{

    private AttributeValue attributeValue$$0;
    /**
     * Android needs this static CREATOR to rebuild the wrapper. Each createFromParcel starts a
     * fresh identity map.
     */
    public static final Creator<AttributeValue$$Parcelable> CREATOR = new Creator<AttributeValue$$Parcelable>() {


        public AttributeValue$$Parcelable createFromParcel(Parcel parcel) {
            return new AttributeValue$$Parcelable(AttributeValue$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AttributeValue$$Parcelable[] newArray(int size) {
            return new AttributeValue$$Parcelable[size] ;
        }

    }
    ;

    public AttributeValue$$Parcelable(AttributeValue attributeValue) {
        attributeValue$$0 = attributeValue;
    }

    /**
     * A fresh identity map means repeats are only detected within this one write call.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(attributeValue$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance already written gets only its identity number. A new one gets its key and then
     * all fields. The field order differs from the declaration order, so a new field must go in at
     * the same position here and in read.
     */
    public static void write(AttributeValue attributeValue, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(attributeValue);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(attributeValue));
            parcel .writeString(attributeValue.AttributeValue);
            // The boolean travels as an int: 1 for true, 0 for false.
            parcel .writeInt(attributeValue.IsChanged?1:0);
            parcel .writeInt(attributeValue.DataDictionaryId);
            parcel .writeInt(attributeValue.AttributeId);
            parcel .writeInt(attributeValue.Upload);
            parcel .writeString(attributeValue.Token);
            parcel .writeString(attributeValue.WFSTAction);
            parcel .writeString(attributeValue.MimeType);
            parcel .writeString(attributeValue.GroupId);
            parcel .writeInt(attributeValue.MetaDataId);
            parcel .writeString(attributeValue.AttributeName);
            parcel .writeString(attributeValue.WFSTFeatureId);
            parcel .writeInt(attributeValue.Id);
            parcel .writeString(attributeValue.CreatedOnDevice);
        }
    }

    public AttributeValue getParcel() {
        return attributeValue$$0;
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Mirrors write: it reads the identity first, then either reuses the stored instance or reads
     * all fields in write's order.
     */
    public static AttributeValue read(Parcel parcel, IdentityCollection identityMap) {
        AttributeValue attributeValue;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved identity belongs to an object still being built, so meeting it again
            // means a reference loop and the read stops.
            if ((identityMap .isReserved(identity))) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            attributeValue = ((AttributeValue) identityMap .get(identity));
        } else {
            // The slot is reserved and filled before the fields are read, so an object that is
            // still being built can be recognised if it is met again.
            int reservedIdentity = identityMap .reserve();
            attributeValue  = new AttributeValue();
            identityMap .put(reservedIdentity, attributeValue);
            attributeValue .AttributeValue = parcel .readString();
            // Only the value 1 becomes true; any other int becomes false.
            attributeValue .IsChanged = ((parcel .readInt()==1)?true:false);
            attributeValue .DataDictionaryId = parcel .readInt();
            attributeValue .AttributeId = parcel .readInt();
            attributeValue .Upload = parcel .readInt();
            attributeValue .Token = parcel .readString();
            attributeValue .WFSTAction = parcel .readString();
            attributeValue .MimeType = parcel .readString();
            attributeValue .GroupId = parcel .readString();
            attributeValue .MetaDataId = parcel .readInt();
            attributeValue .AttributeName = parcel .readString();
            attributeValue .WFSTFeatureId = parcel .readString();
            attributeValue .Id = parcel .readInt();
            attributeValue .CreatedOnDevice = parcel .readString();
            // Stores the finished instance under the identity read from the stream, so later
            // references in the same read resolve to it.
            identityMap .put(identity, attributeValue);
        }
        return attributeValue;
    }

}
