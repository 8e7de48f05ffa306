/*
 * Dialog that lists base layers and overlay layers under two sticky headers and lets the user
 * change their visibility. setLayers must run before onActivityCreated, because the adapter is
 * built from layerItems at that point and never rebuilt. Clicks change visibility on the Layer
 * objects directly. Cancel calls resetVisibility on each item before closing, while Save only
 * notifies the listener. Base layers behave like radio buttons and overlays like checkboxes, and
 * the overlay header toggles all overlays at once. onDismiss empties the item list and drops the
 * listener, so each showing needs a fresh setLayers call.
 */
package dk.le34.gismo3.dialog.layer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.Iterables;

import dk.evbefen.openlayers3.model.MapLayers;
import dk.evbefen.openlayers3.network.model.Layer;
import dk.le34.gismo3.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that allows the user to choose what layers to display on the map.
 */

public class LayerChooserDialog extends DialogFragment {
    @BindView(R.id.layer_list)
    protected RecyclerView layersList;
    private LayerChooserListener listener;

    /**
     * Shared by setLayers, the adapter and the button handlers; setLayers appends, and only
     * onDismiss empties it.
     */
    private List<LayerItem> layerItems = new ArrayList<>();

    public interface LayerChooserListener {
        void onLayersSaved();
    }

    public LayerChooserDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the window gets its content, which is why it
        // is done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_chooser_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Runs after super.onStart so the dialog window exists; it spans the full screen width and
        // fits its height to the list.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the same list instance, so items added by setLayers before this call
        // are shown; the headers come from each item's header reference.
        final FlexibleAdapter adapter = new FlexibleAdapter<>(layerItems);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);

        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                final IFlexible item = adapter.getItem(position);
                if (item instanceof LayerHeader) {
                    LayerHeader header = (LayerHeader) item;
                    // The base-layer header is inert; the overlay header flips its checked state
                    // and copies it to every overlay, leaving base layers untouched.
                    if (!header.isBaseLayerHeader()) {
                        header.setSelected(!header.isSelected());
                        adapter.updateItem(item);
                        for (LayerItem layerItem : layerItems) {
                            if (!layerItem.getItem().isBaseLayer()) {
                                layerItem.getItem().setVisible(header.isSelected());
                            }
                        }
                    }
                } else {
                    LayerItem layerItem = (LayerItem) item;
                    if (layerItem != null) {
                        // A base layer only reacts while hidden: clicking it shows it and hides
                        // every other base layer, so exactly one stays visible; clicking the
                        // visible one does nothing.
                        if (layerItem.getItem().isBaseLayer() && !layerItem.getItem().isVisible()) {
                            layerItem.getItem().setVisible(!layerItem.getItem().isVisible());
                            for (LayerItem otherItem : layerItems) {
                                if (otherItem.getItem().isBaseLayer() && otherItem != layerItem) {
                                    otherItem.getItem().setVisible(false);
                                }
                            }
                        } else if (!layerItem.getItem().isBaseLayer()) {
                            // Overlays toggle independently of each other and of the header's
                            // checked state.
                            layerItem.getItem().setVisible(!layerItem.getItem().isVisible());
                        }
                    }
                }
                // A full refresh is needed because one click can change many rows, such as all
                // overlays or all base layers.
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        layersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        layersList.setAdapter(adapter);
        layersList.addItemDecoration(new FlexibleItemDecoration(getActivity()).withDefaultDivider());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing here makes a later setLayers start from an empty list instead of adding
        // duplicate rows.
        layerItems.clear();
        listener = null;
    }

    @OnClick(R.id.chooser_dialog_cancel)
    public void onCancelClicked(View view) {
        for (LayerItem layerItem : layerItems) {
            // Restores each layer's visibility before the dialog closes, so the map keeps its
            // state from before the dialog opened.
            layerItem.getItem().resetVisibility();
        }
        this.dismiss();
    }

    @OnClick(R.id.chooser_dialog_save)
    public void onSaveClicked(View view) {
        // The listener may be null if setLayers was never called or the dialog was already
        // dismissed; the dialog closes either way.
        if (listener != null) {
            listener.onLayersSaved();
        }
        this.dismiss();
    }

    /**
     * Each item is linked to one of two header instances, which the adapter displays as the base
     * and overlay section headers.
     */
    public void setLayers(MapLayers layers, LayerChooserListener listener) {
        this.listener = listener;
        LayerHeader baseLayers = new LayerHeader(true);
        LayerHeader overLayers = new LayerHeader(false);
        //Default value is true
        boolean overLayersAreVisible = true;

        // Base layers are added before overlays, so the base section comes first in the list.
        Iterable<Layer> allLayers = Iterables.concat(layers.baseLayers, layers.overLayers);

        for (Layer item : allLayers) {
            if (item.isBaseLayer()) {
                this.layerItems.add(new LayerItem(baseLayers, item));
            } else {
                this.layerItems.add(new LayerItem(overLayers, item));
                // The overlay header starts checked only if every overlay is visible; with three
                // overlays and one hidden it starts unchecked, and with no overlays it stays
                // checked.
                if (!item.isVisible()) {
                    overLayersAreVisible = false;
                }
            }
        }
        //Set to the latest known value
        overLayers.setSelected(overLayersAreVisible);
    }

    /**
     * Attaches an empty argument bundle; layers are supplied afterwards through setLayers, not
     * through arguments.
     */
    public static LayerChooserDialog newInstance() {
        Bundle bundle = new Bundle();
        LayerChooserDialog dialog = new LayerChooserDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
}
