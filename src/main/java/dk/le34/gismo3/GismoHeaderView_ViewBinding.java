/*
 * ButterKnife binding for GismoHeaderView that finds the toolbar and title views by id in a source
 * view and assigns them to the target's fields. Unbinding clears both fields and the target.
 */
package dk.le34.gismo3;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GismoHeaderView_ViewBinding implements Unbinder {
  private GismoHeaderView target;

  @UiThread
  public GismoHeaderView_ViewBinding(GismoHeaderView target) {
    // Uses the view itself as the source to search for its children.
    this(target, target);
  }

  @UiThread
  public GismoHeaderView_ViewBinding(GismoHeaderView target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GismoHeaderView target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
  }
}
