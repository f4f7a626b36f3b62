package com.lge.p2p.msg.Connect;

import android.content.Context;
import android.content.Intent;

import com.lge.qpair.api.r2.IPeerContext;

/**
 * One kind of message relayed between the paired devices. The sending side fills the fields and
 * calls doSend with the peer service; the receiving side parses the peer's intent in doSomething.
 */
public abstract class P2PUnit {
    protected Context mContext;
    protected String mTag;
    protected String mCategory;
    protected String mIntentName;
    protected String mArrayName;
    protected String mAddress;
    protected String mName;
    protected String mDate;
    protected String mBody;
    protected String mMsgId;
    protected String mMmsId;
    protected String mCurrentCountryIso;
    protected byte[] mMmsBody;
    protected IPeerContext mPeerservice;

    public P2PUnit(Context context) {
        mContext = context;
        // For example "P2P_P2PUnitSendSms" in that subclass.
        mTag = "P2P_" + getClass().getSimpleName();
    }

    abstract boolean doParse(Intent intent, int permission);

    /**
     * The int is the "result" extra that P2PReceiverService passes.
     */
    abstract boolean doSomething(Intent intent, int permission);

    abstract boolean doSend();

    abstract boolean doSendFail();

    /** Sends this unit to the peer through the given peer service; false if it was not sent. */
    public boolean doSend(IPeerContext peerservice) {
        // Set before doSend() is called, so doSend() can use it.
        mPeerservice = peerservice;
        return doSend();
    }
}
