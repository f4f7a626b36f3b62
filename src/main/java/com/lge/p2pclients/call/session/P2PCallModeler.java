/*
 * Keeps the calls relayed from a phone as P2PCallSession records keyed by call id, and derives one
 * modeler state (idle, ringing, offhook) from them. Call events arrive as an Intent or as one of
 * two Bluetooth hands-free call types. Each event is copied into a temporary session, matched to a
 * stored session (the ringing one, or the one with the same id), and merged in by
 * updateSessionInfo. After each state update, updateModlerState recomputes the modeler state from
 * the stored sessions and drives wake locks, audio mode, ringing and the floating call view
 * through TabletSideAction. Caller details that arrive through updateCallInfo mark a session
 * final, so later events stop overwriting its number, name and label.
 */
package com.lge.p2pclients.call.session;

import android.bluetooth.BluetoothHeadsetClientCall;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClientCall;
import com.lge.p2pclients.call.P2PCallService;
import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.utils.P2PCallUtils;

import java.util.ArrayList;

public class P2PCallModeler {

    private static final String TAG = "P2PCallModeler";

    /**
     * Values for mState only. They are separate from the per-session states (-1, 0 to 7) stored in
     * mCalls and queried by getCallInStateFromMap.
     */
    public static final int MODELER_STATE_IDLE = 0;
    public static final int MODELER_STATE_RINGING = 1;
    public static final int MODELER_STATE_OFFHOOK = 2;

    /**
     * Outside initState, only updateModlerState changes this. It compares the old value with the
     * new one so that wake locks are switched and the floating view is started or updated on
     * transitions.
     */
    private int mState;
    /**
     * Set only when the foreground call is outgoing. While true, offhook updates skip the
     * wake-lock switch, the floating view update and the audio mode change. It is cleared by the
     * ringing and idle branches or by setIsOutgoingDisconnect.
     */
    private boolean mOutgoingAudio = false;

    /**
     * Both locks stay null when createWakeLock finds no service instance; the acquire and release
     * helpers then do nothing.
     */
    private PowerManager.WakeLock mFullWakeLock;
    private PowerManager.WakeLock mPartialWakeLock;

    /**
     * Keyed by call id. A ringing session created before an id is known can sit under -1 until
     * getRingingCall re-keys it.
     */
    private final SparseArray<P2PCallSession> mCalls = new SparseArray<P2PCallSession>();

    public P2PCallModeler() {
        mState = MODELER_STATE_IDLE;
        createWakeLock();
    }

    /**
     * Intent path for a new ringing call. The temporary session gets number, name, label, ISO and
     * subscription from the extras but no id or state. It is merged into the stored ringing
     * session (created if none exists), and then the modeler state is recomputed.
     */
    public P2PCallSession onNewRingingfromIntent(Intent intent) {
        P2PCallUtils.logd(TAG, "onNewRingingfromIntent");

        P2PCallSession call = makeCallfromIntent(intent);
        if (!TextUtils.isEmpty(call.getPhoneNumber())) {
            // Only the number's length is logged, never its digits.
            P2PCallUtils.logd(TAG, "ringingCall : " + call.getPhoneNumber().length());
        }

        P2PCallSession ringingCall = getRingingCall(mCalls, call, true);
        if (ringingCall == null) {
            return ringingCall;
        }

        // A session created by getRingingCall has no state yet, and the intent session supplies
        // none, so the state is chosen here from the tablet-side phone state. For example, a phone
        // state other than CALL_STATE_IDLE gives 5 (waiting).
        if (ringingCall.getState() == -1) {
            // if the phone is already in a call, the ringing call state is waiting (5), otherwise incoming (4)
            if (TabletSideAction.getInstance().getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
                ringingCall.setState(5);
            } else {
                ringingCall.setState(4);
            }
        }

        // P2PCALL update SessionInfo
        updateSessionInfo(ringingCall, call);

        P2PCallUtils.logd(TAG, " mCalls : " + mCalls.size());
        for (int i = 0; i < mCalls.size(); i++) {
            P2PCallUtils.logd(TAG, " call[" + i + "]" + mCalls.valueAt(i).getId() + " : "
                    + mCalls.valueAt(i).getState());
        }

        // Runs after the merge so that the new ringing session moves the modeler into the ringing
        // state.
        updateModlerState();

        return ringingCall;
    }

