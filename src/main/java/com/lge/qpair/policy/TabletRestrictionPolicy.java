/*
 * Authorizes every non-tablet device, and tablets only when isLgTablet or isNativeTablet is true.
 */
package com.lge.qpair.policy;

import com.lge.p2p.AuthorizationPolicy;
import com.lge.p2p.properties.local.DeviceProperties;

public class TabletRestrictionPolicy implements AuthorizationPolicy {

	@Override
	public boolean isAuthorized() {
		return !DeviceProperties.isTablet()
				|| (DeviceProperties.isLgTablet() || DeviceProperties.isNativeTablet());
	}
}
