/*
 * Binds the image attribute view holder's five fields (image, progress bar, delete icon, add icon
 * and card) to views found by id in the item layout, and clears them again. The base binding runs
 * first in the constructor and last in unbind, so this class's fields are cleared before the base
 * ones.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class ImageFileAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
  private ImageFileAttributeView.ViewHolder target;

  public ImageFileAttributeView$ViewHolder_ViewBinding(ImageFileAttributeView.ViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.fileAttributeImage = Utils.findRequiredViewAsType(source, R.id.attribute_file_image_view, "field 'fileAttributeImage'", ImageView.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.attribute_file_progress_bar, "field 'loadingIndicator'", ProgressBar.class);
    target.headerDeleteIcon = Utils.findRequiredViewAsType(source, R.id.attribute_header_ic_delete, "field 'headerDeleteIcon'", ImageView.class);
    target.headerAddIcon = Utils.findRequiredViewAsType(source, R.id.attribute_header_ic_add, "field 'headerAddIcon'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.attribute_file_card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ImageFileAttributeView.ViewHolder target = this.target;
    // Target is nulled on the first call, so any later unbind throws. Nulling it before clearing
    // the fields means the check catches every repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileAttributeImage = null;
    target.loadingIndicator = null;
    target.headerDeleteIcon = null;
    target.headerAddIcon = null;
    target.cardView = null;

    super.unbind();
  }
}
