/*
 * Shows a label attribute in a feature list row. onCreateView inflates the layout, and onBindView
 * writes the attribute's text into the inherited header.
 */
package dk.le34.gismo3.ui.features;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.LabelAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;

class LabelAttributeView extends AttributeView {

    protected class ViewHolder extends FeatureViewHolder {
        @BindView(R.id.attribute_label)
        protected TextView label;

        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    FeatureViewHolder onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.attribute_label_redesigned, parent, false);

        return new ViewHolder(view);
    }

    @Override
    void onBindView(FeatureViewHolder holder, FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The cast requires the model's attribute to be a LabelAttribute; any other type throws
        // ClassCastException.
        LabelAttribute labelAttribute = (LabelAttribute) featureModel.attribute;

        viewHolder.headerText.setText(labelAttribute.Text);
    }

    @Override
    AttributeType getAttributeType() {
        return AttributeType.LABEL_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }
}
