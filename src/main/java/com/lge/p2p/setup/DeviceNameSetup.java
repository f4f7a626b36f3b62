/*
 * Waits until the peer's device name is known. If it is already stored, the phase succeeds at
 * once. Otherwise it listens for received properties and fails after 2 seconds, posting
 * QPairOffByUser when it fails.
 */
package com.lge.p2p.setup;

import android.content.Context;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.PropertiesEvent;
import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;
import com.lge.p2p.utils.LooperEventBus;

public class DeviceNameSetup extends PhaseRunnable<SetupPhase> {

	public static final int TIMEOUT = 2000;

	private final LooperEventBus mEventBus = LooperEventBus.getDefault();
	private Context mContext;

	@Override
	SetupPhase getStartPhase() {
		return SetupPhase.DEVICE_NAME_START;
	}

	@Override
	void onStart(Context context) {
		mContext = context;

		// verify if device name is set
		String deviceName = Properties.fromPeer(mContext).getString(
				"device_name", "");
		// Succeeds without registering, so nothing needs cleaning up in this branch.
		if (!deviceName.isEmpty()) {
			succeed(SetupPhase.DEVICE_NAME_SUCCESS);
		} else {
			mEventBus.register(this);
			mEventBus.postDelayed(new TimeoutEvent(), TIMEOUT);
		}
	}

	@Override
	void onStop(Context context) {
		mEventBus.post(new PeerServiceEvent.QPairOffByUser());
		cleanUp();
		fail(SetupPhase.DEVICE_NAME_FAILURE);
	}
	
	/**
	 * Each properties update re-reads the stored name; an update without a non-empty name keeps
	 * waiting.
	 */
	public void onEvent(PropertiesEvent.Received e) {
		String deviceName = Properties.fromPeer(mContext).getString(
				"device_name", null);
		if (null != deviceName && !deviceName.isEmpty()) {
			cleanUp();
			succeed(SetupPhase.DEVICE_NAME_SUCCESS);
		}
	}
	
	public void onEvent(TimeoutEvent e) {
		mEventBus.post(new PeerServiceEvent.QPairOffByUser());
		cleanUp();
		fail(SetupPhase.DEVICE_NAME_FAILURE);
	}

	private void cleanUp() {
		mEventBus.unregister(this);
		mEventBus.removeDelayedPost(TimeoutEvent.class);
	}

	private class TimeoutEvent {
	}

}
