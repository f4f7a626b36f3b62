package com.lge.qpair.policy;

import com.lge.p2p.properties.PropertyAuthorityPolicy;

public class QPairPropertyAuthorityPolicy implements PropertyAuthorityPolicy {

	@Override
	public String getPropertyAuthority() {
		return "com.lge.qpair.property";
	}

	@Override
	public String getPropertySchemeAuthority() {
		return "content://com.lge.qpair.property";
	}

}
