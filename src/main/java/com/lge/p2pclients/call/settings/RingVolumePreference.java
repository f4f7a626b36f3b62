package com.lge.p2pclients.call.settings;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.lge.p2pclients.call.utils.P2PCallUtils;

/**
 * The ring volume: a dialog with a seek bar over the ring stream, whose volume the ringer reads.
 * OK sets the stream and keeps the level in the call settings as "ringtone_volume".
 */
@SuppressWarnings("deprecation")
public class RingVolumePreference extends DialogPreference {

    private SeekBar mSeekBar;

    public RingVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mSeekBar = new SeekBar(getContext());
        // The bar runs from 0 to the stream's maximum, so its progress is a volume index as is; a
        // maximum of 7 gives eight steps.
        mSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        mSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        int volume = mSeekBar.getProgress();
        // A cancel or a listener's veto leaves both the stream and the saved setting as they were.
        if (positiveResult && callChangeListener(volume)) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Flags 0: no volume panel is shown and no sound is played.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
            P2PCallUtils.updateCallSettingByKey(getContext(), null, volume, "ringtone_volume");
        }
    }
}
