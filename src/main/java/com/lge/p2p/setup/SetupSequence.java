/*
 * Chooses the setup order by role. A discoverable-mode device gets the leading sequence; others
 * get the following one. The two differ only in which connection runnable they use. The normal
 * path is: call for properties, then connection, then peer service, then device name;
 * DEVICE_NAME_SUCCESS is the end.
 */
package com.lge.p2p.setup;

import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;

public class SetupSequence {

	public static PhaseSequence<SetupPhase> getSetupSequence(
			boolean isDiscoverableModeDevice) {
		return isDiscoverableModeDevice ? new LeadingSetupSequence()
				: new FollowingSetupSequence();
	}

	static class LeadingSetupSequence implements PhaseSequence<SetupPhase> {

		/**
		 * Runnables are static singletons, so each sequence instance, and each run, reuses the
		 * same objects and their fields.
		 */
		static final PhaseRunnable<SetupPhase> PEER_SERVICE_SETUP = new PeerServiceSetup();
		static final PhaseRunnable<SetupPhase> LEADING_CONNECTION_SETUP = new ConnectionBearerSetup(
				true);
		static final PhaseRunnable<SetupPhase> FOLLOWING_CONNECTION_SETUP = new ConnectionBearerSetup(
				false);
		static final PhaseRunnable<SetupPhase> CALL_FOR_PROPERTIES_SETUP = new CallForPropertiesSetup();
		static final PhaseRunnable<SetupPhase> DEVICE_NAME_SETUP = new DeviceNameSetup();

		@Override
		public SetupPhase getStart() {
			return SetupPhase.SETUP_START;
		}

		@Override
		public boolean isEnd(SetupPhase currentPhase) {
			return SetupPhase.SETUP_END == currentPhase;
		}

		@Override
		public PhaseRunnable<SetupPhase> getNextRunnable(SetupPhase currentPhase) {
			switch (currentPhase) {
			
			case CALL_FOR_PROPERTIES_START:
				return CALL_FOR_PROPERTIES_SETUP;
			
			case CALL_FOR_PROPERTIES_SUCCESS:
				return LEADING_CONNECTION_SETUP;
				
			case CALL_FOR_PROPERTIES_FAILURE:
				return CALL_FOR_PROPERTIES_SETUP;
				
			case PEER_SERVICE_START:
				return PEER_SERVICE_SETUP;
				
			case PEER_SERVICE_SUCCESS:
				return DEVICE_NAME_SETUP;
				
			case DEVICE_NAME_START:
				return DEVICE_NAME_SETUP;
				
			case CONNECTION_START:
				return LEADING_CONNECTION_SETUP;

			case CONNECTION_SUCCESS:
				return PEER_SERVICE_SETUP;

			// Any failure after the properties step maps back to connection setup, so proceed
			// retries from the connection.
			case CONNECTION_FAILURE:
			case PEER_SERVICE_FAILURE:
			case DEVICE_NAME_FAILURE:
				return LEADING_CONNECTION_SETUP;
				
			default:
				break;
			}

			// DEVICE_NAME_SUCCESS falls through to null. The driver checks isEnd before asking for
			// a runnable, so it never looks one up for that phase.
			return null;
		}

	}

	/**
	 * Overrides only the connection-related phases to use the non-discoverable runnable and defers
	 * all others to the leading mapping.
	 */
	static class FollowingSetupSequence extends LeadingSetupSequence {

		@Override
		public PhaseRunnable<SetupPhase> getNextRunnable(SetupPhase currentPhase) {
			switch (currentPhase) {

			case CALL_FOR_PROPERTIES_SUCCESS:
				return FOLLOWING_CONNECTION_SETUP;

			case CONNECTION_START:
				return FOLLOWING_CONNECTION_SETUP;

			case CONNECTION_FAILURE:
			case PEER_SERVICE_FAILURE:
			case DEVICE_NAME_FAILURE:
				return FOLLOWING_CONNECTION_SETUP;

			default:
				return super.getNextRunnable(currentPhase);
			}
		}
	}

}
