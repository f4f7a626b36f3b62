/*
 * Binder service for the r1 peer API that turns a client's PeerIntentR1 into a message for the
 * connected peer. Each send unwraps the intent, attaches optional success and error callbacks,
 * runs it through each PeerIntentPolicy returned by Policies along with the calling package, and
 * posts the result on the default EventBus. The one-callback methods forward to their "2" forms
 * with a null success callback.
 */
package com.lge.p2p;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.lge.p2p.events.FileEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.qpair.api.r1.IPeerContext;
import com.lge.qpair.api.r1.IPeerIntent;

import de.greenrobot.event.EventBus;

public final class PeerContextR1 extends IPeerContext.Stub {

	Context mContext;
	private final EventBus mEventBus;
	
	public PeerContextR1(Context context) {
		
		mContext = context;
		// The process-wide default bus, so a send reaches whichever subscribers are registered
		// there without holding references to them.
		mEventBus = EventBus.getDefault();
		
	}
	
	@Override
	public IPeerIntent newPeerIntent() throws RemoteException {
	    // Returns a fresh, empty wrapper; only PeerIntentR1 objects can be passed back later,
	    // because getPeerIntent casts to that class.
	    return new PeerIntentR1();
	}
	
    /**
     * pi must be a non-null PeerIntentR1, or the cast throws. A null callback leaves that slot
     * unchanged. Callbacks are set on the object the wrapper holds, so the client's own intent is
     * modified. Each policy's return value is the input to the next: with policies A then B, the
     * result is B(A(pi)).
     */
    PeerIntent getPeerIntent(IPeerIntent pi, IPeerIntent onSuccess,
            IPeerIntent onFailure) {

        PeerIntent pi2 = ((PeerIntentR1) pi).getPeerIntent();
        if (onSuccess != null) {
            PeerIntent piForCallback = ((PeerIntentR1) onSuccess)
                    .getPeerIntent();
            pi2.setSuccessCallbackIntent(piForCallback);
        }
        if (onFailure != null) {

            PeerIntent piForCallback = ((PeerIntentR1) onFailure)
                    .getPeerIntent();
            pi2.setErrorCallbackIntent(piForCallback);
        }

        String caller = getCallingPackage();

        for (PeerIntentPolicy pp : Policies.getPolicies(mContext,
                PeerIntentPolicy.class)) {
            pi2 = pp.processBeforeSending(pi2, mContext, caller);
        }

        return pi2;
    }

	private String getCallingPackage() {
		// Binder.getCallingUid is the uid of the process making the current incoming call; outside
		// a transaction it is this process's own uid.
		int callingUid = Binder.getCallingUid();
		
		return mContext.getPackageManager().getNameForUid(callingUid);
	}
	
	@Override
	public void sendBroadcastOnPeer(IPeerIntent pi, IPeerIntent onFailure)
			throws RemoteException {
		sendBroadcastOnPeer2(pi, null, onFailure);
	}
	
	@Override
	public void sendBroadcastOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
			throws RemoteException {
			Logging.d(pi, onSuccess, onFailure);

            PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

			// getCallingPackage runs again for the message sender; it gives the same name the
			// policies saw, since both reads happen in one call.
			mEventBus.post(new FlowEvent.Send(PeerMessage.getBroadcastMessage(peerIntent, getCallingPackage())));
	}

	@Override
	public void startActivityOnPeer(IPeerIntent pi, IPeerIntent onFailure)
			throws RemoteException {
		startActivityOnPeer2(pi, null, onFailure);
	}
	
	@Override
	public void startActivityOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
			throws RemoteException {
        Logging.d(pi, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

        mEventBus.post(new FlowEvent.Send(PeerMessage
                .getActivityMessage(peerIntent, getCallingPackage())));
	}

	@Override
	public void startServiceOnPeer(IPeerIntent pi, IPeerIntent onFailure)
			throws RemoteException {
		startServiceOnPeer2(pi, null, onFailure);
	}
	
	@Override
	public void startServiceOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure)
			throws RemoteException {
        Logging.d(pi, onSuccess, onFailure);

        PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);

		mEventBus.post(new FlowEvent.Send(PeerMessage
		        .getServiceMessage(peerIntent, getCallingPackage())));
	}

	@Override
	public void startServiceOnPeerWithFile(IPeerIntent pi,
			String destinationFileName, IPeerIntent onFailure)
			throws RemoteException {

		startServiceOnPeerWithFile2(pi, destinationFileName, null, onFailure);
	}
	
	@Override
	public void startServiceOnPeerWithFile2(IPeerIntent pi,
			String destinationFileName, IPeerIntent onSuccess, IPeerIntent onFailure)
			throws RemoteException {

		Logging.d(pi, destinationFileName, onSuccess, onFailure);
		
		PeerIntent peerIntent = getPeerIntent(pi, onSuccess, onFailure);
		
		// The error callback is read back from the processed intent, so a policy that replaced or
		// cleared it changes what the file event carries; the success callback travels only inside
		// peerIntent.
		mEventBus.post(new FileEvent.Send(peerIntent, destinationFileName,
				peerIntent.getErrorCallbackIntent()));
	}

}
