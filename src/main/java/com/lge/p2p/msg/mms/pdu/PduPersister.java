package com.lge.p2p.msg.mms.pdu;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.lge.p2p.msg.mms.MmsException;

/**
 * Loads messages from the phone's MMS store; hands on to the platform's MMS library.
 */
public class PduPersister {
    private final com.google.android.mms.pdu.PduPersister mPersister;

    private PduPersister(com.google.android.mms.pdu.PduPersister persister) {
        mPersister = persister;
    }

    public static PduPersister getPduPersister(Context context) {
        // A new wrapper on each call, around the platform persister for the context.
        return new PduPersister(com.google.android.mms.pdu.PduPersister.getPduPersister(context));
    }

    public GenericPdu load(Uri uri) throws MmsException {
        try {
            return GenericPdu.of(mPersister.load(uri));
        } catch (com.google.android.mms.MmsException e) {
            // The platform exception is kept as the cause.
            throw new MmsException(e);
        }
    }

    /** Loads the message once delayMillis have passed, for a store that is still writing it. */
    public GenericPdu loadDelayed(Uri uri, long delayMillis) throws MmsException {
        // Blocks the calling thread for the whole delay, so this does not belong on the main
        // thread.
        SystemClock.sleep(delayMillis);
        return load(uri);
    }

    public static byte[] getBytes(String data) {
        // Turns a string into the bytes that part and header fields take.
        return com.google.android.mms.pdu.PduPersister.getBytes(data);
    }
}
