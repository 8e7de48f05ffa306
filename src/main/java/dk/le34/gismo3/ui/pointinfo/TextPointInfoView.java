/*
 * Renders a point info row whose value is plain text, inflating the text layout through the base
 * class helper and copying the value into its text view on bind, after the base class has set the
 * header.
 */
package dk.le34.gismo3.ui.pointinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;

/**
 * A text view for the point info recycle adapter
 */
class TextPointInfoView extends PointInfoView {
    @Override
    public PointInfoViewHolder onCreateViewHolder( ViewGroup parent ) {
        final View view = getView( R.layout.point_info_text, parent );
        return new ViewHolder( view );
    }

    @Override
    public void bindView( PointInfoViewHolder holder, PointInfoAdapterModel viewModel ) {
        final ViewHolder textViewHolder = (ViewHolder) holder;
        // A null or empty value is passed through unchanged, replacing whatever text a reused
        // holder showed before.
        textViewHolder.attributeValue.setText( viewModel.attributeValue );
    }

    class ViewHolder extends PointInfoViewHolder {
        @BindView(R.id.point_info_text_value)
        protected TextView attributeValue;

        public ViewHolder( View itemView ) {
            super( itemView );
        }
    }
}
