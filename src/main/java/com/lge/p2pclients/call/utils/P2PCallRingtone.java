/*
 * Wraps one MediaPlayer for a ringtone URI on a chosen audio stream, falling back to the system
 * default ringtone when the URI cannot be opened or prepared. setUri must run first: it tears down
 * any previous player and builds and prepares a new one. After that, play, setVolume,
 * setOnCompletionListener and isPlaying act on that player, and stop releases it. play attaches an
 * error listener that, on the first error, either stops playback or swaps in the default ringtone;
 * the mErrorCheck flag it sets is not cleared anywhere afterwards.
 */
package com.lge.p2pclients.call.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

public class P2PCallRingtone {
    private static final String[] MEDIA_COLUMNS = new String[]{"_id", "_data", "title"};
    private static final String TAG = "P2PCallRingtone";
    private final Context mContext;
    private final AudioManager mAudioManager;
    private MediaPlayer mLocalPlayer;
    private Uri mUri;
    /**
     * Set by the error listener on the first error it handles; once set, later errors are not
     * handled again and isPlaying reports false while a player exists.
     */
    private boolean mErrorCheck = false;
    /**
     * Used for every player this class prepares and for the zero-volume check in play.
     */
    private int mStreamType = AudioManager.STREAM_RING;
    /**
     * Returning true marks a server-died error as handled; every other path returns false, which
     * per MediaPlayer's contract also lets its completion listener fire.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // Only the first server-died error stops playback; stop releases the player,
                    // so later calls see none.
                    if (!mErrorCheck) {
                        mErrorCheck = true;
                        stop();
                    }
                    return true;
                default:
                    // On any other first error the failing player is released and a new one is
                    // prepared on the default ringtone and started without looping; an IOException
                    // from that prepare is only logged and play is still called.
                    if (mLocalPlayer != null && !mErrorCheck) {
                        P2PCallUtils.logd(TAG, "LocalPlayer play default ringtone.");
                        mErrorCheck = true;
                        mLocalPlayer.release();
                        mLocalPlayer = null;
                        Uri setDefaultPath = getDefaultPath();
                        P2PCallUtils.logi(TAG, "OnErrorListener... set Default Ring... = " + setDefaultPath);
                        if (setDefaultPath != null) {
                            mLocalPlayer = new MediaPlayer();
                            try {
                                mLocalPlayer.setDataSource(mContext, setDefaultPath);
                                mLocalPlayer.setAudioStreamType(mStreamType);
                                mLocalPlayer.prepare();
                            } catch (IOException setDataSourceFailed) {
                                Log.e(TAG, "default filepath is not set", setDataSourceFailed);
                            }
                            play();
                        }
                    }
            }
            return false;
        }
    };

    public P2PCallRingtone(Context context) {
        this.mContext = context;
        // "audio" is the Context.AUDIO_SERVICE name.
        this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
        this.mErrorCheck = false;
    }

    public P2PCallRingtone(Context context, int streamType) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
        this.mStreamType = streamType;
        this.mErrorCheck = false;
    }

    public void setStreamType(int streamType) {
        this.mStreamType = streamType;
        // Rebuilds the player for the current URI so the new stream type takes effect; this
        // releases the old player and stops any sound in progress.
        setUri(this.mUri);
    }

    public int getStreamType() {
        return this.mStreamType;
    }

    public void setUri(Uri uri) {
        boolean useRemotePlayer = false;
        destroyLocalPlayer();
        this.mUri = uri;

        // A null or empty URI leaves no player, so play and setVolume only log a warning.
        if (this.mUri != null) {
            if (!this.mUri.equals(Uri.parse(""))) {
                this.mLocalPlayer = new MediaPlayer();
                try {
                    P2PCallUtils.logd(TAG, "ringtone uri :" + this.mUri);
                    String scheme = this.mUri.getAuthority();
                    // Type 1 is the ringtone type; a URI served by the settings authority, such as
                    // the default-ringtone alias, is treated as not found when no actual ringtone
                    // is configured.
                    Uri actualUri = RingtoneManager.getActualDefaultRingtoneUri(this.mContext, 1);
                    boolean checkURI_actualUri = "settings".equals(scheme);
                    boolean checkNullActualUri = actualUri == null;
                    if (checkURI_actualUri && checkNullActualUri) {
                        throw new Resources.NotFoundException();
                    }

                    this.mLocalPlayer.setDataSource(this.mContext, this.mUri);
                } catch (IOException dataSourceError) {
                    // An IOException first retries the default ringtone on the same player; if
                    // that also fails the player is dropped and the fallback below creates a fresh
                    // one.
                    try {
                        Log.e(TAG, "Problem setDataSource; try to play default ringtone", dataSourceError);
                        this.mLocalPlayer.setDataSource(this.mContext, getDefaultPath());
                    } catch (SecurityException | IOException dataSourceError2) {
                        destroyLocalPlayer();
                        useRemotePlayer = true;
                    }
                } catch (SecurityException dataSourceError3) {
                    destroyLocalPlayer();
                    useRemotePlayer = true;
                } catch (Resources.NotFoundException ex) {
                    // This path releases the player without setting useRemotePlayer, so no
                    // fallback is tried and the instance ends with no player.
                    destroyLocalPlayer();
                    Log.w(TAG, "Remote playback not allowed: " + ex);
                }

                // The player is gone only when remote playback was refused above.
                if (!useRemotePlayer && this.mLocalPlayer != null) {
                    // The stream type has to be set before prepare for it to apply; any prepare
                    // failure triggers the default-ringtone fallback.
                    try {
                        this.mLocalPlayer.setAudioStreamType(this.mStreamType);
                        this.mLocalPlayer.prepare();
                    } catch (SecurityException e) {
                        destroyLocalPlayer();
                        useRemotePlayer = true;
                    } catch (IOException e2) {
                        destroyLocalPlayer();
                        useRemotePlayer = true;
                    }
                }

                // When set, a fresh player is prepared on the default ringtone for the current
                // stream; an IOException here is logged and that player is kept.
                if (useRemotePlayer) {
                    P2PCallUtils.logi(TAG, "Set default ringtone!");
                    try {
                        this.mLocalPlayer = new MediaPlayer();
                        this.mLocalPlayer.setDataSource(this.mContext, getDefaultPath());
                        this.mLocalPlayer.setAudioStreamType(this.mStreamType);
                        this.mLocalPlayer.prepare();
                    } catch (IOException setDataSourceFailed) {
                        P2PCallUtils.loge(TAG, "setDefault Ringtone is errer:" + setDataSourceFailed);
                    }
                }

                if (this.mLocalPlayer != null) {
                    P2PCallUtils.logd(TAG, "Successfully created local player");
                } else {
                    P2PCallUtils.logd(TAG, "Problem opening; delegating to remote player");
                }
            }
        }

    }

    public Uri getUri() {
        return this.mUri;
    }

    /**
     * Applies to the current player only, so after setUri or stop the volume has to be set again.
     */
    public void setVolume(float volume) {
        if (this.mLocalPlayer != null) {
            this.mLocalPlayer.setVolume(volume, volume);
        } else {
            P2PCallUtils.logw(TAG, "Neither local nor remote playback available");
        }

    }

