/*
 * Fills the settings activity's header field with the view found by id and clears it on unbind.
 * The one-argument constructor searches the activity's whole window decor view; a missing or
 * mistyped header view makes binding fail. Unbinding twice throws.
 */
package dk.le34.gismo3.ui.preference;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;

public class PreferenceActivity_ViewBinding implements Unbinder {
  private PreferenceActivity target;

  public PreferenceActivity_ViewBinding(PreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreferenceActivity_ViewBinding(PreferenceActivity target, View source) {
    this.target = target;

    target.gismoHeaderView = Utils.findRequiredViewAsType(source, R.id.gismo_header, "field 'gismoHeaderView'", GismoHeaderView.class);
  }

  @Override
  public void unbind() {
    PreferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gismoHeaderView = null;
  }
}