    /**
     * Bluetooth incoming or waiting path. Unlike the intent path, the state comes from the
     * converted Bluetooth state, and the modeler state is recomputed by the calling
     * updateCallState, not here.
     */
    private P2PCallSession onNewRingingFromBluetoothClientCall(LGBluetoothHandsfreeClientCall call) {
        P2PCallUtils.logd(TAG, "onNewRingingFromBluetoothClientCall");

        final P2PCallSession session = makeCallfromBluetoothHandsfreeCall(call);
        if (!TextUtils.isEmpty(session.getPhoneNumber())) {
            P2PCallUtils.logd(TAG, "ringingCall : " + session.getPhoneNumber().length());
        } else {
            P2PCallUtils.logd(TAG, "number is empty");
        }

        return getRingingSCall(session);
    }

    private P2PCallSession onNewRingingFromQCBluetoothClientCall(BluetoothHeadsetClientCall call) {
        P2PCallUtils.logd(TAG, "onNewRingingFromQCBluetoothClientCall");

        final P2PCallSession session = makeCallfromQCBluetoothHandsfreeCall(call);
        if (!TextUtils.isEmpty(session.getPhoneNumber())) {
            P2PCallUtils.logd(TAG, "ringingCall : " + session.getPhoneNumber().length());
        } else {
            P2PCallUtils.logd(TAG, "number is empty");
        }

        return getRingingSCall(session);
    }

    /**
     * Shared tail of both Bluetooth ringing paths: find or create the ringing session, merge the
     * event into it, and request phonebook details while the session is not yet final.
     */
    private P2PCallSession getRingingSCall(P2PCallSession session) {
        P2PCallSession ringingCall = getRingingCall(mCalls, session, true);
        if (ringingCall == null) {
            return ringingCall;
        }
        // P2PCALL update SessionInfo
        updateSessionInfo(ringingCall, session);

        P2PCallUtils.logd(TAG, " mCalls : " + mCalls.size());

        // Once updateCallInfo has marked the session final, no further query is sent. Sessions
        // without a number are never queried.
        if (!ringingCall.getIsFinal() && !TextUtils.isEmpty(ringingCall.getPhoneNumber())) {
            TabletSideAction.getInstance().sendQueryPBInfo(ringingCall.getId(),
                    P2PCallUtils.removeHyphen(ringingCall.getPhoneNumber()));
        }

        for (int i = 0; i < mCalls.size(); i++) {
            P2PCallUtils.logd(TAG, " call[" + i + "]" + mCalls.valueAt(i).getId() + " : "
                    + mCalls.valueAt(i).getState());
        }

        return ringingCall;
    }

    /**
     * Routes on the raw Bluetooth state before any conversion: 4 and 5 go to the ringing path, and
     * every other state goes to the id-based update path. The returned session is only logged; the
     * modeler state is always recomputed afterward.
     */
    public void updateCallState(LGBluetoothHandsfreeClientCall call) {
        P2PCallSession session;

        // 4: incoming, 5: waiting
        if (call.getState() == 4 || call.getState() == 5) {
            session = onNewRingingFromBluetoothClientCall(call);
        } else {
            session = onCallStateChange(call);
        }

        P2PCallUtils.logd(TAG, "[updateCallState] session : " + session);

        P2PCallUtils.logd(TAG, " mCalls : " + mCalls.size());
        for (int i = 0; i < mCalls.size(); i++) {
            P2PCallUtils.logd(TAG, " call[" + i + "]" + mCalls.valueAt(i).getId() + " : "
                    + mCalls.valueAt(i).getState());
        }

        updateModlerState();
    }