    public void play() {
        this.play(false);
    }

    public void play(boolean looping) {
        P2PCallUtils.logd(TAG, "loop : " + looping);
        if (this.mLocalPlayer != null) {
            // Device property that lets a muted ring stream still sound; when the property is
            // absent the value is false.
            boolean mIsSoundException = SystemProperties.getBoolean("ro.lge.audio_soundexception", false);
            this.mLocalPlayer.setOnErrorListener(this.errorListener);

            // A zero-volume stream stays silent unless it is voice call or Bluetooth SCO, which
            // always play, or it is the ring stream with the property true. For example, ring
            // volume 0 with the property false starts nothing.
            if (this.mAudioManager.getStreamVolume(this.mStreamType) == 0 &&
                    this.mStreamType != AudioManager.STREAM_VOICE_CALL  && this.mStreamType != AudioManager.STREAM_BLUETOOTH_SCO) {

                if (mIsSoundException == true &&
                        this.mStreamType == AudioManager.STREAM_RING) {
                    this.mLocalPlayer.setLooping(looping);
                    this.mLocalPlayer.start();
                }
            } else {
                this.mLocalPlayer.setLooping(looping);
                this.mLocalPlayer.start();
            }
        } else {
            P2PCallUtils.logw(TAG, "Neither local nor remote playback available");
        }
    }

    public void stop() {
        // After stop, play does nothing until setUri builds a new player.
        if (this.mLocalPlayer != null) {
            destroyLocalPlayer();
        }
    }

    private void destroyLocalPlayer() {
        if (this.mLocalPlayer != null) {
            // reset before release returns the player to idle; the field is nulled so every other
            // method sees no player.
            this.mLocalPlayer.reset();
            this.mLocalPlayer.release();
            this.mLocalPlayer = null;
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        // While mErrorCheck is set this reports false even if the replacement player is sounding.
        if (this.mLocalPlayer != null && this.mErrorCheck) {
            P2PCallUtils.logw(TAG, "Can\'t check isPlaying() during ErrorChecking");
        } else if (this.mLocalPlayer != null) {
            playing = this.mLocalPlayer.isPlaying();
        } else {
            P2PCallUtils.logw(TAG, "Neither local nor remote playback available");
        }

        return playing;
    }

    private Uri getDefaultPath() {
        Uri defaultUri;
        switch (this.mStreamType) {
            // Every stream type maps to the ringtone default.
            case AudioManager.STREAM_RING:
                defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
                break;
            default:
                defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
        }
        P2PCallUtils.logd(TAG, "default ringtone path: " + defaultUri);
        return defaultUri;
    }

    /**
     * Returns "is_ringtone" for every stream type.
     */
    private String getDefaultAudioType() {
        String defaultAudio;
        switch (this.mStreamType) {
            case AudioManager.STREAM_RING:
                defaultAudio = "is_ringtone";
                break;
            default:
                defaultAudio = "is_ringtone";
        }
        P2PCallUtils.logd(TAG, "getDefaultAudioType : " + defaultAudio);
        return defaultAudio;
    }

    /**
     * Call this after setUri, since it binds to the current player only and a rebuilt player has
     * no listener.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        if (this.mLocalPlayer != null) {
            P2PCallUtils.logd(TAG, "setOnCompletionListener!!!!!.....");
            this.mLocalPlayer.setOnCompletionListener(mOnCompletionListener);
        }

    }
}
