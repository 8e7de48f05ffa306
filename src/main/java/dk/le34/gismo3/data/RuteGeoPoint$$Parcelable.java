/*
 * Parcels a RuteGeoPoint, including its AttributeValue list, for transfer between Android
 * components. write emits each new instance as a key followed by every field in a fixed order, and
 * read rebuilds one in that same order. The list elements are handed to AttributeValue$$Parcelable
 * with the shared IdentityCollection, so identity is kept across the point and its attributes. The
 * protected fields such as polygonMemberID are reachable directly because this class sits in the
 * same package.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RuteGeoPoint$$Parcelable implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.RuteGeoPoint> {

public static final Parcelable.Creator<RuteGeoPoint$$Parcelable> CREATOR = new Parcelable.Creator<RuteGeoPoint$$Parcelable>() {
@Override
public dk.le34.gismo3.data.RuteGeoPoint$$Parcelable createFromParcel(Parcel parcel$$1) {
return new RuteGeoPoint$$Parcelable(read(parcel$$1, new IdentityCollection()));
}

@Override
public dk.le34.gismo3.data.RuteGeoPoint$$Parcelable[] newArray(int size) {
return new RuteGeoPoint$$Parcelable[size];
}
};
private dk.le34.gismo3.data.RuteGeoPoint ruteGeoPoint$$0;

public RuteGeoPoint$$Parcelable(dk.le34.gismo3.data.RuteGeoPoint ruteGeoPoint$$2) {
ruteGeoPoint$$0 = ruteGeoPoint$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
// A new collection per top-level write confines key numbering to this one parcel.
write(ruteGeoPoint$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(dk.le34.gismo3.data.RuteGeoPoint ruteGeoPoint$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$1) {
// -1 marks an instance not seen yet; otherwise the key alone is written and the fields are
// skipped.
int identity$$1 = identityMap$$1.getKey(ruteGeoPoint$$1);
if (identity$$1 != -1) {
parcel$$0.writeInt(identity$$1);
} else {
parcel$$0.writeInt(identityMap$$1.put(ruteGeoPoint$$1));
// This is the wire order for all fields; read lists them identically, and any change here has to
// be made there too, with the same type.
parcel$$0.writeString(ruteGeoPoint$$1.polygonMemberID);
parcel$$0.writeDouble(ruteGeoPoint$$1.altitude);
parcel$$0.writeString(ruteGeoPoint$$1.Tema);
// Booleans are written as 1 or 0.
parcel$$0.writeInt(ruteGeoPoint$$1.isFromTracking ? 1 : 0);
// Null attributes write -1; otherwise the size is written, for example 2, followed by two
// AttributeValue entries.
if (ruteGeoPoint$$1.Attributes == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(ruteGeoPoint$$1.Attributes.size());
for (dk.le34.gismo3.data.AttributeValue attributeValue$$2 : ruteGeoPoint$$1.Attributes) {
dk.le34.gismo3.data.AttributeValue$$Parcelable.write(attributeValue$$2, parcel$$0, flags, identityMap$$1);
}
}
parcel$$0.writeInt(ruteGeoPoint$$1.Upload);
parcel$$0.writeDouble(ruteGeoPoint$$1.Latitude);
parcel$$0.writeString(ruteGeoPoint$$1.Token);
parcel$$0.writeString(ruteGeoPoint$$1.WFSTAction);
parcel$$0.writeString(ruteGeoPoint$$1.Timestamp);
parcel$$0.writeDouble(ruteGeoPoint$$1.speed);
parcel$$0.writeInt(ruteGeoPoint$$1.Rute_ID);
parcel$$0.writeDouble(ruteGeoPoint$$1.Accuracy);
parcel$$0.writeString(ruteGeoPoint$$1.innerBoundaryID);
parcel$$0.writeInt(ruteGeoPoint$$1.MetaDataId);
parcel$$0.writeString(ruteGeoPoint$$1.WFSTFeatureId);
parcel$$0.writeInt(ruteGeoPoint$$1.ID);
// Distance is the one float in the sequence and must be read with readFloat; the other decimal
// fields are doubles.
parcel$$0.writeFloat(ruteGeoPoint$$1.Distance);
parcel$$0.writeDouble(ruteGeoPoint$$1.direction);
parcel$$0.writeInt(ruteGeoPoint$$1.Order);
parcel$$0.writeInt(ruteGeoPoint$$1.dataDictionaryID);
parcel$$0.writeDouble(ruteGeoPoint$$1.altitudeAccuracy);
parcel$$0.writeInt(ruteGeoPoint$$1.isCounted ? 1 : 0);
parcel$$0.writeDouble(ruteGeoPoint$$1.Longitude);
parcel$$0.writeString(ruteGeoPoint$$1.GroupId);
parcel$$0.writeInt(ruteGeoPoint$$1.FeatureId);
parcel$$0.writeString(ruteGeoPoint$$1.Type);
}
}

@Override
public dk.le34.gismo3.data.RuteGeoPoint getParcel() {
return ruteGeoPoint$$0;
}

public static dk.le34.gismo3.data.RuteGeoPoint read(Parcel parcel$$2, IdentityCollection identityMap$$3) {
int identity$$3 = parcel$$2.readInt();
// A key seen before in this parcel returns that same object; a key still reserved belongs to an
// object not yet finished, and reading stops.
if (identityMap$$3.containsKey(identity$$3)) {
if (identityMap$$3.isReserved(identity$$3)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (dk.le34.gismo3.data.RuteGeoPoint) identityMap$$3.get(identity$$3);
} else {
// The instance is registered under a reserved key before the nested AttributeValue reads, then
// under the parcel's key at the end.
int key$$2 = identityMap$$3.reserve();
dk.le34.gismo3.data.RuteGeoPoint ruteGeoPoint$$3 = new dk.le34.gismo3.data.RuteGeoPoint();
identityMap$$3.put(key$$2, ruteGeoPoint$$3);
ruteGeoPoint$$3.polygonMemberID = parcel$$2.readString();
ruteGeoPoint$$3.altitude = parcel$$2.readDouble();
ruteGeoPoint$$3.Tema = parcel$$2.readString();
// Only 1 reads as true.
ruteGeoPoint$$3.isFromTracking = parcel$$2.readInt() == 1;
int count$$1 = parcel$$2.readInt();
java.util.ArrayList<dk.le34.gismo3.data.AttributeValue> list$$1;
// A negative count gives a null list, replacing the empty list the constructor set.
if (count$$1 < 0) {
list$$1 = null;
} else {
list$$1 = new java.util.ArrayList<dk.le34.gismo3.data.AttributeValue>(count$$1);
for (int i$$0 = 0; i$$0 < count$$1; i$$0++) {
list$$1.add(dk.le34.gismo3.data.AttributeValue$$Parcelable.read(parcel$$2, identityMap$$3));
}
}
ruteGeoPoint$$3.Attributes = list$$1;
ruteGeoPoint$$3.Upload = parcel$$2.readInt();
ruteGeoPoint$$3.Latitude = parcel$$2.readDouble();
ruteGeoPoint$$3.Token = parcel$$2.readString();
ruteGeoPoint$$3.WFSTAction = parcel$$2.readString();
ruteGeoPoint$$3.Timestamp = parcel$$2.readString();
ruteGeoPoint$$3.speed = parcel$$2.readDouble();
ruteGeoPoint$$3.Rute_ID = parcel$$2.readInt();
ruteGeoPoint$$3.Accuracy = parcel$$2.readDouble();
ruteGeoPoint$$3.innerBoundaryID = parcel$$2.readString();
ruteGeoPoint$$3.MetaDataId = parcel$$2.readInt();
ruteGeoPoint$$3.WFSTFeatureId = parcel$$2.readString();
ruteGeoPoint$$3.ID = parcel$$2.readInt();
ruteGeoPoint$$3.Distance = parcel$$2.readFloat();
ruteGeoPoint$$3.direction = parcel$$2.readDouble();
ruteGeoPoint$$3.Order = parcel$$2.readInt();
ruteGeoPoint$$3.dataDictionaryID = parcel$$2.readInt();
ruteGeoPoint$$3.altitudeAccuracy = parcel$$2.readDouble();
// isCounted follows the same 1-means-true rule.
ruteGeoPoint$$3.isCounted = parcel$$2.readInt() == 1;
ruteGeoPoint$$3.Longitude = parcel$$2.readDouble();
ruteGeoPoint$$3.GroupId = parcel$$2.readString();
ruteGeoPoint$$3.FeatureId = parcel$$2.readInt();
ruteGeoPoint$$3.Type = parcel$$2.readString();
identityMap$$3.put(identity$$3, ruteGeoPoint$$3);
return ruteGeoPoint$$3;
}
}

@Override
public int describeContents() {
// Zero: no file descriptors in the parcel.
return 0;
}
}
