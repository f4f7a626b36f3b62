/*
 * Declares ten abstract phone-side operations with no shared state; two take arguments:
 * actionQueryPB a session number and phone number, and sendEventToTablet_Ringing a number with a
 * ringing flag.
 */
package com.lge.p2pclients.call.action;

public interface PhoneActions {
    public abstract void actionConnectBT();

    public abstract void actionReject();

    public abstract void actionRejectMsg();

    public abstract void actionQueryPB(int sessionNumber, String number);

    public abstract void listenCallState();

    public abstract void sendEventToTablet_Ringing(String number, boolean isRinging);

    public abstract void sendEventToTablet_Missed();

    public abstract void sendEventToTablet_Offhook();

    public abstract void sendEventToTablet_Idle();

    public abstract void sendEventDisconnectAnotherHeadset();
}
