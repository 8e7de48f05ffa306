/*
 * Writes a FileAttribute into an Android Parcel and rebuilds one from it. After an identity key, a
 * record holds fourteen values: Length and MimeType first, then the same twelve values
 * DateAttribute$$Parcelable writes. The static write and read do the work, and writeToParcel and
 * the CREATOR wrap them with a fresh IdentityCollection. Both methods must stay in step field by
 * field.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FileAttribute$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.FileAttribute>
{

    private dk.le34.gismo3.data.FileAttribute fileAttribute$$0;

    public FileAttribute$$Parcelable(dk.le34.gismo3.data.FileAttribute fileAttribute$$2) {
        fileAttribute$$0 = fileAttribute$$2;
    }

    @Override
    public dk.le34.gismo3.data.FileAttribute getParcel() {
        // Returns the wrapped attribute without copying.
        return fileAttribute$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Each top-level write gets its own identity collection, so keys are local to this parcel.
        write(fileAttribute$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.FileAttribute fileAttribute$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // An instance already written in this pass is sent only as its key, and the method returns
        // early.
        int identity$$0 = identityMap$$0 .getKey(fileAttribute$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // A newly seen instance is given a key, which is written before its fields.
        identity$$0 = identityMap$$0 .put(fileAttribute$$1);
        parcel$$1 .writeInt(identity$$0);
        // Length and MimeType lead, followed by the fields shared with DateAttribute. read expects
        // 3 ints and 11 strings in exactly this order.
        parcel$$1 .writeInt(fileAttribute$$1.Length);
        parcel$$1 .writeString(fileAttribute$$1.MimeType);
        parcel$$1 .writeInt(fileAttribute$$1.FeatureId);
        parcel$$1 .writeString(fileAttribute$$1.ConditionOperator);
        parcel$$1 .writeString(fileAttribute$$1.ConditionValue);
        parcel$$1 .writeString(fileAttribute$$1.OnCreation);
        parcel$$1 .writeString(fileAttribute$$1.Alias);
        parcel$$1 .writeString(fileAttribute$$1.AttributeTypeName);
        parcel$$1 .writeString(fileAttribute$$1.OnUpdate);
        parcel$$1 .writeString(fileAttribute$$1.Label);
        parcel$$1 .writeInt(fileAttribute$$1.ID);
        parcel$$1 .writeString(fileAttribute$$1.Name_Mapped);
        parcel$$1 .writeString(fileAttribute$$1.ConditionAttribute);
        parcel$$1 .writeString(fileAttribute$$1.Name);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.FileAttribute$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.FileAttribute$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.FileAttribute$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Builds from an empty identity map and wraps the rebuilt FileAttribute.
            return new dk.le34.gismo3.data.FileAttribute$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.FileAttribute$$Parcelable[] newArray(int size) {
            // Array factory required by Parcelable.Creator; every slot begins as null.
            return new dk.le34.gismo3.data.FileAttribute$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.FileAttribute read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A key already known points at an instance rebuilt earlier in this parcel, which is
        // returned.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // The key is only reserved, with no object to return, so an exception ends reading.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.FileAttribute) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.FileAttribute fileAttribute$$3;
        // Putting the empty instance under a reserved key before reading fields makes it visible
        // to nested key lookups.
        int identity$$2 = identityMap$$1 .reserve();
        fileAttribute$$3 = new dk.le34.gismo3.data.FileAttribute();
        identityMap$$1 .put(identity$$2, fileAttribute$$3);
        // Mirrors write: Length, MimeType, FeatureId, seven strings, ID, then three strings.
        fileAttribute$$3 .Length = parcel$$4 .readInt();
        fileAttribute$$3 .MimeType = parcel$$4 .readString();
        fileAttribute$$3 .FeatureId = parcel$$4 .readInt();
        fileAttribute$$3 .ConditionOperator = parcel$$4 .readString();
        fileAttribute$$3 .ConditionValue = parcel$$4 .readString();
        fileAttribute$$3 .OnCreation = parcel$$4 .readString();
        fileAttribute$$3 .Alias = parcel$$4 .readString();
        fileAttribute$$3 .AttributeTypeName = parcel$$4 .readString();
        fileAttribute$$3 .OnUpdate = parcel$$4 .readString();
        fileAttribute$$3 .Label = parcel$$4 .readString();
        fileAttribute$$3 .ID = parcel$$4 .readInt();
        fileAttribute$$3 .Name_Mapped = parcel$$4 .readString();
        fileAttribute$$3 .ConditionAttribute = parcel$$4 .readString();
        fileAttribute$$3 .Name = parcel$$4 .readString();
        // Stores the finished attribute under the key read from the parcel.
        identityMap$$1 .put(identity$$1, fileAttribute$$3);
        return fileAttribute$$3;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }
}
