/*
 * Attribute row for an audio file. It shows exactly one action icon, chosen by the value and by
 * the callbacks' play and record state. It forwards play, pause, stop and record clicks to
 * AudioAttributeCallbacks, which does the actual audio work. Recording stores the attribute ID as
 * the value. A later play turns that ID back into the same local file.
 */
package dk.le34.gismo3.ui.features;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.ExternalStorageHelper;

import java.io.File;

class AudioFileAttributeView extends AttributeView {
    private AudioAttributeCallbacks audioAttributeCallbacks;

    AudioFileAttributeView(AudioAttributeCallbacks audioAttributeCallbacks) {
        // The callbacks are required, because every bind and click uses them.
        if (audioAttributeCallbacks == null) throw new RuntimeException("audio attribute callback cannot be null");
        this.audioAttributeCallbacks = audioAttributeCallbacks;
    }

    @Override
    AttributeView.FeatureViewHolder onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.attribute_file_audio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    void onBindView(AttributeView.FeatureViewHolder holder, final FeatureModel featureModel) {
        // The base call runs first, because it may fill in a remembered value. The value is read
        // only after that.
        super.onBindView(holder, featureModel);

        ViewHolder audioHolder = (ViewHolder) holder;
        final FileAttribute fileAttribute = (FileAttribute) featureModel.attribute;
        final int audioID = fileAttribute.ID;
        // The listeners below capture this bind-time value. A recording started later is only seen
        // by the play listener after the row is bound again.
        final String attributeValue = featureModel.attributeValue.AttributeValue;

        // All four icons are hidden first, so a recycled row never keeps an icon from its earlier
        // state.
        audioHolder.iconPlay.setVisibility(View.GONE);
        audioHolder.iconRecord.setVisibility(View.GONE);
        audioHolder.iconStop.setVisibility(View.GONE);
        audioHolder.iconPause.setVisibility(View.GONE);

        // Empty value shows record. Otherwise recording shows stop, playing shows pause, and
        // anything else shows play.
        if (TextUtils.isEmpty(attributeValue)) {
            audioHolder.iconRecord.setVisibility(View.VISIBLE);
        } else {
            if (audioAttributeCallbacks.isAudioRecording(audioID)) {
                audioHolder.iconStop.setVisibility(View.VISIBLE);
            } else if (audioAttributeCallbacks.isAudioPlaying(audioID)) {
                audioHolder.iconPause.setVisibility(View.VISIBLE);
            } else {
                audioHolder.iconPlay.setVisibility(View.VISIBLE);
            }
        }

        audioHolder.iconPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri audioUri;

                // A value starting with "http" is played as a remote URI, and this also covers
                // "https". Any other value names a local file in the IMAGES external directory.
                if (attributeValue.startsWith("http")) {
                    audioUri = Uri.parse(attributeValue);
                } else {
                    ExternalStorageHelper storageHelper = new ExternalStorageHelper();
                    // For a recorded value such as "12", createFileID gets the same two arguments
                    // the record click used, so it gives back that recording's file name.
                    File file = new File(storageHelper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), storageHelper.createFileID(featureModel.attributeValue, attributeValue));

                    audioUri = Uri.fromFile(file);
                }

                audioAttributeCallbacks.playAudio(audioUri, audioID);
            }
        });

        audioHolder.iconPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAttributeCallbacks.pauseAudioPlaying();
            }
        });

        audioHolder.iconStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAttributeCallbacks.stopRecording();
            }
        });

        audioHolder.iconRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalStorageHelper externalStorageHelper = new ExternalStorageHelper();
                // The file name comes from the model's attribute value and the attribute ID as
                // text. For ID 12 that text is "12".
                File file = new File(externalStorageHelper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), externalStorageHelper.createFileID(featureModel.attributeValue, Integer.toString(audioID)));

                boolean started = audioAttributeCallbacks.recordAudio(file, audioID);

                // The model changes only if recording actually started. A failed start leaves the
                // value empty, so the row keeps offering record.
                if (started) {
                    featureModel.setAsChanged();
                    featureModel.attributeValue.AttributeValue = Integer.toString(audioID);
                    featureModel.attributeValue.MimeType = fileAttribute.MimeType;
                }
            }
        });

    }

    @Override
    AttributeType getAttributeType() {
        return AttributeType.FILE_ATTRIBUTE_AUDIO;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(AttributeView.FeatureViewHolder holder) {
        // Only the audio holder works, because onBindView casts to it.
        return holder instanceof AudioFileAttributeView.ViewHolder;
    }

    /**
     * Supplied by the owner of the rows. It does the playback and recording and reports their
     * state per attribute ID.
     */
    interface AudioAttributeCallbacks {
        boolean playAudio(Uri uri, int audioID);
        void pauseAudioPlaying();
        void stopRecording();
        boolean isAudioPlaying(int audioID);
        boolean isAudioRecording(int audioID);
        boolean recordAudio(File file, int audioID);
    }

    protected class ViewHolder extends AttributeView.FeatureViewHolder {
        @BindView(R.id.attribute_file_audio_play)
        protected ImageView iconPlay;
        @BindView(R.id.attribute_file_audio_stop)
        protected ImageView iconStop;
        @BindView(R.id.attribute_file_audio_record)
        protected ImageView iconRecord;
        @BindView(R.id.attribute_file_audio_pause)
        protected ImageView iconPause;

        ViewHolder(View view) {
            super(view);
        }
    }
}
