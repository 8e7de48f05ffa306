/*
 * Writes a PointInfoAttribute to an Android Parcel and rebuilds it, keeping instance identity
 * through an IdentityCollection, so an object met twice is stored once and read back as one
 * object. PointInfoLayer's wrapper also calls the static write and read for each list element,
 * sharing that layer's collection.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PointInfoAttribute$$Parcelable implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.PointInfoAttribute> {

public static final Parcelable.Creator<PointInfoAttribute$$Parcelable> CREATOR = new Parcelable.Creator<PointInfoAttribute$$Parcelable>() {
@Override
public dk.le34.gismo3.data.PointInfoAttribute$$Parcelable createFromParcel(Parcel parcel$$1) {
return new PointInfoAttribute$$Parcelable(read(parcel$$1, new IdentityCollection()));
}

@Override
public dk.le34.gismo3.data.PointInfoAttribute$$Parcelable[] newArray(int size) {
return new PointInfoAttribute$$Parcelable[size];
}
};
private dk.le34.gismo3.data.PointInfoAttribute pointInfoAttribute$$0;

public PointInfoAttribute$$Parcelable(dk.le34.gismo3.data.PointInfoAttribute pointInfoAttribute$$2) {
pointInfoAttribute$$0 = pointInfoAttribute$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
// A fresh collection per call means identity is tracked only within this one top-level write.
write(pointInfoAttribute$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(dk.le34.gismo3.data.PointInfoAttribute pointInfoAttribute$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$1) {
int identity$$1 = identityMap$$1.getKey(pointInfoAttribute$$1);
if (identity$$1 != -1) {
parcel$$0.writeInt(identity$$1);
} else {
// After the new key come the seven fields; read takes them in this same order and type, so both
// sequences must change together.
parcel$$0.writeInt(identityMap$$1.put(pointInfoAttribute$$1));
// Booleans travel as ints: true writes 1 and false writes 0.
parcel$$0.writeInt(pointInfoAttribute$$1.DisplayOnlyAsHeader ? 1 : 0);
parcel$$0.writeString(pointInfoAttribute$$1.Type);
parcel$$0.writeString(pointInfoAttribute$$1.Value);
parcel$$0.writeInt(pointInfoAttribute$$1.UseAsHeader ? 1 : 0);
parcel$$0.writeInt(pointInfoAttribute$$1.Id);
parcel$$0.writeString(pointInfoAttribute$$1.Caption);
parcel$$0.writeString(pointInfoAttribute$$1.Name);
}
}

@Override
public dk.le34.gismo3.data.PointInfoAttribute getParcel() {
return pointInfoAttribute$$0;
}

public static dk.le34.gismo3.data.PointInfoAttribute read(Parcel parcel$$2, IdentityCollection identityMap$$3) {
int identity$$3 = parcel$$2.readInt();
// A key already present returns the earlier object; if that key is still reserved, the object is
// mid-read and reading stops with an exception.
if (identityMap$$3.containsKey(identity$$3)) {
if (identityMap$$3.isReserved(identity$$3)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (dk.le34.gismo3.data.PointInfoAttribute) identityMap$$3.get(identity$$3);
} else {
// Reserving before reading the fields registers the half-built object; the parcel's own key
// replaces the reservation at the end.
int key$$2 = identityMap$$3.reserve();
dk.le34.gismo3.data.PointInfoAttribute pointInfoAttribute$$3 = new dk.le34.gismo3.data.PointInfoAttribute();
identityMap$$3.put(key$$2, pointInfoAttribute$$3);
// Only an exact 1 reads back as true; 0 or any other int gives false.
pointInfoAttribute$$3.DisplayOnlyAsHeader = parcel$$2.readInt() == 1;
pointInfoAttribute$$3.Type = parcel$$2.readString();
pointInfoAttribute$$3.Value = parcel$$2.readString();
pointInfoAttribute$$3.UseAsHeader = parcel$$2.readInt() == 1;
pointInfoAttribute$$3.Id = parcel$$2.readInt();
pointInfoAttribute$$3.Caption = parcel$$2.readString();
pointInfoAttribute$$3.Name = parcel$$2.readString();
identityMap$$3.put(identity$$3, pointInfoAttribute$$3);
return pointInfoAttribute$$3;
}
}

@Override
public int describeContents() {
// No file descriptors are written, so zero.
return 0;
}
}
