package dk.le34.gismo3.ui.features;

import android.text.TextUtils;

import dk.le34.gismo3.ui.features.model.FeatureModel;

class FeatureViewHelperClass {
    /**
     * Checks if current attribute is updatable, according to Feature type (creation or updating)
     *
     * @return Returns if specified object is updatable.
     */
    static boolean isUpdatable(FeatureModel model) {
        // Creation checks OnCreation and update checks OnUpdate. Only the exact string
        // "not_permitted" blocks editing; null or any other value allows it.
        if (model.isCreation) {
            return !TextUtils.equals(model.attribute.OnCreation, "not_permitted");
        } else {
            return !TextUtils.equals(model.attribute.OnUpdate, "not_permitted");
        }
    }

    static boolean isDefaultSet(String value) {
        // Only the exact string "true" counts as set; null and "TRUE" do not.
        return TextUtils.equals(value, "true");
    }
}
