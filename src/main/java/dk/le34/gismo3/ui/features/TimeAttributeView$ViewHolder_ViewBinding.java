/*
 * Binds the time holder's button from the inflated view after the parent binding fills the
 * inherited fields, and clears it on unbind before the parent does. Because the target is nulled
 * first, a second unbind throws.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class TimeAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private TimeAttributeView.ViewHolder target;

  public TimeAttributeView$ViewHolder_ViewBinding(TimeAttributeView.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time_attribute_text, "field 'timeTextView'", Button.class);
  }

  @Override
  public void unbind() {
    TimeAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeTextView = null;

    super.unbind();
  }
}
