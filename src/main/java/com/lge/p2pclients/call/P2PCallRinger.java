/*
 * Plays the incoming-call ringtone and runs the vibrator for a single process-wide ringer. ring()
 * may start a VibratorThread loop and, unless the ring volume says to skip sound, lazily creates a
 * Worker thread with its own Looper and posts PLAY_RING_ONCE to a Handler on it. That handler
 * builds a P2PCallRingtone from mCustomRingtoneUri and plays it. stopRing drops pending messages,
 * posts STOP_RING carrying the current ringtone (which stops it and ends the worker's looper), and
 * clears the handler so the next ring builds a new thread. Fields shared between the caller thread
 * and the handler thread are guarded by synchronizing on the ringer instance. The context comes
 * from P2PCallService at construction, so the service must already exist when getInstance is first
 * called.
 */
package com.lge.p2pclients.call;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;

import com.lge.p2pclients.call.utils.P2PCallRingtone;
import com.lge.p2pclients.call.utils.P2PCallUtils;

public class P2PCallRinger {
    private static final String TAG = "P2PCallRinger";
    /**
     * Message codes handled by the worker's Handler.
     */
    private static final int PLAY_RING_ONCE = 1;
    private static final int STOP_RING = 3;
    /**
     * Each VibratorThread pass vibrates for 1500 ms and then sleeps 1500 + 500 = 2000 ms, giving
     * 1.5 s on and 0.5 s off.
     */
    private static final int VIBRATE_LENGTH = 1500; // ms
    private static final int PAUSE_LENGTH = 500; // ms
    private static P2PCallRinger sInstance;
    private Worker mRingThread;
    private Handler mRingHandler;
    /**
     * -1 means unset. The event time is when ring() first asked for sound; the start time is when
     * playback actually began on the worker thread. Their difference spaces repeat rings.
     */
    private long mFirstRingStartTime = -1;
    private long mFirstRingEventTime = -1;
    
    /**
     * Field initializers run inside the private constructor; if the service context is still null
     * here, the getSystemService call on the next field throws.
     */
    Context mContext = P2PCallService.getInstance();

    Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	
    /**
     * Stays the system default ringtone until setCustomRingtoneUri supplies a non-null URI.
     */
    Uri mCustomRingtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
    P2PCallRingtone mRingtone;
    VibratorThread mVibratorThread;
    /**
     * Loop condition for VibratorThread; clearing it ends the loop at its next check, up to 2 s
     * later.
     */
    boolean mContinueVibrating;

