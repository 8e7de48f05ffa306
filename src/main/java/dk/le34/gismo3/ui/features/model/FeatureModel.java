/*
 * Holds one attribute of a feature with its value and deep-clones both on construction, so edits
 * here do not reach the caller's objects. The model's changed flag is kept in step with the
 * value's own IsChanged by setAsChanged and setAsUnchanged. Parceler rebuilds it through the
 * annotated constructor.
 */
package dk.le34.gismo3.ui.features.model;

import com.rits.cloning.Cloner;

import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.CheckboxAttribute;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class FeatureModel {
    public Attribute attribute;
    public final AttributeValue attributeValue;
    public final boolean isCreation;

    /**
     * Stays null until setAttributeType is called; parceling keeps a null as null.
     */
    protected AttributeType attributeType = null;

    protected boolean isChanged = false;

    @ParcelConstructor
    public FeatureModel(AttributeValue attributeValue, Attribute attribute, boolean isCreation) {
        Cloner cloner = new Cloner();
        this.attribute = cloner.deepClone(attribute);
        this.isCreation = isCreation;
        // With no value given, a fresh empty value is made, and checkbox attributes start at
        // "false" so they have a definite state.
        if(attributeValue != null) {
            this.attributeValue = cloner.deepClone(attributeValue);
        } else {
            this.attributeValue = new AttributeValue();
            if(attribute instanceof CheckboxAttribute) {
                this.attributeValue.AttributeValue = Boolean.toString(false);
            }
        }
    }

    public AttributeType getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(AttributeType attributeType) {
        this.attributeType = attributeType;
    }

    public void setAsChanged() {
        this.isChanged = true;
        this.attributeValue.IsChanged = true;
    }

    public void setAsUnchanged() {
        this.isChanged = false;
        this.attributeValue.IsChanged = false;
    }

    public boolean isChanged() {
        return isChanged;
    }
}
