package dk.le34.gismo3.ui.pointinfo;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;
import dk.le34.gismo3.ui.pointinfo.PointInfoView.PointInfoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler adapter showing point info items
 */
public class PointInfoRecycleAdapter extends RecyclerView.Adapter<PointInfoViewHolder> {
    /**
     * The list from setItems is kept by reference, not copied, and it must not be null.
     */
    private List<PointInfoAdapterModel> items = new ArrayList<>();

    /**
     * View types are these values' ordinals, so reordering them renumbers the view types.
     */
    public enum PointInfoType {
        TEXT,
        IMAGE,
        LINK
    }

    @Override
    public PointInfoViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // A new stateless PointInfoView is built for each call. Only the holder it returns is
        // kept.
        return getViewByViewType( viewType ).onCreateViewHolder( parent );
    }

    @Override
    public void onBindViewHolder( PointInfoViewHolder holder, int position ) {
        getViewByViewType( getItemViewType( position ) ).onBindViewHolder( holder, items.get( position ) );
    }

    @Override
    public int getItemViewType( int position ) {
        // For example, an IMAGE item gives view type 1.
        return items.get( position ).pointInfoType.ordinal();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Sets the model for the adapter
     *
     * @param newItems A list of point info adapter models {@link PointInfoAdapterModel}
     */
    public void setItems( List<PointInfoAdapterModel> newItems ) {
        this.items = newItems;
        // Every row is rebound, whatever changed.
        notifyDataSetChanged();
    }

    /**
     * Gets an instance of the correct point info view based on the view type
     *
     * @param viewType The view type
     * @return An instance of the correct point info view
     */
    private PointInfoView getViewByViewType( int viewType ) {
        if (viewType == PointInfoType.TEXT.ordinal()) {
            return new TextPointInfoView();
        } else if (viewType == PointInfoType.IMAGE.ordinal()) {
            return new ImagePointInfoView();
        } else if (viewType == PointInfoType.LINK.ordinal()) {
            return new LinkPointInfoView();
        }
        // An unknown view type falls back to a plain text row.
        return new TextPointInfoView();
    }
}
