/*
 * A full-screen activity that, when launched with the deliver-play action, shows a frame animation
 * and loops a bundled ring sound at maximum volume. Ringing ends after one minute, or on dismiss,
 * back, leaving the app, loss of audio focus, or a deliver-stop intent. The volume is saved before
 * it is raised and restored on stop. The player and saved volume are static, so they are shared
 * across instances. Stopping with sendDismissIntent true starts this package's service with the
 * send-dismiss action. A launch with any other action checks the peer version instead and may
 * close at once.
 */
package com.lge.p2pclients.ringmypeer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

/***********************************************************************
 * Insta Deliver 
 * 1. Ring my Peer (Deliver to partner ) 
 * 
 ***********************************************************************
 * KEY Point
 * 1. Automatically stop by timer. @See DURATION_TIME
 * 2. Can be stopped when call is received.
 ***********************************************************************/

public class RingMyPeerPlayer extends Activity implements
        AudioManager.OnAudioFocusChangeListener {
    private static String sTAG = RingMyPeerPlayer.class.getSimpleName();
    /**
     * Static, so a new instance resets and reuses the existing player instead of creating a
     * parallel one. stopPlayer releases it and sets it back to null.
     */
    private static MediaPlayer sMediaPlayer = null;
    /**
     * Volume of mStreamType captured just before it is raised to maximum. stopPlayer writes it
     * back.
     */
    private static int sCurVol = 0;
    /**
     * Turns the screen on, keeps it on, and shows the activity over the lock screen, so the ring
     * can be seen without unlocking. onDestroy clears the same flags.
     */
    private static final int FLAGS = 
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;

    private static final int HANDLER_FINISH_RINGMYPEERPLAYER = 124;
    /**
     * 60,000 ms delay for the auto-finish message posted in onCreate.
     */
    private static final int DURATION_TIME = (1000 * 60); // 1min

    AudioManager mAudioManager = null;

    /**
     * Starting stream. setStreamType may switch it to the alarm stream before any focus, volume or
     * player call reads it.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(FLAGS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // Must run before playRingMyPeer, because the focus request, the volume changes and the
        // player all use mStreamType.
        setStreamType();

        Intent intent = getIntent();
        // Only the deliver-play action starts ringing. Any other intent that reaches onCreate goes
        // to the version check below.
        if (intent != null
                && RingMyPeerReceiver.ACTION_A_RING_MY_PEER_PLAY
                        .equals(intent.getAction())) {
            setContentView(R.layout.ringmypeer_main_layout);
            ImageView ringAnimation = (ImageView) findViewById(R.id.ring_animation);
            ringAnimation.setVisibility(View.VISIBLE);
            ringAnimation.setBackgroundResource(R.drawable.ringmypeer_ring_anim);
            AnimationDrawable frameAnimation = (AnimationDrawable) ringAnimation.getBackground();
            if (frameAnimation != null) {
                frameAnimation.start();
            }
            LinearLayout bt = (LinearLayout) findViewById(R.id.ring_btn_dismiss);
            bt.setOnClickListener(mDismissClickLinstener);

            // If focus is denied nothing plays, but the screen stays up until it is dismissed or
            // the timer fires.
            playRingMyPeer();
            
            // Posts the auto-stop. onNewIntent and onDestroy remove it, so it cannot fire after
            // the activity has gone.
            handler.sendEmptyMessageDelayed(HANDLER_FINISH_RINGMYPEERPLAYER,
                    DURATION_TIME); // 1min            

            // The animation lives on the background, so only a bitmap foreground image is recycled
            // and then cleared.
            Drawable dw = ringAnimation.getDrawable();
            if (dw instanceof BitmapDrawable) {
                BitmapDrawable bitmapdw = (BitmapDrawable) dw;
                Bitmap bm = bitmapdw.getBitmap();
                if (bm != null) {
                    bm.recycle();
                }
            }

            ringAnimation.setImageDrawable(null);
        } else {
            int peerVersion =
                    RingMyPeerProperty.getInstance(getApplicationContext())
                            .getVersion();
            Log.d(sTAG, "peerVersion : " + peerVersion);
            // For a peer below this version, the activity stops and closes immediately, passing
            // false so no dismiss is sent. Newer peers leave it open.
            if (peerVersion < RingMyPeerProperty.VER_PAUSE_RING_DURING_CALLING) {
                stopRingMyPeer(false);
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when a deliver-stop arrives for the running activity. The timer is cancelled
        // first so its handler cannot later call stopRingMyPeer(true) and send a dismiss.
        if (intent != null
                && RingMyPeerReceiver.ACTION_A_RING_MY_PEER_STOP
                        .equals(intent.getAction())) {
            Log.d(sTAG, "onNewIntent : " + intent.toString());
            if (handler != null) {
                handler.removeMessages(HANDLER_FINISH_RINGMYPEERPLAYER);
            }
            stopRingMyPeer(false);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this configuration change itself, so the layout is rebuilt here.
        // Views are found again and the animation and dismiss listener reattached, while playback
        // continues untouched.
        setContentView(R.layout.ringmypeer_main_layout);

        ImageView ringAnimation = (ImageView) findViewById(R.id.ring_animation);
        ringAnimation.setVisibility(View.VISIBLE);
        ringAnimation.setBackgroundResource(R.drawable.ringmypeer_ring_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) ringAnimation
                .getBackground();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        LinearLayout bt = (LinearLayout) findViewById(R.id.ring_btn_dismiss);
        bt.setOnClickListener(mDismissClickLinstener);

        Drawable dw = ringAnimation.getDrawable();
        if (dw instanceof BitmapDrawable) {
            BitmapDrawable bitmapdw = (BitmapDrawable) dw;
            Bitmap bm = bitmapdw.getBitmap();
            if (bm != null)
                bm.recycle();
        }

        ringAnimation.setImageDrawable(null);
    }

    @Override
    protected void onDestroy() {
        Log.d(sTAG, "onDestroy() is called");
        // Releases focus and removes the pending timeout, so the handler cannot call finish on a
        // destroyed activity.
        getWindow().clearFlags(FLAGS);
        abandonAudioFocus();
        if (handler != null) {
            handler.removeMessages(HANDLER_FINISH_RINGMYPEERPLAYER);
        }
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Its single message stops
     * playback, tells the peer via the dismiss service call, and finishes.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case HANDLER_FINISH_RINGMYPEERPLAYER:
                    stopRingMyPeer(true);
                    finish();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onUserLeaveHint() {
        stopRingMyPeer(true);
        super.onUserLeaveHint();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so no explicit finish is needed here.
        stopRingMyPeer(true);
        super.onBackPressed();
    }

    private View.OnClickListener mDismissClickLinstener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopRingMyPeer(true);
            finish();
        }
    };

    /**
     * Plays only if focus is granted. It is synchronized on the activity, as is stopRingMyPeer.
     */
    private synchronized void playRingMyPeer() {
        if (requestAudioFocus()) {
            startPlayer();
        }
    }

    /**
     * Resets the static player for reuse, or creates one. The raw resource is read through its
     * file descriptor with offset and length. The stream type is set before prepare. Volume is
     * saved and maxed only after prepare succeeds, so a failing setDataSource or prepare reaches
     * the catch without changing volume first.
     */
    public void startPlayer() {
        try {
            if (sMediaPlayer == null) {
                sMediaPlayer = new MediaPlayer();
            } else {
                sMediaPlayer.reset();
            }
            Resources res = getResources();
            AssetFileDescriptor afd = res.openRawResourceFd(R.raw.ring_my_phone);
            sMediaPlayer.setAudioStreamType(mStreamType);
            sMediaPlayer.setLooping(true);
            sMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            sMediaPlayer.prepare();
            
            backupCurVolumn();            
            setMaxVolumn();
            if (sMediaPlayer != null) {
                sMediaPlayer.start();
            } else {
                stopRingMyPeer(true);
                finish();
            }
        } catch (IllegalStateException e) {
            Log.e(sTAG,"startPlayer() exception: " + e.getMessage());
            stopRingMyPeer(true);
        } catch (IOException e) {
            Log.e(sTAG,"startPlayer() exception: " + e.getMessage());
            stopRingMyPeer(true);
        }
    }

    /**
     * Requests transient focus on mStreamType with this activity as the listener. Any result other
     * than granted returns false.
     */
    public boolean requestAudioFocus() {
        boolean result = true;
        Log.d(sTAG, "requestAudioFocus()");
        int res = mAudioManager.requestAudioFocus(this, mStreamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        Log.d(sTAG, "requestAudioFocus(audioFocusChangeListener, "
                + mStreamType + ", AUDIOFOCUS_GAIN");
        if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(sTAG,"audio focus is not granted: " + res);
            result = false;
        }
        return result;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(sTAG, "onAudioFocusChange() : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (sMediaPlayer != null
                        && sMediaPlayer.isPlaying() == false) {
                    sMediaPlayer.start();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (sMediaPlayer != null
                        && sMediaPlayer.isPlaying()) {
                    stopRingMyPeer(true);
                }
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * stopPlayer restores the volume, releases the player and gives up focus. With true, the
     * dismiss action also goes to this package's service.
     */
    private synchronized void stopRingMyPeer(boolean sendDismissIntent) {
        stopPlayer();

        if (sendDismissIntent) {
            Intent dismissIntent = new Intent(
                    RingMyPeerReceiver.ACTION_S_RING_MY_PEER_DISMISS);
            dismissIntent.setPackage(getPackageName());
            startService(dismissIntent);
        }
    }

    /**
     * Sets mAudioManager to null after abandoning, so later calls from stopPlayer or onDestroy do
     * nothing. Every later volume call is skipped as well.
     */
    private void abandonAudioFocus() {
        if (mAudioManager != null) {
            Log.d(sTAG, "abandonAudioFocus()");    
            mAudioManager.abandonAudioFocus(this);
            mAudioManager = null;
        }
    }

    private void stopPlayer() {
        // Must come before abandonAudioFocus, which nulls mAudioManager. In the other order the
        // saved volume would never be written back.
        setVolumn(sCurVol);        
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
        abandonAudioFocus();
    }
    
    private void setMaxVolumn() {
        if (mAudioManager != null) {
            setVolumn(mAudioManager.getStreamMaxVolume(mStreamType));
        }        
    }
    
    private void setVolumn(int vol) {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(mStreamType,  vol, 0);
        }        
    }
    
    private void backupCurVolumn() {
        if (mAudioManager != null) {
            sCurVol = mAudioManager.getStreamVolume(mStreamType);
        }        
    }

    /**
     * A wired headset or Bluetooth A2DP selects the alarm stream, otherwise music. On API 21 and
     * above, silent ringer mode forces music. For example, headset plugged in with a normal ringer
     * gives alarm; headset plugged in with silent mode on API 21 gives music.
     */
    private void setStreamType() {
        if (mAudioManager != null) {
            boolean isPlugged = (mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothA2dpOn());
            AudioManager audioManager; 
            boolean isSilentOverL = false;
            
            if (isLollipopAndOver()) {            
                audioManager = mAudioManager;
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)  {
                    isSilentOverL = true;
                } else {
                    isSilentOverL = false;
                }    
            }    
                    
            mStreamType = isPlugged ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
            mStreamType = isSilentOverL ? AudioManager.STREAM_MUSIC : mStreamType;
            
            Log.d(sTAG, "isPlugged:" + isPlugged + ", isSilentOverL:" + isSilentOverL + ", mStreamType:" + mStreamType);
        }  
    }    
    
    /**
     * True for API level 21 and above.
     */
    private boolean isLollipopAndOver() {
        return Build.VERSION.SDK_INT >= 21;
    }    
}
