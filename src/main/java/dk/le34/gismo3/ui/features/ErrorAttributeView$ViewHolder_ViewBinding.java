/*
 * Binds an ErrorAttributeView.ViewHolder to its layout: after the parent binding runs, the error
 * text view is found by id and stored in errorText, and unbind clears that field before calling
 * the parent's unbind.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class ErrorAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private ErrorAttributeView.ViewHolder target;

  public ErrorAttributeView$ViewHolder_ViewBinding(ErrorAttributeView.ViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorAttributeView.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorText = null;

    super.unbind();
  }
}
