/*
 * Binds the four header views every attribute row shares: lock icon, title, header wrapper and
 * required marker. unbind clears them again.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class AttributeView$FeatureViewHolder_ViewBinding implements Unbinder {
    private AttributeView.FeatureViewHolder target;

    public AttributeView$FeatureViewHolder_ViewBinding(AttributeView.FeatureViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the layout lacks that id, so every attribute layout must include
        // the shared header views.
        target.lockedIcon = Utils.findRequiredViewAsType(source, R.id.attribute_header_ic_lock, "field 'lockedIcon'", ImageView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.attribute_header_text, "field 'headerText'", TextView.class);
        target.headerRootView = Utils.findRequiredViewAsType(source, R.id.attribute_header_wrapper, "field 'headerRootView'", ViewGroup.class);
        target.requiredIcon = Utils.findRequiredViewAsType(source, R.id.attribute_header_required, "field 'requiredIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        AttributeView.FeatureViewHolder target = this.target;
        // unbind may run only once. A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the holder drop its view references after unbinding.
        target.lockedIcon = null;
        target.headerText = null;
        target.headerRootView = null;
        target.requiredIcon = null;
    }
}
