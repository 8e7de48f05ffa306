/*
 * Connects a MenuAttributeView.ViewHolder to its row view. The constructor lets the base binding
 * set the shared fields first, then stores the row's button in spinnerButton. unbind clears that
 * field before handing back to the base class.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class MenuAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private MenuAttributeView.ViewHolder target;

  @UiThread
  public MenuAttributeView$ViewHolder_ViewBinding(MenuAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    // Looks the button up by ID and fails at once if the row has no such view or it is not a
    // Button.
    target.spinnerButton = Utils.findRequiredViewAsType(source, R.id.spinner_attr_button, "field 'spinnerButton'", Button.class);
  }

  @Override
  public void unbind() {
    MenuAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerButton = null;

    super.unbind();
  }
}
