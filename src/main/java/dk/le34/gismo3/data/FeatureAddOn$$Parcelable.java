/*
 * Parcels a FeatureAddOn, which holds two ints, FeatureId and Tracing. The static write emits an
 * identity key and then both ints; read takes them back in the same order. writeToParcel and the
 * CREATOR each wrap these calls with a fresh IdentityCollection.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeatureAddOn$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.FeatureAddOn>
{

    private dk.le34.gismo3.data.FeatureAddOn featureAddOn$$0;

    public FeatureAddOn$$Parcelable(dk.le34.gismo3.data.FeatureAddOn featureAddOn$$2) {
        featureAddOn$$0 = featureAddOn$$2;
    }

    @Override
    public dk.le34.gismo3.data.FeatureAddOn getParcel() {
        // Returns the wrapped object as stored.
        return featureAddOn$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(featureAddOn$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.FeatureAddOn featureAddOn$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // A key other than -1 marks an instance already written in this pass; only that key is
        // sent.
        int identity$$0 = identityMap$$0 .getKey(featureAddOn$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // A first-seen instance gets a new key, written ahead of its two fields.
        identity$$0 = identityMap$$0 .put(featureAddOn$$1);
        parcel$$1 .writeInt(identity$$0);
        parcel$$1 .writeInt(featureAddOn$$1.FeatureId);
        parcel$$1 .writeInt(featureAddOn$$1.Tracing);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.FeatureAddOn$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.FeatureAddOn$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.FeatureAddOn$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Builds from an empty identity map, then wraps the result.
            return new dk.le34.gismo3.data.FeatureAddOn$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.FeatureAddOn$$Parcelable[] newArray(int size) {
            // Array factory for Parcelable.Creator; slots start null.
            return new dk.le34.gismo3.data.FeatureAddOn$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.FeatureAddOn read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A known key returns the existing instance so shared references survive the round trip.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved key with no object yet stops reading with this exception.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.FeatureAddOn) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.FeatureAddOn featureAddOn$$3;
        // The empty instance is registered before its fields are filled, as in the other wrappers
        // in this package.
        int identity$$2 = identityMap$$1 .reserve();
        featureAddOn$$3 = new dk.le34.gismo3.data.FeatureAddOn();
        identityMap$$1 .put(identity$$2, featureAddOn$$3);
        // Order must match write: FeatureId first, then Tracing.
        featureAddOn$$3 .FeatureId = parcel$$4 .readInt();
        featureAddOn$$3 .Tracing = parcel$$4 .readInt();
        // Records the instance under the key read from the parcel.
        identityMap$$1 .put(identity$$1, featureAddOn$$3);
        return featureAddOn$$3;
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are included.
        return 0;
    }
}
