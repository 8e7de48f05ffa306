/*
 * Binds the checkbox of a checkbox row on top of the shared header views, and clears it in unbind.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class CheckboxAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
    private CheckboxAttributeView.ViewHolder target;

    public CheckboxAttributeView$ViewHolder_ViewBinding(CheckboxAttributeView.ViewHolder target, View source) {
        // The base constructor binds the header views first and keeps its own holder reference.
        super(target, source);
        this.target = target;

        target.checkBox = Utils.findRequiredViewAsType(source, R.id.attribute_checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        CheckboxAttributeView.ViewHolder target = this.target;
        // A second unbind throws before the base fields are touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;

        // The checkbox is cleared first, and then the header fields.
        super.unbind();
    }
}
