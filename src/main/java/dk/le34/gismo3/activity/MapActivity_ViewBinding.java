/*
 * Connects MapActivity's view fields and click handlers to its inflated layout using ButterKnife
 * helpers. The constructor looks up each required id under a root view and casts the result into
 * the matching activity field. For twelve of those views it also attaches a debouncing listener
 * that forwards the click to a handler method on the activity. Those twelve views are kept in this
 * object's own fields so that unbind can later detach their listeners. Binding must happen after
 * the layout is set, unbind may run only once, and afterwards every view field it set on the
 * activity is null.
 */
package dk.le34.gismo3.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dk.evbefen.openlayers3.IOLMap;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;
import dk.le34.gismo3.ui.views.SlidingFAB;

public class MapActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, and a null here is what marks the bindings as
   * already cleared, so a second unbind throws.
   */
  private MapActivity target;

  /**
   * Clickable views kept only so unbind can clear their listeners. The activity's own fields are
   * nulled before the listeners are removed, so after that step these are the remaining
   * references.
   */
  private View viewPointInfoFab;

  private View viewBboxFab;

  private View viewButtonAdd;

  private View viewTrackingFab;

  private View viewTrackingTypeFab;

  private View viewSaveFeatureFab;

  private View viewCancelFeatureFab;

  private View viewMoreActionsFab;

  private View viewRevertActionFab;

  private View viewCompassFab;

  private View viewRegistrationCounterButton;

  private View viewDebugButton;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window. The content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. The view is found once as a plain View, cast into the typed
    // activity field, stored for unbind, and then given its listener.
    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted text names the field in that error message.
    target.gismoMapView = Utils.findRequiredViewAsType(source, R.id.gismo_map_view, "field 'gismoMapView'", IOLMap.class);
    target.rl_map_progress = Utils.findRequiredViewAsType(source, R.id.rl_map_progress, "field 'rl_map_progress'", RelativeLayout.class);
    target.gismoHeader = Utils.findRequiredViewAsType(source, R.id.gismo_header, "field 'gismoHeader'", GismoHeaderView.class);
    target.m_ButtonCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel_feature, "field 'm_ButtonCancel'", Button.class);
    // The description names both the field and the handler method, because this one view serves
    // both bindings and either could be the reason a lookup fails.
    view = Utils.findRequiredView(source, R.id.point_info_fab, "field 'pointInfoLayerFAB' and method 'onPointInfoFABClicked'");
    // castView checks the view that was already found against the wanted type, here
    // FloatingActionButton, and throws with the given description on a mismatch.
    target.pointInfoLayerFAB = Utils.castView(view, R.id.point_info_fab, "field 'pointInfoLayerFAB'", FloatingActionButton.class);
    viewPointInfoFab = view;
    // ButterKnife's debouncing listener drops a click that arrives while a previous debounced
    // click is still pending, and only then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPointInfoFABClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bbox_fab, "field 'bboxFAB' and method 'onBboxClicked'");
    target.bboxFAB = Utils.castView(view, R.id.bbox_fab, "field 'bboxFAB'", FloatingActionButton.class);
    viewBboxFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBboxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "field 'addFeatureFAB' and method 'onAddClicked'");
    target.addFeatureFAB = Utils.castView(view, R.id.button_add, "field 'addFeatureFAB'", FloatingActionButton.class);
    viewButtonAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClicked();
      }
    });
    target.m_LayoutFeature = Utils.findRequiredViewAsType(source, R.id.layout_feature, "field 'm_LayoutFeature'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tracking_fab, "field 'trackingFAB' and method 'onTrackingFABClicked'");
    target.trackingFAB = Utils.castView(view, R.id.tracking_fab, "field 'trackingFAB'", FloatingActionButton.class);
    viewTrackingFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrackingFABClicked();
      }
    });
    target.m_SpinnerFeature = Utils.findRequiredViewAsType(source, R.id.list_feature, "field 'm_SpinnerFeature'", ListView.class);
    target.crosshairImage = Utils.findRequiredViewAsType(source, R.id.image_crosshairs_gis34, "field 'crosshairImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tracking_type_fab, "field 'trackingTypeFAB' and method 'onTrackingTypeClicked'");
    target.trackingTypeFAB = Utils.castView(view, R.id.tracking_type_fab, "field 'trackingTypeFAB'", FloatingActionButton.class);
    viewTrackingTypeFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrackingTypeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_feature_fab, "field 'saveFeatureFAB' and method 'onSaveFABClicked'");
    // The save, cancel, more and revert buttons are cast to SlidingFAB rather than
    // FloatingActionButton, so the layout must declare that type for these ids or the cast throws.
    target.saveFeatureFAB = Utils.castView(view, R.id.save_feature_fab, "field 'saveFeatureFAB'", SlidingFAB.class);
    viewSaveFeatureFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Only the save handler receives the clicked view. Every other handler bound in this
        // constructor takes no argument.
        target.onSaveFABClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_feature_fab, "field 'cancelFeatureFAB' and method 'onCancelFeatureFABClicked'");
    target.cancelFeatureFAB = Utils.castView(view, R.id.cancel_feature_fab, "field 'cancelFeatureFAB'", SlidingFAB.class);
    viewCancelFeatureFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelFeatureFABClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.more_actions_fab, "field 'moreFeatureFAB' and method 'onMoreFABClicked'");
    target.moreFeatureFAB = Utils.castView(view, R.id.more_actions_fab, "field 'moreFeatureFAB'", SlidingFAB.class);
    viewMoreActionsFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreFABClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.revert_action_fab, "field 'revertFAB' and method 'onRevertFABClicked'");
    target.revertFAB = Utils.castView(view, R.id.revert_action_fab, "field 'revertFAB'", SlidingFAB.class);
    viewRevertActionFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRevertFABClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.compass_fab, "field 'compassFAB' and method 'onCompassFABClicked'");
    target.compassFAB = Utils.castView(view, R.id.compass_fab, "field 'compassFAB'", FloatingActionButton.class);
    viewCompassFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompassFABClicked();
      }
    });
    // Bound as a plain View with no cast and no listener, so a view of any type at this id is
    // accepted.
    target.gpsStatusView = Utils.findRequiredView(source, R.id.gps_status_button, "field 'gpsStatusView'");
    view = Utils.findRequiredView(source, R.id.registration_counter_button, "field 'registrationCounter' and method 'onRegistrationCounterClicked'");
    target.registrationCounter = Utils.castView(view, R.id.registration_counter_button, "field 'registrationCounter'", Button.class);
    viewRegistrationCounterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegistrationCounterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_button, "field 'debugInformation' and method 'onDebugClicked'");
    target.debugInformation = Utils.castView(view, R.id.debug_button, "field 'debugInformation'", Button.class);
    viewDebugButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDebugClicked();
      }
    });
    target.accuracyTextView = Utils.findRequiredViewAsType(source, R.id.text_accuracy_low, "field 'accuracyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapActivity target = this.target;
    // A second unbind call fails here instead of dereferencing the view fields below, which were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so that the guard above catches any later call, even one
    // made while this method is still running.
    this.target = null;

    // Nulls the same set of activity fields that the constructor assigned, which releases the
    // activity's references to its views.
    target.gismoMapView = null;
    target.rl_map_progress = null;
    target.gismoHeader = null;
    target.m_ButtonCancel = null;
    target.pointInfoLayerFAB = null;
    target.bboxFAB = null;
    target.addFeatureFAB = null;
    target.m_LayoutFeature = null;
    target.trackingFAB = null;
    target.m_SpinnerFeature = null;
    target.crosshairImage = null;
    target.trackingTypeFAB = null;
    target.saveFeatureFAB = null;
    target.cancelFeatureFAB = null;
    target.moreFeatureFAB = null;
    target.revertFAB = null;
    target.compassFAB = null;
    target.gpsStatusView = null;
    target.registrationCounter = null;
    target.debugInformation = null;
    target.accuracyTextView = null;

    // Each listener is an anonymous class that captures the activity. Removing the listener means
    // a view that outlives this binding no longer calls into the activity.
    viewPointInfoFab.setOnClickListener(null);
    viewPointInfoFab = null;
    viewBboxFab.setOnClickListener(null);
    viewBboxFab = null;
    viewButtonAdd.setOnClickListener(null);
    viewButtonAdd = null;
    viewTrackingFab.setOnClickListener(null);
    viewTrackingFab = null;
    viewTrackingTypeFab.setOnClickListener(null);
    viewTrackingTypeFab = null;
    viewSaveFeatureFab.setOnClickListener(null);
    viewSaveFeatureFab = null;
    viewCancelFeatureFab.setOnClickListener(null);
    viewCancelFeatureFab = null;
    viewMoreActionsFab.setOnClickListener(null);
    viewMoreActionsFab = null;
    viewRevertActionFab.setOnClickListener(null);
    viewRevertActionFab = null;
    viewCompassFab.setOnClickListener(null);
    viewCompassFab = null;
    viewRegistrationCounterButton.setOnClickListener(null);
    viewRegistrationCounterButton = null;
    viewDebugButton.setOnClickListener(null);
    viewDebugButton = null;
  }
}
