/*
 * Renders a point info row whose value is a link. It inflates the link layout into a holder, and
 * on each bind puts the value into a text view that handles taps on links within the text. The
 * base class sets the header before bindView runs.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;

/**
 * A point info view showing a link
 */
class LinkPointInfoView extends PointInfoView {
    @Override
    public PointInfoViewHolder onCreateViewHolder( ViewGroup parent ) {
        final View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.point_info_link,
                                                                              parent, false );
        return new ViewHolder( view );
    }

    @Override
    protected void bindView( PointInfoViewHolder holder, PointInfoAdapterModel model ) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The movement method is what makes link spans in the text respond to taps; a new one is
        // set on every bind, including on reused holders.
        viewHolder.linkTextView.setMovementMethod( new LinkMovementMethod() );
        // An empty or null value clears the text the view may hold from a previous row.
        if (!TextUtils.isEmpty( model.attributeValue )) {
            viewHolder.linkTextView.setText( model.attributeValue );
        } else {
            viewHolder.linkTextView.setText( "" );
        }
    }

    protected class ViewHolder extends PointInfoViewHolder {
        @BindView(R.id.point_info_link_wrapper)
        protected CardView linkWrapper;

        @BindView(R.id.point_info_link_text)
        protected TextView linkTextView;

        public ViewHolder( View itemView ) {
            super( itemView );
        }
    }
}
