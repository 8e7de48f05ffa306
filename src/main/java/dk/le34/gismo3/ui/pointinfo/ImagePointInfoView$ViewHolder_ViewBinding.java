/*
 * Wires an image row's holder to its inflated layout, filling the image and progress fields after
 * the parent binding fills the shared header, and clears them again on unbind.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class ImagePointInfoView$ViewHolder_ViewBinding extends PointInfoView$PointInfoViewHolder_ViewBinding {
  private ImagePointInfoView.ViewHolder target;

  public ImagePointInfoView$ViewHolder_ViewBinding(ImagePointInfoView.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.point_info_image_view, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.point_info_image_view_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ImagePointInfoView.ViewHolder target = this.target;
    // A second unbind call throws, since the first one nulls the target; this class's fields are
    // cleared before the parent clears the header.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.progressBar = null;

    super.unbind();
  }
}