    /**
     * A thread that owns a Looper. The constructor blocks until run() has prepared and published
     * the looper, so getLooper never returns null once construction finishes.
     */
    private class Worker implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        Worker(String name) {
            Thread t = new Thread(null, this, name);
            t.start();
            synchronized (mLock) {
                // Interrupts are swallowed and the wait resumes, so construction always ends with
                // a ready looper.
                while (mLooper == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
        
        public Looper getLooper() {
            return mLooper;
        }
    
        public void run() {
            // Preparing and publishing the looper under the same lock the constructor waits on
            // means the notify cannot happen before the constructor starts waiting.
            synchronized (mLock) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            Looper.loop();
        }
        
        public void quit() {
            P2PCallUtils.logd(TAG, "Ringer : quit loop!!");
            mLooper.quit();
        }
    }
    
    private class VibratorThread extends Thread {
        public void run() {
            while (mContinueVibrating) {
                mVibrator.vibrate(VIBRATE_LENGTH);
                SystemClock.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
            }
        }
    }    
    
    /** Private constructor; use getInstance(). */
    private P2PCallRinger() {
    }

    /**
     * Returns the singleton ringer instance, creating it on first use.
     */
    
    public static P2PCallRinger getInstance() {        

    	// Locking on the class lets only one caller create the instance; later calls just log and
    	// return it.
    	synchronized (P2PCallRinger.class) {
    		if (sInstance == null) {
    			sInstance = new P2PCallRinger();
    		} else {
    			P2PCallUtils.logd("P2PCallRinger", "init() called multiple times!  sInstance = " + sInstance);
    		}
    		return sInstance;
    	}
    }
    
    /**
     * A null URI is ignored and the previous ringtone URI is kept.
     */
    public void setCustomRingtoneUri(Uri uri) {
        if (uri != null) {
            mCustomRingtoneUri = uri;
        }
    }    
    
    /**
     * Starts the ringtone and/or vibrator. 
     */
    public void ring() {

    	synchronized(this) {
            // The null check keeps repeated ring() calls from starting a second vibrator loop.
            if (shouldVibrate() && mVibratorThread == null) {
                mContinueVibrating = true;
                mVibratorThread = new VibratorThread();
                mVibratorThread.start();
            }
            
            // Skip the ringtone when the ring volume requires it; the vibrator may still run.
            if (!isConditionToSkipRing()) {
                makeLooper();

                // First call: record the time and play at once. Later calls: if the ringtone
                // started at 1150 ms and the first event was at 1000 ms, the next play is delayed
                // by 150 ms. The handler skips play while the ringtone is already playing.
                if (mFirstRingEventTime < 0) {
                    mFirstRingEventTime = SystemClock.elapsedRealtime();
                    mRingHandler.sendEmptyMessage(PLAY_RING_ONCE);
                } else {
                    // For repeat rings, figure out by how much to delay
                    // the ring so that it happens the correct amount of
                    // time after the previous ring
                    if (mFirstRingStartTime > 0) {
                        // Delay subsequent rings by the delta between event
                        // and play time

                        long delayMillis = mFirstRingStartTime - mFirstRingEventTime;

                        P2PCallUtils.logd(TAG, "delaying ring by " + delayMillis);

                        mRingHandler.sendEmptyMessageDelayed(PLAY_RING_ONCE, delayMillis);
                    } else {
                        // We've gotten two ring events so far, but the ring
                        // still hasn't started. Reset the event time to the
                        // time of this event to maintain correct spacing.
                        mFirstRingEventTime = SystemClock.elapsedRealtime();
                    }
                }
            }
    	}
    }    

    /**
     * Stops the ringtone and/or vibrator. 
     */
    public void stopRing() {
    	synchronized(this) {
    		P2PCallUtils.logd(TAG, "stopRing()...");

    		if (mRingHandler != null) {
    			// Dropping queued PLAY_RING_ONCE messages keeps playback from starting after the
    			// stop. The ringtone travels in the message because mRingtone is cleared right
    			// after on this thread, and the worker thread does the actual stop and quits its
    			// looper. Nulling the handler and thread makes the next ring() build a fresh
    			// Worker.
    			mRingHandler.removeCallbacksAndMessages(null);

    			Message msg = mRingHandler.obtainMessage(STOP_RING);
    			msg.obj = mRingtone;
    			mRingHandler.sendMessage(msg);
    			mRingThread = null;
    			mRingHandler = null;
    			mRingtone = null;
    			mFirstRingEventTime = -1;
    			mFirstRingStartTime = -1;
    		} else {
    			P2PCallUtils.logd(TAG, "- stopRing: null mRingHandler!");
    		}

    		// Clearing the flag ends the loop; nulling the thread lets a later ring() start a new
    		// one.
    		if (mVibratorThread != null) {
    			P2PCallUtils.logd(TAG, "- stopRing: cleaning up vibrator thread...");
    			mContinueVibrating = false;
    			mVibratorThread = null;
    		}

    		// Runs whether or not a vibrator thread existed, and cuts off any vibration in
    		// progress.
    		mVibrator.cancel();	

    	}
    }

    /**
     * When the sound-exception property is true, normal ringer mode never skips, and other modes
     * skip only when the last audible ring volume is 0. Otherwise sound is skipped whenever the
     * current ring stream volume is 0, whatever the ringer mode. The vibrator is decided
     * separately in ring(), so it can still run when sound is skipped.
     */
    private boolean isConditionToSkipRing() {
    	boolean result = false;
 
    	AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	boolean mIsSoundException = false;
    	
    	mIsSoundException = SystemProperties.getBoolean("ro.lge.audio_soundexception", false);
    	P2PCallUtils.logd(TAG,"mIsSoundException : " +mIsSoundException);
    	
    	if(mIsSoundException) {
    	    	P2PCallUtils.logd(TAG,"audiomode : " +audioManager.getRingerMode());

    	    	int ringerMode = audioManager.getRingerMode();
    	    	
    	    	if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {
    	    		result = false;
    	    	} else {
    	    		P2PCallUtils.logd(TAG,"volume : " + audioManager.getLastAudibleStreamVolume(AudioManager.STREAM_RING));

	    			if (audioManager.getLastAudibleStreamVolume(AudioManager.STREAM_RING) == 0) {	    	    			
	        			P2PCallUtils.logd(TAG, "skipping ring because last audible is zero");
	        			result = true;
	        		} else {
	    	    		P2PCallUtils.logd(TAG,"keep going ring although volume is zero because of LGE headset/BT sound exception scenario");
	    				
	    				result = false;
	    			}
    	    	}
    	}
    	else {
    		if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
        		P2PCallUtils.logd(TAG, "skipping ring because volume is zero");
        		result = true;
        	}
    	}
    	
    	return result;
    }

