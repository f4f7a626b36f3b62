/*
 * Policy contract exposing two authority strings for property access.
 */
package com.lge.p2p.properties;

import com.lge.p2p.module.IPolicy;

public interface PropertyAuthorityPolicy extends IPolicy {
	String getPropertyAuthority();
	String getPropertySchemeAuthority();
}
