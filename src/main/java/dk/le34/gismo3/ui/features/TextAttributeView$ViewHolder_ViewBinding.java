/*
 * Connects a TextAttributeView.ViewHolder to its row view. The constructor lets the base binding
 * set the shared fields first, then stores the row's edit field in editAttribute. unbind clears
 * that field before handing back to the base class.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class TextAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private TextAttributeView.ViewHolder target;

  @UiThread
  public TextAttributeView$ViewHolder_ViewBinding(TextAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    // Looks the field up by ID and fails at once if the row has no such view or it is not an
    // EditText.
    target.editAttribute = Utils.findRequiredViewAsType(source, R.id.edit_attr, "field 'editAttribute'", EditText.class);
  }

  @Override
  public void unbind() {
    TextAttributeView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editAttribute = null;

    super.unbind();
  }
}
