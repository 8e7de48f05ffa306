/*
 * Section header item for the layer chooser list. One instance heads the base layers and one the
 * overlays, told apart by a fixed flag. The holder's bind shows the overlay header as clickable
 * with a check-all box reflecting isSelected. It shows the base header as non-clickable with that
 * box hidden. The dialog changes isSelected on click and then asks the adapter to rebind.
 */
package dk.le34.gismo3.dialog.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.le34.gismo3.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class LayerHeader extends AbstractHeaderItem<LayerHeader.LayerHeaderVH> {
    private final boolean isBaseLayerHeader;
    /**
     * Read only when binding the overlay header; for the base header it is kept but never shown.
     */
    private boolean isSelected = false;

    public LayerHeader(boolean isBaseLayerHeader) {
        this.isBaseLayerHeader = isBaseLayerHeader;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layer_chooser_dialog_header;
    }

    public class LayerHeaderVH extends FlexibleViewHolder {
        @BindView(R.id.layer_chooser_header_title)
        protected TextView title;
        @BindView(R.id.layer_chooser_header_checkall)
        protected CheckBox checkAll;


        public LayerHeaderVH(View view, FlexibleAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            ButterKnife.bind(this, view);
        }

        /**
         * Sets every view property in both branches, so a recycled holder never keeps state left
         * over from the other header type.
         */
        public void bind(boolean isBaseLayerHeader, boolean selected) {
            if (isBaseLayerHeader) {
                // Disabling clicks on the base header row keeps it from reacting to taps.
                itemView.setClickable(false);
                title.setText(itemView.getContext().getResources().getString(R.string.base_layers));
                checkAll.setVisibility(View.INVISIBLE);
                checkAll.setChecked(false);
            } else {
                itemView.setClickable(true);
                title.setText(itemView.getContext().getResources().getString(R.string.over_layers));
                checkAll.setVisibility(View.VISIBLE);
                checkAll.setChecked(selected);
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the base/overlay flag, so any two headers of the same kind
        // compare equal whatever their selected state.
        return o instanceof LayerHeader && this.isBaseLayerHeader == ((LayerHeader) o).isBaseLayerHeader;
    }

    @Override
    public LayerHeaderVH createViewHolder(View view, FlexibleAdapter adapter) {
        // Passing true makes the header holder sticky, matching the adapter's sticky-header
        // setting.
        return new LayerHeaderVH(view, adapter, true);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, LayerHeaderVH holder, int position, List payloads) {
        holder.bind(isBaseLayerHeader, isSelected);
    }

    public boolean isBaseLayerHeader() {
        return isBaseLayerHeader;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
