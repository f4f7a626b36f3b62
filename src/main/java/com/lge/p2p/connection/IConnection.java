/*
 * Distinct module type for the app-level connection; adds no methods.
 */
package com.lge.p2p.connection;

public interface IConnection extends IBaseConnection {
}