    /**
     * Same routing as the overload above, for the platform BluetoothHeadsetClientCall type.
     */
    public void updateCallState(BluetoothHeadsetClientCall call) {
        P2PCallSession session;

        // 4: incoming, 5: waiting
        if (call.getState() == 4 || call.getState() == 5) {
            session = onNewRingingFromQCBluetoothClientCall(call);
        } else {
            session = onCallStateChange(call);
        }

        P2PCallUtils.logd(TAG, "[updateCallState] session : " + session);

        P2PCallUtils.logd(TAG, " mCalls : " + mCalls.size());
        for (int i = 0; i < mCalls.size(); i++) {
            P2PCallUtils.logd(TAG, " call[" + i + "]" + mCalls.valueAt(i).getId() + " : "
                    + mCalls.valueAt(i).getState());
        }

        updateModlerState();
    }

    /**
     * Applies caller details for a call id. An id of -1 is ignored. The details are merged only
     * when a session with that id is stored and its number matches on the last 8 digits; otherwise
     * they are dropped. The modeler state is not recomputed here.
     */
    public void updateCallInfo(int id, String sPhoneNumber, String sName, String sType, String countryIso, int subscription) {
        if (id == -1) {
            return;
        }

        P2PCallSession session = new P2PCallSession();
        session.setId(id);
        session.setPhoneNumber(sPhoneNumber);
        session.setName(sName);
        session.setLabel(sType);
        // The source is marked final, but updateSessionInfo checks finality on the stored session.
        // A stored session that is not yet final still takes this number, name and label, and only
        // then becomes final.
        session.setIsFinal(true);
        session.setCountryIso(countryIso);
        session.setSubscription(subscription);

        P2PCallSession call = mCalls.get(session.getId());
        // Example: a stored "5551234567" and an incoming "+15551234567" both end in "51234567", so
        // they match.
        if ((call != null) && (isMinMatchNumbers(sPhoneNumber, call.getPhoneNumber()))) {
            updateSessionInfo(call, session);
        }
    }

    /**
     * Non-ringing update from the vendor Bluetooth call type: converts it and merges it by id.
     */
    private P2PCallSession onCallStateChange(LGBluetoothHandsfreeClientCall call) {
        P2PCallUtils.logd(TAG, "onCallStateChange");

        P2PCallSession session = makeCallfromBluetoothHandsfreeCall(call);
        P2PCallUtils.logd(TAG, "makeCallfromBluetoothHandsfreeCall : " + session);
        return getUpdateCall(session);
    }

    /**
     * Same as above for the platform Bluetooth call type.
     */
    private P2PCallSession onCallStateChange(BluetoothHeadsetClientCall call) {
        P2PCallUtils.logd(TAG, "onCallStateChange");

        P2PCallSession session = makeCallfromQCBluetoothHandsfreeCall(call);
        P2PCallUtils.logd(TAG, "makeCallfromQCBluetoothHandsfreeCall : " + session);
        return getUpdateCall(session);
    }

    /**
     * Merges an update into the stored session with the same id. The matching session is created
     * only for states other than 7 and -1, so a terminated event for an unknown id adds nothing
     * and returns null.
     */
    private P2PCallSession getUpdateCall(P2PCallSession session) {
        // no new session for terminated (7) or unknown (-1) states
        boolean createCall = (session.getState() != 7)
                && (session.getState() != -1);

        P2PCallSession updateCall = getCallByIdFromMap(mCalls, session, createCall);
        if (updateCall == null) {
            return updateCall;
        }
        // P2PCALL update SessionInfo
        updateSessionInfo(updateCall, session);
        // Same phonebook query as the ringing path, so a number that first appears on a later
        // state change is still looked up.
        if (!updateCall.getIsFinal() && !TextUtils.isEmpty(updateCall.getPhoneNumber())) {
            TabletSideAction.getInstance().sendQueryPBInfo(updateCall.getId(),
                    P2PCallUtils.removeHyphen(updateCall.getPhoneNumber()));
        }

        return updateCall;
    }

    /**
     * The result has no id or state set; the caller supplies the state.
     */
    private P2PCallSession makeCallfromIntent(Intent intent) {
        P2PCallSession tmpCall = new P2PCallSession();
        updateCallerInfoFromIntent(tmpCall, intent);
        return tmpCall;
    }

