/*
 * Shows an attribute the adapter could not map to a known view: the row displays the attribute's
 * raw type name and turns its header dark red. The adapter uses this view when no type name
 * matches and for any type it has no specific view for.
 */
package dk.le34.gismo3.ui.features;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.ui.features.model.FeatureModel;

/**
 * Attribute view that is shown for attributes whose type could not be resolved
 */
class ErrorAttributeView extends AttributeView {

    @Override
    public FeatureViewHolder onCreateView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.feature_error_view,
                parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindView(FeatureViewHolder viewHolder, FeatureModel model) {
        super.onBindView(viewHolder, model);
        ViewHolder holder = (ViewHolder) viewHolder;
        // The unmatched type name itself is shown, so the user sees which type could not be
        // handled.
        holder.errorText.setText(model.attribute.AttributeTypeName);
        // headerText comes from the base holder, and the colour is read from the application's
        // resources rather than from the row's context.
        holder.headerText.setTextColor(GlobalState.getAppInsatnce().getResources().getColor(android.R.color.holo_red_dark));

    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.ERROR_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder viewHolder) {
        return viewHolder instanceof ViewHolder;
    }

    /**
     * Holds the text view for the type name, which the view binding fills from R.id.error_text.
     */
    protected class ViewHolder extends FeatureViewHolder {

        @BindView(R.id.error_text)
        protected TextView errorText;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
