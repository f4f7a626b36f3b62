/*
 * Implements IPeerContext for this process by turning each peer request into an event on the
 * default EventBus; delivery is left to subscribers of those events. Plain and callback calls
 * unwrap the PeerIntent, attach any callback as its error callback, and post a FlowEvent.Send.
 * That event carries a PeerMessage of the matching kind plus a label naming the calling package.
 * File calls post a FileEvent.Send with an action string, both intents and the destination, and
 * return 0 at once.
 */
package com.lge.p2p;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.lge.p2p.events.FileEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public final class PeerContextR0 extends IPeerContext.Stub {
    private final EventBus eventBus;
    private Context mContext;

    public PeerContextR0(Context context) {
        mContext = context;
        // EventBus.getDefault() is the process-wide bus, so subscribers must be registered on that
        // same instance to see these posts.
        eventBus = EventBus.getDefault();
    }

    @Override
    public IPeerIntent newPeerIntent() throws RemoteException {
        // Each call returns a fresh PeerIntentR0 living in this process; the send methods below
        // cast their arguments back to PeerIntentR0.
        return new PeerIntentR0();
    }

    @Override
    public void startActivityOnPeer(IPeerIntent intent) throws RemoteException {
        // Passing a null callback lets the plain and callback forms share one path.
        startActivityOnPeerWithCallback(intent, null); // use null for same
        // code
    }

    @Override
    public void startActivityOnPeerWithCallback(IPeerIntent intent,
                                                IPeerIntent callbackIntent) throws RemoteException {
        Logging.d("startActivityOnPeer with " + intent);

        // intent must be non-null and a PeerIntentR0 object of this process, since it is cast and
        // dereferenced without checks; the same holds for a non-null callbackIntent.
        PeerIntent pi = ((PeerIntentR0) intent).getPeerIntent();

        if (callbackIntent != null) {
            PeerIntent cbpi = ((PeerIntentR0) callbackIntent).getPeerIntent();

            // The callback is set on pi itself, so it is part of the PeerIntent that the message
            // below is built from.
            pi.setErrorCallbackIntent(cbpi);
        }

        // getCallingPackage runs here, still inside the binder call, so the uid it reads belongs
        // to the client process.
        eventBus.post(new FlowEvent.Send(PeerMessage.getActivityMessage(pi,
                getCallingPackage())));
    }

    /**
     * Builds a label from the uid of the process that made the current binder call. getNameForUid
     * returns null for an unknown uid, which the concatenation turns into the text null. Outside a
     * binder call, getCallingUid gives this process's own uid.
     */
    private String getCallingPackage() {
        return "client package: "
                + mContext.getPackageManager().getNameForUid(
                Binder.getCallingUid());
    }

    @Override
    public void sendBroadcastOnPeer(IPeerIntent intent) throws RemoteException {
        sendBroadcastOnPeerWithCallback(intent, null); // use null for same code
    }

    @Override
    public void sendBroadcastOnPeerWithCallback(IPeerIntent intent,
                                                IPeerIntent callbackIntent) throws RemoteException {
        Logging.d("sendBroadcastOnPeer with " + intent);

        PeerIntent pi = ((PeerIntentR0) intent).getPeerIntent();

        if (callbackIntent != null) {
            PeerIntent cbpi = ((PeerIntentR0) callbackIntent).getPeerIntent();

            pi.setErrorCallbackIntent(cbpi);
        }

        eventBus.post(new FlowEvent.Send(PeerMessage.getBroadcastMessage(pi,
                getCallingPackage())));
    }

    @Override
    public void startServiceOnPeer(IPeerIntent intent) throws RemoteException {
        startServiceOnPeerWithCallback(intent, null); // use null for same code
    }

    @Override
    public void startServiceOnPeerWithCallback(IPeerIntent intent,
                                               IPeerIntent callbackIntent) throws RemoteException {
        Logging.d("startServiceOnPeer with " + intent);

        PeerIntent pi = ((PeerIntentR0) intent).getPeerIntent();

        if (callbackIntent != null) {
            PeerIntent cbpi = ((PeerIntentR0) callbackIntent).getPeerIntent();

            pi.setErrorCallbackIntent(cbpi);
        }

        eventBus.post(new FlowEvent.Send(PeerMessage.getServiceMessage(pi,
                getCallingPackage())));

    }

    @Override
    public int startActivityOnPeerWithFile(IPeerIntent iFileData,
                                           String fileDestination, IPeerIntent callbackIntent)
            throws RemoteException {

        Logging.v("startActivityOnPeerWithFile() is called");
        // Unlike the non-file forms, the callback PeerIntent is passed on separately instead of
        // being set on fpi.
        PeerIntent fpi = ((PeerIntentR0) iFileData).getPeerIntent();
        PeerIntent cbpi = callbackIntent != null
                ? ((PeerIntentR0) callbackIntent).getPeerIntent() : null;
        eventBus.post(new FileEvent.Send(
                "START_ACTIVITY",
                fpi, fileDestination, cbpi));
        // The result is always 0, fixed at the moment the event is posted and independent of how
        // the transfer later goes.
        return 0;
    }

    @Override
    public int sendBroadcastOnPeerWithFile(IPeerIntent iFileData,
                                           String fileDestination, IPeerIntent callbackIntent)
            throws RemoteException {

        Logging.v("sendBroadcastOnPeerWithFile() is called");
        PeerIntent fpi = ((PeerIntentR0) iFileData).getPeerIntent();
        PeerIntent cbpi = callbackIntent != null
                ? ((PeerIntentR0) callbackIntent).getPeerIntent() : null;
        // The action string is the only difference between the three file methods; the event's
        // subscriber receives it along with the intents and destination unchanged.
        eventBus.post(new FileEvent.Send(
                "SEND_BROADCAST",
                fpi, fileDestination, cbpi));
        return 0;
    }

    @Override
    public int startServiceOnPeerWithFile(IPeerIntent iFileData,
                                          String fileDestination, IPeerIntent callbackIntent)
            throws RemoteException {

        Logging.v("startServiceOnPeerWithFile() is called");
        PeerIntent fpi = ((PeerIntentR0) iFileData).getPeerIntent();
        PeerIntent cbpi = callbackIntent != null
                ? ((PeerIntentR0) callbackIntent).getPeerIntent() : null;
        eventBus.post(new FileEvent.Send(
                "START_SERVICE",
                fpi, fileDestination, cbpi));
        // This mirrors the other file forms, with the START_SERVICE action.
        return 0;
    }
}