    private P2PCallSession makeCallfromBluetoothHandsfreeCall(LGBluetoothHandsfreeClientCall call) {
        P2PCallSession tmpCall = new P2PCallSession();
        updateCallerInfoFromBluetoothCall(tmpCall, call);
        return tmpCall;
    }

    private P2PCallSession makeCallfromQCBluetoothHandsfreeCall(BluetoothHeadsetClientCall call) {
        P2PCallSession tmpCall = new P2PCallSession();
        updateCallerInfoFromQCBluetoothCall(tmpCall, call);
        return tmpCall;
    }

    /**
     * A number rejected by checkPhoneNumberCases is not stored, and the name becomes the localized
     * unknown-caller string instead. A missing subscription extra gives 0, which updateSessionInfo
     * treats as no value.
     */
    private void updateCallerInfoFromIntent(P2PCallSession call, Intent intent) {
        P2PCallUtils.logd(TAG, "updateCallerInfoFromIntent");

        Context context = P2PCallService.getInstance();

        String callerNumber = intent.getStringExtra("_phone_number");
        if (!P2PCallUtils.checkPhoneNumberCases(callerNumber)) {
            call.setName(context.getResources().getString(R.string.p2pcall_unknown));
        } else {
            call.setPhoneNumber(callerNumber);
            call.setName(intent.getStringExtra("_name"));
        }
        call.setLabel(intent.getStringExtra("_msg_label"));
        call.setCountryIso(intent.getStringExtra("_country_iso"));
        call.setSubscription(intent.getIntExtra("_subscription", 0));
    }

    /**
     * Stores the state converted through convertToSessionState, not the raw Bluetooth value that
     * updateCallState tested.
     */
    private void updateCallerInfoFromBluetoothCall(P2PCallSession session, LGBluetoothHandsfreeClientCall call) {
        session.setId(call.getId());
        session.setIsMutiParty(call.isMultiParty());
        session.setIsOutgoing(call.isOutgoing());
        String number = P2PCallUtils.removeHyphen(call.getNumber());
        session.setPhoneNumber(number);
        session.setState(P2PCallSession.convertToSessionState(call.getState()));
    }

    /**
     * Field-for-field the same mapping as the vendor variant above.
     */
    private void updateCallerInfoFromQCBluetoothCall(P2PCallSession session, BluetoothHeadsetClientCall call) {
        session.setId(call.getId());
        session.setIsMutiParty(call.isMultiParty());
        session.setIsOutgoing(call.isOutgoing());
        String number = P2PCallUtils.removeHyphen(call.getNumber());
        session.setPhoneNumber(number);
        session.setState(P2PCallSession.convertToSessionState(call.getState()));
    }

    /**
     * Finds the stored session in state 4 or 5. When none exists and createIfMissing is set, a
     * blank session is stored under the incoming id, and its fields are filled later by
     * updateSessionInfo. A found session still keyed under -1 is moved to the incoming id once
     * that id is known.
     */
    private P2PCallSession getRingingCall(SparseArray<P2PCallSession> map, P2PCallSession session, boolean createIfMissing) {
        P2PCallSession ringingCall = null;

        P2PCallUtils.logd(TAG, "getRingingCall : " + session.getId());

        ArrayList<P2PCallSession> ringngCall = getCallInStateFromMap(4, 5);

        int index = -1;
        if (session != null) {
            P2PCallUtils.logd(TAG, "ringngCall size : " + ringngCall.size());
            // The loop keeps the last matching session, and index is that session's position
            // within the filtered list.
            for (int i = 0; i < ringngCall.size(); i++) {
                P2PCallSession tmpCall = ringngCall.get(i);
                index = i;
                ringingCall = tmpCall;
            }
            P2PCallUtils.logd(TAG, "index : " + index);

            if (ringingCall == null && createIfMissing) {
                ringingCall = new P2PCallSession();
                mCalls.put(session.getId(), ringingCall);
            } else if ((index != -1) && (ringingCall.getId() == -1) && (session.getId() != -1)) {
                mCalls.removeAt(index);
                mCalls.put(session.getId(), ringingCall);
            }
        } else {
            return ringingCall;
        }

        return ringingCall;
    }

