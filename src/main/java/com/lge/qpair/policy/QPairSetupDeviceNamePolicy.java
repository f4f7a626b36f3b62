/*
 * Gives the local Bluetooth device the fixed name "QPair Device" during setup and remembers the
 * name to restore later. getSetupDeviceName stores a restore name in mOriginalName and returns the
 * fixed name. getOriginalDeviceName returns either that stored name or the given name with the
 * suffix stripped, so it relies on getSetupDeviceName having run first. Until then the fixed name
 * itself is the fallback.
 */
package com.lge.qpair.policy;

import android.content.Context;
import android.util.Log;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.bluetooth.SetupDeviceNamePolicy;

public class QPairSetupDeviceNamePolicy implements SetupDeviceNamePolicy {

	private static final String TAG = QPairSetupDeviceNamePolicy.class.getSimpleName();
	private static final String QPAIR_DEVICE = "QPair Device";

	private Context mContext = null;
	private String mOriginalName = QPAIR_DEVICE;

	public QPairSetupDeviceNamePolicy(Context context) {
		mContext = context;
	}

	@Override
	public String getSetupDeviceName(String originalName) {
		// For example "PhoneQPair Device" is first stripped to "Phone"; a name that is exactly the
		// fixed name is replaced by Properties.getLocalName, and an empty result falls back to the
		// fixed name.
		String tempName = originalName;
		if (isDiscoveredNameCompatible(tempName)) {
			tempName = getOriginalDeviceName(tempName);
		}
		if (QPAIR_DEVICE.equals(tempName)) {
			tempName = Properties.getLocalName(mContext);
		}
		mOriginalName = "".equals(tempName) ? QPAIR_DEVICE : tempName;
		return QPAIR_DEVICE;
	}

	@Override
	public String getOriginalDeviceName(String setupName) {
		if (setupName == null || !isDiscoveredNameCompatible(setupName)) {
			Log.e(TAG, "Bluetooth device name is invalid. Using \"" + mOriginalName
					+ "\" for device name restoration.");
			return mOriginalName;
		}
		if (QPAIR_DEVICE.equals(setupName)) {
			return mOriginalName;
		}
		// The pattern is a regex: the fixed name's letters and space match literally and $ limits
		// removal to the end.
		return setupName.replaceAll(QPAIR_DEVICE + "$", "");
	}

	@Override
	public boolean isDiscoveredNameCompatible(String discoveredName) {
		return (discoveredName != null) && discoveredName.endsWith(QPAIR_DEVICE);
	}

	@Override
	public String getDisplayableDiscoveredName(String discoveredName, String address) {
		return address;
	}
}
