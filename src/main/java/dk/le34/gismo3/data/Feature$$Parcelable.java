/*
 * Converts a Feature and its Attributes list to and from an Android Parcel. The static write emits
 * an identity key, then the fields in a fixed order, storing booleans as 1 or 0 and handing each
 * list element to Attribute$$Parcelable.write with the same IdentityCollection. read consumes the
 * values in that same order. DataDictionary$$Parcelable calls write and read directly for each
 * element of its Features list, passing its own collection so identities stay consistent across
 * the whole dictionary.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Feature$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.Feature>
{

    private dk.le34.gismo3.data.Feature feature$$0;

    public Feature$$Parcelable(dk.le34.gismo3.data.Feature feature$$2) {
        feature$$0 = feature$$2;
    }

    @Override
    public dk.le34.gismo3.data.Feature getParcel() {
        // Gives back the wrapped Feature unchanged.
        return feature$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Starts identity tracking from empty for this top-level parcel.
        write(feature$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.Feature feature$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // An already-seen Feature, for example one listed twice in a DataDictionary, is written
        // only as its key.
        int identity$$0 = identityMap$$0 .getKey(feature$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // A new key is assigned and written first, so read knows a full record follows.
        identity$$0 = identityMap$$0 .put(feature$$1);
        parcel$$1 .writeInt(identity$$0);
        // Booleans are written as 1 or 0. read treats only 1 as true.
        parcel$$1 .writeInt(feature$$1.GeometryUpdateAllowed?1:0);
        parcel$$1 .writeString(feature$$1.Type);
        parcel$$1 .writeString(feature$$1.Tema);
        parcel$$1 .writeInt(feature$$1.DataDictionaryId);
        // -1 stands for a null Attributes list and the size for anything else. Any negative count
        // read back becomes null.
        if (feature$$1 .Attributes == null) {
            parcel$$1 .writeInt(-1);
        } else {
            parcel$$1 .writeInt(feature$$1 .Attributes.size());
            // Each element is passed to Attribute$$Parcelable.write with the shared identity map,
            // so an attribute listed twice is written in full once and then as its key.
            for (dk.le34.gismo3.data.Attribute attribute$$3 : feature$$1 .Attributes) {
                dk.le34.gismo3.data.Attribute$$Parcelable.write(attribute$$3, parcel$$1, flags$$0, identityMap$$0);
            }
        }
        parcel$$1 .writeInt(feature$$1.GeometryCreationAllowed?1:0);
        // geometryDeleteAllowed is protected and read directly here; that works because both
        // classes are in the same package.
        parcel$$1 .writeInt(feature$$1.geometryDeleteAllowed?1:0);
        parcel$$1 .writeInt(feature$$1.ID);
        parcel$$1 .writeString(feature$$1.Name_Mapped);
        parcel$$1 .writeInt(feature$$1.WFSTFeature);
        parcel$$1 .writeString(feature$$1.Name);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.Feature$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.Feature$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.Feature$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Deserializes with a new IdentityCollection and wraps the resulting Feature.
            return new dk.le34.gismo3.data.Feature$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.Feature$$Parcelable[] newArray(int size) {
            // Array factory that Parcelable.Creator requires.
            return new dk.le34.gismo3.data.Feature$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.Feature read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A key seen before refers to an instance already rebuilt in this parcel, which is
        // returned as is.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved key without an instance means deserialization cannot finish, so this
            // exception is thrown.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.Feature) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.Feature feature$$3;
        int i$$0;
        int i$$1;
        int i$$2;
        int i$$3;
        java.util.ArrayList<dk.le34.gismo3.data.Attribute> arrayList$$0;
        // The instance is put under a reserved key before its fields are read, so nested reads can
        // resolve back-references to it.
        int identity$$2 = identityMap$$1 .reserve();
        feature$$3 = new dk.le34.gismo3.data.Feature();
        identityMap$$1 .put(identity$$2, feature$$3);
        i$$1 = parcel$$4 .readInt();
        // A stored 1 gives true; 0 or any other int gives false.
        feature$$3 .GeometryUpdateAllowed = (i$$1 == 1?true:false);
        feature$$3 .Type = parcel$$4 .readString();
        feature$$3 .Tema = parcel$$4 .readString();
        feature$$3 .DataDictionaryId = parcel$$4 .readInt();
        i$$2 = parcel$$4 .readInt();
        // A negative count restores null. Otherwise exactly that many Attribute records are read,
        // e.g. 3 reads three.
        if (i$$2 < 0) {
            arrayList$$0 = null;
        } else {
            arrayList$$0 = new ArrayList<dk.le34.gismo3.data.Attribute>(i$$2);
            i$$3 = 0;
            while (i$$3 < i$$2) {
                dk.le34.gismo3.data.Attribute attribute$$1;
                attribute$$1 = dk.le34.gismo3.data.Attribute$$Parcelable.read(parcel$$4, identityMap$$1);
                arrayList$$0 .add(attribute$$1);
                i$$3 = i$$3 + 1;
            }
        }
        // Replaces the empty list set by the Feature field initialiser, possibly with null.
        feature$$3 .Attributes = arrayList$$0;
        i$$0 = parcel$$4 .readInt();
        feature$$3 .GeometryCreationAllowed = (i$$0 == 1?true:false);
        // i$$1 is reused here; its earlier value was already used for GeometryUpdateAllowed.
        i$$1 = parcel$$4 .readInt();
        feature$$3 .geometryDeleteAllowed = (i$$1 == 1?true:false);
        feature$$3 .ID = parcel$$4 .readInt();
        feature$$3 .Name_Mapped = parcel$$4 .readString();
        feature$$3 .WFSTFeature = parcel$$4 .readInt();
        feature$$3 .Name = parcel$$4 .readString();
        // Stores the built Feature under the key read at the start, for later back-references in
        // this parcel.
        identityMap$$1 .put(identity$$1, feature$$3);
        return feature$$3;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