    /**
     * SparseArray iterates keys in ascending order, so the list follows call ids from lowest to
     * highest, and callers that take get(0) pick the lowest id. A call is added once for each
     * requested state it equals.
     */
    private ArrayList<P2PCallSession> getCallInStateFromMap(int... state) {
        ArrayList<P2PCallSession> hasStatecall = new ArrayList<P2PCallSession>();
        for (int i = 0; i < mCalls.size(); i++) {
            P2PCallSession call = mCalls.valueAt(i);
            P2PCallUtils.logd(TAG, "[getCallInStateFromMap] call[" + i + "] : " + call.getState() + " id : " + call.getId());
            for (int s : state) {
                P2PCallUtils.logd(TAG, "[getCallInStateFromMap] state : " + s);
                if (s == call.getState()) {
                    hasStatecall.add(call);
                }
            }
        }
        return hasStatecall;
    }

    /**
     * Looks up the stored session by id, creating it only when allowed. An id of -1 returns null.
     * When a stored session exists, initSession is called on it if it had no number and a number
     * now arrives. It is also called if both numbers are present and their last 8 digits differ.
     * In both cases the session stays under the same key, and the merge that follows refills it.
     */
    private P2PCallSession getCallByIdFromMap(SparseArray<P2PCallSession> map, P2PCallSession session, boolean createIfMissing) {
        P2PCallUtils.logd(TAG, "getCallByIdFromMap()");
        P2PCallSession call = null;

        P2PCallUtils.logd(TAG, "session id is " + session.getId());
        P2PCallUtils.logd(TAG, "matchCall : " + map.get(session.getId()) + " / " + mCalls.get(session.getId()) );

        if (session.getId() != -1) {
            call = map.get(session.getId());
            if (call == null) {
                call = createNewCall(createIfMissing, session);
            } else {
                if (TextUtils.isEmpty(call.getPhoneNumber())) {
                    if (!TextUtils.isEmpty(session.getPhoneNumber())) {
                        // reset the stored session because a number has arrived
                        call.initSession();
                    }
                } else {
                    String sCallNumber = P2PCallUtils.removeHyphen(call.getPhoneNumber());
                    final String number = PhoneNumberUtils.stripSeparators(sCallNumber);
                    String sSessionNumber = P2PCallUtils.removeHyphen(session.getPhoneNumber());
                    final String sessionNumber = PhoneNumberUtils.stripSeparators(sSessionNumber);

                    if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(sessionNumber)) {
                        int numlength = number.length();
                        String number1 = number;
                        // Numbers of 8 digits or fewer are compared whole. For example,
                        // "0212345678" versus "0298765432" compares "12345678" with "98765432",
                        // which differ, so the stored session is reset.
                        if(numlength > 8){
                            number1 = number.substring(numlength - 8);
                        }
                        int sessionleng = sessionNumber.length();
                        String number2 = sessionNumber;
                        if(sessionleng > 8){
                            number2 = sessionNumber.substring(sessionleng - 8);
                        }
                        if (!number1.equals(number2)) {
                            call.initSession();
                        }
                    }
                }
            }
        } else {
        	P2PCallUtils.logd(TAG, "session id is null");
        }

