/*
 * Lets a TimeAttribute travel through an Android Parcel by writing its fields as a fixed sequence
 * of ints and strings. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it
 * to the static write and read. Other wrappers can call those two methods with their own shared
 * collection when a TimeAttribute is nested. An instance seen twice in one collection is stored
 * once and comes back as the same object.
 */
package dk.le34.gismo3.data;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class TimeAttribute$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.TimeAttribute>
{

    /**
     * The held object; getParcel returns this same reference.
     */
    private dk.le34.gismo3.data.TimeAttribute timeAttribute$$0;

    public TimeAttribute$$Parcelable(dk.le34.gismo3.data.TimeAttribute timeAttribute$$2) {
        timeAttribute$$0 = timeAttribute$$2;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the flattened form carries no file descriptors.
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(timeAttribute$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.TimeAttribute object$$11, android.os.Parcel parcel$$3, int flags$$2, org.parceler.IdentityCollection identityMap$$13) {
        // getKey yields -1 for an instance not yet written with this collection. Any other value
        // means it was written earlier, so only its key is emitted and read resolves that key to
        // the already built instance.
        int mappedValue$$4 = identityMap$$13 .getKey(object$$11);
        if (mappedValue$$4 != -1) {
            parcel$$3 .writeInt(mappedValue$$4);
        } else {
            // put registers the instance and returns its new key, which goes first so read can
            // recognise the object. The fields then follow in a fixed order that read mirrors line
            // for line, so adding or moving a field means changing both methods the same way.
            parcel$$3 .writeInt(identityMap$$13 .put(object$$11));
            parcel$$3 .writeInt(object$$11 .FeatureId);
            parcel$$3 .writeString(object$$11 .ConditionOperator);
            parcel$$3 .writeString(object$$11 .ConditionValue);
            parcel$$3 .writeString(object$$11 .OnCreation);
            parcel$$3 .writeString(object$$11 .Alias);
            parcel$$3 .writeString(object$$11 .AttributeTypeName);
            parcel$$3 .writeString(object$$11 .OnUpdate);
            parcel$$3 .writeString(object$$11 .Label);
            parcel$$3 .writeInt(object$$11 .ID);
            parcel$$3 .writeString(object$$11 .Name_Mapped);
            parcel$$3 .writeString(object$$11 .ConditionAttribute);
            parcel$$3 .writeString(object$$11 .Name);
        }
    }

    @Override
    public dk.le34.gismo3.data.TimeAttribute getParcel() {
        return timeAttribute$$0;
    }

    public static dk.le34.gismo3.data.TimeAttribute read(android.os.Parcel parcel$$4, org.parceler.IdentityCollection identityMap$$14) {
        int uuid$$6 = parcel$$4 .readInt();
        if (identityMap$$14 .containsKey(uuid$$6)) {
            // A key that is still only reserved belongs to an object that is still being built.
            // Meeting it again is a loop that this read cannot resolve, so it fails.
            if (identityMap$$14 .isReserved(uuid$$6)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dk.le34.gismo3.data.TimeAttribute) identityMap$$14 .get(uuid$$6);
        } else {
            int reservation$$0 = identityMap$$14 .reserve();
            dk.le34.gismo3.data.TimeAttribute timeAttribute$$1 = new dk.le34.gismo3.data.TimeAttribute();
            // The empty instance is registered before its fields are read; once it is complete, it
            // is stored again under the key read from the stream.
            identityMap$$14 .put(reservation$$0, timeAttribute$$1);
            timeAttribute$$1 .FeatureId = parcel$$4 .readInt();
            timeAttribute$$1 .ConditionOperator = parcel$$4 .readString();
            timeAttribute$$1 .ConditionValue = parcel$$4 .readString();
            timeAttribute$$1 .OnCreation = parcel$$4 .readString();
            timeAttribute$$1 .Alias = parcel$$4 .readString();
            timeAttribute$$1 .AttributeTypeName = parcel$$4 .readString();
            timeAttribute$$1 .OnUpdate = parcel$$4 .readString();
            timeAttribute$$1 .Label = parcel$$4 .readString();
            timeAttribute$$1 .ID = parcel$$4 .readInt();
            timeAttribute$$1 .Name_Mapped = parcel$$4 .readString();
            timeAttribute$$1 .ConditionAttribute = parcel$$4 .readString();
            timeAttribute$$1 .Name = parcel$$4 .readString();
            identityMap$$14 .put(uuid$$6, timeAttribute$$1);
            return timeAttribute$$1;
        }
    }

    public static final android.os.Parcelable.Creator<dk.le34.gismo3.data.TimeAttribute$$Parcelable> CREATOR = new android.os.Parcelable.Creator<dk.le34.gismo3.data.TimeAttribute$$Parcelable>() {


        public dk.le34.gismo3.data.TimeAttribute$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            return new dk.le34.gismo3.data.TimeAttribute$$Parcelable(dk.le34.gismo3.data.TimeAttribute$$Parcelable.read(parcel$$0, new org.parceler.IdentityCollection()));
        }


        public dk.le34.gismo3.data.TimeAttribute$$Parcelable[] newArray(int size) {
            return new dk.le34.gismo3.data.TimeAttribute$$Parcelable[size];
        }

    }
    ;

}
