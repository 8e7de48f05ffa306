/*
 * Binds the layer row's name label and visibility checkbox into a LayerItem.LayerViewHolder from a
 * row view, failing if either required view is missing or has the wrong type, and clears both
 * fields again on unbind.
 */
package dk.le34.gismo3.dialog.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LayerItem$LayerViewHolder_ViewBinding implements Unbinder {
  private LayerItem.LayerViewHolder target;

  public LayerItem$LayerViewHolder_ViewBinding(LayerItem.LayerViewHolder target, View source) {
    this.target = target;

    target.layerName = Utils.findRequiredViewAsType(source, R.id.layer_chooser_item_layer_name, "field 'layerName'", TextView.class);
    target.layerVisibilityCheck = Utils.findRequiredViewAsType(source, R.id.layer_chooser_item_checkbox, "field 'layerVisibilityCheck'", CheckBox.class);
  }

  @Override
  public void unbind() {
    LayerItem.LayerViewHolder target = this.target;
    // A second unbind throws instead of passing silently, because the first one already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layerName = null;
    target.layerVisibilityCheck = null;
  }
}
