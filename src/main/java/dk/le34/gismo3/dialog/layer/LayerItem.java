/*
 * Represents one map layer as a row in a sectioned FlexibleAdapter list. The adapter asks for the
 * row layout and creates a LayerViewHolder, whose views ButterKnife binds. On each bind the
 * layer's display name and visibility are copied into the label and the checkbox.
 */
package dk.le34.gismo3.dialog.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.evbefen.openlayers3.network.model.Layer;
import dk.le34.gismo3.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * List item of the layer chooser dialog showing a layer's name and visibility,
 * grouped under a {@link LayerHeader}.
 */
public class LayerItem extends AbstractSectionableItem<LayerItem.LayerViewHolder, LayerHeader> {

    private Layer item;

    public LayerItem(LayerHeader header, Layer layer) {
        super(header);
        this.item = layer;
    }


    @Override
    public LayerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new LayerViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, LayerViewHolder holder, int position, List payloads) {
        // Position and payloads are ignored, so every bind rewrites both views from the held
        // layer.
        holder.bind(item);
    }


    public Layer getItem() {
        return item;
    }


    @Override
    public boolean equals(Object o) {
        // Identity equality means two items wrapping the same layer still count as different, so
        // the adapter matches items only by reference.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layer_chooser_dialog_item;
    }

    /**
     * Holds the name label and visibility checkbox of a layer row.
     */
    public class LayerViewHolder extends FlexibleViewHolder {

        @BindView(R.id.layer_chooser_item_layer_name) protected TextView layerName;
        @BindView(R.id.layer_chooser_item_checkbox) protected CheckBox layerVisibilityCheck;


        public LayerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Runs in the constructor so both annotated views are set before the adapter can call
            // bind.
            ButterKnife.bind(this, view);
        }


        public void bind(Layer layer) {
            layerName.setText(layer.getDisplayName());
            layerVisibilityCheck.setChecked(layer.isVisible());
        }
    }
}
