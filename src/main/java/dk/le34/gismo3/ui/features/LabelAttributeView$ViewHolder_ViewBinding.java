/*
 * Binds the label view holder's text view to the view found by id in the item layout and clears it
 * on unbind. The base binding runs first, and a second unbind throws.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LabelAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private LabelAttributeView.ViewHolder target;

  public LabelAttributeView$ViewHolder_ViewBinding(LabelAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.attribute_label, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    LabelAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;

    super.unbind();
  }
}
