/*
 * Binds a DateAttributeView.ViewHolder to its layout: after the parent binding runs, the date
 * button is found by id and stored in dateText, and unbind clears that field before calling the
 * parent's unbind.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class DateAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private DateAttributeView.ViewHolder target;

  public DateAttributeView$ViewHolder_ViewBinding(DateAttributeView.ViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_attribute_text, "field 'dateText'", Button.class);
  }

  @Override
  public void unbind() {
    DateAttributeView.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateText = null;

    super.unbind();
  }
}
