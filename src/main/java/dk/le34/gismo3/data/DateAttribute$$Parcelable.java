/*
 * Writes a DateAttribute into an Android Parcel and rebuilds one from it. writeToParcel and the
 * CREATOR each start a fresh IdentityCollection and delegate to the static write and read, which
 * take a collection so a caller parcelling a larger graph can share its own. Each record is an
 * identity key followed by twelve values in a fixed order: two ints and ten strings.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DateAttribute$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.DateAttribute>
{

    private dk.le34.gismo3.data.DateAttribute dateAttribute$$0;

    public DateAttribute$$Parcelable(dk.le34.gismo3.data.DateAttribute dateAttribute$$2) {
        dateAttribute$$0 = dateAttribute$$2;
    }

    @Override
    public dk.le34.gismo3.data.DateAttribute getParcel() {
        // Returns the wrapped attribute without copying it.
        return dateAttribute$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Keys in the new collection are scoped to this single parcel.
        write(dateAttribute$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.DateAttribute dateAttribute$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means this instance has not been written in this pass. Any other value means it has,
        // so only that key is written and the method returns.
        int identity$$0 = identityMap$$0 .getKey(dateAttribute$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // Registers the instance and writes its new key ahead of the fields, marking a full
        // record.
        identity$$0 = identityMap$$0 .put(dateAttribute$$1);
        parcel$$1 .writeInt(identity$$0);
        // This sequence of FeatureId, the strings, ID and the last three strings is the wire
        // layout that read mirrors. A mismatch would shift every later value.
        parcel$$1 .writeInt(dateAttribute$$1.FeatureId);
        parcel$$1 .writeString(dateAttribute$$1.ConditionOperator);
        parcel$$1 .writeString(dateAttribute$$1.ConditionValue);
        parcel$$1 .writeString(dateAttribute$$1.OnCreation);
        parcel$$1 .writeString(dateAttribute$$1.Alias);
        parcel$$1 .writeString(dateAttribute$$1.AttributeTypeName);
        parcel$$1 .writeString(dateAttribute$$1.OnUpdate);
        parcel$$1 .writeString(dateAttribute$$1.Label);
        parcel$$1 .writeInt(dateAttribute$$1.ID);
        parcel$$1 .writeString(dateAttribute$$1.Name_Mapped);
        parcel$$1 .writeString(dateAttribute$$1.ConditionAttribute);
        parcel$$1 .writeString(dateAttribute$$1.Name);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.DateAttribute$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.DateAttribute$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.DateAttribute$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Rebuilds the attribute from a fresh IdentityCollection and wraps it.
            return new dk.le34.gismo3.data.DateAttribute$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.DateAttribute$$Parcelable[] newArray(int size) {
            // Array factory required by Parcelable.Creator; its slots start null.
            return new dk.le34.gismo3.data.DateAttribute$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.DateAttribute read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A known key is a back-reference, so the instance built earlier is returned instead of a
        // copy.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // The key is reserved but has no object yet, so reading cannot go on.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.DateAttribute) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.DateAttribute dateAttribute$$3;
        // Reserving a key and putting the empty object there before filling its fields makes the
        // instance visible to any nested lookup of its key.
        int identity$$2 = identityMap$$1 .reserve();
        dateAttribute$$3 = new dk.le34.gismo3.data.DateAttribute();
        identityMap$$1 .put(identity$$2, dateAttribute$$3);
        // Reads run in the same order as write: FeatureId, seven strings, ID, then three strings.
        dateAttribute$$3 .FeatureId = parcel$$4 .readInt();
        dateAttribute$$3 .ConditionOperator = parcel$$4 .readString();
        dateAttribute$$3 .ConditionValue = parcel$$4 .readString();
        dateAttribute$$3 .OnCreation = parcel$$4 .readString();
        dateAttribute$$3 .Alias = parcel$$4 .readString();
        dateAttribute$$3 .AttributeTypeName = parcel$$4 .readString();
        dateAttribute$$3 .OnUpdate = parcel$$4 .readString();
        dateAttribute$$3 .Label = parcel$$4 .readString();
        dateAttribute$$3 .ID = parcel$$4 .readInt();
        dateAttribute$$3 .Name_Mapped = parcel$$4 .readString();
        dateAttribute$$3 .ConditionAttribute = parcel$$4 .readString();
        dateAttribute$$3 .Name = parcel$$4 .readString();
        // Records the finished instance under the key read from the parcel for any later
        // back-reference.
        identityMap$$1 .put(identity$$1, dateAttribute$$3);
        return dateAttribute$$3;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are in this parcel.
        return 0;
    }
}
