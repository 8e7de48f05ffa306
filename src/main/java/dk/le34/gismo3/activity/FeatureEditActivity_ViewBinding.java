/*
 * Connects FeatureEditActivity's views and handlers by id. The constructor looks up four views
 * under a root view, which is the window's decor view by default. It stores three of them in the
 * activity's fields and routes touch and click events to the activity's methods. unbind reverses
 * all of this, and a second unbind throws.
 */
package dk.le34.gismo3.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;

public class FeatureEditActivity_ViewBinding implements Unbinder {
  private FeatureEditActivity target;

  private View attributeListView;

  private View deleteButtonView;

  private View saveButtonView;

  private View cancelButtonView;

  @UiThread
  public FeatureEditActivity_ViewBinding(FeatureEditActivity target) {
    // With no root given, the lookup searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeatureEditActivity_ViewBinding(final FeatureEditActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent. The quoted text names the field and method
    // for that error message.
    target.m_GismoHeaderView = Utils.findRequiredViewAsType(source, R.id.gismo_header, "field 'm_GismoHeaderView'", GismoHeaderView.class);
    view = Utils.findRequiredView(source, R.id.attribute_list, "field 'mAttributesRecyclerView' and method 'onListWasClicked'");
    target.mAttributesRecyclerView = Utils.castView(view, R.id.attribute_list, "field 'mAttributesRecyclerView'", RecyclerView.class);
    // The view is kept so unbind can remove its listener.
    attributeListView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onListWasClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteButton' and method 'onDeleteClicked'");
    target.deleteButton = Utils.castView(view, R.id.button_delete, "field 'deleteButton'", Button.class);
    deleteButtonView = view;
    // The debouncing listener ignores quick repeat clicks, so one tap does not start handling
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    // The save and cancel buttons have no field; they are bound only to their handlers.
    view = Utils.findRequiredView(source, R.id.button_gem_attributter, "method 'onSaveClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureEditActivity target = this.target;
    // The target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_GismoHeaderView = null;
    target.mAttributesRecyclerView = null;
    target.deleteButton = null;

    // Removing the listeners stops the views from keeping the activity reachable.
    attributeListView.setOnTouchListener(null);
    attributeListView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
