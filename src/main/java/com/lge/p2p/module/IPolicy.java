package com.lge.p2p.module;

/**
 * Interface concept to provide appropriate Policy
 * implementation for customer needs
 *
 */
public interface IPolicy {

}
