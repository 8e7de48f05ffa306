/*
 * Flattens a MapEditParcel into a Parcel and rebuilds it through its @ParcelConstructor, which is
 * the only place its fields are set. write emits the seven scalar fields, then the point list as a
 * count followed by RuteGeoPoint entries, sharing one IdentityCollection with the nested point
 * writes. read pulls every value into locals in the same order. It builds the object only after
 * the points are read, then registers it.
 */
package dk.le34.gismo3.data.parcel;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class MapEditParcel$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.parcel.MapEditParcel>
{

    private dk.le34.gismo3.data.parcel.MapEditParcel mapEditParcel$$0;

    public MapEditParcel$$Parcelable(dk.le34.gismo3.data.parcel.MapEditParcel mapEditParcel$$2) {
        mapEditParcel$$0 = mapEditParcel$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(mapEditParcel$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.parcel.MapEditParcel object$$14, android.os.Parcel parcel$$3, int flags$$2, org.parceler.IdentityCollection identityMap$$16) {
        int mappedValue$$7 = identityMap$$16 .getKey(object$$14);
        if (mappedValue$$7 != -1) {
            parcel$$3 .writeInt(mappedValue$$7);
        } else {
            // Fields are read directly, which works because this wrapper is in the same package as
            // the package-private fields.
            parcel$$3 .writeInt(identityMap$$16 .put(object$$14));
            parcel$$3 .writeString(object$$14 .token);
            parcel$$3 .writeString(object$$14 .email);
            parcel$$3 .writeInt(object$$14 .dictionaryID);
            parcel$$3 .writeString(object$$14 .type);
            parcel$$3 .writeInt(object$$14 .featureID);
            parcel$$3 .writeString(object$$14 .groupID);
            parcel$$3 .writeString(object$$14 .tema);
            // A null list is written as -1 and read back as null; an empty list comes back as an
            // empty ArrayList.
            if (object$$14 .points == null) {
                parcel$$3 .writeInt(-1);
            } else {
                parcel$$3 .writeInt(object$$14 .points .size());
                java.util.Iterator iterator$$1 = object$$14 .points .iterator();
                while (iterator$$1 .hasNext()) {
                    dk.le34.gismo3.data.RuteGeoPoint$$Parcelable.write(((dk.le34.gismo3.data.RuteGeoPoint) iterator$$1 .next()), parcel$$3, flags$$2, identityMap$$16);
                }
            }
        }
    }

    @Override
    public dk.le34.gismo3.data.parcel.MapEditParcel getParcel() {
        return mapEditParcel$$0;
    }

    public static dk.le34.gismo3.data.parcel.MapEditParcel read(android.os.Parcel parcel$$4, org.parceler.IdentityCollection identityMap$$17) {
        int uuid$$9 = parcel$$4 .readInt();
        if (identityMap$$17 .containsKey(uuid$$9)) {
            // A key that is reserved but not yet filled belongs to an object still waiting for its
            // constructor arguments. Reaching it again is a loop that this read cannot resolve.
            if (identityMap$$17 .isReserved(uuid$$9)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dk.le34.gismo3.data.parcel.MapEditParcel) identityMap$$17 .get(uuid$$9);
        } else {
            int reservation$$0 = identityMap$$17 .reserve();
            // The locals follow write's order, which matches the constructor's parameter order, so
            // string$$1 is the token and int$$2 the featureID.
            java.lang.String string$$1 = parcel$$4 .readString();
            java.lang.String string$$2 = parcel$$4 .readString();
            int int$$1 = parcel$$4 .readInt();
            java.lang.String string$$3 = parcel$$4 .readString();
            int int$$2 = parcel$$4 .readInt();
            java.lang.String string$$4 = parcel$$4 .readString();
            java.lang.String string$$5 = parcel$$4 .readString();
            int count$$5 = parcel$$4 .readInt();
            java.util.ArrayList list$$0;
            if (count$$5 < 0) {
                list$$0 = null;
            } else {
                // For a count of 3, an ArrayList of capacity 3 is filled with three points read
                // through the shared collection.
                list$$0 = new java.util.ArrayList(count$$5);
                for (int i$$0 = 0; i$$0 < count$$5; i$$0 ++) {
                    list$$0 .add(dk.le34.gismo3.data.RuteGeoPoint$$Parcelable.read(parcel$$4, identityMap$$17));
                }
            }
            // The list goes to the constructor as it is, so the object keeps this ArrayList, or
            // null.
            dk.le34.gismo3.data.parcel.MapEditParcel mapEditParcel$$1 = new dk.le34.gismo3.data.parcel.MapEditParcel(string$$1, string$$2, int$$1, string$$3, int$$2, string$$4, string$$5, list$$0);
            // The reservation is filled only now, after construction, and the object is also
            // stored under the stream key.
            identityMap$$17 .put(reservation$$0, mapEditParcel$$1);
            identityMap$$17 .put(uuid$$9, mapEditParcel$$1);
            return mapEditParcel$$1;
        }
    }

    public static final android.os.Parcelable.Creator<dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable> CREATOR = new android.os.Parcelable.Creator<dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable>() {


        public dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            return new dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable(dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable.read(parcel$$0, new org.parceler.IdentityCollection()));
        }


        public dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable[] newArray(int size) {
            return new dk.le34.gismo3.data.parcel.MapEditParcel$$Parcelable[size];
        }

    }
    ;

}
