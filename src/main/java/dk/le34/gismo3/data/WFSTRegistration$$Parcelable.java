/*
 * Flattens a WFSTRegistration into a Parcel and rebuilds it. The nested PointInfoLayer, each
 * AttributeValue and each RuteGeoPoint are delegated to their own wrappers' static write and read.
 * One IdentityCollection is passed down the whole tree, so an object occurring twice under one
 * top-level write is stored once and restored as a single shared instance. Lists are encoded as a
 * count followed by their elements, with -1 for a null list. read consumes values in exactly the
 * order write produces them.
 */
package dk.le34.gismo3.data;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class WFSTRegistration$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.WFSTRegistration>
{

    private dk.le34.gismo3.data.WFSTRegistration wFSTRegistration$$0;

    public WFSTRegistration$$Parcelable(dk.le34.gismo3.data.WFSTRegistration wFSTRegistration$$2) {
        wFSTRegistration$$0 = wFSTRegistration$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        // Each top-level write gets its own collection, so sharing is detected only within this
        // registration and its children.
        write(wFSTRegistration$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.WFSTRegistration object$$11, android.os.Parcel parcel$$3, int flags$$2, org.parceler.IdentityCollection identityMap$$13) {
        int mappedValue$$4 = identityMap$$13 .getKey(object$$11);
        if (mappedValue$$4 != -1) {
            parcel$$3 .writeInt(mappedValue$$4);
        } else {
            parcel$$3 .writeInt(identityMap$$13 .put(object$$11));
            parcel$$3 .writeInt(object$$11 .FeatureId);
            // Passing the same collection lets the nested layer and the list elements reuse keys
            // already handed out during this write.
            dk.le34.gismo3.data.PointInfoLayer$$Parcelable.write(object$$11 .PointInfoLayerSetup, parcel$$3, flags$$2, identityMap$$13);
            // A null list writes -1 and an empty one writes 0; read turns these back into null and
            // an empty ArrayList. For two attributes the stream holds 2 followed by both encoded
            // values, and an element repeated in the list is written the second time as its key
            // alone.
            if (object$$11 .Attributes == null) {
                parcel$$3 .writeInt(-1);
            } else {
                parcel$$3 .writeInt(object$$11 .Attributes .size());
                java.util.Iterator iterator$$0 = object$$11 .Attributes .iterator();
                while (iterator$$0 .hasNext()) {
                    dk.le34.gismo3.data.AttributeValue$$Parcelable.write(((dk.le34.gismo3.data.AttributeValue) iterator$$0 .next()), parcel$$3, flags$$2, identityMap$$13);
                }
            }
            if (object$$11 .RuteGeoPoints == null) {
                parcel$$3 .writeInt(-1);
            } else {
                parcel$$3 .writeInt(object$$11 .RuteGeoPoints .size());
                java.util.Iterator iterator$$1 = object$$11 .RuteGeoPoints .iterator();
                while (iterator$$1 .hasNext()) {
                    dk.le34.gismo3.data.RuteGeoPoint$$Parcelable.write(((dk.le34.gismo3.data.RuteGeoPoint) iterator$$1 .next()), parcel$$3, flags$$2, identityMap$$13);
                }
            }
            parcel$$3 .writeString(object$$11 .WFSTFeatureId);
            parcel$$3 .writeString(object$$11 .WFSTAction);
            parcel$$3 .writeString(object$$11 .Timestamp);
            parcel$$3 .writeString(object$$11 .GroupId);
        }
    }

    @Override
    public dk.le34.gismo3.data.WFSTRegistration getParcel() {
        return wFSTRegistration$$0;
    }

    public static dk.le34.gismo3.data.WFSTRegistration read(android.os.Parcel parcel$$4, org.parceler.IdentityCollection identityMap$$14) {
        int uuid$$6 = parcel$$4 .readInt();
        if (identityMap$$14 .containsKey(uuid$$6)) {
            if (identityMap$$14 .isReserved(uuid$$6)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dk.le34.gismo3.data.WFSTRegistration) identityMap$$14 .get(uuid$$6);
        } else {
            int reservation$$0 = identityMap$$14 .reserve();
            // The no-arg constructor fills the two lists and the layer with defaults. All three
            // fields are overwritten below, so a list sent as null comes back null rather than
            // empty.
            dk.le34.gismo3.data.WFSTRegistration wFSTRegistration$$1 = new dk.le34.gismo3.data.WFSTRegistration();
            // The half-built instance is registered before its children are read; once every field
            // is set, it is stored again under the key read from the stream.
            identityMap$$14 .put(reservation$$0, wFSTRegistration$$1);
            wFSTRegistration$$1 .FeatureId = parcel$$4 .readInt();
            wFSTRegistration$$1 .PointInfoLayerSetup = dk.le34.gismo3.data.PointInfoLayer$$Parcelable.read(parcel$$4, identityMap$$14);
            int count$$3 = parcel$$4 .readInt();
            // Any negative count, not only -1, is taken as a null list.
            if (count$$3 < 0) {
                wFSTRegistration$$1 .Attributes = null;
            } else {
                // Lists always come back as an ArrayList sized to the count, whatever List
                // implementation was written.
                java.util.ArrayList list$$0 = new java.util.ArrayList(count$$3);
                for (int i$$0 = 0; i$$0 < count$$3; i$$0 ++) {
                    list$$0 .add(dk.le34.gismo3.data.AttributeValue$$Parcelable.read(parcel$$4, identityMap$$14));
                }
                wFSTRegistration$$1 .Attributes = list$$0;
            }
            int count$$4 = parcel$$4 .readInt();
            if (count$$4 < 0) {
                wFSTRegistration$$1 .RuteGeoPoints = null;
            } else {
                java.util.ArrayList list$$1 = new java.util.ArrayList(count$$4);
                for (int i$$1 = 0; i$$1 < count$$4; i$$1 ++) {
                    list$$1 .add(dk.le34.gismo3.data.RuteGeoPoint$$Parcelable.read(parcel$$4, identityMap$$14));
                }
                wFSTRegistration$$1 .RuteGeoPoints = list$$1;
            }
            wFSTRegistration$$1 .WFSTFeatureId = parcel$$4 .readString();
            wFSTRegistration$$1 .WFSTAction = parcel$$4 .readString();
            wFSTRegistration$$1 .Timestamp = parcel$$4 .readString();
            wFSTRegistration$$1 .GroupId = parcel$$4 .readString();
            identityMap$$14 .put(uuid$$6, wFSTRegistration$$1);
            return wFSTRegistration$$1;
        }
    }

    public static final android.os.Parcelable.Creator<dk.le34.gismo3.data.WFSTRegistration$$Parcelable> CREATOR = new android.os.Parcelable.Creator<dk.le34.gismo3.data.WFSTRegistration$$Parcelable>() {


        public dk.le34.gismo3.data.WFSTRegistration$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            return new dk.le34.gismo3.data.WFSTRegistration$$Parcelable(dk.le34.gismo3.data.WFSTRegistration$$Parcelable.read(parcel$$0, new org.parceler.IdentityCollection()));
        }


        public dk.le34.gismo3.data.WFSTRegistration$$Parcelable[] newArray(int size) {
            return new dk.le34.gismo3.data.WFSTRegistration$$Parcelable[size];
        }

    }
    ;

}
