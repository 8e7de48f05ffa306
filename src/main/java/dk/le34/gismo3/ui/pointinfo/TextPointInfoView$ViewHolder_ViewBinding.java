/*
 * Binds a text row holder's value text view by id after the parent binding fills the header, and
 * on unbind clears it before the parent clears the header; unbinding a second time throws because
 * the target is already null.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class TextPointInfoView$ViewHolder_ViewBinding extends PointInfoView$PointInfoViewHolder_ViewBinding {
  private TextPointInfoView.ViewHolder target;

  public TextPointInfoView$ViewHolder_ViewBinding(TextPointInfoView.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.attributeValue = Utils.findRequiredViewAsType(source, R.id.point_info_text_value, "field 'attributeValue'", TextView.class);
  }

  @Override
  public void unbind() {
    TextPointInfoView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attributeValue = null;

    super.unbind();
  }
}
