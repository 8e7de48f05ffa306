/*
 * Moves a NumericAttribute into and out of an Android Parcel. writeToParcel and the CREATOR each
 * open a fresh IdentityCollection and hand off to the static write and read, which other wrappers
 * may call with a collection they share. The first time an instance is written it goes out as a
 * key plus its fields, and after that as the bare key, so repeated references come back as one
 * object. read must take values in exactly the order and types that write puts them, including the
 * fields inherited from Attribute.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NumericAttribute$$Parcelable implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.NumericAttribute> {

public static final Parcelable.Creator<NumericAttribute$$Parcelable> CREATOR = new Parcelable.Creator<NumericAttribute$$Parcelable>() {
@Override
public dk.le34.gismo3.data.NumericAttribute$$Parcelable createFromParcel(Parcel parcel$$1) {
// Each top-level unparcel starts its own identity scope, so keys never carry over between parcels.
return new NumericAttribute$$Parcelable(read(parcel$$1, new IdentityCollection()));
}

@Override
public dk.le34.gismo3.data.NumericAttribute$$Parcelable[] newArray(int size) {
return new NumericAttribute$$Parcelable[size];
}
};
private dk.le34.gismo3.data.NumericAttribute numericAttribute$$0;

public NumericAttribute$$Parcelable(dk.le34.gismo3.data.NumericAttribute numericAttribute$$2) {
numericAttribute$$0 = numericAttribute$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(numericAttribute$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(dk.le34.gismo3.data.NumericAttribute numericAttribute$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$1) {
// getKey returns -1 for an instance this collection has not seen; any other value means the
// instance was already written, so only its key is emitted.
int identity$$1 = identityMap$$1.getKey(numericAttribute$$1);
if (identity$$1 != -1) {
parcel$$0.writeInt(identity$$1);
} else {
parcel$$0.writeInt(identityMap$$1.put(numericAttribute$$1));
// This sequence is the wire format: adding, removing or reordering a field, or changing its type
// between double, int and String, must be mirrored in read.
parcel$$0.writeDouble(numericAttribute$$1.DefaultValue);
parcel$$0.writeDouble(numericAttribute$$1.MinValue);
parcel$$0.writeInt(numericAttribute$$1.DecimalPrecision);
parcel$$0.writeDouble(numericAttribute$$1.MaxValue);
parcel$$0.writeInt(numericAttribute$$1.FeatureId);
parcel$$0.writeString(numericAttribute$$1.ConditionOperator);
parcel$$0.writeString(numericAttribute$$1.ConditionValue);
parcel$$0.writeString(numericAttribute$$1.OnCreation);
parcel$$0.writeString(numericAttribute$$1.Alias);
parcel$$0.writeString(numericAttribute$$1.AttributeTypeName);
parcel$$0.writeString(numericAttribute$$1.OnUpdate);
parcel$$0.writeString(numericAttribute$$1.Label);
parcel$$0.writeInt(numericAttribute$$1.ID);
parcel$$0.writeString(numericAttribute$$1.Name_Mapped);
parcel$$0.writeString(numericAttribute$$1.ConditionAttribute);
parcel$$0.writeString(numericAttribute$$1.Name);
}
}

@Override
public dk.le34.gismo3.data.NumericAttribute getParcel() {
return numericAttribute$$0;
}

public static dk.le34.gismo3.data.NumericAttribute read(Parcel parcel$$2, IdentityCollection identityMap$$3) {
int identity$$3 = parcel$$2.readInt();
// A known key means the same instance appeared earlier in this parcel, so the existing object is
// returned rather than a copy.
if (identityMap$$3.containsKey(identity$$3)) {
if (identityMap$$3.isReserved(identity$$3)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (dk.le34.gismo3.data.NumericAttribute) identityMap$$3.get(identity$$3);
} else {
// The new object is held under a reserved key while its fields are read and is stored under the
// parcel's key only once complete; meeting that reserved key again aborts with the exception
// above.
int key$$2 = identityMap$$3.reserve();
dk.le34.gismo3.data.NumericAttribute numericAttribute$$3 = new dk.le34.gismo3.data.NumericAttribute();
identityMap$$3.put(key$$2, numericAttribute$$3);
numericAttribute$$3.DefaultValue = parcel$$2.readDouble();
numericAttribute$$3.MinValue = parcel$$2.readDouble();
numericAttribute$$3.DecimalPrecision = parcel$$2.readInt();
numericAttribute$$3.MaxValue = parcel$$2.readDouble();
numericAttribute$$3.FeatureId = parcel$$2.readInt();
numericAttribute$$3.ConditionOperator = parcel$$2.readString();
numericAttribute$$3.ConditionValue = parcel$$2.readString();
numericAttribute$$3.OnCreation = parcel$$2.readString();
numericAttribute$$3.Alias = parcel$$2.readString();
numericAttribute$$3.AttributeTypeName = parcel$$2.readString();
numericAttribute$$3.OnUpdate = parcel$$2.readString();
numericAttribute$$3.Label = parcel$$2.readString();
numericAttribute$$3.ID = parcel$$2.readInt();
numericAttribute$$3.Name_Mapped = parcel$$2.readString();
numericAttribute$$3.ConditionAttribute = parcel$$2.readString();
numericAttribute$$3.Name = parcel$$2.readString();
identityMap$$3.put(identity$$3, numericAttribute$$3);
return numericAttribute$$3;
}
}

@Override
public int describeContents() {
// Zero declares no file descriptors or other special objects in the parcel.
return 0;
}
}
