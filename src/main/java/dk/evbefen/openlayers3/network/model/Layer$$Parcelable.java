/*
 * Parceler wrapper that writes a Layer into an Android Parcel and reads it back. The write and
 * read methods share an IdentityCollection, so an object seen twice in one pass is written once
 * and later stands only as its integer key. After the key, the fields follow in a fixed order that
 * read must mirror exactly. The private currentVisibility field is reached through InjectionUtil
 * reflection and written with a presence marker so null survives the trip. CREATOR lets Android
 * rebuild the wrapper from a parcel, and getParcel returns the wrapped Layer.
 */
package dk.evbefen.openlayers3.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Layer$$Parcelable
    implements Parcelable, ParcelWrapper<dk.evbefen.openlayers3.network.model.Layer>
{

  private dk.evbefen.openlayers3.network.model.Layer layer$$0;

  public Layer$$Parcelable(dk.evbefen.openlayers3.network.model.Layer layer$$2) {
    layer$$0 = layer$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts a fresh identity map, so sharing is detected only inside this
    // one write.
    write(layer$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(dk.evbefen.openlayers3.network.model.Layer object$$0, Parcel parcel$$0, int flags$$1, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an object not yet written, and otherwise its earlier key, which alone
    // is written as a back-reference.
    int key$$0 = identityMap$$0 .getKey(object$$0);
    if (key$$0 != -1) {
      parcel$$0 .writeInt(key$$0);
    } else {
      // put registers the object and returns its new key. That key precedes the fields so read can
      // register the instance under the same number.
      parcel$$0 .writeInt(identityMap$$0 .put(object$$0));
      parcel$$0 .writeInt((object$$0.isBaseLayer)?1:0);
      parcel$$0 .writeInt(object$$0.wFSServiceFeatureType);
      parcel$$0 .writeString(object$$0.javaScript);
      parcel$$0 .writeString(object$$0.displayName);
      parcel$$0 .writeString(object$$0.name);
      parcel$$0 .writeInt((object$$0.originalVisibility)?1:0);
      parcel$$0 .writeInt((object$$0.isBBoxLayer)?1:0);
      parcel$$0 .writeString(object$$0.uRL);
      parcel$$0 .writeString(object$$0.bboxReference);
      // Nullable Boolean encoding: null writes -1, and a value writes 1 then 1 or 0. For example,
      // TRUE becomes 1,1 and null becomes -1.
      if ( ((Boolean) InjectionUtil.getField(Boolean.class, dk.evbefen.openlayers3.network.model.Layer.class, object$$0, "currentVisibility")) == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(1);
        parcel$$0 .writeInt((((Boolean) InjectionUtil.getField(Boolean.class, dk.evbefen.openlayers3.network.model.Layer.class, object$$0, "currentVisibility")))?1:0);
      }
    }
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public dk.evbefen.openlayers3.network.model.Layer getParcel() {
    return layer$$0;
  }

  public static final Creator<Layer$$Parcelable> CREATOR = new Creator<Layer$$Parcelable>() {


    @Override
    public Layer$$Parcelable[] newArray(int size) {
      return new Layer$$Parcelable[size] ;
    }

    @Override
    public Layer$$Parcelable createFromParcel(Parcel parcel$$1) {
      // Reading also starts with a fresh identity map, matching the fresh map used by
      // writeToParcel.
      return new Layer$$Parcelable(read(parcel$$1, new IdentityCollection()) );
    }
  }
  ;

  public static dk.evbefen.openlayers3.network.model.Layer read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
    int key$$1 = parcel$$1 .readInt();
    if ( identityMap$$1 .containsKey(key$$1)) {
      // A reserved key means its object is still being built, so a reference back to it is an
      // instance loop and reading stops with an exception.
      if ( identityMap$$1 .isReserved(key$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((dk.evbefen.openlayers3.network.model.Layer) identityMap$$1 .get(key$$1));
    } else {
      // The slot is reserved and the new Layer stored in it before the fields are read, so the
      // identity map holds it while it is being filled.
      int reservation$$0 = identityMap$$1 .reserve();
      dk.evbefen.openlayers3.network.model.Layer object$$2 = new dk.evbefen.openlayers3.network.model.Layer();
      identityMap$$1 .put(reservation$$0, object$$2);
      object$$2.isBaseLayer = (parcel$$1 .readInt()==1);
      object$$2.wFSServiceFeatureType = parcel$$1 .readInt();
      object$$2.javaScript = parcel$$1 .readString();
      object$$2.displayName = parcel$$1 .readString();
      object$$2.name = parcel$$1 .readString();
      object$$2.originalVisibility = (parcel$$1 .readInt()==1);
      object$$2.isBBoxLayer = (parcel$$1 .readInt()==1);
      object$$2.uRL = parcel$$1 .readString();
      object$$2.bboxReference = parcel$$1 .readString();
      java.lang.Boolean field$$6 = null;
      // The presence marker decides whether the value int follows; -1 leaves the field null, and
      // only then is the second int skipped.
      if ( parcel$$1 .readInt()>=0) {
        field$$6 = ((parcel$$1 .readInt()==1));
      }
      InjectionUtil.setField(dk.evbefen.openlayers3.network.model.Layer.class, object$$2, "currentVisibility", field$$6);
      // Stored under the key read from the parcel, so later back-references in this pass resolve
      // to this instance.
      identityMap$$1 .put(key$$1, object$$2);
      return object$$2;
    }
  }

}
