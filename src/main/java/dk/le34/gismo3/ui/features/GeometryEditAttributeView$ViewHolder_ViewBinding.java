/*
 * Binds the geometry view holder's map and edit icon to views found by id in the item layout, and
 * releases them again. The constructor runs the base binding first. Unbind clears this class's
 * fields before the base ones, and it throws if it is called a second time.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import dk.evbefen.openlayers3.IOLMap;
import dk.le34.gismo3.R;

public class GeometryEditAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private GeometryEditAttributeView.ViewHolder target;

  public GeometryEditAttributeView$ViewHolder_ViewBinding(GeometryEditAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.attribute_geometry_map, "field 'mapView'", IOLMap.class);
    target.editIcon = Utils.findRequiredViewAsType(source, R.id.attribute_header_ic_edit, "field 'editIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    GeometryEditAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.editIcon = null;

    super.unbind();
  }
}
