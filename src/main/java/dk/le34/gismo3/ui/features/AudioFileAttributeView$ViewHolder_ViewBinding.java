/*
 * Binds the play, stop, record and pause icons of an audio row on top of the shared header views,
 * and clears them again in unbind.
 */
package dk.le34.gismo3.ui.features;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class AudioFileAttributeView$ViewHolder_ViewBinding extends AttributeView$FeatureViewHolder_ViewBinding {
    private AudioFileAttributeView.ViewHolder target;

    public AudioFileAttributeView$ViewHolder_ViewBinding(AudioFileAttributeView.ViewHolder target, View source) {
        // The base constructor binds the header views first. It keeps its own reference to the
        // holder, so both classes check and clear separately.
        super(target, source);
        this.target = target;

        target.iconPlay = Utils.findRequiredViewAsType(source, R.id.attribute_file_audio_play, "field 'iconPlay'", ImageView.class);
        target.iconStop = Utils.findRequiredViewAsType(source, R.id.attribute_file_audio_stop, "field 'iconStop'", ImageView.class);
        target.iconRecord = Utils.findRequiredViewAsType(source, R.id.attribute_file_audio_record, "field 'iconRecord'", ImageView.class);
        target.iconPause = Utils.findRequiredViewAsType(source, R.id.attribute_file_audio_pause, "field 'iconPause'", ImageView.class);
    }

    @Override
    public void unbind() {
        AudioFileAttributeView.ViewHolder target = this.target;
        // A second unbind throws here, before the base class is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconPlay = null;
        target.iconStop = null;
        target.iconRecord = null;
        target.iconPause = null;

        // The audio fields are cleared first, and then the base clears the header fields.
        super.unbind();
    }
}
