// Stand-in for the device firmware's hands-free client call: a call as the audio gateway reports it.
package com.lge.bluetooth.hfpclient;

public class LGBluetoothHandsfreeClientCall {
    private final int mId, mState;
    private final String mNumber;
    private final boolean mMultiParty, mOutgoing;

    public LGBluetoothHandsfreeClientCall(int id, int state, String number, boolean multiParty, boolean outgoing) {
        mId = id;
        mState = state;
        mNumber = number;
        mMultiParty = multiParty;
        mOutgoing = outgoing;
    }

    public int getId() {
        return mId;
    }

    public int getState() {
        return mState;
    }

    public String getNumber() {
        return mNumber;
    }

    public boolean isMultiParty() {
        return mMultiParty;
    }

    public boolean isOutgoing() {
        return mOutgoing;
    }
}
