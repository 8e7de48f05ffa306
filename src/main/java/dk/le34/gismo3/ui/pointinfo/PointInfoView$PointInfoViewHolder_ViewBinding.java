/*
 * Binds the shared header text view of each point info row holder by id and clears it on unbind;
 * the image, link and text bindings extend it, calling into it first when binding and last when
 * unbinding.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class PointInfoView$PointInfoViewHolder_ViewBinding implements Unbinder {
  private PointInfoView.PointInfoViewHolder target;

  public PointInfoView$PointInfoViewHolder_ViewBinding(PointInfoView.PointInfoViewHolder target, View source) {
    this.target = target;

    target.headerText = Utils.findRequiredViewAsType(source, R.id.pointinfo_header_text, "field 'headerText'", TextView.class);
  }

  @Override
  public void unbind() {
    PointInfoView.PointInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerText = null;
  }
}
