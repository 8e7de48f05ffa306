/*
 * Plays and records audio for audio file attributes, tracking one playing attribute id and one
 * recording attribute id, where -1 means none. Each start or stop changes these ids and then posts
 * a data-set-changed event on the app bus, so the adapter redraws its rows and each row can ask
 * isAudioPlaying or isAudioRecording to show its state. When a clip finishes by itself, playback
 * ends through pauseAudioPlaying, which releases the player. One instance is shared by all audio
 * views of an adapter.
 */
package dk.le34.gismo3.ui.features;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.Toast;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.utilities.CrashlyticsUtils;

import java.io.File;
import java.io.IOException;

/**
 * Class stores all Audio File attribute logic needed to play/record sound when pressing Play button
 */
class FeatureAudioAttributeManager implements AudioFileAttributeView.AudioAttributeCallbacks {
    //Audio that is already playing
    private int playingAudioID = -1;
    /**
     * Set by playAudio and released and nulled by pauseAudioPlaying; null means no player is
     * active.
     */
    private MediaPlayer mediaPlayer;

    //Audio File attribute that is being recorded
    private int recordedAudioID = -1;
    /**
     * Non-null only between a successful recordAudio and stopRecording.
     */
    private MediaRecorder mediaRecorder;


    @Override
    public boolean playAudio(Uri audioFileUri, int audioID) {
        // MediaPlayer.create prepares the player and returns null if the uri cannot be opened; in
        // that case false is returned and playingAudioID keeps its old value.
        mediaPlayer = MediaPlayer.create(GlobalState.getAppInsatnce().getApplicationContext(), audioFileUri);
        if (mediaPlayer == null)
            return false;

        // A clip that ends on its own goes through the same path as a user stop, which releases
        // the player and resets playingAudioID to -1.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                pauseAudioPlaying();
            }
        });

        mediaPlayer.start();
        playingAudioID = audioID;

        // The redraw lets the row for audioID switch its button to the playing state.
        notifyDataSetChanged();

        return true;
    }

    @Override
    public boolean recordAudio(final File audioFile, int audioID) {
        //Ensure there is a file created
        if (!audioFile.exists()) {
            boolean exceptionOccured = false;
            try {
                // Missing parent directories are created first; if that fails, false is returned
                // before any recorder is made.
                if (!audioFile.getParentFile().exists()) {
                    if (!audioFile.getParentFile().mkdirs()) {
                        return false;
                    }
                }

                // createNewFile returns false if the file already exists by then, and this is
                // treated as a failure.
                exceptionOccured = !audioFile.createNewFile();
            } catch (IOException e) {
                CrashlyticsUtils.logE(e);
                exceptionOccured = true;
            }

            if (exceptionOccured) {
                return false;
            }
        }

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare and start.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(GlobalState.getAppInsatnce(), e.getMessage(), Toast.LENGTH_LONG).show();
            CrashlyticsUtils.logE(e);
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }

        recordedAudioID = audioID;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean isAudioPlaying(int audioID) {
        return audioID == playingAudioID;
    }

    @Override
    public boolean isAudioRecording(int audioID) {
        return recordedAudioID == audioID;
    }

    @Override
    public void stopRecording() {
        // Stopping with no active recorder is only logged, so the ids and the list stay as they
        // are.
        if (mediaRecorder == null) {
            CrashlyticsUtils.logE(new Exception("MediaRecorder is null when stop recording was clicked"));
            return;
        }

        // stop must come before release, and a released recorder cannot be reused, so the field is
        // nulled.
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;

        recordedAudioID = -1;

        notifyDataSetChanged();
    }

    @Override
    public void pauseAudioPlaying() {
        if (mediaPlayer == null) {
            CrashlyticsUtils.logE(new Exception("MediaPlayer is null  when stop playing was clicked"));
            return;
        }
        // A player that has finished is no longer playing, so stop is skipped, but the player is
        // still released below.
        if (!mediaPlayer.isPlaying()) {
            CrashlyticsUtils.logE(new Exception("MediaPlayer was not playing any sound  when stop playing was clicked"));
        } else {
            mediaPlayer.stop();
        }


        mediaPlayer.release();
        mediaPlayer = null;

        playingAudioID = -1;

        notifyDataSetChanged();
    }

    /**
     * Check if any Audio attribute recording is on currently
     *
     * @return are any recordings currently on
     */
    boolean isAnyAudioBeingRecorded() {
        return recordedAudioID != -1;
    }

    /**
     * Every state change ends here so that the adapter, which listens on the bus while resumed,
     * redraws all rows.
     */
    private void notifyDataSetChanged() {
        GlobalState.getAppInsatnce().getDefaultBus().post(new FeatureRecyclerAdapter.EventOnDataSetChanged());
    }
}
