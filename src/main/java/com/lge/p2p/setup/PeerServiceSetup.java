/*
 * Starts PeerServiceR1, plus the revoke starter service when Utils.IsWatchManager is true. It then
 * waits up to 5 seconds for P2P to report it is on. Success cleans up and rolls on. Timeout,
 * disconnection or a stop posts QPairOffByUser, cleans up and fails.
 */
package com.lge.p2p.setup;

import android.content.Context;
import android.content.Intent;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.PeerServiceR1RevokeStarterService;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.p2p.utils.Utils;

public class PeerServiceSetup extends PhaseRunnable<SetupPhase> {
	public static final int TIMEOUT = 5000;

	private final LooperEventBus mEventBus = LooperEventBus.getDefault();

	@Override
	public SetupPhase getStartPhase() {
		return SetupPhase.PEER_SERVICE_START;
	}

	@Override
	public void onStart(Context context) {
		// start the service
		Logging.d("start PeerServiceR1");
		Intent startPeerService = new Intent(context, PeerServiceR1.class);
		context.startService(startPeerService);

		if (Utils.IsWatchManager(context)) {
			Logging.d("start PeerServiceR1RevokeStarterService");
			Intent startPeerServiceR1RevokeStarterService = new Intent(context, PeerServiceR1RevokeStarterService.class);
			context.startService(startPeerServiceR1RevokeStarterService);
		}

		// listen to P2P event and check if it is on and ready
		mEventBus.postDelayed(new TimeoutEvent(), TIMEOUT);
		// Sticky registration delivers the most recent sticky StateChanged at once, so a service
		// that is already on succeeds immediately.
		mEventBus.registerSticky(this);
	}

	@Override
	void onStop(Context context) {
		mEventBus.post(new PeerServiceEvent.QPairOffByUser());
		cleanUp();
		fail(SetupPhase.PEER_SERVICE_FAILURE);
	}

	public void onEvent(P2pEvent.StateChanged e) {
		// StateChanged with on false is ignored; only the timeout or a disconnect ends the wait
		// then.
		if (e.on) {
			cleanUp();
			succeed(SetupPhase.PEER_SERVICE_SUCCESS);
		}
	}

	public void onEvent(TimeoutEvent e) {
		mEventBus.post(new PeerServiceEvent.QPairOffByUser());
		cleanUp();
		fail(SetupPhase.PEER_SERVICE_FAILURE);
	}

	public void onEvent(ConnectionEvent.Disconnected e) {
		mEventBus.post(new PeerServiceEvent.QPairOffByUser());
		cleanUp();
		fail(SetupPhase.PEER_SERVICE_FAILURE);
	}

	/**
	 * Removes the timeout and unregisters, so a late timeout or disconnect cannot fail a phase
	 * that already succeeded.
	 */
	private void cleanUp() {
		mEventBus.removeDelayedPost(TimeoutEvent.class);
		mEventBus.unregister(this);
	}

	private class TimeoutEvent {
	}
}
