/*
 * Base for one attribute row in a feature form. A subclass inflates its own holder in
 * onCreateView. It then calls this onBindView, which checks the holder type, may fill in a
 * remembered last value, and sets the shared header. The header shows the lock icon when the
 * feature cannot be updated, the attribute name, and a required marker. The required marker
 * depends on whether the form creates or updates the feature. setIsCreation and
 * setRememberLastValue must be called before binding for them to take effect.
 */
package dk.le34.gismo3.ui.features;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.ui.TurboViewHolder;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.PreferencesHelper;

abstract class AttributeView {
    /**
     * Both flags default to false, so remembered values and creation rules are off unless set.
     */
    private boolean rememberLastValue = false;
    private boolean isCreation = false;

    void onBindView(AttributeView.FeatureViewHolder holder, FeatureModel featureModel) {
        // Any subclass's isViewHolderInstanceCorrect check failing throws instead of letting a
        // later cast fail.
        if (!isViewHolderInstanceCorrect(holder))
            throw new RuntimeException("Wrong view holder passed " + featureModel.toString());

        // The stored value is only applied to an unchanged model, and only when the type has a
        // remember key. The preference key is that key followed by the attribute ID, for example
        // key K and ID 7 give "K7".
        if (rememberLastValue && !featureModel.isChanged() && getAttributeType().getRememberValueKEY() != null) {
            String rememberedValue = PreferencesHelper.getString(getAttributeType().getRememberValueKEY() + featureModel.attribute.ID, null);

            // An empty or missing stored value leaves the model alone. Marking the model changed
            // after applying a value stops later binds from applying it again.
            if (!TextUtils.isEmpty(rememberedValue)) {
                featureModel.attributeValue.AttributeValue = rememberedValue;
                featureModel.setAsChanged();
            }
        }

        boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);

        holder.lockedIcon.setVisibility(isUpdatable ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(featureModel.attribute.Name)) {
            holder.headerText.setText(featureModel.attribute.Name);
            holder.headerText.setVisibility(View.VISIBLE);
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        // While creating, the marker follows OnCreation. Otherwise it follows OnUpdate. Only the
        // exact text "required" shows it.
        if (isCreation)
            if (TextUtils.equals(featureModel.attribute.OnCreation, "required")) {
                holder.requiredIcon.setVisibility(View.VISIBLE);
            } else {
                holder.requiredIcon.setVisibility(View.GONE);
            }
        else if (TextUtils.equals(featureModel.attribute.OnUpdate, "required")) {
            holder.requiredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.requiredIcon.setVisibility(View.GONE);
        }
    }

    void setIsCreation(boolean isCreation) {
        this.isCreation = isCreation;
    }

    abstract AttributeType getAttributeType();

    protected abstract boolean isViewHolderInstanceCorrect(FeatureViewHolder holder);

    abstract AttributeView.FeatureViewHolder onCreateView(ViewGroup parent);

    public void onActivityDestroyed() {

    }

    public void setRememberLastValue(boolean rememberLastValue) {
        this.rememberLastValue = rememberLastValue;
    }

    abstract static class FeatureViewHolder extends TurboViewHolder {
        @BindView(R.id.attribute_header_ic_lock)
        protected ImageView lockedIcon;
        @BindView(R.id.attribute_header_text)
        protected TextView headerText;
        @BindView(R.id.attribute_header_wrapper)
        protected ViewGroup headerRootView;
        @BindView(R.id.attribute_header_required)
        protected ImageView requiredIcon;

        FeatureViewHolder(View view) {
            super(view);
        }

        public void onViewDetached() {

        }

        public void onViewAttached() {

        }
    }
}
