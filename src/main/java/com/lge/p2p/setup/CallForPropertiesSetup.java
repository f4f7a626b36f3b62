/*
 * Setup phase that broadcasts a properties request to the current user and reports success right
 * away; stopping it reports failure.
 */
package com.lge.p2p.setup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserHandle;

import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;

public class CallForPropertiesSetup extends PhaseRunnable<SetupPhase> {

	@Override
	public SetupPhase getStartPhase() {
		return SetupPhase.CALL_FOR_PROPERTIES_START;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onStart(Context context) {
		// send call for property
		Intent callForProperty = new Intent(
				"com.lge.qpair.CALL_FOR_PROPERTIES");
		// On API 17 and above the broadcast is sent as the calling process's user; older releases
		// use a plain broadcast.
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
			UserHandle currentUser = android.os.Process.myUserHandle();
			context.sendBroadcastAsUser(callForProperty, currentUser);
		} else {
			context.sendBroadcast(callForProperty);
		}

		// Success does not wait for any reply to the broadcast.
		succeed(SetupPhase.CALL_FOR_PROPERTIES_SUCCESS);
	}

	@Override
	void onStop(Context context) {
		fail(SetupPhase.CALL_FOR_PROPERTIES_FAILURE);
	}
}
