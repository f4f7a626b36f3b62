package com.lge.p2p;

import com.lge.p2p.module.IPolicy;

/**
 * A policy that reports only whether access is currently authorized.
 */
public interface AuthorizationPolicy extends IPolicy {
    /**
     * Check authorization.
     *
     * @return boolean value whether authorized or not
     */
    boolean isAuthorized();
}
