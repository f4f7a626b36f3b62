/*
 * Refuses pairing when the peer's app version is too old. buildMyHandshake puts the local version
 * code and an upgrade path (MARKET on native tablets, APP_MANAGER otherwise) into the outgoing
 * handshake. checkPeerHandshake parses the peer's code and compares it with the
 * minimum_compatible_version resource. checkNoPeerHandshake instead compares the peer's stored
 * version property with 1022. A failed check returns UPGRADE and asks the user to upgrade the
 * peer, while conductPeerSuggestion handles an UPGRADE from the peer with a local-upgrade dialog
 * and QPairOffByUser. Dialog answers come back through a one-shot EventBus subscriber.
 */
package com.lge.qpair.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.p2p.R;
import com.lge.p2p.collector.Collector;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.connection.handshake.HandshakePolicy;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.utils.DialogActivity;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

import de.greenrobot.event.EventBus;

public class QPairVersionPolicy extends HandshakePolicy {

	private static final String KEY_VERSION_CODE = "version_code";
	private static final String KEY_UPGRADE_PATH = "upgrade_path";

	/**
	 * Peer versions below this are treated as lacking the handshake, so checkNoPeerHandshake fails
	 * them.
	 */
	private static final int FIRST_VERSION_THAT_HANDSHAKES = 1022;

	public static class UpgradePath {
		private static String MARKET = "MARKET";
		private static String APP_MANAGER = "APP_MANAGER";
	}

	@Override
	protected PeerHandshake buildMyHandshake(Context context, PeerHandshake handshake) {

		Collector.collectAppVersionCode(context);
		handshake.addAppInfo(KEY_VERSION_CODE,
				Integer.toString(getAppVersionCode(context)));
		handshake.addAppInfo(KEY_UPGRADE_PATH, getAppUpgradePath());

		return handshake;
	}

	private int getAppVersionCode(Context context) {
		// Gives -1 when the version property is absent, and that -1 is then sent as the version
		// code text.
		return Properties.fromLocal(context).getInt("version", -1);
	}

	private String getAppUpgradePath() {
		return DeviceProperties.isNativeTablet() ? UpgradePath.MARKET : UpgradePath.APP_MANAGER;
	}

	@Override
	public ReturnValue checkNoPeerHandshake(Context context) {
		// Here the peer's stored version decides: for example 1021 or a missing value (-1) gives
		// UPGRADE, while 1022 gives OK.
		ReturnValue returnValue = doesPeerVersionHaveHandshakeFeature(context)
				? ReturnValue.OK : ReturnValue.UPGRADE;

		if (ReturnValue.OK != returnValue) {
			// No handshake means no peer upgrade path, so APP_MANAGER is assumed.
			showNeedToUpgradeOnPeerDevice(context, UpgradePath.APP_MANAGER);
		}

		return returnValue;
	}

	private boolean doesPeerVersionHaveHandshakeFeature(Context context) {
		Logging.d(Properties.fromPeer(context).getInt("version", -1));

		return FIRST_VERSION_THAT_HANDSHAKES <= Properties.fromPeer(context).getInt(
				"version", -1);
	}

