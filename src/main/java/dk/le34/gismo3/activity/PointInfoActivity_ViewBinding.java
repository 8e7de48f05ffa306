/*
 * Binds PointInfoActivity's header and attribute list fields to views from the inflated layout. It
 * routes clicks on button_close to onCloseClick through a debouncing listener. The close button is
 * kept only in this object so that unbind can remove its listener, and unbind throws if called
 * twice.
 */
package dk.le34.gismo3.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;

public class PointInfoActivity_ViewBinding implements Unbinder {
  private PointInfoActivity target;

  private View viewButtonClose;

  @UiThread
  public PointInfoActivity_ViewBinding(PointInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PointInfoActivity_ViewBinding(final PointInfoActivity target, View source) {
    this.target = target;

    View view;
    target.gismoHeaderView = Utils.findRequiredViewAsType(source, R.id.gismo_header, "field 'gismoHeaderView'", GismoHeaderView.class);
    target.attributesList = Utils.findRequiredViewAsType(source, R.id.list_pointInfo_attributes, "field 'attributesList'", RecyclerView.class);
    // No activity field receives this view; it is looked up only for the click handler binding.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClick'");
    viewButtonClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PointInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeat unbind call hits the guard above.
    this.target = null;

    target.gismoHeaderView = null;
    target.attributesList = null;

    viewButtonClose.setOnClickListener(null);
    viewButtonClose = null;
  }
}
