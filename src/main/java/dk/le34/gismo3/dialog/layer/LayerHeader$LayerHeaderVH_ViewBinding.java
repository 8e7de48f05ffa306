/*
 * Fills the title and check-all views of a LayerHeader view holder from its layout, throwing if
 * either id is missing, and clears both fields on unbind. A second unbind call throws.
 */
package dk.le34.gismo3.dialog.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LayerHeader$LayerHeaderVH_ViewBinding implements Unbinder {
    private LayerHeader.LayerHeaderVH target;

    public LayerHeader$LayerHeaderVH_ViewBinding(LayerHeader.LayerHeaderVH target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.layer_chooser_header_title, "field 'title'", TextView.class);
        target.checkAll = Utils.findRequiredViewAsType(source, R.id.layer_chooser_header_checkall, "field 'checkAll'", CheckBox.class);
    }

    @Override
    public void unbind() {
        LayerHeader.LayerHeaderVH target = this.target;
        // Nulling target first makes any later unbind call hit this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.checkAll = null;
    }
}