        return call;
    }

    /**
     * Returns true when both numbers are empty, false when only one is empty, and otherwise true
     * only if the last 8 characters agree. Hyphens, separators and whatever removeChars drops are
     * removed first. For example, "1234" against an empty string gives false.
     */
    private boolean isMinMatchNumbers(String srcNumber, String descNumber) {
        boolean matches = true;

        String src = P2PCallUtils.removeHyphen(srcNumber);
        final String number = P2PCallUtils.removeChars(PhoneNumberUtils.stripSeparators(src));

        String desc = P2PCallUtils.removeHyphen(descNumber);
        final String compareNumber = P2PCallUtils.removeChars(PhoneNumberUtils.stripSeparators(desc));

        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(compareNumber)) {
            int numlength = number.length();
            String number1 = number;
            if (numlength > 8) {
                number1 = number.substring(numlength - 8);
            }
            int sessionleng = compareNumber.length();
            String number2 = compareNumber;
            if (sessionleng > 8) {
                number2 = compareNumber.substring(sessionleng - 8);
            }
            if (!number1.equals(number2)) {
                matches = false;
            }
        } else if (TextUtils.isEmpty(number) && TextUtils.isEmpty(compareNumber)) {
            matches = true;
        } else {
            matches = false;
        }

        return matches;
    }

    /**
     * When creation is allowed, the new session carries only the id and is stored at once.
     * Everything else comes from the following merge.
     */
    private P2PCallSession createNewCall(boolean createIfMissing, P2PCallSession session) {
        P2PCallSession call = null;
        if (createIfMissing) {
            call = new P2PCallSession();
            call.setId(session.getId());
            mCalls.put(session.getId(), call);
        }

        return call;
    }

    /**
     * Merges src into the stored desc with these rules. Id and state are copied only when they are
     * not -1. Number, name and label are copied only when non-empty and while desc is not final.
     * Multi-party and outgoing can only be switched on, never off. Subscription is copied only
     * when nonzero. Final is sticky. The number is formatted with src's ISO, falling back to
     * desc's ISO, which is read before desc's ISO is overwritten at the end.
     */
    private void updateSessionInfo(P2PCallSession desc, P2PCallSession src) {
        if (src.getId() != -1) {
            desc.setId(src.getId());
        }

        if (!TextUtils.isEmpty(src.getPhoneNumber()) && !desc.getIsFinal()) {
            String number = src.getPhoneNumber();
            String iso = src.getCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = desc.getCountryIso();
            }
            P2PCallUtils.logv(TAG, "iso : " + iso);

            // With no ISO on either side, the number is stored exactly as received.
            if (!TextUtils.isEmpty(iso)) {
                String phoneNum = P2PCallUtils.removeHyphen(number.trim());
                number = P2PCallUtils.formatNumberUsingCountryIso(phoneNum, iso);
            }

            desc.setPhoneNumber(number);
        }

        if (!TextUtils.isEmpty(src.getName()) && !desc.getIsFinal()) {
            desc.setName(src.getName());
        } else if (TextUtils.isEmpty(desc.getPhoneNumber())) {
            Context context = P2PCallService.getInstance();
            if (context != null) {
                desc.setName(context.getResources().getString(R.string.p2pcall_unknown));
            }
        }

        if (!TextUtils.isEmpty(src.getLabel()) && !desc.getIsFinal()) {
            desc.setLabel(src.getLabel());
        }

        if (src.getState() != -1) {
            desc.setState(src.getState());
        }

        if (src.getIsMultiParty()) {
            desc.setIsMutiParty(true);
        }

        if (src.getIsOutgoing()) {
            desc.setIsOutgoing(true);
        }

        if (src.getSubscription() != 0) {
            desc.setSubscription(src.getSubscription());
        }

        // Set after the copies above, so details from a final source still land in a desc that was
        // not yet final.
        if (src.getIsFinal()) {
            desc.setIsFinal(true);
        }

        if (!TextUtils.isEmpty(src.getCountryIso())) {
            desc.setCountryIso(src.getCountryIso());
        }
    }

    /**
     * Returns the first session in state 4 or 5, or a new unstored session instead of null.
     * Callers detect the blank result by its state, as hasRingingCall does.
     */
    public P2PCallSession getRingingCall() {
        ArrayList<P2PCallSession> ringngCall = getCallInStateFromMap(4, 5);

        P2PCallUtils.logd(TAG, "[getRingingCall]size : " + ringngCall.size());

        if (ringngCall.size() != 0) {
            return ringngCall.get(0);
        } else {
            return new P2PCallSession();
        }
    }

    /**
     * Relies on the blank session from getRingingCall reporting state -1.
     */
    public boolean hasRingingCall() {
        P2PCallSession call = getRingingCall();
        if (call.getState() != -1) {
            return true;
        }

        return false;
    }

    /**
     * States 2 and 3 take priority. States 0 and 6 are used only when no session is in 2 or 3. For
     * example, sessions in states 6 (id 1) and 3 (id 2) return the state-3 session. With no match,
     * a blank unstored session is returned.
     */
    public P2PCallSession getForegroundCall() {
        ArrayList<P2PCallSession> activecall = getCallInStateFromMap(2, 3);

        P2PCallUtils.logd(TAG, "[getForegroundCall]size : " + activecall.size());
        if (activecall.size() == 0) {
            activecall = getCallInStateFromMap(0, 6);
        }

        P2PCallUtils.logd(TAG, "[getForegroundCall]size : " + activecall.size());
        if (activecall.size() != 0) {
            return activecall.get(0);
        } else {
            return new P2PCallSession();
        }
    }

    public boolean hasForegroundCall() {
        boolean retValue = false;

        P2PCallSession call = getForegroundCall();
        if (call.getState() != -1) {
            retValue = true;
        }

        P2PCallUtils.logd(TAG, "hasForegroundCall() : " + retValue);

        return retValue;
    }

    /**
     * Only state 1 counts here. With no match, a blank unstored session is returned.
     */
    public P2PCallSession getBackgroundCall() {
        ArrayList<P2PCallSession> heldCall = getCallInStateFromMap(1);

        P2PCallUtils.logd(TAG, "[getbackroundCall]size : " + heldCall.size());
        if (heldCall.size() != 0) {
            return heldCall.get(0);
        } else {
            return new P2PCallSession();
        }
    }

    public boolean hasBackgroundCall() {
        boolean retValue = false;

        P2PCallSession call = getBackgroundCall();
        if (call.getState() != -1) {
            retValue = true;
        }

        P2PCallUtils.logd(TAG, "hasBackgroundCall() : " + retValue);

        return retValue;
    }

    /**
     * Checks in priority order: ringing, then foreground or background, then idle. States 7 and -1
     * appear in none of the queried sets, so once every stored call is in one of them, the idle
     * branch runs and clears the map. Each branch also sets the audio mode from the resulting
     * mState.
     */
    private void updateModlerState() {
        int newState;
        Context context = P2PCallService.getInstance();

        if (hasRingingCall()) {
            P2PCallUtils.logd(TAG, "state is ringing");
            // Locks switch only on entry into ringing: the full lock is acquired and the partial
            // lock is released.
            if (mState != MODELER_STATE_RINGING) {
                synchronized (P2PCallModeler.class) {
                    acquireLockWhenIsNotHeld(mFullWakeLock);
                    releaseLockWhenIsHeld(mPartialWakeLock);
                }
            }

            // A running floating view is updated on entry into ringing. It is started only when
            // coming from idle, so a ringing call that arrives while offhook with no view service
            // starts nothing.
            if (P2PCallUtils.getP2PCallFloatingViewService() != null) {
                P2PCallUtils.logd(TAG, "update");
                if (mState != MODELER_STATE_RINGING) {
                    mState = MODELER_STATE_RINGING;
                    TabletSideAction.getInstance().updateCallFloatingViewService();
                }
            } else {
                if (mState == MODELER_STATE_IDLE) {
                    mState = MODELER_STATE_RINGING;
                    TabletSideAction.getInstance().startCallFloatingViewService();
                }
            }

            // Forces ringing even when neither branch above assigned it.
            mState = MODELER_STATE_RINGING;
            mOutgoingAudio = false;
            P2PCallUtils.setAudioMode(context, mState);
            return;
        } else if ((hasForegroundCall()) || (hasBackgroundCall())) {
            TabletSideAction.getInstance().stopRing();
            P2PCallUtils.logd(TAG, "mState : " + mState);

            // Only this line sets the flag to true, so it stays true across later offhook updates
            // until the ringing or idle branch or the setter clears it.
            if ((hasForegroundCall()) && (getForegroundCall().getIsOutgoing())) {
                P2PCallUtils.logd(TAG, "outgoing is true");

                TabletSideAction.getInstance().disconnectBTDelay();

                mOutgoingAudio = true;
            }
            P2PCallUtils.logd(TAG, "mOutgoingAudio  : " + mOutgoingAudio);

            if (!mOutgoingAudio) {
                // On entry into offhook, the partial lock replaces the full one.
                if (mState != MODELER_STATE_OFFHOOK) {
                    synchronized (P2PCallModeler.class) {
                        acquireLockWhenIsNotHeld(mPartialWakeLock);
                        releaseLockWhenIsHeld(mFullWakeLock);
                    }
                }
                mState = MODELER_STATE_OFFHOOK;
                TabletSideAction.getInstance().updateCallFloatingViewService();
            }

            mState = MODELER_STATE_OFFHOOK;
            P2PCallUtils.logd(TAG, "state is offhook");

            P2PCallUtils.logd(TAG, "mOutgoingAudio  : " + mOutgoingAudio);
            if (!mOutgoingAudio) {
                P2PCallUtils.setAudioMode(context, mState);
            }

            return;
        } else {

            P2PCallUtils.logd(TAG, "state is idle");

            TabletSideAction.getInstance().stopRing();

            P2PCallUtils.resetAudioMode(context);

            TabletSideAction.getInstance().stopCallFloatingViewService(false);

            mOutgoingAudio = false;

            // Sessions that ended stay stored until this point, when they are dropped together.
            mCalls.clear();

            // Both locks are released only when leaving a non-idle state.
            if (mState != MODELER_STATE_IDLE) {
                synchronized (P2PCallModeler.class) {
                    releaseLockWhenIsHeld(mFullWakeLock);
                    releaseLockWhenIsHeld(mPartialWakeLock);
                }
            }

            mState = MODELER_STATE_IDLE;
            newState = mState;

            P2PCallUtils.setAudioMode(context, newState);

            TabletSideAction.getInstance().disonnectAudio();
        }
    }

    /**
     * Resets only mState. Locks, sessions and the outgoing flag are untouched, so the next
     * updateModlerState treats the previous state as idle.
     */
    public void initState() {
        this.mState = MODELER_STATE_IDLE;
    }

    /**
     * Emptying the map first guarantees that updateModlerState takes the idle branch: ring
     * stopped, audio reset, view stopped and locks released.
     */
    public void clear() {
        mCalls.clear();

        updateModlerState();
    }

    public int getState() {
        return this.mState;
    }

    /**
     * The getter and the setter below expose mOutgoingAudio under a different name.
     */
    public boolean getIsOutgoingDisconnect() {
        return mOutgoingAudio;
    }

    public void setIsOutgoingDisconnect(boolean bSet) {
        mOutgoingAudio = bSet;
    }

    /**
     * Called from the constructor, and it does nothing when the service instance is not yet
     * available.
     */
    public void createWakeLock() {
        Context context = P2PCallService.getInstance();

        if (context == null) {
            return;
        }

        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // full: screen/keyboard bright with acquire-causes-wakeup and on-after-release; partial: CPU only with acquire-causes-wakeup
        mFullWakeLock = pm.newWakeLock(805306394, TAG);
        mPartialWakeLock = pm.newWakeLock(536870913, TAG);

    }

    /**
     * Guards keep acquire and release paired: a reference-counted WakeLock throws when released
     * while not held.
     */
    private void releaseLockWhenIsHeld(PowerManager.WakeLock wakelock) {
        if ((wakelock != null) && (wakelock.isHeld())) {
            P2PCallUtils.logd(TAG, "[wakelock]release " + wakelock);
            wakelock.release();
        }
    }

    /**
     * Skipping an acquire on a held lock keeps the lock's reference count at one, so a single
     * release frees it.
     */
    private void acquireLockWhenIsNotHeld(PowerManager.WakeLock wakelock) {
        if ((wakelock != null) && (!wakelock.isHeld())) {
            P2PCallUtils.logd(TAG, "[wakelock]acquire " + wakelock);
            wakelock.acquire();
        }
    }

}