    boolean shouldVibrateWithRing() {

    	// Only a stored value of exactly 1 counts as vibrate-with-ring; any other value counts as
    	// off.
    	return (P2PCallUtils.queryCallSettingValueByKey(mContext, "use_vibration") 
    			== 1);

    }

    boolean shouldVibrate() {
    	boolean result = true;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // With vibrate-with-ring on, every mode except silent vibrates; with it off, only vibrate
        // mode does. For example, normal mode with the setting off gives false.
        if (shouldVibrateWithRing()) {
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            	result =  false;
            } else {
            	result =  true;
            }
        } else {
            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
            	result =  false;
            } else {
            	result =  true;
            }
        }
        	
        return result;    	
    }

    private P2PCallRingtone getRingtone(Context context, Uri ringtoneUri) {
        // Any exception while creating the ringtone or setting its URI returns null;
        // PLAY_RING_ONCE then plays nothing.
        try {
            P2PCallRingtone r = new P2PCallRingtone(context);
            r.setUri(ringtoneUri);
            return r;
        } catch (Exception ex) {
        	P2PCallUtils.loge(TAG, "Failed to open ringtone " + ringtoneUri + ": " + ex);
            return null;
        }
    }
    

    /**
     * Builds the thread and handler only when none exists, so a single Worker serves all ring()
     * calls until stopRing clears it.
     */
    private void makeLooper() {
        if (mRingThread == null) {
        	mRingThread = P2PCallRinger.this.new Worker("ringer");

        	mRingHandler = new Handler(mRingThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    	
                        case PLAY_RING_ONCE:
                        	P2PCallUtils.logd(TAG, "mRingHandler: PLAY_RING_ONCE...");

                            // Skips creation when a STOP_RING is already queued behind this
                            // message. The check is repeated under the ringer lock because
                            // stopRing posts STOP_RING under that same lock from another thread;
                            // without it, a fresh ringtone could be stored after stopRing cleared
                            // mRingtone and would never be stopped.
                            if (mRingtone == null && !hasMessages(STOP_RING)) {
                                // create the ringtone with the uri
                            	P2PCallUtils.logd(TAG, "creating ringtone: " + mCustomRingtoneUri);
                            	P2PCallRingtone r = getRingtone(mContext, mCustomRingtoneUri);
                                synchronized (P2PCallRinger.this) {
                                    if (!hasMessages(STOP_RING)) {
                                        mRingtone = r;
                                        if (mRingtone != null) {
                                            mRingtone.setStreamType(AudioManager.STREAM_RING);
                                        }
                                    }
                                }
                            }
                            
                            // mRingtone may still be null here if the ringtone could not
                            // be created, so check it before playing.
                            //
                            // Also we should make sure we're not already playing, since
                            // ring() may have been called twice in a row.
                            P2PCallRingtone r = mRingtone;  // Explicit copy for thread safety
                            P2PCallUtils.logd(TAG, "r: " + r);
                            if (r != null && !hasMessages(STOP_RING)) {
                                if (!r.isPlaying()) {                                    
                                	r.play(true);
                                    synchronized (P2PCallRinger.this) {
                                        // Only the first real playback start is recorded; ring()
                                        // uses it to space later rings.
                                        if (mFirstRingStartTime < 0) {
                                            mFirstRingStartTime = SystemClock.elapsedRealtime();
                                        }
                                    }
                                }
                            }
                            
                            break;
                        case STOP_RING:

                        	P2PCallUtils.logd(TAG, "mRingHandler: STOP_RING...");
                            // Reads the ringtone carried by the message because stopRing has
                            // already cleared the shared field.
                            P2PCallRingtone r1 = (P2PCallRingtone) msg.obj;
                            if (r1 != null) {
                                r1.stop();
                            } else {
                            	P2PCallUtils.logd(TAG, "- STOP_RING with null ringtone!  msg = " + msg);
                            }
                            // The "ringer" thread is finished working
                            getLooper().quit();
                            
                            break;
                    }
                }
            };
        }
    }     
}
