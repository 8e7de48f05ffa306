/*
 * Connects LayerChooserDialog to its inflated layout: the constructor fills the list field and
 * routes the cancel and save button clicks to the dialog's handlers, and unbind reverses each
 * step. The button views are kept only so their listeners can be removed on unbind.
 */
package dk.le34.gismo3.dialog.layer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LayerChooserDialog_ViewBinding implements Unbinder {
    private LayerChooserDialog target;

    private View cancelButtonView;
    private View saveButtonView;

    public LayerChooserDialog_ViewBinding(LayerChooserDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout, naming the field or method in
        // the message.
        target.layersList = Utils.findRequiredViewAsType(source, R.id.layer_list, "field 'layersList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.chooser_dialog_cancel, "method 'onCancelClicked'");
        cancelButtonView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap cannot run cancel
        // or save twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.chooser_dialog_save, "method 'onSaveClicked'");
        saveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LayerChooserDialog target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layersList = null;

        // Removing the listeners releases the dialog held by each anonymous listener.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
    }
}
