package dk.le34.gismo3.dialog.layer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

/**
 * Wires the list and the cancel and save buttons to the dialog. DebouncingOnClickListener drops
 * rapid repeat taps.
 */
public class LayerChooserDialog_ViewBinding implements Unbinder {
    private LayerChooserDialog target;

    private View view2131296343;
    private View view2131296347;

    public LayerChooserDialog_ViewBinding(LayerChooserDialog target, View source) {
        this.target = target;

        View view;
        // findRequired* throws if the layout lacks the id, and names the field or method in the
        // message.
        target.layersList = Utils.findRequiredViewAsType(source, R.id.layer_list, "field 'layersList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.chooser_dialog_cancel, "method 'onCancelClicked'");
        view2131296343 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.chooser_dialog_save, "method 'onSaveClicked'");
        view2131296347 = view;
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
        // Bindings can be cleared once; a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layersList = null;

        // Removing the listeners stops the buttons from holding a reference to the dialog.
        view2131296343.setOnClickListener(null);
        view2131296343 = null;
        view2131296347.setOnClickListener(null);
        view2131296347 = null;
    }
}
