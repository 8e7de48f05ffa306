/*
 * Wires a link row's holder to its inflated layout, filling the card wrapper and link text fields
 * after the parent binding fills the shared header, and clears them again on unbind.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LinkPointInfoView$ViewHolder_ViewBinding extends PointInfoView$PointInfoViewHolder_ViewBinding {
  private LinkPointInfoView.ViewHolder target;

  public LinkPointInfoView$ViewHolder_ViewBinding(LinkPointInfoView.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.linkWrapper = Utils.findRequiredViewAsType(source, R.id.point_info_link_wrapper, "field 'linkWrapper'", CardView.class);
    target.linkTextView = Utils.findRequiredViewAsType(source, R.id.point_info_link_text, "field 'linkTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LinkPointInfoView.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call nulls the target; this class's fields are
    // cleared before the parent clears the header.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkWrapper = null;
    target.linkTextView = null;

    super.unbind();
  }
}
