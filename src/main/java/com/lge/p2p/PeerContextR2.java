/*
 * Binder service for the r2 peer API. It works like the r1 service, except that every send method
 * takes both callbacks and there are no one-callback overloads. Each send unwraps a PeerIntentR2,
 * sets the callbacks, applies each policy from Policies in turn, and posts a FlowEvent.Send or
 * FileEvent.Send on the default EventBus.
 */
package com.lge.p2p;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.lge.p2p.events.FileEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import de.greenrobot.event.EventBus;

public final class PeerContextR2 extends IPeerContext.Stub {

    Context mContext;
    private final EventBus mEventBus;

    public PeerContextR2(Context context) {

        mContext = context;
        mEventBus = EventBus.getDefault();

    }

    @Override
    public IPeerIntent newPeerIntent() throws RemoteException {
        return new PeerIntentR2();
    }

    /**
     * pi must be a non-null PeerIntentR2 from newPeerIntent, or the cast throws. Null callbacks
     * are skipped. Each policy receives the previous policy's output, so the last policy's return
     * value is what gets sent.
     */
    PeerIntent getPeerIntent(IPeerIntent pi, IPeerIntent onSuccess,
            IPeerIntent onFailure) {

        PeerIntent pi2 = ((PeerIntentR2) pi).getPeerIntent();
        if (onSuccess != null) {
            PeerIntent piForCallback = ((PeerIntentR2) onSuccess)
                    .getPeerIntent();
            pi2.setSuccessCallbackIntent(piForCallback);
        }
        if (onFailure != null) {

            PeerIntent piForCallback = ((PeerIntentR2) onFailure)
                    .getPeerIntent();
            pi2.setErrorCallbackIntent(piForCallback);
        }

        String caller = getCallingPackage();

        for (PeerIntentPolicy pp : Policies.getPolicies(mContext,
                PeerIntentPolicy.class)) {
            pi2 = pp.processBeforeSending(pi2, mContext, caller);
        }
        
        // FOR PERFORMANCE MEASUREMENT
        Log.v("PERF", "send accepted* " + SystemClock.uptimeMillis());
        return pi2;
    }

    private String getCallingPackage() {
        int callingUid = Binder.getCallingUid();

        // getNameForUid may return null when no package owns the uid; that value is passed on to
        // the policies and the message unchanged.
        return mContext.getPackageManager().getNameForUid(
                callingUid);
    }

    @Override
    public void sendBroadcastOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
            throws RemoteException {
        Logging.d(pi, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

        mEventBus.post(new FlowEvent.Send(PeerMessage.getBroadcastMessage(peerIntent, getCallingPackage())));
    }

    @Override
    public void startActivityOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
            throws RemoteException {
        Logging.d(pi, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

        mEventBus.post(new FlowEvent.Send(PeerMessage
                .getActivityMessage(peerIntent, getCallingPackage())));
    }

    @Override
    public void startServiceOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
            throws RemoteException {
        Logging.d(pi, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

        mEventBus.post(new FlowEvent.Send(PeerMessage
                .getServiceMessage(peerIntent, getCallingPackage())));
    }

    @Override
    public void startServiceOnPeerWithFile(IPeerIntent pi,
            String destinationFileName, IPeerIntent onSuccess, IPeerIntent onFailure)
            throws RemoteException {

        Logging.d(pi, destinationFileName, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

        // The error callback is passed separately as it stands after the policies; the success
        // callback goes only inside peerIntent.
        mEventBus.post(new FileEvent.Send(peerIntent, destinationFileName,
                peerIntent.getErrorCallbackIntent()));
    }

}
