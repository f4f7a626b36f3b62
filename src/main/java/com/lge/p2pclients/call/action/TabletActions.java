/*
 * Declares the tablet-side operations for a peer call: the floating call view and popups, reject,
 * end and answer events, phonebook queries, missed-call notifications, call-state listening, audio
 * mode, ringing, and storing ringing call details from an intent.
 */
package com.lge.p2pclients.call.action;

import android.content.Intent;

public interface TabletActions {
    public void startCallFloatingViewService();
    public void stopCallFloatingViewService(boolean isLimitTime);
    public void dismissPopup();
    public void updateCallFloatingViewService();
    public void sendEventRejectCall();
    public void sendEventEndCall();
    public void sendEventRemoteAnswerCall();
    public void sendQueryPBInfo(int id, String number);
    public void notifyMissedCallNotification(String name, String number, long date);
    public void cancelMissedCallNotification();
    public void listenCallState();
    public void abandonAudioMode();
    public void resquestAudioMode();
    public void startRing();
    public void stopRing();
    public void setRingingCallInfo(Intent intent);

}
