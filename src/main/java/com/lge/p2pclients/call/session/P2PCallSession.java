/*
 * Holds the mutable record of one call: id, number, name, label, state codes, multiparty, outgoing
 * and final flags, start time, country ISO and subscription. setState keeps the previous state and
 * stamps the start time when a call becomes active from a dialing, alerting, incoming or waiting
 * state. getDuration then measures the elapsed time from that stamp. convertToSessionState maps
 * external integer call states onto the State constants, and toString formats a subset of the
 * fields for logging.
 */
package com.lge.p2pclients.call.session;

import android.text.TextUtils;

import com.lge.p2pclients.call.utils.P2PCallUtils;

public class P2PCallSession {

    private static final String TAG = "P2PCallSession";
    /**
     * Codes 0 to 7; convertToSessionState maps each input of the same value onto these constants,
     * so renumbering them changes that mapping.
     */
    public static class State {

        public static final int CALL_STATE_ACTIVE = 0;

        public static final int CALL_STATE_HELD = 1;

        public static final int CALL_STATE_DIALING = 2;

        public static final int CALL_STATE_ALERTING = 3;

        public static final int CALL_STATE_INCOMING = 4;

        public static final int CALL_STATE_WAITING = 5;

        public static final int CALL_STATE_HELD_BY_RESPONSE_AND_HOLD = 6;

        public static final int CALL_STATE_TERMINATED = 7;
   }

    private int mId;

    private String mNumber;

    private boolean mMultiParty;

    private boolean mOutgoing;

    private String mName;

    private String mLabel;

    private int mState;

    private long mStartTime;

    private int mPrevState;

    private boolean mIsFinal;

    private String mCountryIso;

    private int mSubscription;

    /**
     * The four-argument constructor below skips initSession, so the fields it does not set keep
     * Java defaults: null strings, and 0 for mPrevState and mStartTime.
     */
    public P2PCallSession() {
        initSession();
    }

    public P2PCallSession(int id, int state, String number, boolean isMultiParty) {
        mId = id;
        mState = state;
        mNumber = number;
        mMultiParty = isMultiParty;
    }

    /**
     * -1 marks an unset id and state, and a start time of 0 makes getDuration return -1;
     * mCountryIso is left unchanged here.
     */
    public void initSession() {
        P2PCallUtils.logd(TAG, "initSession");
        mId = -1;
        mState = -1;
        mNumber = "";
        mMultiParty = false;
        mOutgoing = false;
        mName = "";
        mLabel = "";
        mStartTime = 0;
        mPrevState = -1;
        mIsFinal = false;
        mSubscription = 0;
    }

    public void setId(int Id) {
        mId = Id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Only the length, or the fact that it is empty, is logged; null counts as empty for
     * TextUtils.isEmpty and is still stored.
     */
    public void setPhoneNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            P2PCallUtils.logd(TAG, "setPhoneNumber : " + number.length());
        } else {
            P2PCallUtils.logd(TAG, "number is empty");
        }
        mNumber = number;
    }

    public String getPhoneNumber() {
        return mNumber;
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            P2PCallUtils.logd(TAG, "setName : " + name.length());
        } else {
            P2PCallUtils.logd(TAG, "name is empty");
        }
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * mPrevState holds just one step of history, overwritten on every call. For example, DIALING
     * (2) to ACTIVE (0) stamps the current time, while HELD (1) to ACTIVE (0) does not, so a
     * resumed call keeps its first start time. Setting ACTIVE twice in a row also leaves the stamp
     * alone.
     */
    public void setState(int state) {
        mPrevState = mState;
        mState = state;
        if (mState == State.CALL_STATE_ACTIVE && (mPrevState == State.CALL_STATE_DIALING
                || mPrevState == State.CALL_STATE_ALERTING
                || mPrevState == State.CALL_STATE_INCOMING
                || mPrevState == State.CALL_STATE_WAITING)) {
            setStartTime(System.currentTimeMillis());
        }
    }

    public int getState() {
        return mState;
    }

    public void setIsMutiParty(boolean isMultiParty) {
        mMultiParty = isMultiParty;
    }

    public boolean getIsMultiParty() {
        return mMultiParty;
    }

    public void setIsOutgoing(boolean out) {
        mOutgoing = out;
    }

    public boolean getIsOutgoing() {
        return mOutgoing;
    }

    public boolean getIsFinal() {
        return mIsFinal;
    }

    public void setIsFinal(boolean isFinal) {
        mIsFinal = isFinal;
    }

    public void setStartTime(long t) {
        mStartTime = t;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * A start time of 0 means the call never became active, giving -1. Otherwise, for a start of
     * 1000 and a current time of 61000, the result is 60000 ms.
     */
    public long getDuration() {
        return (mStartTime == 0) ? -1 : System.currentTimeMillis() - mStartTime;
    }

    public String getCountryIso() {
        return mCountryIso;
    }

    public void setCountryIso(String iso) {
        mCountryIso = iso;
    }

    public void setSubscription(int sub) {
        mSubscription = sub;
    }

    public int getSubscription() {
        return mSubscription;
    }

    /**
     * Inputs 0 to 7 come back unchanged as their State constants; any other value falls through
     * the switch and returns -1, the same unset marker initSession uses.
     */
    public static int convertToSessionState(int call_state) {
        int convertedState = -1;
        switch (call_state) {
            case 0:
                convertedState = State.CALL_STATE_ACTIVE;
                break;
            case 1:
                convertedState = State.CALL_STATE_HELD;
                break;
            case 2:
                convertedState = State.CALL_STATE_DIALING;
                break;
            case 3:
                convertedState = State.CALL_STATE_ALERTING;
                break;
            case 4:
                convertedState = State.CALL_STATE_INCOMING;
                break;
            case 5:
                convertedState = State.CALL_STATE_WAITING;
                break;
            case 6:
                convertedState = State.CALL_STATE_HELD_BY_RESPONSE_AND_HOLD;
                break;
            case 7:
                convertedState = State.CALL_STATE_TERMINATED;
                break;
        }

        return convertedState;
    }

    /**
     * Number, name, label, country ISO and subscription are left out of this text.
     */
    @Override
    public String toString() {
        String state = "\nstate = " + getState();
        String id = "\nid = " + getId();
        String isMultiParty = "\nisMultiParty = " + getIsMultiParty();
        String isOutGoing = "\nisoutGoing = " + getIsOutgoing();
        String isFinal = "\nisFinal = " + getIsFinal();
        String startTime = "\nStartTime = " + getStartTime();
        return "P2PCallSession {" + state + id + isMultiParty + isOutGoing + isFinal
                + startTime + "\n}";
    }
}
