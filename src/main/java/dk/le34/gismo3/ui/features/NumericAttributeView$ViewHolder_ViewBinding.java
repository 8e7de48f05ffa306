/*
 * Connects a NumericAttributeView.ViewHolder to its row view. The constructor lets the base
 * binding set the shared fields first, then stores the row's edit field in numericEditText. unbind
 * clears that field and then lets the base class clear its own fields.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class NumericAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private NumericAttributeView.ViewHolder target;

  @UiThread
  public NumericAttributeView$ViewHolder_ViewBinding(NumericAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    // Looks the field up by ID and fails at once if the row has no such view or it is not an
    // EditText.
    target.numericEditText = Utils.findRequiredViewAsType(source, R.id.numeric_attribute, "field 'numericEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    NumericAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numericEditText = null;

    super.unbind();
  }
}
