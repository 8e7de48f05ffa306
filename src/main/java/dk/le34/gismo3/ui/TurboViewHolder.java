package dk.le34.gismo3.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * This class should be used on all Adapter's {@link RecyclerView.ViewHolder} objects. This class binds the injections so we don't have to do it manually.
 */

public class TurboViewHolder extends RecyclerView.ViewHolder {

    public TurboViewHolder(View view) {
        super(view);
        // Binding runs inside super(), so views are ready in a subclass constructor body.
        ButterKnife.bind(this, view);
    }
}
