/*
 * Converts a DataDictionary to and from an Android Parcel, including every Feature in its Features
 * list. writeToParcel calls the static write, which emits an identity key, then the scalar fields,
 * then the list, passing each element to Feature$$Parcelable.write. The CREATOR calls the static
 * read, which must consume the same values in the same order. Each direction uses one
 * IdentityCollection for the whole object graph, so an instance reached twice is written once and
 * rebuilt as one shared object.
 */
package dk.le34.gismo3.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DataDictionary$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.data.DataDictionary>
{

    private dk.le34.gismo3.data.DataDictionary dataDictionary$$0;

    public DataDictionary$$Parcelable(dk.le34.gismo3.data.DataDictionary dataDictionary$$2) {
        dataDictionary$$0 = dataDictionary$$2;
    }

    @Override
    public dk.le34.gismo3.data.DataDictionary getParcel() {
        // Returns the wrapped instance as it is, whether it came from the caller or from read.
        return dataDictionary$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A fresh IdentityCollection per top-level write means identity keys only have meaning
        // inside this one parcel.
        write(dataDictionary$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dk.le34.gismo3.data.DataDictionary dataDictionary$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // A key other than -1 means this exact instance was already written in this pass. Only its
        // key goes out, and the reader maps it back to the object it already built.
        int identity$$0 = identityMap$$0 .getKey(dataDictionary$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
            return ;
        }
        // put assigns a key to an instance seen for the first time. The key is written before the
        // fields so read can tell a full record from a back-reference.
        identity$$0 = identityMap$$0 .put(dataDictionary$$1);
        parcel$$1 .writeInt(identity$$0);
        // Parcel values carry no names, so this order must match read exactly. Adding, removing or
        // moving a field needs the same change in both methods.
        parcel$$1 .writeString(dataDictionary$$1.Description);
        parcel$$1 .writeString(dataDictionary$$1.FullName);
        parcel$$1 .writeString(dataDictionary$$1.FullName_Mapped);
        // -1 marks a null list, which is distinct from 0 for an empty one. read turns any negative
        // count back into null.
        if (dataDictionary$$1 .Features == null) {
            parcel$$1 .writeInt(-1);
        } else {
            parcel$$1 .writeInt(dataDictionary$$1 .Features.size());
            // Elements share this identity map. With Features = [f, f], f is written in full the
            // first time and only as its key the second time.
            for (dk.le34.gismo3.data.Feature feature$$0 : dataDictionary$$1 .Features) {
                dk.le34.gismo3.data.Feature$$Parcelable.write(feature$$0, parcel$$1, flags$$0, identityMap$$0);
            }
        }
        parcel$$1 .writeString(dataDictionary$$1.UserGuideURL);
        parcel$$1 .writeInt(dataDictionary$$1.ID);
    }

    public static final Parcelable.Creator<dk.le34.gismo3.data.DataDictionary$$Parcelable> CREATOR = new Parcelable.Creator<dk.le34.gismo3.data.DataDictionary$$Parcelable>() {
        @Override
        public dk.le34.gismo3.data.DataDictionary$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Reading starts with its own empty IdentityCollection, matching the fresh one used by
            // writeToParcel.
            return new dk.le34.gismo3.data.DataDictionary$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public dk.le34.gismo3.data.DataDictionary$$Parcelable[] newArray(int size) {
            // Required by Parcelable.Creator to build typed arrays; every slot starts as null.
            return new dk.le34.gismo3.data.DataDictionary$$Parcelable[size];
        }
    };

    public static dk.le34.gismo3.data.DataDictionary read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        // A key already in the map is a back-reference from the writer. The stored instance is
        // returned, so references that were shared before parcelling stay shared.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A key that is only reserved has no finished instance behind it, so deserialization
            // stops with this exception.
            if (identityMap$$1 .isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return ((dk.le34.gismo3.data.DataDictionary) identityMap$$1 .get(identity$$1));
        }
        dk.le34.gismo3.data.DataDictionary dataDictionary$$3;
        int i$$1;
        int i$$2;
        java.util.ArrayList<dk.le34.gismo3.data.Feature> arrayList$$0;
        // The new instance is registered under a reserved key before any field is read, so nested
        // reads that meet its key get this object.
        int identity$$2 = identityMap$$1 .reserve();
        dataDictionary$$3 = new dk.le34.gismo3.data.DataDictionary();
        identityMap$$1 .put(identity$$2, dataDictionary$$3);
        dataDictionary$$3 .Description = parcel$$4 .readString();
        dataDictionary$$3 .FullName = parcel$$4 .readString();
        dataDictionary$$3 .FullName_Mapped = parcel$$4 .readString();
        i$$1 = parcel$$4 .readInt();
        // A negative count (the -1 written for null) restores a null list, and 0 gives an empty
        // ArrayList. A count of 2 reads two Feature records through Feature$$Parcelable.read.
        if (i$$1 < 0) {
            arrayList$$0 = null;
        } else {
            arrayList$$0 = new ArrayList<dk.le34.gismo3.data.Feature>(i$$1);
            i$$2 = 0;
            while (i$$2 < i$$1) {
                dk.le34.gismo3.data.Feature feature$$1;
                feature$$1 = dk.le34.gismo3.data.Feature$$Parcelable.read(parcel$$4, identityMap$$1);
                arrayList$$0 .add(feature$$1);
                i$$2 = i$$2 + 1;
            }
        }
        // Overwrites the empty list set by the field initialiser, possibly with null.
        dataDictionary$$3 .Features = arrayList$$0;
        dataDictionary$$3 .UserGuideURL = parcel$$4 .readString();
        dataDictionary$$3 .ID = parcel$$4 .readInt();
        // Stores the instance under the key taken from the parcel, so later back-references in the
        // same parcel resolve to it.
        identityMap$$1 .put(identity$$1, dataDictionary$$3);
        return dataDictionary$$3;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
