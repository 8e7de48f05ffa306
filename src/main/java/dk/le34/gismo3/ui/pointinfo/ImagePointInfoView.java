/*
 * Renders a point info row whose value is an image address. It inflates the image layout into a
 * holder, and on each bind shows a spinner while Picasso loads the value into the image view,
 * hiding the spinner once the load succeeds or fails. The base class sets the shared header text
 * before bindView runs. Rows are recycled, so each bind must leave the holder in a state set only
 * by the current model.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;

/**
 * A point info view showing an image
 */
class ImagePointInfoView extends PointInfoView {
    @Override
    public PointInfoViewHolder onCreateViewHolder( ViewGroup parent ) {
        final View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.point_info_image,
                                                                              parent, false );
        return new ViewHolder( view );
    }

    @Override
    protected void bindView( PointInfoViewHolder holder, PointInfoAdapterModel model ) {
        // The cast holds because the adapter picks this view for the same view type both when
        // creating and when binding, so the holder was made by onCreateViewHolder here.
        final ViewHolder viewHolder = (ViewHolder) holder;
        // An empty or null value hides the spinner, cancels a load still pending for the view and
        // clears the image a previous row left in it.
        if (!TextUtils.isEmpty( model.attributeValue )) {
            viewHolder.progressBar.setVisibility( View.VISIBLE );

            // Picasso is given the application context rather than the row's own context.
            final Context context = GlobalState.getAppInsatnce().getApplicationContext();
            Picasso.with( context ).load( model.attributeValue )
                    .into( viewHolder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progressBar.setVisibility( View.INVISIBLE );
                        }

                        @Override
                        public void onError() {
                            viewHolder.progressBar.setVisibility( View.INVISIBLE );
                        }
                    } );
        } else {
            viewHolder.progressBar.setVisibility( View.INVISIBLE );
            Picasso.with( GlobalState.getAppInsatnce().getApplicationContext() ).cancelRequest( viewHolder.imageView );
            viewHolder.imageView.setImageDrawable( null );
        }
    }

    protected class ViewHolder extends PointInfoViewHolder {
        @BindView(R.id.point_info_image_view)
        protected ImageView imageView;

        @BindView(R.id.point_info_image_view_progress)
        protected ProgressBar progressBar;

        public ViewHolder( View itemView ) {
            super( itemView );
        }
    }
}
