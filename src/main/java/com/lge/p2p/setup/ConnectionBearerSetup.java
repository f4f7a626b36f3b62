/*
 * Drives the connection step of setup. onStart asks every connection bearer module to begin setup
 * and arms a 60-second timeout on the looper bus. Bus events then settle the phase. Connected
 * succeeds; failure, loss of availability, timeout or an empty selected peer address fail.
 * Failures first post Command.Stop, then cancel the bearers, unregister and drop the pending
 * timeout.
 */
package com.lge.p2p.setup;

import android.content.Context;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.connection.IConnectionBearer;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;
import com.lge.p2p.transport.bluetooth.BluetoothManager;
import com.lge.p2p.utils.LooperEventBus;

public class ConnectionBearerSetup extends PhaseRunnable<SetupPhase> {
	/**
	 * Timeout in milliseconds.
	 */
	public static final int TIMEOUT = 60000;

	private final LooperEventBus mEventBus = LooperEventBus.getDefault();
	private Context mContext;
	private boolean mIsDiscoverableModeDevice;

	public ConnectionBearerSetup(boolean isDiscoverableModeDevice) {
		mIsDiscoverableModeDevice = isDiscoverableModeDevice;
	}

	@Override
	public SetupPhase getStartPhase() {
		return SetupPhase.CONNECTION_START;
	}

	@Override
	public void onStart(Context context) {
		mContext = context;
		// Registers before starting the bearers so that events they post are not missed.
		mEventBus.register(this);
		// turn on connection bearer
		Iterable<IConnectionBearer> bearers = Modules.getAllModuleInterfaces(
				mContext, IConnectionBearer.class);
		for (IConnectionBearer bearer : bearers) {
			bearer.startSetup(mIsDiscoverableModeDevice);
		}
		mEventBus.postDelayed(new TimeoutEvent(), TIMEOUT);
	}

	@Override
	void onStop(Context context) {
		cleanUpInCaseFailure();
		// A stop also turns the connection module off before reporting failure.
		Modules.getModuleInterface(context, IConnection.class).off();
		fail(SetupPhase.CONNECTION_FAILURE);
	}

	public void onEvent(ConnectionEvent.Connected e) {
		cleanUp();
		succeed(SetupPhase.CONNECTION_SUCCESS);
	}

	public void onEvent(ConnectionEvent.ConnectionFailed e) {
		cleanUpInCaseFailure();
		fail(SetupPhase.CONNECTION_FAILURE);
	}

	public void onEvent(ConnectionEvent.AvailabilityChanged e) {
		// Only a change from available to unavailable fails the phase; other availability changes
		// are ignored.
		if (e.wasAvailable && !e.available) {
			cleanUpInCaseFailure();
			fail(SetupPhase.CONNECTION_FAILURE);
		}
	}

	public void onEvent(TimeoutEvent e) {
		cleanUpInCaseFailure();
		fail(SetupPhase.CONNECTION_FAILURE);
	}

	public void onEvent(BluetoothEvent.PeerSelected e) {
		String deviceAddr = e.deviceAddr;
		if (null == deviceAddr || deviceAddr.isEmpty()) {
			cleanUpInCaseFailure();
			fail(SetupPhase.CONNECTION_FAILURE);
			return;
		}

		BluetoothManager bluetoothManager = BluetoothManager
				.getInstance(mContext);
		bluetoothManager.connect(deviceAddr);
		
		// The chosen peer's address is saved in local properties under "peer_bluetooth_address".
		Properties.fromLocal(mContext).edit().putString("peer_bluetooth_address", deviceAddr).apply();
	}

	public void onEvent(BluetoothEvent.PeerSearch e) {
		// A discoverable-mode device waits to be found, so it neither starts nor stops BLE
		// discovery.
		if (mIsDiscoverableModeDevice) {
			return;
		}
		BluetoothManager bluetoothManager = BluetoothManager
				.getInstance(mContext);
		bluetoothManager.callBleDiscovery();
	}

	public void onEvent(BluetoothEvent.PeerSearchStop e) {
		if (mIsDiscoverableModeDevice) {
			return;
		}
		BluetoothManager bluetoothManager = BluetoothManager
				.getInstance(mContext);
		bluetoothManager.stopBleDiscovery();
	}

	public void onEvent(BluetoothEvent.PeerCandidateList event) {
		// Re-posts the candidate list as PeerCandidateFound for other listeners.
		mEventBus.post(new BluetoothEvent.PeerCandidateFound(event.devices));
	}

	/**
	 * Shared by success and failure. It cancels every bearer's setup, unregisters and removes the
	 * pending timeout, so no later event can report a second result.
	 */
	private void cleanUp() {
		Iterable<IConnectionBearer> bearers = Modules.getAllModuleInterfaces(
				mContext, IConnectionBearer.class);
		for (IConnectionBearer bearer : bearers) {
			bearer.cancelSetup(mIsDiscoverableModeDevice);
		}
		mEventBus.unregister(this);
		mEventBus.removeDelayedPost(TimeoutEvent.class);
	}

	private void cleanUpInCaseFailure() {
		mEventBus.post(new Command.Stop());
		cleanUp();
	}

	private class TimeoutEvent {
	}

}
