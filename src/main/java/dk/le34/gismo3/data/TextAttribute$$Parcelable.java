/*
 * Moves a TextAttribute, with the fields it inherits from Attribute, into and out of an Android
 * Parcel. writeToParcel and the CREATOR wrap the static write and read with a new
 * IdentityCollection, while callers parcelling a larger object can pass their own so identity
 * spans the whole graph. The first sight of an instance writes its key and fields, and later
 * sights write only the key.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TextAttribute$$Parcelable implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.TextAttribute> {

public static final Parcelable.Creator<TextAttribute$$Parcelable> CREATOR = new Parcelable.Creator<TextAttribute$$Parcelable>() {
@Override
public dk.le34.gismo3.data.TextAttribute$$Parcelable createFromParcel(Parcel parcel$$1) {
// A fresh collection here means keys resolve only within this parcel.
return new TextAttribute$$Parcelable(read(parcel$$1, new IdentityCollection()));
}

@Override
public dk.le34.gismo3.data.TextAttribute$$Parcelable[] newArray(int size) {
return new TextAttribute$$Parcelable[size];
}
};
private dk.le34.gismo3.data.TextAttribute textAttribute$$0;

public TextAttribute$$Parcelable(dk.le34.gismo3.data.TextAttribute textAttribute$$2) {
textAttribute$$0 = textAttribute$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(textAttribute$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(dk.le34.gismo3.data.TextAttribute textAttribute$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$1) {
// -1 means not yet written: the instance receives a key and its fields follow.
int identity$$1 = identityMap$$1.getKey(textAttribute$$1);
if (identity$$1 != -1) {
parcel$$0.writeInt(identity$$1);
} else {
parcel$$0.writeInt(identityMap$$1.put(textAttribute$$1));
// Length comes first, then Default and the inherited fields; read takes the same ints and Strings
// in the same order, so the two must change together.
parcel$$0.writeInt(textAttribute$$1.Length);
parcel$$0.writeString(textAttribute$$1.Default);
parcel$$0.writeInt(textAttribute$$1.FeatureId);
parcel$$0.writeString(textAttribute$$1.ConditionOperator);
parcel$$0.writeString(textAttribute$$1.ConditionValue);
parcel$$0.writeString(textAttribute$$1.OnCreation);
parcel$$0.writeString(textAttribute$$1.Alias);
parcel$$0.writeString(textAttribute$$1.AttributeTypeName);
parcel$$0.writeString(textAttribute$$1.OnUpdate);
parcel$$0.writeString(textAttribute$$1.Label);
parcel$$0.writeInt(textAttribute$$1.ID);
parcel$$0.writeString(textAttribute$$1.Name_Mapped);
parcel$$0.writeString(textAttribute$$1.ConditionAttribute);
parcel$$0.writeString(textAttribute$$1.Name);
}
}

@Override
public dk.le34.gismo3.data.TextAttribute getParcel() {
return textAttribute$$0;
}

public static dk.le34.gismo3.data.TextAttribute read(Parcel parcel$$2, IdentityCollection identityMap$$3) {
int identity$$3 = parcel$$2.readInt();
// On a repeated key the earlier object is returned; if that key is still reserved, the object is
// unfinished and the read fails.
if (identityMap$$3.containsKey(identity$$3)) {
if (identityMap$$3.isReserved(identity$$3)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (dk.le34.gismo3.data.TextAttribute) identityMap$$3.get(identity$$3);
} else {
// Reserving first lets the object be registered before its fields are read; it is re-stored under
// the parcel's key after the last field.
int key$$2 = identityMap$$3.reserve();
dk.le34.gismo3.data.TextAttribute textAttribute$$3 = new dk.le34.gismo3.data.TextAttribute();
identityMap$$3.put(key$$2, textAttribute$$3);
textAttribute$$3.Length = parcel$$2.readInt();
// Default is read as written, so a null Default stays null rather than the constructor's empty
// string.
textAttribute$$3.Default = parcel$$2.readString();
textAttribute$$3.FeatureId = parcel$$2.readInt();
textAttribute$$3.ConditionOperator = parcel$$2.readString();
textAttribute$$3.ConditionValue = parcel$$2.readString();
textAttribute$$3.OnCreation = parcel$$2.readString();
textAttribute$$3.Alias = parcel$$2.readString();
textAttribute$$3.AttributeTypeName = parcel$$2.readString();
textAttribute$$3.OnUpdate = parcel$$2.readString();
textAttribute$$3.Label = parcel$$2.readString();
textAttribute$$3.ID = parcel$$2.readInt();
textAttribute$$3.Name_Mapped = parcel$$2.readString();
textAttribute$$3.ConditionAttribute = parcel$$2.readString();
textAttribute$$3.Name = parcel$$2.readString();
identityMap$$3.put(identity$$3, textAttribute$$3);
return textAttribute$$3;
}
}

@Override
public int describeContents() {
// No file descriptors, hence zero.
return 0;
}
}
