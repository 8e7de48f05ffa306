/*
 * Carries the parcelable part of an AppConfigurationParcel across a Parcel: seven boolean flags,
 * the current feature position and the list of WFST registrations. Booleans go out as 1 or 0. The
 * registrations are written as a count followed by each entry through the WFSTRegistration
 * wrapper. One IdentityCollection is threaded through every nested write and read, so a
 * registration or child shared in several places is restored as one object. Fields marked
 * @Transient on the source class are not in the stream at all.
 */
package dk.le34.gismo3.data.parcel;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class AppConfigurationParcel$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.parcel.AppConfigurationParcel>
{

    private dk.le34.gismo3.data.parcel.AppConfigurationParcel appConfigurationParcel$$0;

    public AppConfigurationParcel$$Parcelable(dk.le34.gismo3.data.parcel.AppConfigurationParcel appConfigurationParcel$$2) {
        appConfigurationParcel$$0 = appConfigurationParcel$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(appConfigurationParcel$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.parcel.AppConfigurationParcel object$$12, android.os.Parcel parcel$$3, int flags$$2, org.parceler.IdentityCollection identityMap$$14) {
        int mappedValue$$5 = identityMap$$14 .getKey(object$$12);
        if (mappedValue$$5 != -1) {
            parcel$$3 .writeInt(mappedValue$$5);
        } else {
            parcel$$3 .writeInt(identityMap$$14 .put(object$$12));
            // The field order here differs from the declaration order. read follows this exact
            // sequence, so both methods must change together.
            parcel$$3 .writeInt(object$$12 .FlagRedraw ? 1 : 0);
            parcel$$3 .writeInt(object$$12 .CurrentFeaturePos);
            parcel$$3 .writeInt(object$$12 .FlagLogning ? 1 : 0);
            parcel$$3 .writeInt(object$$12 .IsUploading ? 1 : 0);
            // A null list is written as -1 and an empty one as 0. For three registrations the
            // stream holds 3, then each registration in iteration order.
            if (object$$12 .CurrentWFSTRegistrations == null) {
                parcel$$3 .writeInt(-1);
            } else {
                parcel$$3 .writeInt(object$$12 .CurrentWFSTRegistrations .size());
                java.util.Iterator iterator$$1 = object$$12 .CurrentWFSTRegistrations .iterator();
                while (iterator$$1 .hasNext()) {
                    dk.le34.gismo3.data.WFSTRegistration$$Parcelable.write(((dk.le34.gismo3.data.WFSTRegistration) iterator$$1 .next()), parcel$$3, flags$$2, identityMap$$14);
                }
            }
            parcel$$3 .writeInt(object$$12 .IsRecording ? 1 : 0);
            parcel$$3 .writeInt(object$$12 .IsPlaying ? 1 : 0);
            parcel$$3 .writeInt(object$$12 .PointInfoActive ? 1 : 0);
            parcel$$3 .writeInt(object$$12 .FlagSubLogning ? 1 : 0);
        }
    }

    @Override
    public dk.le34.gismo3.data.parcel.AppConfigurationParcel getParcel() {
        return appConfigurationParcel$$0;
    }

    public static dk.le34.gismo3.data.parcel.AppConfigurationParcel read(android.os.Parcel parcel$$4, org.parceler.IdentityCollection identityMap$$15) {
        int uuid$$7 = parcel$$4 .readInt();
        if (identityMap$$15 .containsKey(uuid$$7)) {
            // A key that is still only reserved means the same object is being built higher up in
            // this read. Reading cannot continue through such a cycle, so it fails.
            if (identityMap$$15 .isReserved(uuid$$7)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dk.le34.gismo3.data.parcel.AppConfigurationParcel) identityMap$$15 .get(uuid$$7);
        } else {
            int reservation$$0 = identityMap$$15 .reserve();
            // The constructor gives GeoPointBuffer a new empty list and leaves
            // CurrentAppConfiguration null. Neither is in the stream, so that is what a restored
            // object holds, while every other default is overwritten below.
            dk.le34.gismo3.data.parcel.AppConfigurationParcel appConfigurationParcel$$1 = new dk.le34.gismo3.data.parcel.AppConfigurationParcel();
            // The half-built object is registered before the registrations are read; once it is
            // complete, it is stored again under the key read from the stream.
            identityMap$$15 .put(reservation$$0, appConfigurationParcel$$1);
            // Only 1 reads as true; any other integer becomes false.
            appConfigurationParcel$$1 .FlagRedraw = parcel$$4 .readInt() == 1;
            appConfigurationParcel$$1 .CurrentFeaturePos = parcel$$4 .readInt();
            appConfigurationParcel$$1 .FlagLogning = parcel$$4 .readInt() == 1;
            appConfigurationParcel$$1 .IsUploading = parcel$$4 .readInt() == 1;
            int count$$4 = parcel$$4 .readInt();
            // Any negative count restores a null list; otherwise an ArrayList sized to the count
            // is filled by reading that many registrations.
            if (count$$4 < 0) {
                appConfigurationParcel$$1 .CurrentWFSTRegistrations = null;
            } else {
                java.util.ArrayList list$$2 = new java.util.ArrayList(count$$4);
                for (int i$$2 = 0; i$$2 < count$$4; i$$2 ++) {
                    list$$2 .add(dk.le34.gismo3.data.WFSTRegistration$$Parcelable.read(parcel$$4, identityMap$$15));
                }
                appConfigurationParcel$$1 .CurrentWFSTRegistrations = list$$2;
            }
            appConfigurationParcel$$1 .IsRecording = parcel$$4 .readInt() == 1;
            appConfigurationParcel$$1 .IsPlaying = parcel$$4 .readInt() == 1;
            appConfigurationParcel$$1 .PointInfoActive = parcel$$4 .readInt() == 1;
            appConfigurationParcel$$1 .FlagSubLogning = parcel$$4 .readInt() == 1;
            identityMap$$15 .put(uuid$$7, appConfigurationParcel$$1);
            return appConfigurationParcel$$1;
        }
    }

    public static final android.os.Parcelable.Creator<dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable> CREATOR = new android.os.Parcelable.Creator<dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable>() {


        public dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            // Each unmarshal starts with an empty collection, matching writeToParcel, and the
            // rebuilt object is wrapped again.
            return new dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable(dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable.read(parcel$$0, new org.parceler.IdentityCollection()));
        }


        public dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable[] newArray(int size) {
            return new dk.le34.gismo3.data.parcel.AppConfigurationParcel$$Parcelable[size];
        }

    }
    ;

}
