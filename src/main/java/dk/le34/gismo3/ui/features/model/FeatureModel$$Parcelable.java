/*
 * Writes a FeatureModel to an Android Parcel and reads it back, keeping object identity. A model
 * that appears twice in one parcel is written once and read back as the same instance. write emits
 * an identity int and, only on first sight, the attribute value, the attribute, the creation flag,
 * the type name and the changed flag. read must consume these in exactly that order. The wrapper
 * holds one model for Parcelable APIs, and CREATOR rebuilds it with a fresh identity collection.
 */
package dk.le34.gismo3.ui.features.model;

import android.os.Parcel;
import android.os.Parcelable;

import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.Attribute$$Parcelable;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.AttributeValue$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeatureModel$$Parcelable
    implements Parcelable, ParcelWrapper<dk.le34.gismo3.ui.features.model.FeatureModel>
{

  private dk.le34.gismo3.ui.features.model.FeatureModel featureModel$$0;

  public FeatureModel$$Parcelable(dk.le34.gismo3.ui.features.model.FeatureModel featureModel$$2) {
    featureModel$$0 = featureModel$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(featureModel$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(dk.le34.gismo3.ui.features.model.FeatureModel featureModel$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    // A result of -1 means this model has not yet been written to this parcel; any other key is
    // written alone as a back-reference.
    int identity = identityCollection$$0 .getKey(featureModel$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      // The new key comes first so a reader can register the instance before it reads the nested
      // fields.
      parcel$$1.writeInt(identityCollection$$0 .put(featureModel$$1));
      AttributeValue$$Parcelable.write(featureModel$$1.attributeValue, parcel$$1, flags, identityCollection$$0);
      Attribute$$Parcelable.write(featureModel$$1.attribute, parcel$$1, flags, identityCollection$$0);
      parcel$$1 .writeInt(featureModel$$1.isCreation ?1:0);
      // A null type is written as a null string and read back as null, never passed to valueOf.
      if (featureModel$$1.attributeType == null) {
        parcel$$1 .writeString(null);
      }
      else
      {
        parcel$$1.writeString(featureModel$$1.attributeType.name());
      }
      parcel$$1 .writeInt(featureModel$$1.isChanged ?1:0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public dk.le34.gismo3.ui.features.model.FeatureModel getParcel() {
    return featureModel$$0;
  }

  public static final Creator<FeatureModel$$Parcelable> CREATOR = new Creator<FeatureModel$$Parcelable>() {
    @Override
    public FeatureModel$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new FeatureModel$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public FeatureModel$$Parcelable[] newArray(int size) {
      return new FeatureModel$$Parcelable[size];
    }
  };

  public static dk.le34.gismo3.ui.features.model.FeatureModel read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    int identity = parcel$$3.readInt();
    // A known identity returns the instance already built, so shared references stay shared after
    // reading.
    if (identityCollection$$1 .containsKey(identity)) {
      // A key that is reserved but not yet filled belongs to a model still being built further up
      // the stack. A nested field pointing back to it cannot be resolved before the constructor
      // runs.
      if (identityCollection$$1 .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (dk.le34.gismo3.ui.features.model.FeatureModel) identityCollection$$1 .get(identity);
    } else {
      // The key is reserved before the nested objects are read, so a cycle back to this model is
      // seen as reserved rather than missing.
      int key$$0 = identityCollection$$1 .reserve();
      AttributeValue attributeValue$$0 = AttributeValue$$Parcelable.read(parcel$$3, identityCollection$$1);
      dk.le34.gismo3.data.Attribute attribute$$0 = Attribute$$Parcelable.read(parcel$$3, identityCollection$$1);
      int int$$0 = parcel$$3.readInt();
      // The constructor needs the value, the attribute and the flag, so these three must be read
      // before the instance exists; an int of 1 means true.
      dk.le34.gismo3.ui.features.model.FeatureModel featureModel$$3 = new dk.le34.gismo3.ui.features.model.FeatureModel(attributeValue$$0, attribute$$0, int$$0 == 1);
      // The model is stored under the reserved key here and under the identity read from the
      // parcel further down, so lookups by either key succeed.
      identityCollection$$1 .put(key$$0, featureModel$$3);
      String attributeTypeName = parcel$$3 .readString();
      // valueOf throws if the written name matches no AttributeType constant.
      featureModel$$3.attributeType = (attributeTypeName == null) ? null : dk.le34.gismo3.data.AttributeType.valueOf(attributeTypeName);
      // Only 1 reads as changed; any other int reads as unchanged.
      featureModel$$3.isChanged = parcel$$3.readInt() == 1;
      identityCollection$$1 .put(identity, featureModel$$3);
      return featureModel$$3;
    }
  }

}
