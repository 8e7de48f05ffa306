/*
 * Connects MapEditFragment to its layout. The constructor looks up three required views by ID and
 * stores them in the fragment's fields. It also wires the all-points, zoom-in and zoom-out views
 * to the fragment's click handlers through debouncing listeners. unbind reverses this by nulling
 * the fields and removing the listeners, and it can succeed only once per binding.
 */
package dk.le34.gismo3.ui.mapedit.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.evbefen.openlayers3.IOLMap;
import dk.le34.gismo3.R;

public class MapEditFragment_ViewBinding implements Unbinder {
    private MapEditFragment target;

    private View allPointsView;
    private View zoomInView;
    private View zoomOutView;

    public MapEditFragment_ViewBinding(final MapEditFragment target, View source) {
        this.target = target;

        View view;
        // Lookup fails with an exception naming the field in the description string if the view is
        // absent or has the wrong type.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", IOLMap.class);
        target.crosshair = Utils.findRequiredViewAsType(source, R.id.map_edit_crosshair, "field 'crosshair'", ImageView.class);
        target.zoomContainer = Utils.findRequiredViewAsType(source, R.id.map_edit_zoom_view_group, "field 'zoomContainer'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.all_points, "method 'onPointClick'");
        allPointsView = view;
        // The debouncing listener drops clicks that arrive too soon after the previous one, so a
        // quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPointClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.map_edit_zoom_in, "method 'onZoomInClicked'");
        zoomInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onZoomInClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.map_edit_zoom_out, "method 'onZoomOutClicked'");
        zoomOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onZoomOutClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MapEditFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.crosshair = null;
        target.zoomContainer = null;

        allPointsView.setOnClickListener(null);
        allPointsView = null;
        zoomInView.setOnClickListener(null);
        zoomInView = null;
        zoomOutView.setOnClickListener(null);
        zoomOutView = null;
    }
}