	@Override
	public ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake) {
		// Stays 0 when the value is missing or not a number, because parseInt throws
		// NumberFormatException for both, so such a peer fails any positive minimum.
		int peerVersionCode = 0;

		try {
			peerVersionCode = Integer.parseInt(localHandshake.getInfo(KEY_VERSION_CODE));
		} catch (NumberFormatException e) {
			Logging.e("Exception msg" + e);
		}
		return checkVersionCode(context, peerVersionCode, localHandshake.getInfo(KEY_UPGRADE_PATH));
	}

	private ReturnValue checkVersionCode(Context context, int peerVersionCode, String peerUpgradePath) {

		int localVersionCode = getAppVersionCode(context);
		int minimumCompatibleVersion = context.getResources().getInteger(R.integer.minimum_compatible_version);

		Logging.d("localVersionCode      =" + localVersionCode);
		Logging.d("minCompatibleVersion  =" + minimumCompatibleVersion);
		Logging.d("peerVersionCode       =" + peerVersionCode);

		// The peer passes when its code is at least the minimum; for example minimum 1030 and peer
		// 1025 give UPGRADE.
		boolean version_match_condition = minimumCompatibleVersion <= peerVersionCode;

		ReturnValue returnValue = version_match_condition ? ReturnValue.OK : ReturnValue.UPGRADE;

		if (ReturnValue.OK != returnValue) {
			Logging.i("peer version is incompatible to mine.");
			// A peer that sent no upgrade path is treated as APP_MANAGER, which keeps upgradePath
			// non-null for the equals call in showNeedToUpgradeOnPeerDevice.
			showNeedToUpgradeOnPeerDevice(context,
					peerUpgradePath == null ? UpgradePath.APP_MANAGER : peerUpgradePath);
		}
		return returnValue;
	}

	@Override
	public void conductPeerSuggestion(Context context, ReturnValue returnValue) {
		// Only UPGRADE is acted on; the local dialog is launched before QPairOffByUser is posted,
		// and any other value does nothing.
		if (returnValue == ReturnValue.UPGRADE) {

			showNeedToUpgradeOnLocalDevice(context);

			Logging.d("stop PeerServiceR1");

			EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
		}
	}

	private void showNeedToUpgradeOnLocalDevice(Context context) {
		// LG tablets choose between the non-native and native text, other devices between the
		// default and China text.
		int dialog_message = R.string.p2p_handshake_lower_version_for_phone_dialog_message;
		if (DeviceProperties.isLgTablet()) {
			dialog_message = (DeviceProperties.isNativeTablet() == false)
					? R.string.p2p_handshake_lower_version_for_tablet_dialog_message
					: R.string.p2p_handshake_lower_version_for_tablet_dialog_message_native;
		} else {
			dialog_message = (DeviceProperties.isTabletForChina(context) == false)
					? R.string.p2p_handshake_lower_version_for_phone_dialog_message
					: R.string.p2p_handshake_lower_version_for_phone_dialog_message_china;
		}
		showDialog(context, dialog_message, 2);
	}

	private void showNeedToUpgradeOnPeerDevice(final Context context, String upgradePath) {

		int dialog_message;
		if (DeviceProperties.isLgTablet()) {
			dialog_message = (DeviceProperties.isTabletForChina(context) == false)
					? R.string.p2p_handshake_upper_version_for_tablet_dialog_message
					: R.string.p2p_handshake_upper_version_for_tablet_dialog_message_china;
		} else {
			// On phones only an upgrade path exactly equal to MARKET selects the native message;
			// upgradePath must not be null here.
			dialog_message = (upgradePath.equals(QPairVersionPolicy.UpgradePath.MARKET) == false)
					? R.string.p2p_handshake_upper_version_for_phone_dialog_message
					: R.string.p2p_handshake_upper_version_for_phone_dialog_message_native;
		}
		showDialog(context, dialog_message, 1);
	}

	private void showDialog(final Context context, int dialog_message, int which_dialog) {
		// The cause ties DialogActivity's answer events to this listener; AppBrandPolicy builds
		// the identical string, so its listeners react to these answers too.
		final String className = QPairVersionPolicy.class.getName();
		final String dialog_cause_fail_handshake = className + ".handshake_failure";
		final EventBus eventBus = EventBus.getDefault();
		// Every answer posts RefusalNotedByUser and unregisters this listener. Yes also starts an
		// update: on LG tablets it launches the package named below with this package name and
		// type update, and on other devices it opens the market details page.
		eventBus.register(new Object() {
			public void onEvent(DialogActivity.SelectOk event) {

				if (dialog_cause_fail_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);
				}
			}

			public void onEvent(DialogActivity.SelectYes event) {

				if (dialog_cause_fail_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);
					if (DeviceProperties.isLgTablet()) {
						Intent intentAppBoxClient = context.getPackageManager()
								.getLaunchIntentForPackage("com.lge.appbox.client");
						// getLaunchIntentForPackage returns null when that package is not
						// installed, and then Yes opens nothing.
						if (intentAppBoxClient != null) {
							intentAppBoxClient.putExtra("packagename", context.getPackageName());
							intentAppBoxClient.putExtra("type", "update");
							try {
								context.startActivity(intentAppBoxClient);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					} else {
						Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
						Intent goPlayStore = new Intent(Intent.ACTION_VIEW, uri);
						goPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(goPlayStore);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}

			public void onEvent(DialogActivity.SelectNo event) {
				if (dialog_cause_fail_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);
				}
			}
		});

		Intent intent = new Intent(context, DialogActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("com.lge.p2p.which_dialog", which_dialog)
				.putExtra("com.lge.p2p.dialog_message", dialog_message)
				.putExtra("com.lge.p2p.dialog_cause", dialog_cause_fail_handshake);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
