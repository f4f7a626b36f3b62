/*
 * Blocks pairing when the two devices run different app brands. buildMyHandshake derives the local
 * brand from the package name and writes it into the outgoing handshake under the AppBrand key.
 * checkPeerHandshake reads the peer's brand back and compares the two. checkNoPeerHandshake, used
 * when no peer handshake exists, compares against GLOBAL unless initial setup is already complete.
 * On a mismatch either check returns FIND_OTHER_BRAND and opens DialogActivity. It also registers
 * a one-shot EventBus listener that posts RefusalNotedByUser once the user answers.
 */
package com.lge.qpair.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.p2p.R;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.connection.handshake.HandshakePolicy;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.utils.DialogActivity;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

import de.greenrobot.event.EventBus;

public class AppBrandPolicy extends HandshakePolicy {

	/**
	 * Brand tags exchanged in the handshake; only these two values are produced locally, but a
	 * peer may send any string.
	 */
	private static class AppBrand {
		private static String VZW = "VZW";
		private static String GLOBAL = "GLOBAL";
	}

	private static final String KEY_APP_BRAND = "AppBrand";
	private static final String GLOBAL_PACKAGE_NAME = "com.lge.p2p";

	@Override
	protected PeerHandshake buildMyHandshake(Context context, PeerHandshake handshake) {
		handshake.addAppInfo(KEY_APP_BRAND, getLocalAppBrand(context.getPackageName()));
		return handshake;
	}

	/**
	 * Only the exact package name com.lge.p2p counts as GLOBAL; every other package name yields
	 * VZW.
	 */
	private String getLocalAppBrand(String localPackageName) {
		return (GLOBAL_PACKAGE_NAME.equals(localPackageName)) ? AppBrand.GLOBAL : AppBrand.VZW;
	}

	/**
	 * A peer that omits the key or sends an empty value is assumed GLOBAL, so it pairs with a
	 * local GLOBAL build and fails against a VZW build.
	 */
	private String getPeerAppBrand(LocalHandshake localHandshake) {
		String appBrand = localHandshake.getInfo(KEY_APP_BRAND);
		return (appBrand != null && appBrand.length() > 0) ? appBrand : AppBrand.GLOBAL;
	}

	@Override
	protected ReturnValue checkNoPeerHandshake(Context context) {
		ReturnValue rv = ReturnValue.OK;
		// Once initial setup is complete, the brand check is skipped and OK is returned without a
		// dialog.
		if (Properties.isInitialSetupComplete(context)) {
			Logging.d("checkNoPeerHandshake  isInitialSetupComplete");
			rv = ReturnValue.OK;
		} else {
			String localAppBrand = getLocalAppBrand(context.getPackageName());
			Logging.i("Local : " + localAppBrand);

			// With no peer handshake the peer is taken to be GLOBAL: a local GLOBAL build gets OK,
			// a local VZW build gets FIND_OTHER_BRAND plus the dialog.
			rv = checkAppBrand(localAppBrand, AppBrand.GLOBAL);
			if (ReturnValue.OK != rv) {
				showDialogToChangeApk(context, localAppBrand);
			}
		}

		return rv;
	}

	@Override
	protected ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake) {
		
		String localAppBrand = getLocalAppBrand(context.getPackageName());
		String peerAppBrand = getPeerAppBrand(localHandshake);
		Logging.i("Local : " + localAppBrand + " Peer : " + peerAppBrand);

		ReturnValue rv = checkAppBrand(localAppBrand, peerAppBrand);

		if (ReturnValue.OK != rv) {
			showDialogToChangeApk(context, localAppBrand);
		}

		return rv;
	}

	/**
	 * Exact, case-sensitive comparison; for example local "VZW" against peer "vzw" gives
	 * FIND_OTHER_BRAND.
	 */
	private ReturnValue checkAppBrand(String localAppBrand, String peerAppBrand) {
		return (localAppBrand.equals(peerAppBrand) ? ReturnValue.OK : ReturnValue.FIND_OTHER_BRAND);
	}

	private void showDialogToChangeApk(Context context, String localAppBrand) {
		// which_dialog is 1 on LG tablets and 2 otherwise and is handed to DialogActivity
		// unchanged; the message resource depends on both device type and local brand.
		int which_dialog;
		int dialog_message;
		if (DeviceProperties.isLgTablet()) {
			which_dialog = 1;
			if (AppBrand.VZW.equals(localAppBrand)) {
				dialog_message = R.string.p2p_paring_fail_by_operator_dec_tablet_VZW;
			} else {
				dialog_message = R.string.p2p_paring_fail_by_operator_dec_tablet;
			}
		} else {
			which_dialog = 2;
			if (AppBrand.VZW.equals(localAppBrand)) {
				dialog_message = R.string.p2p_paring_fail_by_operator_dec_phone;
			} else {
				dialog_message = R.string.p2p_paring_fail_by_operator_dec_phone_VZW;
			}
		}

		showDialog(context, dialog_message, which_dialog);
	}

	private void showDialog(final Context context, int dialog_message, int which_dialog) {
		// The cause is built from QPairVersionPolicy's class name, so it is the same string that
		// QPairVersionPolicy's dialog uses, and listeners from both classes match each other's
		// answers.
		final String className = QPairVersionPolicy.class.getName();
		final String dialog_cause_final_handshake = className + ".handshake_failure";
		final EventBus eventBus = EventBus.getDefault();
		// Every answer posts RefusalNotedByUser and unregisters this listener, so each shown
		// dialog leaves one listener registered until the user responds; only Yes also opens the
		// market details page for this package.
		eventBus.register(new Object() {
			public void onEvent(DialogActivity.SelectOk event) {
				if (dialog_cause_final_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);
				}
			}

			public void onEvent(DialogActivity.SelectYes event) {
				if (dialog_cause_final_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);

					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent goPlayStore = new Intent(Intent.ACTION_VIEW, uri);
					// NEW_TASK lets startActivity work when the context is not an Activity.
					goPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(goPlayStore);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}

			public void onEvent(DialogActivity.SelectNo event) {
				if (dialog_cause_final_handshake.equals(event.cause)) {
					eventBus.post(new HandshakeEvent.RefusalNotedByUser());
					eventBus.unregister(this);
				}
			}
		});

		// The cause extra lets DialogActivity's answer events be matched back to the listener
		// registered above.
		Intent intentDialog = new Intent(context, DialogActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("com.lge.p2p.which_dialog", which_dialog)
				.putExtra("com.lge.p2p.dialog_message", dialog_message)
				.putExtra("com.lge.p2p.dialog_cause",
						dialog_cause_final_handshake);
		try {
			context.startActivity(intentDialog);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
