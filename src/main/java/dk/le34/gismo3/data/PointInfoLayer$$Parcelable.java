/*
 * Parcels a PointInfoLayer together with its list of PointInfoAttribute objects. The layer's
 * scalar fields and the list are written in a fixed order that read mirrors. Each list element
 * goes through PointInfoAttribute$$Parcelable with the same IdentityCollection, so an attribute
 * object placed twice in the list is written once and comes back as a single shared instance.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PointInfoLayer$$Parcelable implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.PointInfoLayer> {

public static final Parcelable.Creator<PointInfoLayer$$Parcelable> CREATOR = new Parcelable.Creator<PointInfoLayer$$Parcelable>() {
@Override
public dk.le34.gismo3.data.PointInfoLayer$$Parcelable createFromParcel(Parcel parcel$$1) {
return new PointInfoLayer$$Parcelable(read(parcel$$1, new IdentityCollection()));
}

@Override
public dk.le34.gismo3.data.PointInfoLayer$$Parcelable[] newArray(int size) {
return new PointInfoLayer$$Parcelable[size];
}
};
private dk.le34.gismo3.data.PointInfoLayer pointInfoLayer$$0;

public PointInfoLayer$$Parcelable(dk.le34.gismo3.data.PointInfoLayer pointInfoLayer$$2) {
pointInfoLayer$$0 = pointInfoLayer$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(pointInfoLayer$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(dk.le34.gismo3.data.PointInfoLayer pointInfoLayer$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$1) {
int identity$$1 = identityMap$$1.getKey(pointInfoLayer$$1);
if (identity$$1 != -1) {
parcel$$0.writeInt(identity$$1);
} else {
parcel$$0.writeInt(identityMap$$1.put(pointInfoLayer$$1));
parcel$$0.writeString(pointInfoLayer$$1.WFSFeatureTypeName);
parcel$$0.writeInt(pointInfoLayer$$1.LayerReferenceId);
// A null list is written as count -1 and an empty one as 0, so the two stay distinct; a list of
// three writes 3 followed by three attribute entries.
if (pointInfoLayer$$1.Attributes == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(pointInfoLayer$$1.Attributes.size());
for (dk.le34.gismo3.data.PointInfoAttribute pointInfoAttribute$$2 : pointInfoLayer$$1.Attributes) {
dk.le34.gismo3.data.PointInfoAttribute$$Parcelable.write(pointInfoAttribute$$2, parcel$$0, flags, identityMap$$1);
}
}
// These two fields follow the list entries on the wire, so read must finish the whole list before
// reading them.
parcel$$0.writeInt(pointInfoLayer$$1.LayerWrapperId);
parcel$$0.writeString(pointInfoLayer$$1.Name);
}
}

@Override
public dk.le34.gismo3.data.PointInfoLayer getParcel() {
return pointInfoLayer$$0;
}

public static dk.le34.gismo3.data.PointInfoLayer read(Parcel parcel$$2, IdentityCollection identityMap$$3) {
int identity$$3 = parcel$$2.readInt();
if (identityMap$$3.containsKey(identity$$3)) {
// A reserved key belongs to an object still being built higher up in this read and cannot be
// returned, so an exception stops reading.
if (identityMap$$3.isReserved(identity$$3)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (dk.le34.gismo3.data.PointInfoLayer) identityMap$$3.get(identity$$3);
} else {
int key$$2 = identityMap$$3.reserve();
dk.le34.gismo3.data.PointInfoLayer pointInfoLayer$$3 = new dk.le34.gismo3.data.PointInfoLayer();
identityMap$$3.put(key$$2, pointInfoLayer$$3);
pointInfoLayer$$3.WFSFeatureTypeName = parcel$$2.readString();
pointInfoLayer$$3.LayerReferenceId = parcel$$2.readInt();
int count$$1 = parcel$$2.readInt();
ArrayList<dk.le34.gismo3.data.PointInfoAttribute> list$$1;
// Any negative count restores null, overwriting the empty list the PointInfoLayer constructor
// created.
if (count$$1 < 0) {
list$$1 = null;
} else {
// The list is presized to the count read, for example 3, then filled by reading that many
// attribute entries in written order.
list$$1 = new ArrayList<dk.le34.gismo3.data.PointInfoAttribute>(count$$1);
for (int i$$0 = 0; i$$0 < count$$1; i$$0++) {
list$$1.add(dk.le34.gismo3.data.PointInfoAttribute$$Parcelable.read(parcel$$2, identityMap$$3));
}
}
pointInfoLayer$$3.Attributes = list$$1;
pointInfoLayer$$3.LayerWrapperId = parcel$$2.readInt();
pointInfoLayer$$3.Name = parcel$$2.readString();
identityMap$$3.put(identity$$3, pointInfoLayer$$3);
return pointInfoLayer$$3;
}
}

@Override
public int describeContents() {
// Zero: the parcel holds no file descriptors.
return 0;
}
}
