/*
 * Parcels a FeatureTheme as an identity key followed by FeatureId, AttributeValue, ColorIcon and
 * AttributeId, and reads it back in that order. writeToParcel and the CREATOR start fresh
 * IdentityCollections. The static write and read accept an outside collection so they can take
 * part in a larger graph.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeatureTheme$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.FeatureTheme>
{

    private dk.le34.gismo3.data.FeatureTheme featureTheme$$0;

    public FeatureTheme$$Parcelable(dk.le34.gismo3.data.FeatureTheme featureTheme$$2) {
        featureTheme$$0 = featureTheme$$2;
    }

    @Override
    public dk.le34.gismo3.data.FeatureTheme getParcel() {
        // Returns the wrapped theme unchanged.
        return featureTheme$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Identity keys begin from an empty collection for this parcel.
        write(featureTheme$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.FeatureTheme featureTheme$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means not yet written in this pass. Otherwise only the existing key is written.
        int identity$$0 = identityMap$$0 .getKey(featureTheme$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // Assigns and writes a new key before the four fields.
        identity$$0 = identityMap$$0 .put(featureTheme$$1);
        parcel$$1 .writeInt(identity$$0);
        // int, string, string, int is the layout read expects. Reordering either side would
        // misread every value after the change.
        parcel$$1 .writeInt(featureTheme$$1.FeatureId);
        parcel$$1 .writeString(featureTheme$$1.AttributeValue);
        parcel$$1 .writeString(featureTheme$$1.ColorIcon);
        parcel$$1 .writeInt(featureTheme$$1.AttributeId);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.FeatureTheme$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.FeatureTheme$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.FeatureTheme$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Reads with a new identity map and wraps the rebuilt theme.
            return new dk.le34.gismo3.data.FeatureTheme$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.FeatureTheme$$Parcelable[] newArray(int size) {
            // Creator array factory; entries start null.
            return new dk.le34.gismo3.data.FeatureTheme$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.FeatureTheme read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A back-reference key returns the theme already rebuilt in this parcel.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved but unfilled key ends deserialization with this exception.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.FeatureTheme) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.FeatureTheme featureTheme$$3;
        // Registering the new object under a reserved key first lets nested lookups of its key
        // find it.
        int identity$$2 = identityMap$$1 .reserve();
        featureTheme$$3 = new dk.le34.gismo3.data.FeatureTheme();
        identityMap$$1 .put(identity$$2, featureTheme$$3);
        // Same order as write: FeatureId, AttributeValue, ColorIcon, AttributeId.
        featureTheme$$3 .FeatureId = parcel$$4 .readInt();
        featureTheme$$3 .AttributeValue = parcel$$4 .readString();
        featureTheme$$3 .ColorIcon = parcel$$4 .readString();
        featureTheme$$3 .AttributeId = parcel$$4 .readInt();
        // Stores the theme under the parcel's key for later back-references.
        identityMap$$1 .put(identity$$1, featureTheme$$3);
        return featureTheme$$3;
    }

    @Override
    public int describeContents() {
        // 0 because nothing like a file descriptor is written.
        return 0;
    }
}
