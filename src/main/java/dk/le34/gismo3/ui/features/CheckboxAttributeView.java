/*
 * Attribute row for a true/false value. It shows the attribute's text on a checkbox that is
 * disabled when the feature cannot be updated. Ticking it writes "true" or "false" back into the
 * model and marks the model changed.
 */
package dk.le34.gismo3.ui.features;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.CheckboxAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;

class CheckboxAttributeView extends AttributeView {
    @Override
    FeatureViewHolder onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.attribute_checkbox_redesigned, parent, false);
        return new ViewHolder(view);
    }

    @Override
    void onBindView(FeatureViewHolder viewHolder, final FeatureModel featureModel) {
        // The base call runs first, so a remembered value is in the model before it is parsed.
        super.onBindView(viewHolder, featureModel);

        CheckboxAttribute checkboxAttribute = (CheckboxAttribute) featureModel.attribute;
        ViewHolder holder = (ViewHolder) viewHolder;

        // Only "true", in any letter case, gives checked. A null, empty or other value shows
        // unchecked.
        boolean isChecked = Boolean.parseBoolean(featureModel.attributeValue.AttributeValue);
        boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);

        holder.checkBox.setText(checkboxAttribute.text);
        holder.checkBox.setEnabled(isUpdatable);
        // The listener of a recycled row is removed first, so setting this row's value does not
        // write into the feature the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "true" or "false", which parseBoolean reads back the same way on the next
                // bind.
                featureModel.attributeValue.AttributeValue = Boolean.toString(isChecked);

                featureModel.setAsChanged();
            }
        });
    }

    @Override
    AttributeType getAttributeType() {
        return AttributeType.CHECKBOX_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder holder) {
        // Only this class's holder works, because onBindView casts to it.
        return holder instanceof ViewHolder;
    }

    protected class ViewHolder extends FeatureViewHolder {
        @BindView(R.id.attribute_checkbox)
        protected CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
        }
    }
}
