package dk.le34.gismo3.ui.pointinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;
import dk.le34.gismo3.ui.TurboViewHolder;

/**
 * An abstract view for the point info recycle adapter
 */
abstract class PointInfoView {
    /**
     * Binds the view holder to the model
     *
     * @param holder The view holder
     * @param model  The model
     */
    void onBindViewHolder( PointInfoViewHolder holder, PointInfoAdapterModel model ) {
        // The header is set for every row type before the subclass binds its own fields.
        holder.headerText.setText( model.attributeTitle );
        bindView( holder, model );
    }

    /**
     * Gets a view based on a resource and its parent
     *
     * @param resource The resource of the view
     * @param parent   The parent of the view
     * @return A view
     */
    View getView( int resource, ViewGroup parent ) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from( parent.getContext() ).inflate( resource, parent, false );
    }

    /**
     * Should create point info view holder
     *
     * @param parent The parent view
     * @return A view of type {@link PointInfoViewHolder}
     */
    public abstract PointInfoViewHolder onCreateViewHolder( ViewGroup parent );

    /**
     * The adapter picks both the holder and the view by the same view type, so subclasses may cast
     * the holder to their own ViewHolder.
     */
    protected abstract void bindView( PointInfoViewHolder holder, PointInfoAdapterModel model );

    /**
     * A class which has a protected header attribute
     */
    static class PointInfoViewHolder extends TurboViewHolder {
        @BindView(R.id.pointinfo_header_text)
        protected TextView headerText;

        public PointInfoViewHolder( View view ) {
            super( view );
        }
    }
}
